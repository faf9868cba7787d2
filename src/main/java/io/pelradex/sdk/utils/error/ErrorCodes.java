/*
 * Fixed set of SDK error kinds, each pairing a numeric id with a default message. Callers pick a
 * constant, may replace its message or add context entries, and pass it to listeners such as the
 * IAP and image load callbacks.
 */
package io.pelradex.sdk.utils.error;

import java.util.HashMap;

/**
 * The errors the SDK reports to the game, each with an id, a name and a message. Unity gets them as
 * {"id", "name", "message"}. The constants are shared, so a message set with setMessage stays until
 * it is set again.
 */
public enum ErrorCodes {

    /**
     * The ids run from 1 to 30 in declaration order and are kept apart from the ordinal. For
     * example, LoadFailed has ordinal 0 but id 1, so code that reports errors must use getId.
     */
    LoadFailed(1, "Data container is empty!"),
    ItemNotFound(2, "Item does not exist!"),
    CurrencyNotFound(3, "Currency does not exist!"),
    BundleNotFound(4, "Bundle does not exist!"),
    GachaNotFound(5, "Gacha does not exist!"),
    WalletNotFound(6, "No wallet data stored!"),
    InventoryNotFound(7, "No inventory data stored!"),
    NotEnoughCurrency(8, "Not enough balance for currency!"),
    ItemAmountToLow(9, "Could not remove item as amount is too low!"),
    NotEnoughGachaBoxes(10, "Not enough gacha boxes in the inventory!"),
    CurrencyOperation(11, "Error updating wallet!"),
    ItemOperation(12, "Error updating item to player inventory!"),
    UniqueItemAdd(13, "Error adding unique item to player inventory!"),
    BundleOperation(14, "Error adding bundle to player inventory!"),
    GachaOperation(15, "Error opening gacha!"),
    TransactionOperation(16, "Error processing the user data transaction!"),
    ContainerOperation(17, "Error updating the container progress!"),
    MissionOperation(18, "Error updating the mission progress!"),
    UserDataServerError(19, "Error processing user data from the server!"),
    GameDataServerError(20, "Error retrieving game data from the server!"),
    ConfigServerError(21, "Error retrieving the game config from the server!"),
    MissionConfigurationServerError(22, "Error retrieving the mission configuration from the server!"),
    RewardServerError(23, "Error claiming the reward from the server!"),
    DailyBonusLoadError(24, "Error loading the daily bonus page!"),
    SplashScreenLoadError(25, "Error loading the splash screen!"),
    TieredEventShowProgressError(26, "Error showing the tiered event progress!"),
    TieredEventClaimTierError(27, "Error claiming the tiered event tier reward!"),
    TieredEventUpdateProgressError(28, "Error updating the tiered event progress!"),
    ImageLoadFailedError(29, "Error loading the image!"),
    LoginServerError(30, "Error logging in the user on the server!");

    private final int id;
    /**
     * Not final, so that setMessage can replace the default text on the constant itself.
     */
    private String message;
    /**
     * There is one map per constant, and getErrorContext returns the map itself. Entries put in
     * for one report stay on the constant for later reports of the same error unless they are
     * removed.
     */
    private final HashMap<String, String> errorContext = new HashMap<>();

    ErrorCodes(int id, String message) {
        this.id = id;
        this.message = message;
    }

    public int getId() {
        return id;
    }

    /**
     * Gives the constant's declared name, for example "ItemNotFound", and not the message.
     */
    public String getName() {
        return name();
    }

    public String getMessage() {
        return message;
    }

    public ErrorCodes setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Details about where the error happened, sent to Unity as the "errorContext" object.
     */
    public HashMap<String, String> getErrorContext() {
        return errorContext;
    }
}
