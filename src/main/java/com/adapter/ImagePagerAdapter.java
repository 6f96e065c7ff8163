package com.adapter;

import android.app.FragmentManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.torrolin.braces.ImageSelectionListener;

/**
 * Pages of the sticker picker. Each page is a grid of the sticker drawables a1, a2, … (as many as
 * the app holds); a tap tells the activity, which must be an ImageSelectionListener, with type 0.
 * The pages are plain views, so the fragment manager is not needed.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private static final String[] TITLES = {"Braces"};
    private final Context context;
    private final int stickerCount;

    public ImagePagerAdapter(Context context, FragmentManager fragmentManager) {
        this.context = context;
        int count = 0;
        while (stickerId(count) != 0) {
            count++;
        }
        stickerCount = count;
    }

    // drawable id of the sticker at position, 0 past the last one
    private int stickerId(int position) {
        return context.getResources().getIdentifier("a" + (position + 1), "drawable",
                context.getPackageName());
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int page) {
        GridView grid = new GridView(context);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return stickerCount;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(context);
                image.setAdjustViewBounds(true);
                image.setPadding(8, 8, 8, 8);
                image.setImageResource(stickerId(position));
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ImageSelectionListener) context).onImageSelected(position, 0);
            }
        });
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
