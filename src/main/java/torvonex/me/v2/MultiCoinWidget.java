/*
 * Builds each multi-coin widget as a grid whose cells come from CoinListRemoteViewsService. Per
 * id, it attaches the adapter, a shared click template and the stored coins date. It then pushes
 * the view and flags the grid data as changed. onEnabled sends the update-widget-multicoin
 * background broadcast.
 */
package torvonex.me.v2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import es.antonborri.home_widget.HomeWidgetBackgroundIntent;
import es.antonborri.home_widget.HomeWidgetProvider;

public final class MultiCoinWidget extends HomeWidgetProvider {

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, SharedPreferences widgetData) {
    for (int appWidgetId: appWidgetIds) {
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.multicoin_widget);
      Intent intent = new Intent(context, CoinListRemoteViewsService.class);
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
      // Intent comparison ignores extras, so encoding the intent into its own data URI keeps each
      // widget id's adapter intent distinct.
      intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

      views.setRemoteAdapter(R.id.widget_grid, intent);

      // The same request code and target give every id the same template. FLAG_MUTABLE lets each
      // cell's fill-in intent be merged into it on click.
      PendingIntent templateIntent = PendingIntent.getActivity(
              context, 0,
              new Intent(context, MainActivity.class),
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
      views.setPendingIntentTemplate(R.id.widget_grid, templateIntent);
      // An absent coins_date shows as an empty label.
      String date = widgetData.getString("coins_date", "");
      if (date == null) date = "";
      views.setTextViewText(R.id.list_date, date);
      appWidgetManager.updateAppWidget(appWidgetId, views);
      // Makes the service's factory reload the grid, so new coin data appears even when the
      // adapter intent is unchanged. There is no try/catch in this loop, so an exception stops the
      // remaining ids.
      appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_grid);

    }
  }

  @Override
  public void onEnabled(Context context) {
    super.onEnabled(context);
    PendingIntent pendingIntent = HomeWidgetBackgroundIntent.INSTANCE.getBroadcast(context, Uri.parse("TorvonexHomeWidgetSingle://update-widget-multicoin"));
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
