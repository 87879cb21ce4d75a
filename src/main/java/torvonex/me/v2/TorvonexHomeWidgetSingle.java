/*
 * Renders the single-coin widget from a JSON coin record and a date in the widget preferences. The
 * coin is parsed into CoinInfo, its price and percent are formatted, the percent is colored green
 * or red, and a coin icon is chosen. Every id then gets five tap targets: three open MainActivity
 * at different routes, and two send background broadcasts for refresh and for changing the unit.
 * onEnabled sends the update-widget broadcast.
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

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

import com.google.gson.Gson;
import kotlin.text.StringsKt;

public final class TorvonexHomeWidgetSingle extends HomeWidgetProvider {

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, SharedPreferences widgetData) {
    for (int appWidgetId: appWidgetIds) {
      try {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        String date = widgetData.getString("date", null);
        if (date == null) date = "";
        CoinInfo coin;
        String coinStr = widgetData.getString("coin", null);
        if (coinStr == null) coinStr = "";
        // This is the route segment for the exchange link when there is no coin or the coin has no
        // unit; a stored unit replaces it.
        String unit = "tether";
        if (coinStr.length() > 0) {
          Gson gson = new Gson();
          coin = gson.fromJson(coinStr, CoinInfo.class);
          // A null or unreadable path gives a null bitmap. It is used below only when the path is
          // non-null and the name is not exactly USDT.
          Bitmap bitmap = BitmapFactory.decodeFile(coin.getImagePath());
          int color = context.getResources().getColor(R.color.red);
          String coinUnit = coin.getUnit();
          if (coinUnit != null) unit = coinUnit;
          // A null percent counts as zero and stays red.
          if (coin.getPercent() != null && coin.getPercent() > 0) {
            // Only strictly positive values turn green, so 0.01 is green and 0.0 stays red.
            color = context.getResources().getColor(R.color.green);

          }
          // show the second price instead when the coin asks for it
          String price = coin.getPrice();
          // Objects.equals treats a null flag as false, so the primary price is kept unless the
          // flag is exactly true.
          if (Objects.equals(coin.getShowSecondPrice(), true)) {
            price = coin.getSecondPrice();
          }
          // Null or non-numeric price text becomes 0.0. US formatting then keeps at most three
          // decimals, so "0.123456" shows as "0.123".
          Double dPrice = (price != null) ? StringsKt.toDoubleOrNull(price) : Double.valueOf(0.0d);
          dPrice = (dPrice != null) ? dPrice : 0.0d;
          price = NumberFormat.getNumberInstance(Locale.US)
              .format(dPrice);

          String percent;
          Double dPercent;
          Double coinPercent = coin.getPercent();
          // A null percent is kept as 0.
          if (coinPercent != null) {
            String percentText = coinPercent.toString();
            dPercent = (percentText != null) ? StringsKt.toDoubleOrNull(percentText) : Double.valueOf(0.0d);
            dPercent = (dPercent != null) ? dPercent : 0.0d;
          } else {
            dPercent = 0.0d;
          }

          // For example, 3.14159 prints as "3.14%" with two decimals in the device's default
          // locale.
          percent = String.format("%.2f%%", dPercent);

          views.setTextViewText(R.id.widget_value, coin.getValue());
          views.setTextViewText(R.id.widget_name, coin.getName());
          views.setTextViewText(R.id.widget_price, price);
          views.setTextViewText(R.id.widget_date, date);
          views.setTextViewText(R.id.widget_percent, percent);
          views.setTextColor(R.id.widget_percent, color);
          // This matches any name containing USDT, while the next check needs an exact match. A
          // name of "USDT" keeps the tether drawable. A name like "USDT-X" with an image path has
          // the drawable replaced by its bitmap.
          if (coin.getName().contains("USDT")) {
            views.setImageViewResource(R.id.widget_coin, R.drawable.tether);
          }
          if (coin.getImagePath() != null && !Objects.equals(coin.getName(), "USDT")) {
            views.setImageViewBitmap(R.id.widget_coin, bitmap);
          }

        }
        // The container opens the exchange route for the current unit; with the default unit, the
        // path ends in /wallet/exchange/tether.
        PendingIntent pendingIntent = HomeWidgetLaunchIntent.INSTANCE.getActivity(context, MainActivity.class, Uri.parse("http://app.example/wallet/exchange/" + unit));
        // Background broadcasts are handled without opening the app; change-unit is bound to the
        // price text below.
        PendingIntent changeUnitIntent = HomeWidgetBackgroundIntent.INSTANCE.getBroadcast(context, Uri.parse("TorvonexHomeWidgetSingle://change-unit"));

        PendingIntent homeIntent = HomeWidgetLaunchIntent.INSTANCE.getActivity(context, MainActivity.class, Uri.parse("http://app.example"));
        PendingIntent settingIntent = HomeWidgetLaunchIntent.INSTANCE.getActivity(context, MainActivity.class, Uri.parse("http://app.example/home_widget_setting"));
        PendingIntent updateContentIntent = HomeWidgetBackgroundIntent.INSTANCE.getBroadcast(context, Uri.parse("TorvonexHomeWidgetSingle://update-widget"));

        views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
        views.setOnClickPendingIntent(R.id.refresh_widget, updateContentIntent);
        views.setOnClickPendingIntent(R.id.widget_badge, homeIntent);
        views.setOnClickPendingIntent(R.id.widget_coin, settingIntent);
        views.setOnClickPendingIntent(R.id.widget_price, changeUnitIntent);

        // The tap targets are set even when no coin JSON is stored. An exception anywhere above
        // skips this call, and the id keeps its old view.
        appWidgetManager.updateAppWidget(appWidgetId, views);
      } catch (Exception e) { e.printStackTrace(); }
    }
  }

  @Override
  public void onEnabled(Context context) {
    super.onEnabled(context);
    // This provider requests the update-widget URI when the first instance is enabled; a cancelled
    // PendingIntent is only logged.
    PendingIntent pendingIntent = HomeWidgetBackgroundIntent.INSTANCE.getBroadcast(context, Uri.parse("TorvonexHomeWidgetSingle://update-widget"));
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
