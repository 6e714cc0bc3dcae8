/*
 * Shows a horizontal strip of buttons, one for each chart time interval, and applies the interval
 * the user taps. The constructor builds every button up front: its enum tag, a width chosen by
 * language and position, a highlight shown only when selected, and a two-state text colour. A tap
 * copies the datasource's preferred points kind, sets the tapped interval on the copy, and applies
 * it only if the copy is valid; it then saves the choice and moves the highlight.
 * setPropertiesSource must be called before the first tap, because onClick uses propertiesSource
 * without a null check.
 */
package com.evveto.forextrader.charts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.data.Datasource;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.ApplicationTheme;

public class SelectTimeIntervalView extends LinearLayout implements View.OnClickListener
{
	private static final int ADDITIONAL_LANDSCAPE_BUTTONS_COUNT = 2;
	
	private PlotView.PropertiesSource propertiesSource;
	/**
	 * Button i is tagged with the i-th enum constant, so the button order follows the enum's
	 * declaration order.
	 */
	private Datasource.TimeInterval timeIntervals[] = Datasource.TimeInterval.values();
	private Button[] buttons;
	
	@SuppressWarnings("deprecation")
	public SelectTimeIntervalView(Context context, boolean isLandscape)
	{
		super(context);
		
		this.setBackgroundResource(R.drawable.ti_background);

		if(isLandscape)
		{
			buttons = new Button[timeIntervals.length];
		}
		else
		{
			// Portrait omits the last two enum constants, because the loop fills indexes from 0.
			// With N constants, portrait shows the first N-2.
			buttons = new Button[timeIntervals.length-2];
		}
		
		this.setPadding(0, 4, 0, 0);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Each button gets weight 1, and the sum equals the button count, so spare width is split
		// evenly between buttons.
		this.setWeightSum(buttons.length);
		
		// The array is read by button index, so it must list labels in enum order and have at
		// least buttons.length entries.
		String[] displayStrings = ResourceManager.instance().getStringArray(R.array.time_interval);
		
		String str = context.getResources().getString(R.string.language_short_name);
		
		int small_w, middle_w, big_w;
		
		// These base widths feed the per-index switches below. Any language not matched here,
		// including "de", uses 35/40/45.
		if(str.equalsIgnoreCase("jp"))
		{
			small_w = 35;  // button widths for jp
			middle_w = 40;
			big_w = 50;
		}
		else if(str.equalsIgnoreCase("chs"))
		{
			small_w = 37;
			middle_w = 40;
			big_w = 43;
		}
		else
		{
			small_w = 35;
			middle_w = 40;
			big_w = 45;
		}
		
		for(int i=0; i < buttons.length; i++)
		{
			Button button = new Button(context);
			buttons[i] = button;
			button.setTag(timeIntervals[i]);
			
			// Widths are picked by button index, so reordering the enum changes which label gets
			// which width.
			if(str.equalsIgnoreCase("jp"))
			{
				switch(i)
				{
					case 0:
					case 1:
						button.setLayoutParams(new LinearLayout.LayoutParams(com.evveto.forextrader.general.Utils.dpToPxI(context, small_w), com.evveto.forextrader.general.Utils.dpToPxI(context, 24.0F), 1));
					break;
					case 2:
					case 3:
						button.setLayoutParams(new LinearLayout.LayoutParams(com.evveto.forextrader.general.Utils.dpToPxI(context, middle_w), com.evveto.forextrader.general.Utils.dpToPxI(context, 24.0F), 1));
					break;
					case 4:
					case 5:
						button.setLayoutParams(new LinearLayout.LayoutParams(com.evveto.forextrader.general.Utils.dpToPxI(context, big_w), com.evveto.forextrader.general.Utils.dpToPxI(context, 24.0F), 1));
					break;
					case 6:
					case 7:
					case 8:
						button.setLayoutParams(new LinearLayout.LayoutParams(com.evveto.forextrader.general.Utils.dpToPxI(context, small_w), com.evveto.forextrader.general.Utils.dpToPxI(context, 24.0F), 1));
					break;
					default:
						button.setLayoutParams(new LinearLayout.LayoutParams(com.evveto.forextrader.general.Utils.dpToPxI(context, small_w), com.evveto.forextrader.general.Utils.dpToPxI(context, 24.0F), 1));
					break;
				}
			}
			else if(str.equalsIgnoreCase("chs"))
			{
				switch(i)
				{
					case 0:
					case 1:
						button.setLayoutParams(new LinearLayout.LayoutParams(com.evveto.forextrader.general.Utils.dpToPxI(context, middle_w), com.evveto.forextrader.general.Utils.dpToPxI(context, 24.0F), 1));
					break;
					case 2:
					case 3:
						button.setLayoutParams(new LinearLayout.LayoutParams(com.evveto.forextrader.general.Utils.dpToPxI(context, big_w), com.evveto.forextrader.general.Utils.dpToPxI(context, 24.0F), 1));
					break;
					case 4:
					case 5:
						button.setLayoutParams(new LinearLayout.LayoutParams(com.evveto.forextrader.general.Utils.dpToPxI(context, middle_w), com.evveto.forextrader.general.Utils.dpToPxI(context, 24.0F), 1));
					break;
					case 6:
					case 7:
					case 8:
						button.setLayoutParams(new LinearLayout.LayoutParams(com.evveto.forextrader.general.Utils.dpToPxI(context, small_w), com.evveto.forextrader.general.Utils.dpToPxI(context, 24.0F), 1));
					break;
					default:
						button.setLayoutParams(new LinearLayout.LayoutParams(com.evveto.forextrader.general.Utils.dpToPxI(context, small_w), com.evveto.forextrader.general.Utils.dpToPxI(context, 24.0F), 1));
					break;
				}
			}
			else if(str.equalsIgnoreCase("de"))
			{
				// "de" gets the fallback widths. Indexes 2–3 are fixed at 42, indexes 4–7 use
				// small_w-2 = 33, and index 8 uses big_w = 45.
				switch(i)
				{
					case 0:
					case 1: button.setLayoutParams(new LinearLayout.LayoutParams(com.evveto.forextrader.general.Utils.dpToPxI(context, small_w), com.evveto.forextrader.general.Utils.dpToPxI(context, 24.0F), 1));
					break;
					case 2:
					case 3: button.setLayoutParams(new LinearLayout.LayoutParams(com.evveto.forextrader.general.Utils.dpToPxI(context, 42), com.evveto.forextrader.general.Utils.dpToPxI(context, 24.0F), 1));
					break;
					case 4:
					case 5:
					case 6:
					case 7: button.setLayoutParams(new LinearLayout.LayoutParams(com.evveto.forextrader.general.Utils.dpToPxI(context, small_w-2), com.evveto.forextrader.general.Utils.dpToPxI(context, 24.0F), 1));
					break;
					case 8: button.setLayoutParams(new LinearLayout.LayoutParams(com.evveto.forextrader.general.Utils.dpToPxI(context, big_w), com.evveto.forextrader.general.Utils.dpToPxI(context, 24.0F), 1));
					break;
					default: button.setLayoutParams(new LinearLayout.LayoutParams(com.evveto.forextrader.general.Utils.dpToPxI(context, small_w), com.evveto.forextrader.general.Utils.dpToPxI(context, 24.0F), 1));
				}
			}
			else
			{
				// For the remaining languages, indexes 2–3 get 40 and index 8 gets 45. Every other
				// index gets 35.
				switch(i)
				{
					case 0:
					case 1:
					case 4:
					case 5:
					case 6:
					case 7: button.setLayoutParams(new LinearLayout.LayoutParams(com.evveto.forextrader.general.Utils.dpToPxI(context, small_w), com.evveto.forextrader.general.Utils.dpToPxI(context, 24.0F), 1));
					break;
					case 2:
					case 3: button.setLayoutParams(new LinearLayout.LayoutParams(com.evveto.forextrader.general.Utils.dpToPxI(context, middle_w), com.evveto.forextrader.general.Utils.dpToPxI(context, 24.0F), 1));
					break;
					case 8: button.setLayoutParams(new LinearLayout.LayoutParams(com.evveto.forextrader.general.Utils.dpToPxI(context, big_w), com.evveto.forextrader.general.Utils.dpToPxI(context, 24.0F), 1));
					break;
					default:button.setLayoutParams(new LinearLayout.LayoutParams(com.evveto.forextrader.general.Utils.dpToPxI(context, small_w), com.evveto.forextrader.general.Utils.dpToPxI(context, 24.0F), 1));
				}
			}

			button.setOnClickListener(this);
			
			// Only the selected state has an entry, so an unselected button has no background
			// drawn.
			StateListDrawable stateListDrawable = new StateListDrawable();
			
			ShapeDrawable ovalDrawable = new ShapeDrawable(new RectShapeWithRoundEnds());
			// The theme colour is read once, at construction. A later theme change does not
			// repaint these buttons until the view is rebuilt.
			ovalDrawable.getPaint().setColor(ApplicationTheme.getCurrentTheme().getChartHightlightColor());
			
			stateListDrawable.addState((new int[] { android.R.attr.state_selected }), ovalDrawable);
			
			button.setBackgroundDrawable(stateListDrawable);
			
			button.setText(displayStrings[i]);
			button.setTypeface(null, Typeface.BOLD);
			
			// This reads the same language string as str. Chinese gets 10 so its labels fit, and
			// all other languages get 13.
			if(getContext().getString(R.string.language_short_name).equalsIgnoreCase("chs"))
			{
				button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			}
			else
			{
				button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			}
			
			button.setPadding(com.evveto.forextrader.general.Utils.dpToPxI(context, 6.0F), com.evveto.forextrader.general.Utils.dpToPxI(context, 1.0F),
					com.evveto.forextrader.general.Utils.dpToPxI(context, 6.0F), com.evveto.forextrader.general.Utils.dpToPxI(context, 1.0F));
			
			// Each state spec is matched in order and the first match wins. The empty spec matches
			// any state, so it must stay last, or selected buttons would show the blue.
			button.setTextColor(
					new ColorStateList(
							new int[][] 
							{
									new int[] {android.R.attr.state_selected},
									new int[] {}
							}, 
							new int[]
							{ 
									Color.WHITE, Color.rgb(80, 117, 145)
							}
					)
			);
			this.addView(button);
		}
	}
	
