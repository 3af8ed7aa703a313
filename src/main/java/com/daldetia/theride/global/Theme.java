/*
 * Keeps the app's current theme choice in one eagerly created instance and offers static font and
 * color helpers. Callers set a ThemeType through getInstance(), and headerTextColor,
 * backgroundColor, isTaxiTheme and isTransitTheme then read it through the shared ourInstance
 * field. Each font helper loads a Roboto face from the assets of App.getmContext() and passes it
 * to setFont, which applies it to the child with the given id inside a parent view.
 */
package com.daldetia.theride.global;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.daldetia.theride.data.App;

public class Theme {
    public enum ThemeType {
        ThemeTypeTaxi,
        ThemeTypeTransit,
        ThemeTypeTransitPlus
    }

    /**
     * Created when the class is first initialized; with the constructor private, this is the only
     * instance, and the static helpers read its theme type directly.
     */
    private static Theme ourInstance = new Theme();

    /**
     * Null until a setter runs; while null, isTaxiTheme and isTransitTheme both return false and
     * the theme-dependent color helpers return 0.
     */
    private ThemeType currentThemeType;

    public static Theme getInstance() {
        return ourInstance;
    }

    private Theme() {
    }

    public ThemeType getCurrentThemeType() {
        return currentThemeType;
    }

    public void setCurrentThemeType(ThemeType currentThemeType) {
        this.currentThemeType = currentThemeType;
    }

    /**
     * Each font helper builds a new Typeface from the asset file on every call, then applies it to
     * the child with id res found under view.
     */
    public static void lightFont(View view, int res) {
        Typeface light = Typeface.createFromAsset(App.getmContext().getAssets(), "fonts/Roboto-Light.ttf");
        setFont(view, light, res);
    }

    public static void regularFont(View view, int res) {
        Typeface regular = Typeface.createFromAsset(App.getmContext().getAssets(), "fonts/Roboto-Regular.ttf");
        setFont(view, regular, res);
    }

    public static void mediumFont(View view, int res) {
        Typeface medium = Typeface.createFromAsset(App.getmContext().getAssets(), "fonts/Roboto-Medium.ttf");
        setFont(view, medium, res);
    }

    public static void boldFont(View view, int res) {
        Typeface bold = Typeface.createFromAsset(App.getmContext().getAssets(), "fonts/Roboto-Bold.ttf");
        setFont(view, bold, res);
    }

    /**
     * Every color string in this class has six hex digits, so Color.parseColor returns a fully
     * opaque value, for example 0xFF1D1C18 here.
     */
    public static int textColor() {
        return Color.parseColor("#1D1C18");
    }

    public static int lightTextColor() {
        return Color.parseColor("#949597");
    }

    public static int mutedTextColor() {
        return Color.parseColor("#BDBDBD");
    }

    public static int lightYellow() {
        return Color.parseColor("#FFE11C");
    }

    public static int ultraLightYellow() {
        return Color.parseColor("#FEFEF4");
    }

    public static int darkYellow() {
        return Color.parseColor("#FEC10D");
    }

    public static int lightBackgroundColor() {
        return Color.parseColor("#FFF7EE");
    }

    public static int menuButtonColor() {
        return Color.parseColor("#2F2F2F");
    }

    public static int menuBackgroundColor() {
        return Color.parseColor("#262626");
    }

    public static int menuButtonSubColor() {
        return Color.parseColor("#1D1D1D");
    }

    public static int menuDarkSeparatorColor() {
        return Color.parseColor("#222222");
    }

    public static int menuLightSeparatorColor() {
        return Color.parseColor("#414042");
    }

    public static int lightSeparatorColor() {
        return Color.parseColor("#BEBDBD");
    }

    public static int tableViewSeparatorColor() {
        return Color.parseColor("#FFE11C");
    }

    public static int darkBlueColor() {
        return Color.parseColor("#00AEEF");
    }

    public static int lightBlueColor() {
        return Color.parseColor("#DDF0F7");
    }

    public static int darkGreenColor() {
        return Color.parseColor("#7EC82F");
    }

    public static int lightGreenColor() {
        return Color.parseColor("#F1F7EA");
    }

    public static int orangeColor() {
        return Color.parseColor("#F7931D");
    }

    public static int redColor() {
        return Color.parseColor("#F2141E");
    }

    public static int onboardingYellowColor() {
        return Color.parseColor("#FEC10D");
    }

    public static int onboardingBlueColor() {
        return Color.parseColor("#32C3E4");
    }

    public static int onboardingRedColor() {
        return Color.parseColor("#C62D3D");
    }

    public static int onboardingPurpleColor() {
        return Color.parseColor("#41467B");
    }

    /**
     * Taxi yields darkYellow and Transit yields darkGreenColor; any other state, including
     * ThemeTypeTransitPlus or no theme set, yields 0, which is fully transparent as an Android
     * color int.
     */
    public static int headerTextColor() {
        return ourInstance.getCurrentThemeType() == ThemeType.ThemeTypeTaxi ? Theme.darkYellow() : ourInstance.currentThemeType == ThemeType.ThemeTypeTransit ? Theme.darkGreenColor() : 0;
    }

    /**
     * Same choice as headerTextColor: Taxi gives ultraLightYellow, Transit gives lightGreenColor,
     * anything else gives 0.
     */
    public static int backgroundColor() {
        return ourInstance.getCurrentThemeType() == ThemeType.ThemeTypeTaxi ? Theme.ultraLightYellow() : ourInstance.currentThemeType == ThemeType.ThemeTypeTransit ? Theme.lightGreenColor() : 0;
    }

    public static boolean isTaxiTheme() {
        return ourInstance.currentThemeType == ThemeType.ThemeTypeTaxi;
    }

    /**
     * Both transit variants count here, so ThemeTypeTransitPlus returns true while the two
     * theme-dependent colors still return 0.
     */
    public static boolean isTransitTheme() {
        return ourInstance.currentThemeType == ThemeType.ThemeTypeTransit || ourInstance.currentThemeType == ThemeType.ThemeTypeTransitPlus;
    }

    /**
     * Assigns the same field as setCurrentThemeType.
     */
    public void setCurrentTheme(ThemeType aCurrentTheme) {
        currentThemeType = aCurrentTheme;
    }

    private static void setFont(View view, Typeface font, int res) {
        // When no descendant has id res, v is null, no instanceof test matches and nothing
        // changes.
        View v = view.findViewById(res);
        if (v instanceof TextView) {
            ((TextView) v).setTypeface(font);
        } else if (v instanceof EditText) {
            ((EditText) v).setTypeface(font);
        } else if (v instanceof Button) {
            ((Button) v).setTypeface(font);
        } else if (v instanceof SearchView) {
            // SearchView has no typeface of its own, so the framework id of its inner query text
            // field is looked up by full name and that TextView is styled instead.
            int searchSrcTextId = ((SearchView) v).getContext().getResources()
                    .getIdentifier("android:id/search_src_text", null, null);
            TextView searchSrcText = (TextView) ((SearchView) v).findViewById(searchSrcTextId);
            searchSrcText.setTypeface(font);
            // Only this branch also changes the size; TextView.setTextSize(float) reads the value
            // in scaled pixels.
            searchSrcText.setTextSize(12);
        }

    }
}
