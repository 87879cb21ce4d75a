/*
 * Places each home-screen widget provider through Robolectric's shadow AppWidgetManager after
 * writing string keys into HomeWidgetPreferences. It then inspects the inflated views, the last
 * broadcast sent and the activity a tap starts. place and text are shared with the other widget
 * tests. The tests pin price grouping, two-decimal percents, color by sign, zero for unparsable or
 * missing values, and the background URI each widget sends.
 */
package torvonex.me.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Widgets placed by the launcher, with the widget data written as the Dart side writes it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
  /**
   * The percents are strings here, unlike the coin JSON, where percent is a number; the euro
   * percent is negative.
   */
  private static final String GENERAL_INFO = "{\"dollarPrice\":\"58250.5\",\"dollarPercent\":\"1.234\","
      + "\"euroPrice\":\"63120.75\",\"euroPercent\":\"-0.456\",\"goldPrice\":\"2345678\",\"goldPercent\":\"0.5\"}";

  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * keysAndValues alternates key and value, and an odd count throws
   * ArrayIndexOutOfBoundsException. createWidgets instantiates the provider and runs its update
   * for one new widget, and this method returns that widget's applied views.
   */
  static View place(Class<? extends AppWidgetProvider> provider, int layout, String... keysAndValues) {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences.Editor data = app.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE).edit();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      data.putString(keysAndValues[i], keysAndValues[i + 1]);
    }
    // commit writes synchronously, so the data is in place before the provider reads it.
    data.commit();
    AppWidgetManager manager = AppWidgetManager.getInstance(app);
    return shadowOf(manager).getViewFor(shadowOf(manager).createWidgets(provider, layout, 1)[0]);
  }

  static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  /**
   * Gives the data URI of the most recent broadcast and throws if none was sent.
   */
  private Uri lastBroadcast() {
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    return sent.get(sent.size() - 1).getData();
  }

  @Test
  public void singleCoinShowsCoinAndTapsReachTheirTargets() {
    View view = place(TorvonexHomeWidgetSingle.class, R.layout.widget_layout, "date", "12 Dec", "coin",
        "{\"name\":\"BTC\",\"value\":\"1 BTC\",\"price\":\"1234567.891\",\"percent\":2.5,\"unit\":\"btc\"}");
    // Placing the single-coin widget ends with the update-widget broadcast.
    assertEquals(Uri.parse("TorvonexHomeWidgetSingle://update-widget"), lastBroadcast());
    assertEquals("BTC", text(view, R.id.widget_name));
    assertEquals("1 BTC", text(view, R.id.widget_value));
    // 1234567.891 gains grouping separators but keeps all three decimals.
    assertEquals("1,234,567.891", text(view, R.id.widget_price));
    assertEquals("2.50%", text(view, R.id.widget_percent));
    assertEquals(app.getColor(R.color.green), ((TextView) view.findViewById(R.id.widget_percent)).getCurrentTextColor());
    assertEquals("12 Dec", text(view, R.id.widget_date));

    // Tapping the price sends change-unit instead of opening the app. Tapping the container starts
    // MainActivity on the coin's exchange page.
    view.findViewById(R.id.widget_price).performClick();
    assertEquals(Uri.parse("TorvonexHomeWidgetSingle://change-unit"), lastBroadcast());
    view.findViewById(R.id.widget_container).performClick();
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals(Uri.parse("http://app.example/wallet/exchange/btc"), opened.getData());
  }

  @Test
  public void singleCoinFallingShowsRedAndSecondPriceWhenAsked() {
    View view = place(TorvonexHomeWidgetSingle.class, R.layout.widget_layout, "coin",
        "{\"name\":\"USDT\",\"price\":\"1\",\"secondPrice\":\"2500\",\"showSecondPrice\":true,\"percent\":-1}");
    // With showSecondPrice true, secondPrice 2500 is shown as 2,500 instead of price 1.
    assertEquals("2,500", text(view, R.id.widget_price));
    assertEquals("-1.00%", text(view, R.id.widget_percent));
    assertEquals(app.getColor(R.color.red), ((TextView) view.findViewById(R.id.widget_percent)).getCurrentTextColor());
    // No imagePath is given, yet the coin image is still set.
    assertNotNull(((ImageView) view.findViewById(R.id.widget_coin)).getDrawable());
  }

  @Test
  public void dollarWidgetShowsDollarPrice() {
    View view = place(DollarWidget.class, R.layout.dollar_widget, "general_info", GENERAL_INFO, "general_date", "d");
    // The dollar, euro, gold and fear-greed widgets all send this same update-widget-gold URI.
    assertEquals(Uri.parse("TorvonexHomeWidgetSingle://update-widget-gold"), lastBroadcast());
    // 1.234 rounds to 1.23%, and the date comes from general_date.
    assertEquals("58,250.5 1.23% d", text(view, R.id.widget_price) + " " + text(view, R.id.widget_percent) + " " + text(view, R.id.widget_date));
  }

  @Test
  public void euroWidgetShowsEuroPrice() {
    View view = place(EuroWidget.class, R.layout.euro_widget, "general_info", GENERAL_INFO, "general_date", "d");
    assertEquals(Uri.parse("TorvonexHomeWidgetSingle://update-widget-gold"), lastBroadcast());
    // -0.456 rounds to -0.46%, and 63120.75 keeps its two decimals.
    assertEquals("63,120.75 -0.46% d", text(view, R.id.widget_price) + " " + text(view, R.id.widget_percent) + " " + text(view, R.id.widget_date));
  }

  @Test
  public void goldWidgetShowsGoldPriceAndOpensTheApp() {
    View view = place(GoldWidget.class, R.layout.gold_widget, "general_info", GENERAL_INFO, "general_date", "d");
    assertEquals(Uri.parse("TorvonexHomeWidgetSingle://update-widget-gold"), lastBroadcast());
    // 2345678 shows no decimals, and 0.5 gains a trailing zero.
    assertEquals("2,345,678 0.50% d", text(view, R.id.widget_price) + " " + text(view, R.id.widget_percent) + " " + text(view, R.id.widget_date));
    view.findViewById(R.id.widget_container).performClick();
    // Unlike the coin widget, this tap opens the app at the bare base URL.
    assertEquals(Uri.parse("http://app.example"), shadowOf(app).getNextStartedActivity().getData());
  }

  @Test
  public void unparsablePriceAndMissingPercentShowZero() {
    // n/a cannot be parsed, so the price shows 0; dollarPercent is absent, so the percent shows
    // 0.00%.
    View view = place(DollarWidget.class, R.layout.dollar_widget, "general_info", "{\"dollarPrice\":\"n/a\"}");
    assertEquals("0", text(view, R.id.widget_price));
    assertEquals("0.00%", text(view, R.id.widget_percent));
    View single = place(TorvonexHomeWidgetSingle.class, R.layout.widget_layout, "coin", "{\"name\":\"BTC\",\"price\":\"x\"}");
    assertEquals("0 0.00%", text(single, R.id.widget_price) + " " + text(single, R.id.widget_percent));
    // A missing percent counts as zero and is drawn red, the same as the falling -1 case.
    assertEquals(app.getColor(R.color.red), ((TextView) single.findViewById(R.id.widget_percent)).getCurrentTextColor());
  }

  @Test
  public void fearGreedShowsStoredImage() {
    String png = new File("src/main/res/drawable/tether.png").getAbsolutePath();
    // The widget loads its image from the absolute file path stored under fear_greed_img.
    View view = place(FearGreedWidget.class, R.layout.fear_greed_widget, "fear_greed_img", png);
    assertEquals(Uri.parse("TorvonexHomeWidgetSingle://update-widget-gold"), lastBroadcast());
    // The bitmap must be the one from that file, checked by its width of 48.
    assertEquals(48, ((BitmapDrawable) ((ImageView) view.findViewById(R.id.widget_image)).getDrawable()).getBitmap().getWidth());
    view.findViewById(R.id.widget_container).performClick();
    assertEquals(Uri.parse("http://app.example"), shadowOf(app).getNextStartedActivity().getData());
  }
}
