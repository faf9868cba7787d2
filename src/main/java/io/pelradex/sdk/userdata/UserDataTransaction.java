package io.pelradex.sdk.userdata;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataSending;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class that is responsible for transactions
 */
public class UserDataTransaction {

    /**
     * Method for initialising TransactionSequence
     *
     * @return TransactionSequence
     */
    public static TransactionSequence Builder() {
        // Each call returns a new, empty sequence.
        return new TransactionSequence();
    }

    /**
     * Transaction is a base type for creating user data changes
     */
    public static class Transaction {

        public String operation;

        public String source;

        public String type;

        public int entityId;

        public int amount;

        public UniquePlayerItem uniquePlayerItem;

        /**
         * The operation, source and type strings are the constants in TransactionSequence. Submit
         * and validation compare against them, so other values pass validation and do nothing.
         */
        public Transaction(String source, String operation, String type, int entityId, int amount, UniquePlayerItem uniquePlayerItem) {
            this.source = source;
            this.operation = operation;
            this.type = type;
            this.entityId = entityId;
            this.amount = amount;
            this.uniquePlayerItem = uniquePlayerItem;
        }
    }

    /**
     * Sequence - an object that is a representation of multiple user data change transactions
     */
    public static class TransactionSequence {

        /**
         * The list only grows. Submitting does not clear it, so submitting the same sequence again
         * replays every transaction.
         */
        private ArrayList<Transaction> transactions = new ArrayList<>();

        /**
         * Transaction sources
         */
        public static final String SourceInventory = "Inventory";
        public static final String SourceWallet = "Wallet";

        /**
         * Transaction types
         */
        public static final String TypeItem = "Item";
        public static final String TypeGacha = "Gacha";
        public static final String TypeCurrency = "Currency";
        public static final String TypeUniqueItem = "UniqueItem";

        /**
         * Transaction operation types
         */
        public static final String OperationAdd = "Add";
        public static final String OperationSubtract = "Subtract";
        public static final String OperationUpdate = "Update";

        /**
         * Folds one transaction's result into the running summary. Currencies and items already in
         * the summary, matched by id, take the newest balance or amount and add up their deltas.
         * For example, deltas of +5 and then -2 on currency 3 leave a delta of +3 and the balance
         * from the second call. Ids not yet present are appended.
         */
        private void updateTransactionData(UpdatedUserData updatedUserData, UpdatedUserData newUpdatedUserData) {
            boolean updateFlag;
            ArrayList<PlayerCurrency> currencyToAdd = new ArrayList<>();

            for (PlayerCurrency playerCurrency : newUpdatedUserData.currencies) {
                updateFlag = true;

                for (PlayerCurrency updatedPlayerCurrency : updatedUserData.currencies) {
                    if(playerCurrency.getId() == updatedPlayerCurrency.getId()) {
                        updatedPlayerCurrency.setCurrentBalance(playerCurrency.getCurrentBalance());
                        updatedPlayerCurrency.setDelta(updatedPlayerCurrency.getDelta() + playerCurrency.getDelta());
                        updateFlag = false;
                        break;
                    }
                }

                if(updateFlag) {
                    currencyToAdd.add(playerCurrency);
                }
            }

            // New entries are gathered first and appended after the loop, so the inner loop never
            // walks a list that is growing while it is being scanned.
            updatedUserData.currencies.addAll(currencyToAdd);

            ArrayList<PlayerItem> itemsToAdd = new ArrayList<>();
            for (PlayerItem playerItem : newUpdatedUserData.items) {
                updateFlag = true;

                for (PlayerItem updatedPlayerItem : updatedUserData.items) {
                    if(playerItem.getId() == updatedPlayerItem.getId()) {
                        updatedPlayerItem.setAmount(playerItem.getAmount());
                        updatedPlayerItem.setDelta(updatedPlayerItem.getDelta() + playerItem.getDelta());
                        updateFlag = false;
                        break;
                    }
                }

                if(updateFlag) {
                    itemsToAdd.add(playerItem);
                }
            }

            updatedUserData.items.addAll(itemsToAdd);

            // Unique items are appended without matching by id, so the same unique item touched
            // twice in one sequence appears twice.
            updatedUserData.uniqueItems.addAll(newUpdatedUserData.uniqueItems);

            // A result without a gacha (id 0) keeps the id of an earlier opening. With several
            // gacha openings in one sequence, the last id survives.
            if (newUpdatedUserData.gachaId != 0) {
                updatedUserData.gachaId = newUpdatedUserData.gachaId;
            }
        }

