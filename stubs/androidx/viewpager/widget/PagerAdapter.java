// Stand-in for AndroidX PagerAdapter: this project's replacement, the members ViewPager uses.
package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    // Title for the tab strip; null lets the strip show the page number.
    public CharSequence getPageTitle(int position) {
        return null;
    }

    // Creates the page for position, adds its view to container and returns its key object.
    public abstract Object instantiateItem(ViewGroup container, int position);

    // Drops the page whose key object is given (and removes its view from container).
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);
}
