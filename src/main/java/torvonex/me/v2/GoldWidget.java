/*
 * Renders each gold widget from the stored date and the GeneralInfo JSON, turning the gold price
 * and percent into text. onUpdate rebuilds and pushes the RemoteViews for every given id.
 * onEnabled fires the update-widget-gold background broadcast when the first instance is placed.
 */
package torvonex.me.v2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import es.antonborri.home_widget.HomeWidgetBackgroundIntent;
import es.antonborri.home_widget.HomeWidgetLaunchIntent;
import es.antonborri.home_widget.HomeWidgetProvider;

import java.text.NumberFormat;
import java.util.Locale;

import com.google.gson.Gson;
import kotlin.text.StringsKt;

public final class GoldWidget extends HomeWidgetProvider {

  @Override
  public void onUpdate(
    Context context,
    AppWidgetManager appWidgetManager,
    int[] appWidgetIds,
    SharedPreferences widgetData
  ) {
    for (int appWidgetId : appWidgetIds) {
      try {
        // Each id gets a fresh RemoteViews, so views not set below show the layout defaults.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.gold_widget);
        String date = widgetData.getString("general_date", null);
        if (date == null) date = "";

        String price;
        String percent;
        GeneralInfo info;
        Double priceVal;
        Double percentVal;
        String infoJson = widgetData.getString("general_info", null);
        if (infoJson == null) infoJson = "";

        // An empty or missing JSON leaves price and percent at their layout values; the date and
        // tap handler are still set.
        if (infoJson.length() > 0) {
          Gson gson = new Gson();
          info = gson.fromJson(infoJson, GeneralInfo.class);
          String tempPrice = info.getGoldPrice();
          // A null price and a non-numeric price both fall back to 0.0, which is displayed as "0".
          priceVal = (tempPrice != null) ? StringsKt.toDoubleOrNull(tempPrice) : Double.valueOf(0.0d);
          priceVal = (priceVal != null) ? priceVal : 0.0d;
          // Locale.US fixes the grouping comma and decimal point; at most three decimals are kept,
          // so 2345.6789 shows as "2,345.679".
          price = NumberFormat.getNumberInstance(Locale.US)
              .format(priceVal);

          String tempPercent = info.getGoldPercent();
          percentVal = (tempPercent != null) ? StringsKt.toDoubleOrNull(tempPercent) : Double.valueOf(0.0d);
          percentVal = (percentVal != null) ? percentVal : 0.0d;
          // Two decimals and a percent sign, so 0.5 gives "0.50%"; the format uses the device's
          // default locale.
          percent = String.format("%.2f%%", percentVal);

          views.setTextViewText(R.id.widget_price, price);
          views.setTextViewText(R.id.widget_percent, percent);
        }
        // A tap anywhere opens MainActivity at the app's root URI.
        views.setOnClickPendingIntent(
          R.id.widget_container,
          HomeWidgetLaunchIntent.INSTANCE.getActivity(context, MainActivity.class, Uri.parse("http://app.example"))
        );

        views.setTextViewText(R.id.widget_date, date);
        // If anything above throws, the catch logs it and this id keeps its old view while the
        // other ids still update.
        appWidgetManager.updateAppWidget(appWidgetId, views);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onEnabled(Context context) {
    super.onEnabled(context);
    // Asks for new data once the first gold widget is enabled; a cancelled PendingIntent is only
    // logged.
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
