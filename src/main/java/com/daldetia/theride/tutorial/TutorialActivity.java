/*
 * Shows a six-page swipeable tutorial with a matching row of indicator dots and a close button.
 * Each page is a TutorialView filled with an image, title and description from resources. The
 * pages, dots, pager and the colour gray all go to ViewPagerAdapter. The close button clears the
 * current user's first-time flag, calls storeCurrentUser and closes the activity.
 */
package com.daldetia.theride.tutorial;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldetia.theride.R;
import com.daldetia.theride.base.BaseActivity;
import com.daldetia.theride.custom.ViewPagerAdapter;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.Theme;

public class TutorialActivity extends BaseActivity {
    private View[] views;
    private ImageView[] dots;
    private ViewPager pager;
    private PagerAdapter adapter;
    private Button closeButton;
    private LinearLayout dotsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View aView = View.inflate(this, R.layout.tutorial_layout, null);
        setContentView(aView);

        closeButton = (Button) aView.findViewById(R.id.close_button);
        dotsLayout = (LinearLayout) aView.findViewById(R.id.page_count_layout);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is changed on the shared current user before storeCurrentUser runs, so
                // the store call sees the updated value. finish is called last.
                DataManager.getInstance().getCurrentUser().setFirstTime(false);
                DataManager.getInstance().storeCurrentUser();
                finish();
            }
        });

        // The layout has seven dot views but there are only six pages, so the seventh is hidden
        // and left out of the dots array.
        aView.findViewById(R.id.dot7).setVisibility(View.GONE);
        // Applies the regular font to the close button, searching from the activity's root view.
        Theme.regularFont(findViewById(android.R.id.content).getRootView(), R.id.close_button);

        // Listed in the same order as the pages in views; both arrays are six long and are passed
        // together to the adapter.
        dots = new ImageView[]{
                (ImageView) aView.findViewById(R.id.dot1),
                (ImageView) aView.findViewById(R.id.dot2),
                (ImageView) aView.findViewById(R.id.dot3),
                (ImageView) aView.findViewById(R.id.dot4),
                (ImageView) aView.findViewById(R.id.dot5),
                (ImageView) aView.findViewById(R.id.dot6)};


        // Each cast assumes the dot's drawable is a GradientDrawable; any other drawable type
        // throws ClassCastException here. Every dot starts gray, the same colour later passed to
        // the adapter.
        for (ImageView dot : dots)
            ((GradientDrawable) dot.getDrawable()).setColor(Color.GRAY);

        // A null AttributeSet is passed because the page is built in code, not from XML. Each page
        // is sized and filled only through the setters below.
        TutorialView page1 = new TutorialView(getBaseContext(), null);
        page1.setMainImageView(R.drawable.tut_01);
        page1.setTitleLabel(getResources().getString(R.string.welcome));
        page1.setDescriptionLabel(getResources().getString(R.string.take_a_moment_to_discover_how_to_make_the_most_of_the_ride_in_just_a_few_short_steps));

        TutorialView page2 = new TutorialView(getBaseContext(), null);
        page2.setMainImageView(R.drawable.tut_02);
        page2.setTitleLabel(getResources().getString(R.string.E_Hailing));
        page2.setDescriptionLabel(getResources().getString(R.string.tut_body_01));

        TutorialView page3 = new TutorialView(getBaseContext(), null);
        page3.setMainImageView(R.drawable.tut_03);
        page3.setTitleLabel(getResources().getString(R.string.connect_to_dispatch));
        page3.setDescriptionLabel(getResources().getString(R.string.tut_body_02));

        TutorialView page4 = new TutorialView(getBaseContext(), null);
        page4.setMainImageView(R.drawable.tut_04);
        page4.setTitleLabel(getResources().getString(R.string.Transit));
        page4.setDescriptionLabel(getResources().getString(R.string.tut_body_03));

        TutorialView page5 = new TutorialView(getBaseContext(), null);
        page5.setMainImageView(R.drawable.tut_05);
        page5.setTitleLabel(getResources().getString(R.string.transit_routes));
        page5.setDescriptionLabel(getResources().getString(R.string.tut_body_04));

        TutorialView page6 = new TutorialView(getBaseContext(), null);
        page6.setMainImageView(R.drawable.tut_06);
        page6.setTitleLabel(getResources().getString(R.string.taxi_vs_transit));
        page6.setDescriptionLabel(getResources().getString(R.string.tut_body_05));

        // Array order is swipe order, so page1 is shown first.
        views = new View[]{page1, page2, page3, page4, page5, page6};

        // Instantiate a ViewPager and a PagerAdapter.
        pager = ((ViewPager) aView.findViewById(R.id.pager));

        adapter = new ViewPagerAdapter(this, views, dots, pager, Color.GRAY);

        // All three callbacks are empty, so page changes trigger no action in this activity.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The adapter is attached only after the pages, dots and listener are ready, so the first
        // page appears fully built.
        pager.setAdapter(adapter);
    }
}
