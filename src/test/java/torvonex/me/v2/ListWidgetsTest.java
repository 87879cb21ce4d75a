/*
 * Places MultiCoinWidget and NewsWidget through WidgetsTest.place, which writes the widget data
 * first. It then builds each RemoteViewsService under Robolectric and inflates its cells as a
 * collection host would. Each test first checks that with nothing stored the factory gives no
 * cells. It then stores a JSON array and checks the header date, the cell count, the cell texts
 * and each cell's fill-in intent data.
 */
package torvonex.me.v2;

import static org.junit.Assert.assertEquals;
import static torvonex.me.v2.WidgetsTest.place;
import static torvonex.me.v2.WidgetsTest.text;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The grid and list widgets, and the cells their RemoteViewsServices give. */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Calls onDataSetChanged itself, as the host does before asking for cells, so the count reflects
   * the data stored at that moment.
   */
  private RemoteViewsService.RemoteViewsFactory factory(Class<? extends RemoteViewsService> service) {
    Intent intent = new Intent(app, service).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
    RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(service, intent).create().get().onGetViewFactory(intent);
    factory.onDataSetChanged();
    return factory;
  }

  /** A cell as the widget host lays it out in the collection. */
  private View cell(RemoteViews views) {
    // Sets RemoteViews' hidden FLAG_WIDGET_IS_COLLECTION_CHILD through reflection. This makes
    // apply() treat the cell as a collection item and store its fill-in click under the tag
    // fillInData reads.
    ReflectionHelpers.callInstanceMethod(views, "addFlags", ClassParameter.from(int.class,
        ReflectionHelpers.getStaticField(RemoteViews.class, "FLAG_WIDGET_IS_COLLECTION_CHILD")));
    return views.apply(app, new FrameLayout(app));
  }

  private Uri fillInData(View view) {
    // The tag id is a framework-internal resource, so it is looked up by name at run time.
    int tag = Resources.getSystem().getIdentifier("fillInIntent", "id", "android");
    // getLaunchOptions returns a pair whose first element is the fill-in Intent; its data is the
    // cell's tap target.
    return ((RemoteViews.RemoteResponse) view.getTag(tag)).getLaunchOptions(view).first.getData();
  }

  @Test
  public void multiCoinGridShowsDateAndOneCellPerStoredCoin() {
    assertEquals(0, factory(CoinListRemoteViewsService.class).getCount());

    // The second coin has no percent and no unit, so its cell must fall back, here to the tether
    // page.
    View widget = place(MultiCoinWidget.class, R.layout.multicoin_widget, "coins_date", "12 Dec", "coins",
        "[{\"name\":\"BTC\",\"price\":\"97000\",\"percent\":1.5,\"unit\":\"btc\"},{\"name\":\"ETH\",\"price\":\"3600\"}]");
    assertEquals("12 Dec", text(widget, R.id.list_date));
    RemoteViewsService.RemoteViewsFactory coins = factory(CoinListRemoteViewsService.class);
    assertEquals(2, coins.getCount());
    View first = cell(coins.getViewAt(0));
    // percent 1.5 goes through %.2f%% and becomes 1.50%.
    assertEquals("BTC 97000 1.50%", text(first, R.id.coin_name) + " " + text(first, R.id.coin_price) + " " + text(first, R.id.coin_percent));
    assertEquals(Uri.parse("http://app.example/wallet/exchange/btc"), fillInData(first));
    assertEquals(Uri.parse("http://app.example/wallet/exchange/tether"), fillInData(cell(coins.getViewAt(1))));
  }

  @Test
  public void newsListShowsDateAndOneRowPerStoredItem() {
    assertEquals(0, factory(NewsListRemoteViewsService.class).getCount());

    View widget = place(NewsWidget.class, R.layout.news_widget, "news_date", "13 Dec", "news",
        "[{\"title\":\"Markets up\",\"link\":\"http://app.example/news/1\"}]");
    assertEquals("13 Dec", text(widget, R.id.list_date));
    RemoteViewsService.RemoteViewsFactory news = factory(NewsListRemoteViewsService.class);
    assertEquals(1, news.getCount());
    View row = cell(news.getViewAt(0));
    assertEquals("Markets up", text(row, R.id.news_title));
    // The row's fill-in data is the item's link parsed as it stands.
    assertEquals(Uri.parse("http://app.example/news/1"), fillInData(row));
  }
}
