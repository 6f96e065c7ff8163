// Stand-in for AndroidX ViewPager: this project's replacement. It shows one page at a time,
// without swiping or animation.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    private int current;
    private Object page; // key object of the page shown, null if none
    private OnPageChangeListener listener;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Drops the old adapter's page and shows page 0 of the new one.
    public void setAdapter(PagerAdapter newAdapter) {
        if (page != null) {
            removePageViews(page);
            adapter.destroyItem(this, current, page);
            page = null;
        }
        adapter = newAdapter;
        current = 0;
        if (adapter != null && adapter.getCount() > 0) {
            page = adapter.instantiateItem(this, 0);
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    // Shows the page at item (clamped to the adapter's range); tells the listener if it changed.
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == current && page != null) {
            return;
        }
        Object old = page;
        int oldItem = current;
        if (old != null) {
            removePageViews(old);
        }
        page = adapter.instantiateItem(this, item);
        current = item;
        if (old != null) {
            adapter.destroyItem(this, oldItem, old);
        }
        if (listener != null) {
            listener.onPageSelected(item);
        }
    }

    public int getCurrentItem() {
        return current;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void removePageViews(Object object) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (adapter.isViewFromObject(child, object)) {
                removeViewAt(i);
            }
        }
    }
}
