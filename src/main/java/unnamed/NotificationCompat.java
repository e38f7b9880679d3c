package unnamed;

import android.content.Context;

public class NotificationCompat {
    /**
     * The androidx notification builder, under the name the app uses.
     */
    public static class NotificationBuilder extends androidx.core.app.NotificationCompat.Builder {
        public NotificationBuilder(Context context, String channelId) {
            super(context, channelId);
        }

        @SuppressWarnings("deprecation")
        public NotificationBuilder(Context context) {
            super(context);
        }
    }
}
