/*
 * A single tab header inflated from c_tab whose appearance follows the current theme style.
 * updateThemeElements runs once during construction and can be called again later. It sets the tab
 * background, the text colour selector and whether the underline area is visible.
 */
package com.evveto.forextrader.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.theme.ThemeLoader;

public class TabElement extends BaseThemeLinearLayout
{
	private Context mContext;
	 
	
	public TabElement(Context context)
	{
		super(context);
		mContext = context;
		init();
	}

	
	private void init()
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.c_tab, this);
		updateThemeElements();
	}

	
	@Override
	public void updateThemeElements() 
	{
		ApplicationTheme currentTheme = ApplicationTheme.getCurrentTheme();
		ThemeLoader.ThemeStyle appStyle = currentTheme.getThemeType().getThemeStyle();
		TextView tabTextView = (TextView)findViewById(R.id.text);
		View underlineArea = findViewById(R.id.underline_area);
		
		// Dark styles use the tab background drawable and hide the underline. Redesign styles use
		// a transparent background and show the underline. Any other style leaves the view
		// unchanged.
		switch (appStyle)
		{
			case STYLE_DARK:
			case STYLE_DARK_TRADEKING:
				this.setBackgroundResource(R.drawable.ic_background_tab);
				tabTextView.setTextColor(mContext.getResources().getColorStateList(
						R.drawable.tab_text_selector));
				underlineArea.setVisibility(View.GONE);
				break;
			case STYLE_REDESIGN:
			case STYLE_REDESIGN_TRADEKING:
				this.setBackgroundResource(android.R.color.transparent);
				tabTextView.setTextColor(mContext.getResources().getColorStateList(
						R.drawable.tab_text_selector_redesign));
				underlineArea.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	} 
}