	/**
	 * The properties source supplies the datasource that taps update, and receives the scroll-bar
	 * update flag.
	 */
	public void setPropertiesSource(PlotView.PropertiesSource datasourceHolder)
	{
		this.propertiesSource = datasourceHolder;
	}
	
	@Override
	public void onClick(View v)
	{
		// The tag holds the enum constant set in the constructor.
		Datasource.TimeInterval timeIntervalChecked = (Datasource.TimeInterval) v.getTag();
		
		Datasource.PointsKind tmpPointsKind;

		try
		{
			// The change is made on a clone, so the datasource's preferred kind stays untouched if
			// the candidate turns out to be invalid.
			tmpPointsKind = (Datasource.PointsKind) propertiesSource.getDatasource().getPreferredPointsKind().clone();
			tmpPointsKind.timeInterval = timeIntervalChecked;
			// An invalid combination returns early. The data, the saved preference and the
			// highlight all stay as they were.
			if (tmpPointsKind.isValid())
			{
				// The flag is set before the datasource is updated, so the scroll bar is marked
				// for update before the points change.
				propertiesSource.setNeedUpdateScrollBar(true);
				propertiesSource.getDatasource().updatePointsToKind(tmpPointsKind);
				MetaData.instance().userInfo.saveChartTimeInterval(timeIntervalChecked);
			}
			else
			{
				return;
			}

			// The highlight moves only after the datasource has accepted the new kind.
			selectTimeInterval(timeIntervalChecked);

			GoogleAnalyticsUtils.event("ChartSetInterval", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getContext()
					.getApplicationContext(), timeIntervalChecked.toString());
		}
		catch (CloneNotSupportedException e)
		{
			// A clone failure is only logged. No data changes and no button is selected.
			Log.e("SelectTimeIntervalView", e.toString());
		}
	}

	/**
	 * Selects the button whose tag equals ti and deselects all others, returning whether any
	 * button matched. In portrait, passing one of the last two intervals finds no button, so every
	 * button is cleared and false is returned.
	 */
	public boolean selectTimeInterval(Datasource.TimeInterval ti)
	{
		boolean hasSelected = false;
		
		for(Button button : buttons)
		{
			// Matching uses equals on the stored tag, so a null ti matches nothing and clears all
			// buttons.
			boolean selected = button.getTag().equals(ti);
			button.setSelected(selected);
			
			hasSelected |= selected;
		}
		
		return hasSelected;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		
		// The helper runs after the standard layout, so the positions it produces are the final
		// ones.
		Utils.layoutSubviewsInHorizontalLinearLayoutWithFlexibleSpace(this);
	}
}