        /**
         * Runs before anything is applied and returns false on the first failing transaction. Each
         * check reads the state as it was before the sequence, not after earlier transactions in
         * the list. For example, two subtractions of 60 from a balance of 100 each pass on their
         * own.
         */
        private boolean validateTransactions(Context context, ArrayList<Transaction> transactions) {

            LoggingUtil.d("Validating transactions");

            /**
             * Return false when there is no user data
             */
            UserData userData = UserDataManager.getInstance(context).getUserData();
            if(userData == null) {
                return false;
            }

            /**
             * Check each transaction
             */
            for (Transaction transaction : transactions) {
                /**
                 * Checks for transaction source
                 */
                switch (transaction.source) {
                    case SourceWallet:
                        PlayerCurrency playerCurrency = UserDataManager.getInstance(context).getPlayerDataManager().getPlayerCurrency(transaction.entityId);

                        if (playerCurrency == null) {
                            return false;
                        }

                        if (transaction.operation.equals(OperationSubtract)) {
                            // The balance is only checked for subtraction. Addition and any other
                            // operation on the wallet pass once the currency exists.
                            if(playerCurrency.getCurrentBalance() - transaction.amount < 0) {
                                return false;
                            }
                        }
                        break;
                    case SourceInventory:
                        /**
                         * Checks for transaction type
                         */
                        switch (transaction.type) {
                            case TypeItem:

                                Item item = PelradexGameDataManager.getInstance(context).getItem(transaction.entityId);
                                if(item == null) {
                                    return false;
                                }
                                /**
                                 * Get players items from its inventory and check if they fit the demand to operate on such item
                                 */
                                PlayerItem playerItem = userData.getInventory().getItemsMap().get(item.getId());
                                // A player who does not yet own the item passes this check even
                                // for a subtraction. Only an existing stack is tested against the
                                // amount.
                                if(playerItem != null) {
                                    if (transaction.operation.equals(OperationSubtract)) {
                                        if(playerItem.getAmount() - transaction.amount < 0) {
                                            return false;
                                        }
                                    }
                                }
                                break;
                            case TypeGacha:
                                /**
                                 * Check if gacha exists in userData as an item
                                 */
                                PlayerItem gachaItem = userData.getInventory().getItemsMap().get(transaction.entityId);
                                /**
                                 * Check if item is a gacha
                                 */
                                Item gacha = PelradexGameDataManager.getInstance(context).getGacha(transaction.entityId);
                                // The gacha must be owned by the player and must also be a gacha
                                // in the game data.
                                if(gachaItem == null || gacha == null || !gacha.isGacha()) {
                                    return false;
                                }
                                /**
                                 * Check if player has any amount of this gacha and if it content is not empty
                                 */
                                if(gachaItem.getAmount() < 1 || gachaItem.getContent().isEmpty()) {
                                    return false;
                                }

                                break;
                            case TypeUniqueItem:
                                if(transaction.uniquePlayerItem == null) {
                                    return false;
                                }

                                // Adding needs a unique id not yet in the inventory. Removing and
                                // updating need an id that is already there.
                                switch (transaction.operation) {
                                    case OperationAdd:
                                        if(userData.getInventory().getUniqueItemsMap().containsKey(transaction.uniquePlayerItem.getUniqueId())) {
                                            return false;
                                        }
                                        break;
                                    case OperationSubtract:
                                    case OperationUpdate:
                                        if(!userData.getInventory().getUniqueItemsMap().containsKey(transaction.uniquePlayerItem.getUniqueId())) {
                                            return false;
                                        }
                                        break;
                                }

                                break;
                        }
                        break;
                }
            }

            LoggingUtil.d("Transactions valid");

            return true;
        }

