/*
 * Builds each news widget as a list whose rows come from NewsListRemoteViewsService. Per id, it
 * attaches the adapter, a shared click template and the stored news date. It then pushes the view
 * and flags the list data as changed. onEnabled sends the update-widget-news background broadcast.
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

public final class NewsWidget extends HomeWidgetProvider {

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, SharedPreferences widgetData) {
    for (int appWidgetId: appWidgetIds) {
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.news_widget);
      Intent intent = new Intent(context, NewsListRemoteViewsService.class);
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
      // Extras are ignored when intents are compared, so putting the intent's own URI into its
      // data keeps each id's adapter intent separate.
      intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

      views.setRemoteAdapter(R.id.news_list, intent);

      // Request code 0 with the same target yields one shared template for all ids. It is mutable
      // so each row's fill-in intent can be merged on tap.
      PendingIntent templateIntent = PendingIntent.getActivity(
              context, 0,
              new Intent(context, MainActivity.class),
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
      views.setPendingIntentTemplate(R.id.news_list, templateIntent);
      // An absent news_date shows as an empty label.
      String date = widgetData.getString("news_date", "");
      if (date == null) date = "";
      views.setTextViewText(R.id.list_date, date);
      appWidgetManager.updateAppWidget(appWidgetId, views);
      // Triggers the factory to reload rows for this id. Without a try/catch here, an exception
      // aborts the rest of the loop.
      appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.news_list);

    }
  }

  @Override
  public void onEnabled(Context context) {
    super.onEnabled(context);
    PendingIntent pendingIntent = HomeWidgetBackgroundIntent.INSTANCE.getBroadcast(context, Uri.parse("TorvonexHomeWidgetSingle://update-widget-news"));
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
