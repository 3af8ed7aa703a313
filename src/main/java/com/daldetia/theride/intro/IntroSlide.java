/*
 * Builds an intro slide from the intro_slide_view layout showing a title, a subtitle, a slide
 * image and a tutorial image. The constructor inflates the layout into the slide, finds the four
 * children and gives the title a bold face and the subtitle a regular one; the setters then fill
 * those children.
 */
package com.daldetia.theride.intro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.global.LocalImageLoader;
import com.daldetia.theride.global.Theme;

public class IntroSlide extends LinearLayout {
    private TextView title;
    private TextView subTitle;
    private ImageView slideImage;
    private ImageView tutorialImage;

    private void initView(Context aContext) {
        LayoutInflater inflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View theView = inflater.inflate(R.layout.intro_slide_view, this);

        slideImage = (ImageView) theView.findViewById(R.id.slide_image);
        tutorialImage = (ImageView) theView.findViewById(R.id.tutorial_image);
        title = (TextView) theView.findViewById(R.id.tutorial_title);
        subTitle = (TextView) theView.findViewById(R.id.tutorial_subtitle);

        Theme.boldFont(theView, R.id.tutorial_title);
        Theme.regularFont(theView,R.id.tutorial_subtitle);
    }

    /**
     * The only constructor, the one Android uses when inflating from XML; initView must run here
     * because every setter reads fields it assigns.
     */
    public IntroSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setSlideImage(int slideImageRes) {
        // A new LocalImageLoader bound to slideImage is made per call and started with the
        // resource id followed by two fixed numbers.
        LocalImageLoader imageLoaderTask = new LocalImageLoader(slideImage, getContext());
        imageLoaderTask.execute(slideImageRes, 750, 1334);
    }

    public void setSubTitle(String subTitle) {
        this.subTitle.setText(subTitle);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setTutorialImage(int tutorialImage) {
        this.tutorialImage.setImageResource(tutorialImage);
    }
}
