/*
 * Shows the intro only when there is no session: a non-empty token sends the user to
 * MainDrawerActivity and ends this screen before any layout is built. Otherwise it pulls four
 * slides out of a holder in the layout and fills them from parallel arrays of colours, images,
 * icons, titles and subtitles. It hands the slides and page dots to ViewPagerAdapter, which marks
 * the dot of the current page. The two buttons open LoginActivity and CreateAccountActivity on top
 * of this screen without finishing it.
 */
package com.daldetia.theride;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.daldetia.theride.activities.LoginActivity;
import com.daldetia.theride.base.BaseActivity;
import com.daldetia.theride.custom.ViewPagerAdapter;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.intro.IntroSlide;
import com.daldetia.theride.menu.MainDrawerActivity;
import com.daldetia.theride.registration.CreateAccountActivity;

/**
 * The launcher, and the screen that logout returns to. A stored user with a session goes straight
 * on to the main screen; anyone else sees the intro slides with log-in and create-account buttons.
 */
public class MainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // length() is called on the token, so getCurrentUser() and getToken() must not return
        // null; an empty token means no session.
        if (DataManager.getInstance().getCurrentUser().getToken().length() > 0) {
            startActivity(new Intent(this, MainDrawerActivity.class));
            // finish() takes this screen out of the back stack, so Back from the main screen does
            // not return to the intro; return skips building a layout that would never be seen.
            finish();
            return;
        }

        View aView = View.inflate(this, R.layout.main_activity, null);
        setContentView(aView);

        // GPSTracker reads the position once it is allowed to.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 0);

        // The slides sit in a hidden holder in the layout; the pager adds them itself, so they
        // leave the holder first.
        IntroSlide[] slides = new IntroSlide[]{
                (IntroSlide) aView.findViewById(R.id.intro_slide_1),
                (IntroSlide) aView.findViewById(R.id.intro_slide_2),
                (IntroSlide) aView.findViewById(R.id.intro_slide_3),
                (IntroSlide) aView.findViewById(R.id.intro_slide_4)};
        ((ViewGroup) aView.findViewById(R.id.intro_slides)).removeAllViews();

        // These five arrays run parallel to slides: index i of each goes to slide i. Each must
        // hold at least as many entries as slides, four here, or the loop throws.
        int[] colours = new int[]{Theme.onboardingYellowColor(), Theme.onboardingBlueColor(),
                Theme.onboardingRedColor(), Theme.onboardingPurpleColor()};
        int[] images = new int[]{R.drawable.tut_01, R.drawable.tut_02, R.drawable.tut_03, R.drawable.tut_04};
        int[] icons = new int[]{R.drawable.tips_01, R.drawable.tips_02, R.drawable.tips_03, R.drawable.tips_04};
        int[] titles = new int[]{R.string.intro_title_1, R.string.intro_title_2, R.string.intro_title_3, R.string.intro_title_4};
        int[] subTitles = new int[]{R.string.intro_subtitle_1, R.string.intro_subtitle_2, R.string.intro_subtitle_3, R.string.intro_subtitle_4};
        for (int i = 0; i < slides.length; i++) {
            slides[i].setBackgroundColor(colours[i]);
            slides[i].setSlideImage(images[i]);
            slides[i].setTutorialImage(icons[i]);
            slides[i].setTitle(getResources().getString(titles[i]));
            slides[i].setSubTitle(getResources().getString(subTitles[i]));
        }

        ImageView[] dots = new ImageView[]{
                (ImageView) aView.findViewById(R.id.dot1),
                (ImageView) aView.findViewById(R.id.dot2),
                (ImageView) aView.findViewById(R.id.dot3),
                (ImageView) aView.findViewById(R.id.dot4)};

        ViewPager pager = (ViewPager) aView.findViewById(R.id.intro_pager);
        // Color.GRAY colours the dots of pages not shown. The adapter marks dot 0 at once and
        // recolours on every page change, so dots must be listed in slide order.
        pager.setAdapter(new ViewPagerAdapter(this, slides, dots, pager, Color.GRAY));

        Button loginButton = (Button) aView.findViewById(R.id.login_button);
        Button createAccountButton = (Button) aView.findViewById(R.id.create_account_button);
        Theme.mediumFont(aView, R.id.login_button);
        Theme.mediumFont(aView, R.id.create_account_button);

        // Login opens above this screen, so Back from it returns to the intro, and so does Back
        // from account creation.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }
        });
        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CreateAccountActivity.class));
            }
        });
    }
}
