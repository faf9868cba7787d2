package io.pelradex.sdk.mission;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.models.mission.Container;
import io.pelradex.sdk.models.mission.Mission;
import io.pelradex.sdk.utils.storage.StorageUtil;

import java.util.ArrayList;

/**
 * Singleton holding the mission configuration from the server: the containers and the missions
 * with their rewards. It is stored under "spilMissionContainers" and "spilMissions", so the last
 * configuration received is there offline too.
 */
public class MissionConfigurationManager {

    /**
     * volatile lets the unlocked check in getInstance see only a fully built instance.
     */
    private static volatile MissionConfigurationManager mInstance = null;
    private static final Object lock = new Object();

    /**
     * This is the context of the first getInstance call; contexts passed later are not used.
     */
    private Context context;
    private Gson gson;
    private StorageUtil storageUtil;

    private ArrayList<Container> containers;
    private ArrayList<Mission> missions;

    private MissionConfigurationManager(Context context) {
        this.context = context;
        this.gson = PelradexSDK.getInstance(context).getGson();
        this.storageUtil = PelradexSDK.getInstance(context).getStorageUtil();
        // Before any configuration is saved, the default "[]" gives empty lists, so neither list
        // starts null.
        this.containers = gson.fromJson(storageUtil.getString("spilMissionContainers", "[]"), new TypeToken<ArrayList<Container>>(){}.getType());
        this.missions = gson.fromJson(storageUtil.getString("spilMissions", "[]"), new TypeToken<ArrayList<Mission>>(){}.getType());
    }

    public static MissionConfigurationManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new MissionConfigurationManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Takes a new configuration from the server. A list that is null keeps the one held; the game
     * is told whether any missions are configured.
     */
    public void processMissionConfig(ArrayList<Container> containers, ArrayList<Mission> missions) {
        // Each list is replaced and saved on its own. For example, new missions with containers
        // null keep the old containers next to the new missions.
        if (containers != null) {
            this.containers = containers;
            storageUtil.putString("spilMissionContainers", gson.toJson(this.containers));
        }

        if (missions != null) {
            this.missions = missions;
            storageUtil.putString("spilMissions", gson.toJson(this.missions));
        }

        // Availability is judged on missions alone, so containers without missions report not
        // available. A null missions argument reports on the missions already held.
        if (this.missions.isEmpty()) {
            PelradexSDK.getInstance(context).getMissionConfigurationCallbacks().missionConfigurationNotAvailable();
        } else {
            // Both lists go out as JSON text, the held containers included even when only missions
            // changed.
            PelradexSDK.getInstance(context).getMissionConfigurationCallbacks().missionConfigurationAvailable(gson.toJson(this.containers), gson.toJson(this.missions));
        }
    }

    public ArrayList<Container> getContainersConfiguration() {
        return containers;
    }

    /**
     * @param containerId Only the missions of this container; null for all missions
     */
    public ArrayList<Mission> getMissionsConfiguration(String containerId) {
        if (containerId == null) {
            // The held list itself is returned, so changes made to it alter the configuration in
            // memory.
            return missions;
        }

        // A container id that is not configured gives an empty list, not null.
        ArrayList<Mission> containerMissions = new ArrayList<>();
        for (Mission mission : missions) {
            if (containerId.equals(mission.getContainerId())) {
                containerMissions.add(mission);
            }
        }
        return containerMissions;
    }

    /**
     * The configuration of one container, or null when it is not configured.
     */
    public Container getContainerConfiguration(String containerId) {
        for (Container container : containers) {
            // A null containerId matches nothing, so the method returns null.
            if (container.getContainerId().equals(containerId)) {
                return container;
            }
        }
        return null;
    }

    /**
     * The configuration of one mission, or null when it is not configured.
     */
    public Mission getMissionConfiguration(String missionId) {
        for (Mission mission : missions) {
            // A null missionId matches nothing, so the method returns null.
            if (mission.getMissionId().equals(missionId)) {
                return mission;
            }
        }
        return null;
    }
}
