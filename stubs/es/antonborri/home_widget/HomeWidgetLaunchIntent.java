// Replacement for the home_widget plugin's launch intent: opens an activity with the uri as data.
package es.antonborri.home_widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class HomeWidgetLaunchIntent {
  public static final HomeWidgetLaunchIntent INSTANCE = new HomeWidgetLaunchIntent();

  public <T extends Activity> PendingIntent getActivity(Context context, Class<T> activityClass, Uri uri) {
    // No action, unlike the plugin's.
    Intent intent = new Intent(context, activityClass).setData(uri);
    return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }
}
