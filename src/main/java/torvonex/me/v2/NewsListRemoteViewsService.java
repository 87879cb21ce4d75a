package torvonex.me.v2;

import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

/**
 * Rows of NewsWidget's list, one per item of the "news" JSON array; a tapped row opens the app
 * with the item's link as data.
 */
public class NewsListRemoteViewsService extends RemoteViewsService {

  /** One news item as the Dart side stores it. */
  static final class NewsItem {
    /**
     * Gson fills these by field name from the "title" and "link" keys, so renaming a field stops
     * it being read.
     */
    String title;
    String link;
  }

  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    return new WidgetListFactory<NewsItem>(getApplicationContext(), "news", NewsItem[].class) {
      @Override
      RemoteViews getViewFor(NewsItem item) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.news_item);
        views.setTextViewText(R.id.news_title, item.title);
        // A null link sets no data, so the template's data, if any, stays on the tapped intent.
        views.setOnClickFillInIntent(R.id.news_title, new Intent().setData((item.link != null) ? Uri.parse(item.link) : null));
        return views;
      }
    };
  }
}
