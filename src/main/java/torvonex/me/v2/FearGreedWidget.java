/*
 * Shows a fear-and-greed image on each widget instance. onUpdate reads a file path from the widget
 * preferences, decodes it into a bitmap, sets it on the image view, and makes a tap open
 * MainActivity. onEnabled sends the update-widget-gold background broadcast when the first
 * instance is placed.
 */
package torvonex.me.v2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.RemoteViews;

import es.antonborri.home_widget.HomeWidgetBackgroundIntent;
import es.antonborri.home_widget.HomeWidgetLaunchIntent;
import es.antonborri.home_widget.HomeWidgetProvider;

public final class FearGreedWidget extends HomeWidgetProvider {

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, SharedPreferences widgetData) {
    for (int appWidgetId : appWidgetIds) {
      try {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.fear_greed_widget);

        String img = widgetData.getString("fear_greed_img", null);
        if (img == null) img = "";
        // decodeFile runs before the length check. The bitmap is applied only when a path was
        // stored, so an empty path keeps the layout's default image.
        Bitmap bitmap = BitmapFactory.decodeFile(img);
        PendingIntent intent = HomeWidgetLaunchIntent.INSTANCE.getActivity(context, MainActivity.class, Uri.parse("http://app.example"));

        if (img.length() > 0) {
          views.setImageViewBitmap(R.id.widget_image, bitmap);
        }
        // The tap handler is attached even when no image path is stored.
        views.setOnClickPendingIntent(R.id.widget_container, intent);
        // An exception for one id is logged below, and the loop continues with the next id.
        appWidgetManager.updateAppWidget(appWidgetId, views);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onEnabled(Context context) {
    super.onEnabled(context);
    PendingIntent pendingIntent = HomeWidgetBackgroundIntent.INSTANCE.getBroadcast(context, Uri.parse("TorvonexHomeWidgetSingle://update-widget-gold"));
    try {
      pendingIntent.send();
    } catch (PendingIntent.CanceledException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onDisabled(Context context) {
  }
}
