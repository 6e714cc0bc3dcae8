/*
 * Compound view pairing a RateLabel with an arrow image for a live rate. resetState picks an up or
 * down arrow from isHigher, hands the product and both values to the label and then has it redraw.
 * Theme updates are passed on to the label.
 */
package com.evveto.forextrader.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.theme.TargetResourceGetter;
import com.evveto.forextrader.ui.views.BaseThemeLinearLayout;

public class LiveRateControl extends BaseThemeLinearLayout
{
    RateLabel _rateLabel;
    ImageView _ivArrow;

    public LiveRateControl(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        initDefault(context);
    }
    
    private void initDefault(Context context) 
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.c_live_rate, this);

		_rateLabel = (RateLabel) findViewById(R.id.rateLabel);
        _ivArrow = (ImageView) findViewById(R.id.rateArrow);
        // New-order is the initial label type; setRateLabelType can change it later.
        _rateLabel.setType(RateLabel.RateLabelTypes.eRateLabelTypeNewOrder);
    }
    
    public void setRateLabelType(RateLabel.RateLabelTypes type)
    {
    	if (_rateLabel != null)
    		_rateLabel.setType(type);
    }

    public void resetState(String product, double higherValue, double lowerValue, boolean isHigher)
    {
        // The arrow drawable is looked up by name through TargetResourceGetter on every call
        // rather than cached.
        if (isHigher)
	        _ivArrow.setImageDrawable(TargetResourceGetter.getDrawable("up_green_rate_arrow", ForexTraderApplication.context));
        else
	        _ivArrow.setImageDrawable(TargetResourceGetter.getDrawable("down_red_rate_arrow", ForexTraderApplication.context));

        _rateLabel.setPair( product );
        _rateLabel.setValue1(higherValue);
        _rateLabel.setValue2(lowerValue);
        // Called after the pair and both values are set, so the label redraws with the new data.
        _rateLabel.resetState();
    }

    @Override
    public void updateThemeElements()
    {
        _rateLabel.updateThemeElements();
    }
}
