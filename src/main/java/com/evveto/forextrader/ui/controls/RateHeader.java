/*
 * Header bar built from a layout resource, holding a title and a right-side button that callers
 * reveal either as a text button or as a themed image button. The constructor inflates the layout
 * into this view, caches the child views in public fields and then applies the theme.
 * updateThemeElements reapplies the header background and button style when the theme changes.
 * fixTitlePosition, which the image-button setup calls, needs an Activity context.
 */
package com.evveto.forextrader.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.views.BaseThemeLinearLayout;

public class RateHeader extends BaseThemeLinearLayout {

	public LinearLayout rateHeaderLayout;
    public Button rightButton;
	public LinearLayout layoutLeft;
	private String _legalEntity;
	public AutoResizeTextView tvTitle;

	public RateHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.c_rate_header, this);
		
		// The lookups must follow the inflate call, because the child views exist only after the
		// layout is attached to this view.
		layoutLeft = (LinearLayout)findViewById(R.id.layoutLeft);
		tvTitle = (AutoResizeTextView)findViewById(R.id.rateHeaderTitle);
		rateHeaderLayout = (LinearLayout)findViewById(R.id.rateHeaderLayout);
		rightButton = (Button)findViewById(R.id.rightButton);
		// Runs last because it styles rateHeaderLayout and rightButton, which are only assigned
		// just above.
		updateThemeElements();
	}
	
	public void setTitle( String value ) {
		tvTitle.setText(value);
	}

	/**
	 * Makes the left layout and the right button visible and puts the given text on the button.
	 */
	public void setRightButtonWithTitle(String title, Context context){
		layoutLeft.setVisibility(VISIBLE);		
		rightButton.setVisibility(VISIBLE);		
		rightButton.setText(title);				
	}

    /**
     * Replaces the fixed 26 x 24 dp parameters that fixTitlePosition sets with wrap-content ones,
     * so the button sizes to its own content.
     */
    public void setRightButtonWrapContent(){
        rightButton=(Button)findViewById(R.id.rightButton);
        LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        rightButton.setLayoutParams(params);
        rightButton.invalidate();
    }
	
	/**
	 * Shows the button, sizes and places it through fixTitlePosition, then swaps its background
	 * for the theme-filtered image selector.
	 */
	public void setRightImageButton(Context context){
		layoutLeft.setVisibility(View.VISIBLE);
        rightButton = (Button)findViewById(R.id.rightButton);		
		rightButton.setVisibility(View.VISIBLE);				
		fixTitlePosition(context);
        rightButton.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.top_contact_us_selector));
	    rightButton.invalidate();
	}
	
	/**
	 * Gives the right button a fixed 26 x 24 dp size and small dp margins on the other sides. The
	 * context must be an Activity, otherwise the cast throws ClassCastException.
	 */
	public void fixTitlePosition(Context context){
	    // Left margin is 15% of the display width
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ( (Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);            
        int dispWidth = displaymetrics.widthPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( Utils.dpToPxI(context, 26), Utils.dpToPxI(context, 24) );                    
        // Integer math truncates the left margin; for example both 1080 and 1081 pixel-wide
        // displays give 162 px.
        params.setMargins(dispWidth*15/100, Utils.dpToPxI(context, 3), Utils.dpToPxI(context, 16), Utils.dpToPxI(context, 3));
        rightButton.setLayoutParams(params);			
	}
	
	@Override
	public void updateThemeElements() {
		rateHeaderLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.rate_header_background));
		ApplicationTheme.setDefaultButtonStyle(rightButton, getContext());
	}	
}
