package com.sydalio.android;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 *<p>
 * This class inherits from {@link Application}
 * Override {@link SydalioApplication#getResources()} to get the localized Resources object.
 * This class extends {@link Application}, but other subclasses of {@link Application}
 * should return the value from {@link Sydalio#getResources(Resources)} for
 * {@link Application#getResources()} to support localization.
 *
 *</p>
 * <p>
 * After you add this class to your project, you need to register it in your
 * AndroidManifest.xml by setting the {@code android:name} attribute in the
 {@code <application>} tag:</p>
 * <pre class="prettyprint">
 * &lt;manifest ...&gt;
 *     &lt;application
 *         android:name="com.sydalio.android.SydalioApplication"
 *         ...
 *     &lt;/application&gt;
 * &lt;/manifest&gt;</pre>
 * </p>
 */
public class SydalioApplication  extends Application  implements SydalioCallback {

    @Override
    public Resources getResources() {
        // The base Resources are fetched from the superclass first and then passed to Sydalio, so
        // every resource lookup made through this Application goes through the object Sydalio
        // returns.
        Resources res =  super.getResources();
        return Sydalio.getResources(res);
    }
    @Override
    public void onConfigurationChanged (Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // This runs after super so the new configuration is already applied when Sydalio
        // refreshes its locale settings.
        Sydalio.updateLocaleSettings();
    }
    @Override
    public void onCreate(){
        super.onCreate();
        // Sydalio is initialised with this application context first, and only then asked to
        // update.
        Sydalio.init(this);
        Sydalio.update(this);

    }

    /**
     * Nothing happens when localization finishes, whether or not error is set.
     */
    @Override
    public void onLocalizeFinished(boolean error) {

    }
}
