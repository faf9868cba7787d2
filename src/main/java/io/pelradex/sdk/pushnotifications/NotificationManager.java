/*
 * Turns push payloads and scheduled local alerts into Android notifications, and records each step
 * as a tracked event. A remote payload arrives as JSON. If the game is not running, it is posted
 * through the notification builder and also saved to the "notificationDataList" storage entry.
 * Later, processNotificationData replays that saved list when an Activity starts: it reports
 * opens, hands over rewards, opens store pages and cancels the posted notifications. If the game
 * is already running, the payload's data goes straight to the reward callbacks. Both paths post
 * only while the stored "notificationStatus" flag is true. Local notifications become delayed jobs
 * whose run step calls showLocalNotification.
 */
package io.pelradex.sdk.pushnotifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.models.image.ImageContext;
import io.pelradex.sdk.models.notification.PelradexNotification;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.images.ImageLoadCallbacks;
import io.pelradex.sdk.utils.images.ImageLoaderUtil;
import io.pelradex.sdk.utils.images.OnImageLoadListener;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Has no instance state: all methods of this class are static, and the shared state lives in the
 * SDK storage under the keys "notificationStatus" and "notificationDataList".
 */
public class NotificationManager {

    public static String TAG = "notificationManager";
    /**
     * Remote and local notifications share this one channel id. Where a line reads new
     * NotificationChannel(NotificationChannel, ...), Java resolves the first name as the imported
     * android.app.NotificationChannel type and the argument as this string field.
     */
    public static final String NotificationChannel = "pelradex_notification_channel_01";

    public static void enableNotifications(Context context) {//Enables showing both remote and local notifications

        LoggingUtil.v("Called NotificationManager.enableNotifications(Context context)");
        // Both showNotification and showLocalNotification read this flag before posting anything,
        // so it applies to both kinds of notification.
        PelradexSDK.getInstance(context).getStorageUtil().putBoolean("notificationStatus", true);
    }

    public static void disableNotifications(Context context) {//Blocks showing both remote and local notifications

        LoggingUtil.v("Called NotificationManager.disableNotifications(Context context)");
        PelradexSDK.getInstance(context).getStorageUtil().putBoolean("notificationStatus", false);
    }

    public static boolean checkNotificationStatus(Context context) {

        LoggingUtil.v("Called NotificationManager.checkNotificationStatus(Context context)");
        // The default of false means nothing is posted until enableNotifications has run at least
        // once against this storage.
        return PelradexSDK.getInstance(context).getStorageUtil().getBoolean("notificationStatus", false);
    }


