package com.ixdanix.spilsdk.gamedata.packages;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.internal.PackageEvent;
import com.ixdanix.spilsdk.models.gamedata.packages.Package;
import com.ixdanix.spilsdk.utils.device.DeviceUtil;
import com.ixdanix.spilsdk.utils.storage.StorageUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages the Packages Data stored in local storage
 * 
 */
public class PackageManager {
  /**
   * One package manager per process. Volatile makes double-checked locking publish a fully built
   * instance.
   */
  private static volatile PackageManager mInstance = null; // stores the
                                                           // singleton instance,
                                                           // make volatile for
                                                           // double-checked
                                                           // locking
  private static final Object lock = new Object();

  private Context context;

  private StorageUtil storageUtil;
  private Gson gson;

  /**
   * Generic types are erased at runtime, so Gson needs this captured type to build a list of
   * Package rather than raw maps.
   */
  private Type packagesTypeToken = new TypeToken<ArrayList<Package>>() {}.getType();

  /**
   * Class constructor.
   * 
   * @param context
   *            Application context from the Spil SDK
   */
  private PackageManager(Context context) {
    this.context = context;

    this.gson = SpilSdk.getInstance(context).getGson();
    this.storageUtil = SpilSdk.getInstance(context).getStorageUtil();
  }

  /**
   * 
   * This class follows the singleton pattern, use this getter method to return
   * the singleton instance of this class. This method will create the singleton
   * instance if needed.
   * 
   * @param context
   *            Application context from the Spil SDK
   * @return the packages manager singleton
   */
  public static PackageManager getInstance(Context context) {
    if (mInstance == null) {
      synchronized (lock) {
        if (mInstance == null) {
          mInstance = new PackageManager(context);
        }
      }
    }
    return mInstance;
  }

  /**
   * Returns a JSON with all packages currently stored.
   */
  public String getAllPackages() {
    // The stored string is returned unchanged. The callback fires only when nothing is stored yet.
    String pkgsJson = this.storageUtil.getString("GamePackages", null);
    if (pkgsJson == null) {
      SpilSdk.getInstance(context).getPackagesCallbacks().packagesNotAvailable();
      return null;
    } else {
      return pkgsJson;
    }
  }

  /**
   * Finds the package with the given id.
   * 
   * @param id
   *            the id of the package.
   * @return JSON of the Package.
   */
  public String getPackage(int id) {
    String pkgsJson = this.storageUtil.getString("GamePackages", null);
    if (pkgsJson != null) {
      // The whole stored list is parsed on every lookup. A missing id returns null with no
      // callback, unlike the nothing-stored case.
      ArrayList<Package> packages = gson.fromJson(pkgsJson, packagesTypeToken);
      for (Package pkg : packages) {
        if (pkg.getId() == id) {
          return gson.toJson(pkg);
        }
      }
      return null;
    } else {
      SpilSdk.getInstance(context).getPackagesCallbacks().packagesNotAvailable();
      return null;
    }
  }

  /**
   * Finds the package with the given package_id.
   * 
   * @param packageId
   *            the package_id of the in-app package.
   * @return JSON of the Package.
   */
  public String getPackage(String packageId) {
    String pkgsJson = this.storageUtil.getString("GamePackages", null);
    if (pkgsJson != null) {
      ArrayList<Package> packages = gson.fromJson(pkgsJson, packagesTypeToken);
      for (Package pkg : packages) {
        // Package ids are compared exactly, case included.
        if (pkg.getPackageId().equals(packageId)) {
          return gson.toJson(pkg);
        }
      }
      return null;
    } else {
      SpilSdk.getInstance(context).getPackagesCallbacks().packagesNotAvailable();
      return null;
    }
  }

  /**
   * Finds the package with the given id.
   * 
   * @param id
   *            the id of the package.
   * @return Package object
   */
  public Package getPackageObject(int id) {
    // When no package matches, getPackage gives null, and Gson returns null for null input, so
    // this yields null.
    return gson.fromJson(getPackage(id), Package.class);
  }

  /**
   * Returns the Package with the given packageId.
   * 
   * @param packageId
   *            the id of the package.
   * @return Package object
   */
  public Package getPackageObject(String packageId) {
    return gson.fromJson(getPackage(packageId), Package.class);
  }

  /**
   * Builds the package list into an ArrayList-JSON Format and then stores it.
   * 
   * @param packagesJSON
   *            the JSON response with all the packages.
   */
  public void processPackageJSON(String packagesJSON) {
    if (packagesJSON != null) {
      try {
        JSONObject responseJSON = new JSONObject(packagesJSON);

        // Only the "packages" array is kept, re-serialized before storing. A response without it
        // throws JSONException and leaves the stored list unchanged.
        ArrayList<Package> packages = gson.fromJson(responseJSON.getJSONArray("packages").toString(), packagesTypeToken);

        this.storageUtil.putString("GamePackages", gson.toJson(packages));
        SpilSdk.getInstance(context).getPackagesCallbacks().packagesAvailable();
      } catch (JSONException e) {
        e.printStackTrace();
        SpilSdk.getInstance(context).getPackagesCallbacks().packagesNotAvailable();
      }
    } else {
      SpilSdk.getInstance(context).getPackagesCallbacks().packagesNotAvailable();
    }
  }

  /**
   * Requests the packages; when offline, reports whether stored packages exist.
   */
  public void requestPackages() {
    // The request is always sent. Only when offline does a callback fire here, answered from
    // whatever list is already stored.
    PackageEvent packageEvent = new PackageEvent(context);
    packageEvent.setRequestPackages();
    SpilSdk.getInstance(context).trackEvent(packageEvent, null);

    if (!DeviceUtil.isInternetAvailable(context)) {
      String savedPackages = storageUtil.getString("GamePackages", null);
      if (savedPackages != null) {
        SpilSdk.getInstance(context).getPackagesCallbacks().packagesAvailable();
      } else {
        SpilSdk.getInstance(context).getPackagesCallbacks().packagesNotAvailable();
      }
    }
  }

  /**
   * Clears the stored packages
   */
  public void resetPackages() {
    SpilSdk.getInstance(context).getStorageUtil().remove("GamePackages");
  }
}
