/*
 * Wraps the platform Notification.Builder constructor that takes a channel id, returning a new
 * builder.
 */
package app.notification;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilders {
    public static Notification.Builder newBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
