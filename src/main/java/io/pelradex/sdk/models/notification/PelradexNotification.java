package io.pelradex.sdk.models.notification;

/**
 * A received push notification, kept until the app processes it: what is shown (type "normal",
 * ..., color "white" or "black"), its reward data or store destination, the id it was shown
 * under and whether the user dismissed it.
 */
public class PelradexNotification {
    public String title;
    public String message;
    public String uniqueNotificationId;
    public String imageUrl;
    public String type;
    public String color;
    public String notificationData;
    public String destination;
    public int id;
    public boolean dismissed;

    /**
     * notificationData, destination, id and dismissed are not set here. They stay null, 0 and
     * false until assigned.
     */
    public PelradexNotification(String title, String message, String uniqueNotificationId, String imageUrl, String type, String color) {
        this.title = title;
        this.message = message;
        this.uniqueNotificationId = uniqueNotificationId;
        this.imageUrl = imageUrl;
        this.type = type;
        this.color = color;
    }
}
