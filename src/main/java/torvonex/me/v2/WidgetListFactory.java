/*
 * Turns one JSON array from the HomeWidgetPreferences store into collection cells. The widget host
 * calls onDataSetChanged to reload the list, then getCount and getViewAt, and getViewAt hands each
 * item to the subclass's getViewFor. The parsed list is the only state those calls share, so the
 * cells always reflect the data as of the last reload.
 */
package torvonex.me.v2;

import android.content.Context;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Cells of a collection widget: on each data change, the JSON array stored under one key of the
 * widget data, parsed with Gson; a missing or empty key gives no cells.
 */
abstract class WidgetListFactory<T> implements RemoteViewsService.RemoteViewsFactory {
  final Context context;
  private final String key;
  private final Class<T[]> arrayType;
  /**
   * Empty until the first onDataSetChanged, so getCount is 0 before any load.
   */
  private List<T> items = Collections.emptyList();

  WidgetListFactory(Context context, String key, Class<T[]> arrayType) {
    this.context = context;
    this.key = key;
    this.arrayType = arrayType;
  }

  abstract RemoteViews getViewFor(T item);

  @Override
  public void onDataSetChanged() {
    String json = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE).getString(key, null);
    T[] stored = (json == null || json.isEmpty()) ? null : new Gson().fromJson(json, arrayType);
    // A JSON null literal also makes Gson return null, so it too gives no cells. An array of two
    // objects gives a two-item list in stored order.
    items = (stored != null) ? Arrays.asList(stored) : Collections.<T>emptyList();
  }

  @Override
  public RemoteViews getViewAt(int position) {
    return getViewFor(items.get(position));
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public void onCreate() {
  }

  @Override
  public void onDestroy() {
  }

  @Override
  public RemoteViews getLoadingView() {
    return null;
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public long getItemId(int position) {
    // Ids are just positions and hasStableIds is false, so the host cannot match a cell across
    // reloads that reorder the array.
    return position;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }
}
