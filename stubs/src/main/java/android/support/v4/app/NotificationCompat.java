/*
 * Stand-in for the old support library's android.support.v4.app.NotificationCompat (support-v4 is served
 * only as an AAR of the old support library). The code uses the Builder type for a field and nothing else.
 */
package android.support.v4.app;

public class NotificationCompat {
    /**
     * Empty, unlike the support library's Builder, which builds notifications.
     */
    public static class Builder {
    }
}
