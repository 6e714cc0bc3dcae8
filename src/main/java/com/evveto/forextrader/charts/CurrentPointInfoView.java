/*
 * Shows the values of the chart point under the crosshair: a row of four bold labels for open,
 * high, low and close, and below it an auto-resizing line of indicator values. The plot calls
 * setPoint as a crosshair listener, which formats each price and joins the text from the current
 * upper and lower indicators. setPropertiesSource must be called before the first setPoint,
 * because both the price formatting and the indicator text read the datasource's pair through it.
 */
package com.evveto.forextrader.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.data.Datasource;
import com.evveto.forextrader.general.ForexCalculation;
import com.evveto.forextrader.ui.controls.AutoResizeTextView;

public class CurrentPointInfoView extends LinearLayout implements PlotHelper.CrosshairListener
{
    /**
     * Filled in order open, high, low, close by setPoint.
     */
    private TextView[] tvs = new TextView[4];
    private PlotView.PropertiesSource propertiesSource;
    private LinearLayout topLayout;
    private AutoResizeTextView lowerTextView;

    public CurrentPointInfoView(Context context)
    {
        super(context);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        topLayout = new LinearLayout(context);
        topLayout.setOrientation(HORIZONTAL);
        addView(topLayout);

        for (int i = 0; i < tvs.length; i++)
        {
            tvs[i] = new TextView(context);
            tvs[i].setTextColor(Color.rgb(79, 116, 144));
            tvs[i].setTypeface(null, Typeface.BOLD);
            topLayout.addView(tvs[i]);
        }

        lowerTextView = new AutoResizeTextView(context);
        lowerTextView.setTextColor(Color.rgb(79, 116, 144));
        lowerTextView.setTypeface(null, Typeface.BOLD);
        lowerTextView.setText("Lower TextView");
        lowerTextView.setGravity(Gravity.CENTER);
        addView(lowerTextView);
    }

    public void setPropertiesSource(PlotView.PropertiesSource propertiesSource)
    {
        this.propertiesSource = propertiesSource;
    }

    protected void setTitles(TextView tv, String lbl, float value)
    {
        // The number of decimals comes from the pair of the points the datasource holds, so every
        // label of one point uses the same precision.
        int decimals = ForexCalculation.decimalsForPair(propertiesSource.getDatasource()
                .getContainedPointsKind().pair);
        String strValue = com.evveto.forextrader.general.Utils.formatCurrencyValueWithFractionalDigits(value, decimals);
        String text = String.format("%s: %s", lbl, strValue);
        tv.setText(text);
    }

    @Override
    public void setPoint(Datasource.Point point, ReusableVars reusableVars, int pointIndex)
    {
        setTitles(tvs[0], getContext().getString(R.string.chart_open), point.open);
        setTitles(tvs[1], getContext().getString(R.string.chart_high), point.high);
        setTitles(tvs[2], getContext().getString(R.string.chart_low), point.low);
        setTitles(tvs[3], getContext().getString(R.string.chart_close), point.close);

        String indicators = getIndicatorsString(reusableVars, pointIndex);
        lowerTextView.setText(indicators);
    }

    private String getIndicatorsString(ReusableVars reusableVars, int pointIndex)
    {
        StringBuilder builder = new StringBuilder();
        String pair = propertiesSource.getDatasource().getContainedPointsKind().pair;

        // The upper indicator writes straight into the shared builder, while the lower one gets
        // its own builder so the separator can be added only when both produce text.
        if (reusableVars.currentUpperIndicator != null)
        {
            reusableVars.currentUpperIndicator.fillIndicatorsValues(builder,
                    pointIndex, getContext().getResources(), pair);
        }

        if (reusableVars.currentLowerIndicator != null)
        {
            StringBuilder lowerBuilder = new StringBuilder();
            reusableVars.currentLowerIndicator.fillIndicatorsValues(lowerBuilder,
                    pointIndex, getContext().getResources(), pair);
            // For example, upper "MA: 1.2" and lower "RSI: 55" give "MA: 1.2  |  RSI: 55"; if
            // either is empty, the other's text is returned alone with no separator.
            if (builder.length() > 0 && lowerBuilder.length() > 0)
            {
                builder.append("  |  ");
            }
            builder.append(lowerBuilder);
        }

        return builder.toString();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // The top row spans the full width at its measured height, and the indicator text takes
        // the remaining space down to the bottom.
        topLayout.layout(l, t, r, t + topLayout.getMeasuredHeight());
        // The indicator text can shrink to 6 density-scaled pixels but never grows larger than the
        // price labels.
        lowerTextView.setMinTextSize(6 * ForexTraderApplication.density);
        lowerTextView.setMaxTextSize(tvs[0].getTextSize());
        lowerTextView.layout(l, t + topLayout.getMeasuredHeight(), r, b);
        Utils.layoutSubviewsInHorizontalLinearLayoutWithFlexibleSpace(topLayout);
    }
}
