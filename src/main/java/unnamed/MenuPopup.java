package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.ShowableListMenu;

public abstract class MenuPopup implements ShowableListMenu, MenuPresenter, AdapterView.OnItemClickListener {
  public Rect mEpicenterBounds;

  /**
   * Determines whether the given menu has any visible items that themselves
   * have icons.
   *
   * @param menu The menu to inspect.
   *
   * @return {@code true} if the menu has visible icons.
   */
  public static boolean hasVisibleIcons(MenuBuilder menu) {
    // Hidden items and items without icons are ignored; an empty menu gives false.
    final int count = menu.size();
    for (int i = 0; i < count; i++) {
      MenuItem item = menu.getItem(i);
      if (item.isVisible() && item.getIcon() != null) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void initForMenu(Context context, MenuBuilder menu) {
  }

  public abstract void setAnchorView(View anchor);

  public abstract void setOnDismissListener(PopupWindow.OnDismissListener listener);

  public abstract void setMenu(MenuBuilder menu);

  @Override
  public int getId() {
    return 0;
  }

  @Override
  public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
    return false;
  }

  /**
   * Stores the epicenter bounds.
   *
   * @param bounds Epicenter bounds.
   */
  public void setEpicenterBounds(Rect bounds) {
    mEpicenterBounds = bounds;
  }

  /**
   * Returns the stored epicenter bounds.
   */
  public Rect getEpicenterBounds() {
    return mEpicenterBounds;
  }

  public abstract void setGravity(int gravity);

  public abstract void setHorizontalOffset(int x);

  public abstract void setVerticalOffset(int y);

  public abstract void setForceShowIcon(boolean forceShow);

  public abstract void setShowTitle(boolean showTitle);

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    final ListAdapter adapter = (ListAdapter) parent.getAdapter();
    // Lists with header or footer views wrap the menu adapter, so it is unwrapped before use.
    final MenuAdapter menuAdapter = asMenuAdapter(adapter);
    // The last argument is 0 when shouldCloseOnItemClick returns true, 4 otherwise.
    menuAdapter.getAdapterMenu().performItemAction((MenuItem) adapter.getItem(position), this,
        shouldCloseOnItemClick() ? 0 : 4);
  }

  public boolean shouldCloseOnItemClick() {
    return true;
  }

  @Override
  public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
    return false;
  }

  /**
   * Converts a {@link ListAdapter} into a {@link MenuAdapter}.
   *
   * @param adapter The adapter to convert.
   * @return The converted adapter.
   */
  public static MenuAdapter asMenuAdapter(ListAdapter adapter) {
    // Throws ClassCastException if the adapter, or the one it wraps, is not a MenuAdapter.
    if (adapter instanceof HeaderViewListAdapter) {
      return (MenuAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
    }
    return (MenuAdapter) adapter;
  }

  /**
   * Measures the width of the specified `adapter` and returns the
   * width of the largest item.
   * <p>
   * Returns `maxWidth` as soon as an item is found to have a width
   * greater than or equal to `maxWidth`.
   *
   * @param adapter The adapter to measure.
   * @param parent An optional parent view group; a new {@link FrameLayout}
   *               is used when it is null.
   * @param context The context used to create the parent, if necessary.
   * @param maxWidth The width at which measuring stops.
   * @return The width of the largest item or `maxWidth` if any
   *         item had a width greater than or equal to `maxWidth`.
   */
  public static int measureContentWidth(
    ListAdapter adapter,
    ViewGroup parent,
    Context context,
    int maxWidth
  ) {
    // Unspecified specs let each item report its natural size.
    int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int count = adapter.getCount();

    View itemView = null;
    int itemType = 0;
    int maxWidthMeasuredSoFar = 0;

    for (int position = 0; position < count; position++) {
      int positionType = adapter.getItemViewType(position);
      // A recycled view is reused only for items of the same view type; a type change starts
      // fresh.
      if (positionType != itemType) {
        itemType = positionType;
        itemView = null;
      }
      // The parent is created at most once, and only when there is at least one item.
      if (parent == null) {
        parent = new FrameLayout(context);
      }
      itemView = adapter.getView(position, itemView, parent);
      itemView.measure(widthMeasureSpec, heightMeasureSpec);
      int itemWidth = itemView.getMeasuredWidth();

      // Example: widths 120 then 300 with maxWidth 280 return 280 at the second item; an empty
      // adapter returns 0.
      if (itemWidth >= maxWidth) {
        return maxWidth;
      } else if (itemWidth > maxWidthMeasuredSoFar) {
        maxWidthMeasuredSoFar = itemWidth;
      }
    }

    return maxWidthMeasuredSoFar;
  }

}
