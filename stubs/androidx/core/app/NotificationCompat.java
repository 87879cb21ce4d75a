// Replacement for androidx's NotificationCompat (not served here): the builder calls the push
// service makes, handed on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {
  public static final int PRIORITY_MAX = Notification.PRIORITY_MAX;

  public static class Builder {
    private final Notification.Builder builder;

    public Builder(Context context, String channelId) {
      // Needs API 26, unlike the androidx builder, which also runs on older Android.
      builder = new Notification.Builder(context, channelId);
    }

    public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }

    public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }

    public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }

    public Builder setChannelId(String channelId) { builder.setChannelId(channelId); return this; }

    public Builder setPriority(int priority) { builder.setPriority(priority); return this; }

    public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }

    public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }

    public Builder setLargeIcon(Bitmap icon) { builder.setLargeIcon(icon); return this; }

    public Builder setStyle(BigPictureStyle style) { builder.setStyle(style.style); return this; }

    public Builder setSound(Uri sound) { builder.setSound(sound); return this; }

    public Builder setVibrate(long[] pattern) { builder.setVibrate(pattern); return this; }

    public Notification build() { return builder.build(); }
  }

  public static class BigPictureStyle {
    private final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

    public BigPictureStyle bigPicture(Bitmap picture) {
      style.bigPicture(picture);
      return this;
    }
  }
}