        /**
         * Method for adding currency to wallet as part of the sequence
         *
         * @param id Currency id
         * @param amount Operation amount
         *
         * @return Current instance of TransactionSequence
         */
        public TransactionSequence addCurrency(int id, int amount) {
            transactions.add(new Transaction(SourceWallet, OperationAdd, TypeCurrency, id, amount, null));
            return this;
        }

        /**
         * Method for subtracting currency from wallet as part of the sequence
         *
         * @param id Currency id
         * @param amount Operation amount
         *
         * @return Current instance of TransactionSequence
         */
        public TransactionSequence subtractCurrency(int id, int amount) {
            transactions.add(new Transaction(SourceWallet, OperationSubtract, TypeCurrency, id, amount, null));
            return this;
        }

        /**
         * Method for adding item to inventory as part of the sequence
         *
         * @param id Item id
         * @param amount Operation amount
         *
         * @return Current instance of TransactionSequence
         */
        public TransactionSequence addItem(int id, int amount) {
            transactions.add(new Transaction(SourceInventory, OperationAdd, TypeItem, id, amount, null));
            return this;
        }

        /**
         * Method for subtracting item from inventory as part of the sequence
         *
         * @param id Item id
         * @param amount Operation amount
         *
         * @return Current instance of TransactionSequence
         */
        public TransactionSequence subtractItem(int id, int amount) {
            transactions.add(new Transaction(SourceInventory, OperationSubtract, TypeItem, id, amount, null));
            return this;
        }

        /**
         * Method for adding unique item to inventory as part of the sequence
         *
         * @param uniquePlayerItem UniquePlayerItem
         *
         * @return Current instance of TransactionSequence
         */
        public TransactionSequence addUniqueItem(UniquePlayerItem uniquePlayerItem) {
            // Unique item transactions carry entity id 0 and use the item's unique id instead. The
            // amount is 1 for add, -1 for remove and 0 for update. Validation and submit read only
            // the unique item itself.
            transactions.add(new Transaction(SourceInventory, OperationAdd, TypeUniqueItem, 0 , 1, uniquePlayerItem ));
            return this;
        }

        /**
         * Method for subtracting unique item from inventory as part of the sequence
         *
         * @param uniquePlayerItem UniquePlayerItem
         *
         * @return Current instance of TransactionSequence
         */
        public TransactionSequence removeUniqueItem(UniquePlayerItem uniquePlayerItem) {
            transactions.add(new Transaction(SourceInventory, OperationSubtract, TypeUniqueItem, 0, -1, uniquePlayerItem));
            return this;
        }

        /**
         * Method for updating unique item in inventory as part of the sequence
         *
         * @param uniquePlayerItem UniquePlayerItem
         *
         * @return Current instance of TransactionSequence
         */
        public TransactionSequence updateUniqueItem(UniquePlayerItem uniquePlayerItem) {
            transactions.add(new Transaction(SourceInventory, OperationUpdate, TypeUniqueItem, 0, 0, uniquePlayerItem));
            return this;
        }

        /**
         * Method for opening gacha as part of the sequence
         *
         * @param id Gacha item id
         *
         * @return Current instance of TransactionSequence
         */
        public TransactionSequence openGacha(int id) {
            // A gacha opening is recorded as an add of amount 1. Submit ignores the amount and
            // calls openGacha for this type.
            transactions.add(new Transaction(SourceInventory, OperationAdd, TypeGacha, id, 1, null));
            return this;
        }

        /**
         * Method for submitting transaction sequence
         *
         * @param context Application context
         * @param eventName Tracking event name
         * @param eventSection Tracking event section
         * @param eventSubject Tracking event subject
         * @param transactionId Transaction id
         *
         */
        public void submit(Context context, String eventName, String eventSection, String eventSubject, String transactionId) {

            //Validate transactions
            if(!validateTransactions(context, transactions)) {
                // If validation fails, no transaction is applied and only the error callback
                // fires.
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.TransactionOperation);
                return;
            }

