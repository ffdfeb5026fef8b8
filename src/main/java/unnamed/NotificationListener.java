package unnamed;

/** Told when the user taps a row of the notifications list. */
public interface NotificationListener {
    void onNotificationClick(NotificationsResponse.NotificationItem notification);
}
