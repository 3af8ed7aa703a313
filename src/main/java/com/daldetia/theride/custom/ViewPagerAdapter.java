package com.daldetia.theride.custom;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldetia.theride.global.Theme;

/**
 * Pages through the given views and marks the current page's dot. Dot N belongs to page N; each
 * dot's drawable must be a shape (GradientDrawable).
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final View[] pages;
    private final ImageView[] dots;
    private final int unselectedDotColour;

    public ViewPagerAdapter(Activity context, View[] pages, ImageView[] dots, ViewPager pager, int unselectedDotColour) {
        this.pages = pages;
        this.dots = dots;
        this.unselectedDotColour = unselectedDotColour;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                colourDots(position);
            }
        });
        colourDots(0);
    }

    private void colourDots(int selectedPage) {
        for (int i = 0; i < dots.length; i++) {
            // mutate() so that the dots, which share one drawable resource, are coloured one by one.
            GradientDrawable dot = (GradientDrawable) dots[i].getDrawable().mutate();
            dot.setColor(i == selectedPage ? Theme.darkYellow() : unselectedDotColour);
        }
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