    /**
     * Two outcomes depend on whether the game is running. If it is not running, the payload
     * becomes a PelradexNotification, is posted, and is reported as received. If it is running,
     * nothing is posted: the payload is reported as both received and opened, and notificationData
     * goes directly to the reward callbacks. Any exception, such as a non-object notificationData,
     * is printed and swallowed, so processing simply stops at that point.
     */
    public static void processNotificationForShowing(Context context, JSONObject jsonObject) {

        LoggingUtil.v("Called NotificationManager.processNotificationForShowing(Context context, JSONObject jsonObject)");

        try {

            if (!PelradexSDK.getInstance(context).isAppRunning()) {//If the app is not running we show the notification

                // Missing fields stay as empty strings rather than null. This matters because
                // showNotification calls isEmpty() on imageUrl and color and switches on type, and
                // any of those would throw on null.
                String title = "";
                String message = "";
                String uniqueNotificationID = "";
                String imageUrl = "";
                String type = "";
                String color = "";

                if (jsonObject.has("title"))//If there is the title field in the extras we will use that for the Push notification title
                    title = jsonObject.getString("title");

                if (jsonObject.has("message"))//If there is the message field in the Extras we will use that for the Push notification message body
                    message = jsonObject.getString("message");

                if (jsonObject.has("uniqueNotificationID"))//If there is the unique identifier in the Extras we will use that for tracking
                    uniqueNotificationID = jsonObject.getString("uniqueNotificationID");

                if (jsonObject.has("imageUrl"))//If there is the imageUrl field in the extras we will use that for loading the Push notification image
                    imageUrl = jsonObject.getString("imageUrl");

                if (jsonObject.has("type"))//If there is the type field in the extras we will use that for showing the Push notification
                    type = jsonObject.getString("type");

                if (jsonObject.has("color"))//If there is the color field in the extras we will use that for showing the Push notification
                    color = jsonObject.getString("color");

                PelradexNotification pelradexNotification = new PelradexNotification(title, message, uniqueNotificationID, imageUrl, type, color);

                if (jsonObject.has("action")) {// If there is the Action object we will parse it here

                    // The action is lower-cased and trimmed, so " Reward " matches the "reward"
                    // case. Any other action leaves both notificationData and destination unset,
                    // so processNotificationData only cancels that entry.
                    String action = jsonObject.getString("action").toLowerCase().trim();
                    switch (action) {

                        case "reward":
                            if (jsonObject.has("notificationData"))//If there is the notificationData object in the extras we will save it for processing when the app is opened
                                pelradexNotification.notificationData = jsonObject.getJSONObject("notificationData").toString();
                            break;
                        case "crosspromotion":
                            if (jsonObject.has("destination"))//If there is the destination field in the extras we will save it for the cross promotion
                                pelradexNotification.destination = jsonObject.getString("destination");
                            break;
                    }
                }

                // showNotification only queues its work on the main looper and returns at once.
                // The received event below is therefore sent before the notification exists, and
                // it is sent even when notifications are disabled.
                showNotification(context, pelradexNotification);

                sendNotificationEvent(context, uniqueNotificationID, "notificationReceived", false, "remote");//Sending Push Notification received action
                PelradexSDK.resetContext();
            } else {
                LoggingUtil.d("Ignored showing notification as the game is already running");

                // When the payload has no id, the variable stays null, and the opened event
                // further down is still tracked with a null id.
                String uniqueNotificationID = null;
                if (jsonObject.has("uniqueNotificationID")) {//If there is the unique identifier in the Extras we will use that for tracking
                    uniqueNotificationID = jsonObject.getString("uniqueNotificationID");
                    sendNotificationEvent(context, uniqueNotificationID, "notificationReceived", false, "remote");
                }


                // In this branch notificationData is read whatever the action is, whereas the
                // not-running branch keeps it only for the "reward" action.
                if (jsonObject.has("notificationData")) {//If there is the notificationData object in the extras we will give that to the game
                    JSONObject notificationDataJsonObject = jsonObject.getJSONObject("notificationData");
                    PelradexSDK.getInstance(context).getRewardCallbacks().sendNotificationRewards(notificationDataJsonObject.toString());
                }


                // didLaunchApp is false because the game was already in the foreground when the
                // payload arrived.
                sendNotificationEvent(context, uniqueNotificationID, "notificationOpened", false, "remote");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for payloads that are not to be displayed. It only reports receipt, and it falls back
     * to an empty id when the payload carries none.
     */
    public static void processNotificationForHidden(Context context, JSONObject jsonObject) {

        try {
            String uniqueNotificationID = "";
            if (jsonObject.has("uniqueNotificationID")) {
                uniqueNotificationID = jsonObject.getString("uniqueNotificationID");
            }
            sendNotificationEvent(context, uniqueNotificationID, "notificationReceived", false, "remote");//Sending Push Notification received action
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A read-append-write of the whole JSON list, so each call adds exactly one entry. Entries
     * leave the list only inside processNotificationData.
     */
    private static void saveNotificationDataForProcessing(Context context, PelradexNotification data) {

        String json = PelradexSDK.getInstance(context).getStorageUtil().getString("notificationDataList", null);
        ArrayList<PelradexNotification> notifications;

        if (json != null) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // PelradexNotification objects instead of generic maps.
            Type type = new TypeToken<ArrayList<PelradexNotification>>() {
            }.getType();
            notifications = PelradexSDK.getInstance(context).getGson().fromJson(json, type);
        } else {
            notifications = new ArrayList<>();
        }

        notifications.add(data);

        PelradexSDK.getInstance(context).getStorageUtil().putString("notificationDataList", PelradexSDK.getInstance(context).getGson().toJson(notifications));
    }

    /**
     * Does nothing unless given an Activity. With one, it walks every saved entry and does four
     * things: sends an opened event for entries not marked dismissed, delivers rewards even for
     * dismissed entries, opens the store page for cross-promotions that are not dismissed, and
     * cancels the posted notification. It then writes the list back.
     */
    public static void processNotificationData(Context context) {

        if (context instanceof Activity) {

            android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String json = PelradexSDK.getInstance(context).getStorageUtil().getString("notificationDataList", null);
            ArrayList<PelradexNotification> notifications;
            if (json != null) {
                Type type = new TypeToken<ArrayList<PelradexNotification>>() {
                }.getType();
                notifications = PelradexSDK.getInstance(context).getGson().fromJson(json, type);
            } else {
                notifications = new ArrayList<>();
            }

            // The loop runs over a copy so that removing entries from notifications does not shift
            // the indexes being walked. Because the copy holds the same references, each remove
            // call finds its own entry.
            ArrayList<PelradexNotification> notificationsCopy = new ArrayList<>();
            notificationsCopy.addAll(notifications);

            for (int i = 0; i < notificationsCopy.size(); i++) {
                PelradexNotification item = notificationsCopy.get(i);

                if (item.uniqueNotificationId != null && !item.dismissed) {
                    sendNotificationEvent(context, item.uniqueNotificationId, "notificationOpened", true, "remote");
                }
                if (item.notificationData != null) {
                    PelradexSDK.getInstance(context).getRewardCallbacks().sendNotificationRewards(item.notificationData);
                }

                if (item.destination != null && !item.dismissed) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + item.destination));

                    // If no app handles the market URI, the store page is skipped and the entry
                    // is still removed.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LoggingUtil.d("Could not open the store page for: " + item.destination);
                    }
                }

                try {
                    // item.id is the random id that showNotification assigned before saving the
                    // entry, so this cancels that same posted notification if it is still showing.
                    notificationManager.cancel(item.id);
                } catch (Exception e) {
                    LoggingUtil.d("Could not cancel notification with id: " + item.id);
                }

                notifications.remove(item);
            }
            // Once every entry has been removed in the loop, this stores an empty list. An
            // exception thrown earlier in the loop would skip this write.
            PelradexSDK.getInstance(context).getStorageUtil().putString("notificationDataList", PelradexSDK.getInstance(context).getGson().toJson(notifications));
        }
    }

