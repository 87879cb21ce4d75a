package torvonex.me.v2;

import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

/**
 * Cells of MultiCoinWidget's grid, one per coin of the "coins" JSON array; a tapped cell opens the
 * exchange page of its unit, as the single-coin widget's tap does.
 */
public class CoinListRemoteViewsService extends RemoteViewsService {

  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    // One factory per bind; WidgetListFactory reads the "coins" key again on each data change, and
    // this only turns one coin into a cell.
    return new WidgetListFactory<CoinInfo>(getApplicationContext(), "coins", CoinInfo[].class) {
      @Override
      RemoteViews getViewFor(CoinInfo coin) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.coin_item);
        Double percent = coin.getPercent();
        // A coin without a unit links to the tether exchange page.
        String unit = (coin.getUnit() != null) ? coin.getUnit() : "tether";
        views.setTextViewText(R.id.coin_name, coin.getName());
        views.setTextViewText(R.id.coin_price, coin.getPrice());
        // A missing percent shows as "0.00%", and 1.5 gives "1.50%". No locale is given, so the
        // decimal mark follows the device's default locale.
        views.setTextViewText(R.id.coin_percent, String.format("%.2f%%", (percent != null) ? percent : 0.0d));
        views.setOnClickFillInIntent(R.id.coin_item, new Intent().setData(Uri.parse("http://app.example/wallet/exchange/" + unit)));
        return views;
      }
    };
  }
}
