/*
 * Defines one tutorial slide as a LinearLayout that inflates its own layout and exposes setters
 * for the image, title and description. The constructor runs initView first, so the child views
 * exist before any setter is called. Title and description text are parsed as HTML.
 */
package com.daldetia.theride.tutorial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.global.Theme;

public class TutorialView extends LinearLayout {
	private ImageView mainImageView;
    private TextView titleLabel;
    private TextView descriptionLabel;
	
    private void initView(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Passing this as root attaches the slide layout as children of this view and returns this
		// view. The findViewById calls below therefore search this slide's own children.
		View linearLayout = inflater.inflate(R.layout.tutorial_slide_layout, this);
		
		mainImageView = (ImageView)linearLayout.findViewById(R.id.tut_image);	
		titleLabel = (TextView)linearLayout.findViewById(R.id.tut_title);
		descriptionLabel = (TextView)linearLayout.findViewById(R.id.tut_desc);
		Theme.lightFont(linearLayout, R.id.tut_title);
		Theme.lightFont(linearLayout, R.id.tut_desc);
    }

	public TutorialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public void setMainImageView(int imageResource) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, so a 1600×1200 image becomes 400×300,
        // which is one sixteenth of the pixels and memory.
        options.inSampleSize = 4;
        
        Bitmap bm = BitmapFactory.decodeResource(getResources(), imageResource, options);
        mainImageView.setImageBitmap(bm);
    }
	
	public void setTitleLabel(String titleLabelText){
		// Html.fromHtml turns tags such as <b> and entities in the string into styled text; plain
		// text shows unchanged.
		titleLabel.setText(Html.fromHtml(titleLabelText));
	}
	
	public void setDescriptionLabel(String descriptionLabelText){
		descriptionLabel.setText(Html.fromHtml(descriptionLabelText));
	}	
}