    /**
     * Runs on the main thread through a Handler. It builds a base notification with a random id,
     * sound, vibration, lights, a delete intent and a content intent. It saves the entry for
     * processNotificationData, then picks the layout from type. Image layouts post only after the
     * image request has finished.
     */
    private static void showNotification(final Context context, final PelradexNotification pelradexNotification) {

        LoggingUtil.v("Called NotificationManager.showNotificationSimple(final Context context, final String title, final String message, final String uniqueNotificationID)");

        if (checkNotificationStatus(context)) {
            // The caller returns before any of this runs, so failures inside run() are only
            // printed.
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable() {
                public void run() {
                    try {
                        Random random = new Random();
                        // nextInt(8999) returns 0 to 8998, so the id falls between 1000 and 9998.
                        // The id is set on the object before it is saved, so the stored entry
                        // carries the posted id.
                        pelradexNotification.id = random.nextInt(8999) + 1000;

                        String packageName = context.getPackageName();
                        PackageManager manager = context.getPackageManager();
                        ApplicationInfo info = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        Resources resources = manager.getResourcesForApplication(info);
                        int appIcon = info.icon;
                        // The code looks for an optional drawable named notify_icon_small in the
                        // host app. getIdentifier returns 0 when it is absent, and the launcher
                        // icon is then used instead.
                        int appSmallIcon = context.getResources().getIdentifier("notify_icon_small", "drawable", context.getPackageName());
                        if (appSmallIcon == 0)
                            appSmallIcon = appIcon;
                        Bitmap appLargeIcon = BitmapFactory.decodeResource(resources, appIcon);

                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NotificationChannel)
                                .setSmallIcon(appSmallIcon)
                                .setLargeIcon(appLargeIcon)
                                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                                .setAutoCancel(true)
                                .setLights(0xFF00FF00, 300, 100)
                                .setDeleteIntent(createOnDismissedIntent(context, pelradexNotification.id, pelradexNotification.uniqueNotificationId))
                                .setPriority(Notification.PRIORITY_HIGH);

                        Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
                        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the launch
                        // activity forward instead of stacking a new one. This launch intent
                        // carries no extras; the saved list holds the data instead.
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        // The entry is saved before the notification manager lookup and the type
                        // switch, so it stays stored even if posting fails afterwards.
                        saveNotificationDataForProcessing(context, pelradexNotification);
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        stackBuilder.addNextIntent(launchIntent);

                        // Request code 0 with FLAG_UPDATE_CURRENT makes every remote notification
                        // share and update one content PendingIntent. From Android S a mutability
                        // flag is required.
                        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
                        mBuilder.setContentIntent(pendingIntent);

                        android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (mNotificationManager == null) return;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            int importance = android.app.NotificationManager.IMPORTANCE_HIGH;
                            // Remote notifications create the channel with high importance and
                            // local ones with default importance, under the same id. Android keeps
                            // the importance of a channel that already exists, so whichever path
                            // runs first on a device fixes it.
                            NotificationChannel mChannel = new NotificationChannel(NotificationChannel, "Pelradex Notifications", importance);
                            mNotificationManager.createNotificationChannel(mChannel);
                        }

                        try {
                            // getMethod throws NoSuchMethodException before the direct
                            // setChannelId call is reached. An older support library without that
                            // method therefore logs an error and the notification is still posted.
                            mBuilder.getClass().getMethod("setChannelId", String.class);
                            mBuilder.setChannelId(NotificationChannel);
                        } catch (NoSuchMethodException e) {
                            LoggingUtil.e("Error while showing push notification! Pelradex SDK requires appcompat-v4-26.+ in order to show push notifications to Android 8 phones. Please update your appcompat-v4 library!");
                        }

                        // The type payloads are "normal", "largeImage", "custom" and "largeText".
                        // An empty or unknown type falls to default, which behaves like "normal".
                        switch (pelradexNotification.type) {

                            case "normal":
                                mBuilder.setContentTitle(pelradexNotification.title);
                                mBuilder.setContentText(pelradexNotification.message);
                                mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                break;

                            case "largeImage":

                                mBuilder.setContentTitle(pelradexNotification.title);
                                mBuilder.setContentText(pelradexNotification.message);

                                // The image is requested through the SDK loader. On success the
                                // bitmap is read back from ImageLoaderUtil by the same URL. The
                                // builder and the manager are captured by the callbacks, which
                                // build and notify later.
                                if (!pelradexNotification.imageUrl.isEmpty()) {
                                    // With an image the notification is posted only from the
                                    // image callbacks. On failure it is posted without the
                                    // picture.
                                    PelradexSDK.getInstance(context).requestImage(pelradexNotification.imageUrl, 0, "notificationImage", new ImageLoadCallbacks(
                                            new OnImageLoadListener() {
                                                @Override
                                                public void ImageLoadSuccess(String localPath, ImageContext imageContext) {

                                                    Bitmap notificationImage = ImageLoaderUtil.getInstance(context).getBitmapImage(pelradexNotification.imageUrl);

                                                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                                                            .bigPicture(notificationImage)
                                                            .bigLargeIcon(null);

                                                    mBuilder.setStyle(bigPictureStyle);

                                                    mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                                }

                                                @Override
                                                public void ImageLoadFailed(ImageContext imageContext, ErrorCodes errorCode) {
                                                    mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                                }

                                                @Override
                                                public void ImagePreLoadingCompleted() {

                                                }
                                            }
                                    ));
                                } else {
                                    mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                }
                                break;

                            case "custom":

                                RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);

                                // RemoteViews needs a Bitmap, and the application icon is often
                                // not a BitmapDrawable, so it is converted first.
                                contentView.setImageViewBitmap(R.id.notificationAppIconImage, drawableToBitmap(context.getPackageManager().getApplicationIcon(context.getPackageName())));
                                contentView.setTextViewText(R.id.notificationTitle, pelradexNotification.title);
                                contentView.setTextViewText(R.id.notificationMessage, pelradexNotification.message);

                                // Only "white" and "black" are recognized. Any other value keeps
                                // the text colors defined in the custom_notification layout.
                                if (!pelradexNotification.color.isEmpty()) {

                                    if (pelradexNotification.color.equals("white")) {
                                        contentView.setTextColor(R.id.notificationTitle, context.getResources().getColor(R.color.notification_title_white));
                                        contentView.setTextColor(R.id.notificationMessage, context.getResources().getColor(R.color.notification_message_white));
                                    } else if (pelradexNotification.color.equals("black")) {
                                        contentView.setTextColor(R.id.notificationTitle, context.getResources().getColor(R.color.notification_title_black));
                                        contentView.setTextColor(R.id.notificationMessage, context.getResources().getColor(R.color.notification_message_black));
                                    }
                                }

                                // This branch sets no content title or text, so the custom view is
                                // the whole collapsed content.
                                mBuilder.setCustomContentView(contentView);

                                if (!pelradexNotification.imageUrl.isEmpty()) {
                                    PelradexSDK.getInstance(context).requestImage(pelradexNotification.imageUrl, 0, "notificationImage", new ImageLoadCallbacks(
                                            new OnImageLoadListener() {
                                                @Override
                                                public void ImageLoadSuccess(String localPath, ImageContext imageContext) {
                                                    Bitmap notificationImage = ImageLoaderUtil.getInstance(context).getBitmapImage(pelradexNotification.imageUrl);

                                                    // The builder holds this same RemoteViews object, so
                                                    // the image set here is included when build() runs
                                                    // on the next line.
                                                    contentView.setImageViewBitmap(R.id.notificationImage, notificationImage);

                                                    mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                                }

                                                @Override
                                                public void ImageLoadFailed(ImageContext imageContext, ErrorCodes errorCode) {
                                                    mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                                }

                                                @Override
                                                public void ImagePreLoadingCompleted() {

                                                }
                                            }
                                    ));
                                } else {
                                    mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                }
                                break;
                            case "largeText":
                                mBuilder.setContentTitle(pelradexNotification.title);
                                mBuilder.setContentText(pelradexNotification.message);
                                // When expanded, the full message is shown; when collapsed, only
                                // the single-line content text is shown.
                                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                                        .bigText(pelradexNotification.message);
                                mBuilder.setStyle(bigTextStyle);
                                mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                break;

                            default:
                                mBuilder.setContentTitle(pelradexNotification.title);
                                mBuilder.setContentText(pelradexNotification.message);
                                mNotificationManager.notify(pelradexNotification.id, mBuilder.build());
                                break;
                        }

                        LoggingUtil.d("Show notification done!");
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // Convert Drawable to Bitmap
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's own bitmap is returned directly, with no copy made.
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();

        int width = drawable.getIntrinsicWidth();
        // Drawables with no intrinsic size, such as a ColorDrawable that reports -1, get a 1-pixel
        // side, because createBitmap rejects zero or negative sizes. A ColorDrawable therefore
        // yields a 1×1 bitmap.
        width = width > 0 ? width : 1;

        int height = drawable.getIntrinsicHeight();
        height = height > 0 ? height : 1;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Posts a simple title-and-message notification on the main thread. Unlike showNotification,
     * nothing is saved to the notification list. The tap target depends on whether the game is
     * running at the moment of posting.
     */
    public static void showLocalNotification(final Context context, final String title, final String message, final String uniqueNotificationID) {

        if (checkNotificationStatus(context)) {
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable() {
                public void run() {
                    try {

                        Random random;
                        random = new Random();
                        // The id uses the same 1000 to 9998 range, but it is not stored anywhere,
                        // so processNotificationData cannot cancel local notifications.
                        int notificationId = random.nextInt(8999) + 1000;

                        String packageName = context.getPackageName();

                        PackageManager manager = context.getPackageManager();
                        ApplicationInfo info = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        Resources resources = manager.getResourcesForApplication(info);

                        int appIcon = info.icon;
                        int appSmallIcon = context.getResources().getIdentifier("notify_icon_small", "drawable", context.getPackageName());

                        if (appSmallIcon == 0)
                            appSmallIcon = appIcon;

                        Bitmap appLargeIcon = BitmapFactory.decodeResource(resources, appIcon);

                        // This builder gets no channel in its constructor. The channel is attached
                        // further down through setChannelId.
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                                .setSmallIcon(appSmallIcon)
                                .setLargeIcon(appLargeIcon)
                                .setContentTitle(title)
                                .setContentText(message)
                                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
                                .setAutoCancel(true)
                                .setLights(0xFF00FF00, 300, 100)
                                .setDeleteIntent(createOnDismissedIntent(context, notificationId, uniqueNotificationID));

                        PendingIntent resultPendingIntent;
                        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
                        }
                        // If the game is not running, tapping relaunches it with the
                        // uniqueNotificationID extra. If it is running, the content intent wraps
                        // an empty Intent that names no target.
                        if (!PelradexSDK.getInstance(context).isAppRunning()) { // if app is not running

                            Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
                            launchIntent.putExtra("uniqueNotificationID", uniqueNotificationID);

                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                            stackBuilder.addNextIntent(launchIntent);
                            // Request code 0 with FLAG_UPDATE_CURRENT means a matching
                            // PendingIntent already held by the system receives this call's
                            // extras, so the most recent uniqueNotificationID wins.
                            resultPendingIntent = stackBuilder.getPendingIntent(0, pendingIntentFlags);
                        } else {
                            resultPendingIntent = PendingIntent.getActivity(context, 0, new Intent(), pendingIntentFlags);
                        }

                        mBuilder.setContentIntent(resultPendingIntent);

                        android.app.NotificationManager mNotificationManager =
                                (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // The importance here is lower than the remote path's; see the channel
                            // note in showNotification.
                            int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
                            NotificationChannel mChannel = new NotificationChannel(NotificationChannel, "Pelradex Notifications", importance);
                            mNotificationManager.createNotificationChannel(mChannel);
                        }
                        try {
                            mBuilder.getClass().getMethod("setChannelId", String.class);
                            mBuilder.setChannelId(NotificationChannel);
                        } catch (Exception e) {
                            LoggingUtil.d("Error while showing push notification! Pelradex SDK requires appcompat-v4-26.+ in order to show push notifications to Android 8 phones. Please update your appcompat-v4 library!");
                        }
                        mNotificationManager.notify(notificationId, mBuilder.build());

                        LoggingUtil.d("Show local notification done!");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    //Local Push Notification Showing

    public static int scheduleLocalNotification(Date date, Context context, String title, String message) {

        LoggingUtil.d("Scheduling local push notification at time: " + date.getTime());
        String notificationID = UUID.randomUUID().toString();
        PersistableBundleCompat bundle = new PersistableBundleCompat();
        bundle.putString("notificationTitle", title);
        bundle.putString("notificationMessage", message);
        bundle.putString("notificationId", notificationID);
        // The delay is measured from now. For a date 60 seconds ahead, the job window runs from
        // 60000 ms to 65000 ms after scheduling.
        int scheduledJobID = NotificationJob.schedule(date.getTime() - System.currentTimeMillis(), bundle);
        sendNotificationEvent(context, notificationID, "notificationSent", false, "local");
        return scheduledJobID;
    }

    /**
     * Expects the job id returned by scheduleLocalNotification; the tracking UUID will not work
     * here.
     */
    public static void cancelLocalNotification(int id) {
        NotificationJob.cancel(id);
    }

    /**
     * didLaunchApp is attached only for the "notificationOpened" event name. For every other name
     * the argument is ignored.
     */
    public static void sendNotificationEvent(Context context, String uniqueNotificationID, String name, boolean didLaunchApp, String notificationType) {

        LoggingUtil.v("Called NotificationManager.sendNotificationEvent(Context context, String uniqueNotificationID, String name, boolean didLaunchApp)");

        Event event = new Event(context);
        event.setName(name);
        event.addCustomData("uniqueNotificationId", uniqueNotificationID);
        event.addCustomData("type", notificationType);
        if (name.equals("notificationOpened")) {
            event.addCustomData("didLaunchApp", didLaunchApp);
        }
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }


    /**
     * The notification id is the request code, so each id gets its own delete intent. Without
     * FLAG_UPDATE_CURRENT, a PendingIntent that already exists for the same id is reused with its
     * old extras, because extras do not count when intents are matched.
     */
    private static PendingIntent createOnDismissedIntent(Context context, int notificationId, String uniqueNotificationID) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra("creationId", notificationId);
        intent.putExtra("uniqueNotificationID", uniqueNotificationID);

        // The numeric id doubles as the request code, so notification 4321 gets broadcast request
        // code 4321 and its own delete intent. The application context is used for the broadcast.
        return PendingIntent.getBroadcast(context.getApplicationContext(),
                        notificationId, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    }


    //Jobs are used to schedule the local push notifications
    public static class NotificationJob extends Job {

        /**
         * Every request built by schedule carries this tag.
         */
        public static final String TAG = "pelradexNotifications";

        /**
         * Despite its name, scheduledAtMillis is a delay from now, as passed by
         * scheduleLocalNotification. setUpdateCurrent(false) keeps earlier jobs with the same tag
         * instead of replacing them, so several local notifications can be pending at once. The
         * job id is returned.
         */
        public static int schedule(long scheduledAtMillis, PersistableBundleCompat extras) {
            return new JobRequest.Builder(TAG)
                    .setExecutionWindow(scheduledAtMillis, scheduledAtMillis + 5_000L)
                    .setBackoffCriteria(5_000L, JobRequest.BackoffPolicy.EXPONENTIAL)
                    .setExtras(extras)
                    .setUpdateCurrent(false)
                    .build()
                    .schedule();
        }

        /**
         * Cancels one job by its id. An unknown id cancels nothing, and the result of the call is
         * ignored.
         */
        public static void cancel(int jobId) {
            JobManager.instance().cancel(jobId);
        }

        @NonNull
        @Override
        public Result onRunJob(Params params) {

            PersistableBundleCompat extras = params.getExtras();

            String notificationTitle = extras.getString("notificationTitle", null);
            String notificationMessage = extras.getString("notificationMessage", null);
            String notificationId = extras.getString("notificationId", null);

            LoggingUtil.d("Showing Local Push notification with title: " + notificationTitle + " and message: " + notificationMessage);
            // All three extras must be present; if any is missing the job finishes without showing
            // or reporting anything. SUCCESS is returned in every case, so the job is never
            // retried.
            if (notificationTitle != null && notificationMessage != null && notificationId != null) {

                // Receipt is reported before showLocalNotification checks the enable flag, so it
                // is tracked even when notifications are turned off.
                NotificationManager.sendNotificationEvent(getContext(), notificationId, "notificationReceived", false, "local");
                NotificationManager.showLocalNotification(getContext(), notificationTitle, notificationMessage, notificationId);
            }
            return Result.SUCCESS;
        }
    }
}