            UpdatedUserData updatedUserData = new UpdatedUserData();

            for (Transaction transaction : transactions) {
                UpdatedUserData newUpdatedUserData = null;

                switch (transaction.source) {
                    case SourceWallet:
                        switch (transaction.operation) {
                            case OperationAdd:
                                // Each call passes true as its last argument, and the single
                                // player data event is sent after the loop.
                                newUpdatedUserData = PelradexSDK.getInstance(context).addCurrencyToWallet(transaction.entityId, transaction.amount, eventName, eventSection, eventSubject, transactionId, true);
                                break;
                            case OperationSubtract:
                                newUpdatedUserData = PelradexSDK.getInstance(context).subtractCurrencyFromWallet(transaction.entityId, transaction.amount, eventName, eventSection, eventSubject, transactionId, true);
                                break;
                        }
                        break;
                    case SourceInventory:
                        switch (transaction.type) {
                            case TypeGacha:
                                // The gacha call receives null where the other calls pass the
                                // transaction id.
                                newUpdatedUserData = PelradexSDK.getInstance(context).openGacha(transaction.entityId, eventName, eventSection, eventSubject, null, true);
                                break;
                            case TypeItem:
                                // Item transactions other than add or subtract leave the result
                                // null, which stops the loop below.
                                if(transaction.operation.equals(OperationAdd)) {
                                    newUpdatedUserData = PelradexSDK.getInstance(context).addItemToInventory(transaction.entityId, transaction.amount, eventName, eventSection, eventSubject, transactionId, true);
                                } else if(transaction.operation.equals(OperationSubtract)) {
                                    newUpdatedUserData = PelradexSDK.getInstance(context).subtractItemFromInventory(transaction.entityId, transaction.amount, eventName, eventSection, eventSubject, transactionId, true);
                                }
                                break;
                            case TypeUniqueItem:
                                switch (transaction.operation) {
                                    case OperationAdd:
                                        newUpdatedUserData = PelradexSDK.getInstance(context).addUniqueItemToInventory(transaction.uniquePlayerItem, eventName, eventSection, eventSubject, transactionId, true);
                                        break;
                                    case OperationSubtract:
                                        newUpdatedUserData = PelradexSDK.getInstance(context).removeUniqueItemFromInventory(transaction.uniquePlayerItem, eventName, eventSection, eventSubject, transactionId, true);
                                        break;
                                    case OperationUpdate:
                                        newUpdatedUserData = PelradexSDK.getInstance(context).updateUniqueItemFromInventory(transaction.uniquePlayerItem, eventName, eventSection, eventSubject, transactionId, true);
                                        break;
                                }
                                break;
                        }
                        break;
                }

                // Any transaction whose call yields no result stops the sequence here.
                // Transactions applied earlier in the loop are not undone, so a failure partway
                // leaves the earlier changes in place while the caller only gets the error
                // callback.
                if(newUpdatedUserData == null) {
                    PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.TransactionOperation);
                    return;
                }

                // Results are merged into one running summary, so the callback gets one combined
                // change set for the whole sequence rather than one per transaction.
                updateTransactionData(updatedUserData, newUpdatedUserData);
            }
            // The transaction id is set once on the combined summary after all merges, since
            // updateTransactionData does not copy it.
            updatedUserData.transactionId = transactionId;

            // The user data is read again after all transactions have been applied, so the event
            // carries the final state. If it has gone missing, the error callback fires even
            // though the changes are already made.
            UserData data = UserDataManager.getInstance(context).getUserData();
            if(data == null) {
                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.TransactionOperation);
                return;
            }
            PlayerDataSending.sendUpdatePlayerDataEvent(context, PelradexSDK.getInstance(context).getGson(), data, null, eventName, eventSection, eventSubject, transactionId, null, null);

            // The success callback fires only after every transaction succeeded, with the merged
            // summary and the current wallet and inventory.
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(eventName, updatedUserData, PelradexSDK.getInstance(context).getWallet(), PelradexSDK.getInstance(context).getInventory());
        }
    }
}
