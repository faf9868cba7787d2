package io.pelradex.sdk.models.userdata;

import io.pelradex.sdk.models.userdata.gamestate.GameState;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.mission.MissionData;
import io.pelradex.sdk.models.userdata.wallet.Wallet;

import java.util.ArrayList;

/**
 * The user's whole profile: wallet, inventory, game states, mission data, meta and the version of
 * each device. Stored as JSON under "spilUserProfile".
 */
public class UserData {

    private String userID;

    private String provider;

    private Wallet wallet;

    private Inventory inventory;

    private GameState privateGameState;

    private GameState publicGameState;

    private MissionData missionData;

    private UserDataMeta userDataMeta;

    /**
     * Starts empty rather than null, so clone can add to the copy's list directly. A setter may
     * still put null here, which clone checks for.
     */
    private ArrayList<UserDataVersion> userDataVersions = new ArrayList<>();

    /**
     * Set when processing server data changed the profile, and cleared once that change has been
     * stored and sent. Transient, so it is never stored with the profile.
     */
    public transient boolean updated;

    /**
     * Rebuilds the wallet and inventory id maps from their lists, as after Gson has filled only
     * the lists.
     */
    public UserData Build() {
        // Either part may be missing from the stored JSON. A null wallet or inventory is left
        // null, not created.
        if (wallet != null) {
            wallet.Build();
        }

        if (inventory != null) {
            inventory.Build();
        }

        // Returns this, so the call can be chained straight after parsing.
        return this;
    }

    /**
     * Clones the user data into a new object that shares no state with this one.
     */
    public UserData clone() {
        // The copy starts with updated false, since that flag is not carried over.
        UserData copy = new UserData();

        // Strings are immutable, so sharing them cannot leak changes.
        copy.setUserID(this.userID);
        copy.setProvider(this.provider);

        if (this.wallet != null) {
            copy.setWallet(this.wallet.clone());
        }

        if (this.inventory != null) {
            copy.setInventory(this.inventory.clone());
        }

        if (this.privateGameState != null) {
            copy.setPrivateGameState(this.privateGameState.clone());
        }

        if (this.publicGameState != null) {
            copy.setPublicGameState(this.publicGameState.clone());
        }

        if (this.missionData != null) {
            copy.setMissionData(this.missionData.clone());
        }

        if (this.userDataMeta != null) {
            copy.setUserDataMeta(this.userDataMeta.clone());
        }

        // Each version is cloned into the copy's own list, so adding or changing a version on one
        // profile never shows in the other.
        if (this.userDataVersions != null) {
            for (UserDataVersion userDataVersion : this.userDataVersions) {
                copy.getUserDataVersions().add(userDataVersion.clone());
            }
        }

        return copy;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public Wallet getWallet() {
        return wallet;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public GameState getPrivateGameState() {
        return privateGameState;
    }

    public void setPrivateGameState(GameState privateGameState) {
        this.privateGameState = privateGameState;
    }

    public GameState getPublicGameState() {
        return publicGameState;
    }

    public void setPublicGameState(GameState publicGameState) {
        this.publicGameState = publicGameState;
    }

    public MissionData getMissionData() {
        return missionData;
    }

    public void setMissionData(MissionData missionData) {
        this.missionData = missionData;
    }

    public UserDataMeta getUserDataMeta() {
        return userDataMeta;
    }

    public void setUserDataMeta(UserDataMeta userDataMeta) {
        this.userDataMeta = userDataMeta;
    }

    public ArrayList<UserDataVersion> getUserDataVersions() {
        return userDataVersions;
    }

    public void setUserDataVersions(ArrayList<UserDataVersion> userDataVersions) {
        this.userDataVersions = userDataVersions;
    }
}
