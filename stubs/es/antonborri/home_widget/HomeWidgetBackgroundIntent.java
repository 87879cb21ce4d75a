// Replacement for the home_widget plugin's background intent: a broadcast carrying the uri as
// data, for the Dart side's background handler, which belongs to the host.
package es.antonborri.home_widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class HomeWidgetBackgroundIntent {
  public static final HomeWidgetBackgroundIntent INSTANCE = new HomeWidgetBackgroundIntent();

  public PendingIntent getBroadcast(Context context, Uri uri) {
    // No receiver set, unlike the plugin's.
    Intent intent = new Intent().setData(uri);
    return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }
}
