/*
 * Displays one open position in four value labels (quantity, cost basis, P/L and pip P/L),
 * formatting each with its own digit count and coloring P/L values green or red by sign.
 * resetState reads contract size and average rate from the position Hashtable and computes P/L
 * through ForexCalculation. In stop-loss/limit mode the P/L label shows the live rate, the pip
 * label shows money P/L and both captions are renamed. setType must come before resetState to take
 * effect; theme updates recolor only the title.
 */
package com.evveto.forextrader.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.ForexCalculation;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.views.BaseThemeLinearLayout;

import java.util.Hashtable;

public class CurrentPositionButton extends BaseThemeLinearLayout
{
    /**
     * Selects what the two right-hand labels show: P/L and pip P/L at market, or live rate and P/L
     * for stop-loss/limit.
     */
    public enum CPButtonType
    {
        eCPTypeAtMarket,
        eCPTypeStopLossLimit
    };

    /**
     * Chooses the target TextView, the color rule and the digit count in setLabelValue.
     */
    private enum LabelType
    {
        eCPQuantity,
        eCPCostBasis,
        eCPPL,
        eCPPipPL,
        eCPLiveRate
    };

    private CPButtonType type;
    /**
     * setLabelValue reads the product from this table to pick decimals for cost basis and for the
     * P/L label outside at-market mode, so resetState must run before those setters.
     */
    private Hashtable<String, String> _position;
    private TextView titleTextView;
    private TextView quantityTextView;
    private TextView costBasisTextView;
    private TextView plTextView;
    private TextView pipplTextView;
    private TextView plCaptionTextView;
    private TextView pipplCaptionTextView;

    public CurrentPositionButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initDefault(context);
    }

    public CurrentPositionButton(Context context)
    {
        super(context);
        initDefault(context);
    }

    public void initDefault(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.c_current_position_button, this);

        this.titleTextView = (TextView)findViewById(R.id.tv_title_current_position);
        this.quantityTextView = (TextView)findViewById(R.id.cp_quantityLabelText);
        this.costBasisTextView = (TextView)findViewById(R.id.cp_costbasisLabelText);
        this.plTextView = (TextView)findViewById(R.id.cp_plLabelText);
        this.pipplTextView = (TextView)findViewById(R.id.cp_pipplLabelText);
        this.plCaptionTextView = (TextView)findViewById(R.id.cp_plLabel);
        this.pipplCaptionTextView = (TextView)findViewById(R.id.cp_pipplLabel);

        // At-market is the default until setType is called.
        this.type = CPButtonType.eCPTypeAtMarket;
        this.updateThemeElements();
    }

    public void resetState(Hashtable<String, String> position)
    {
        _position = position;

        // Double.parseDouble throws on a missing value (NullPointerException) or on non-numeric
        // text (NumberFormatException).
        setLabelValue(Double.parseDouble(position.get(ClientServerConstants.cstrMdContract)), LabelType.eCPQuantity);
        setLabelValue(Double.parseDouble(position.get(ClientServerConstants.cstrMdAverageRate)), LabelType.eCPCostBasis);

        double plValue = ForexCalculation.unrealizedProfitLossForPosition(position);
        // A value such as -0.004 becomes 0, so it never appears as a tiny negative; as 0 it is
        // still colored red, because green requires a value above 0.
        if (plValue < 0.01 && plValue > -0.01)
            plValue = 0;

        if (this.type == CPButtonType.eCPTypeAtMarket)
        {

            setLabelValue(plValue, LabelType.eCPPL);
            setLabelValue(ForexCalculation.unrealizedPipForPosition(position), LabelType.eCPPipPL);
        }
        else if (this.type == CPButtonType.eCPTypeStopLossLimit)
        {
            // eCPLiveRate writes into plTextView, and money P/L goes into pipplTextView formatted
            // with P/L digits.
            setLabelValue(ForexCalculation.liveRateForPosition(_position), LabelType.eCPLiveRate);
            setLabelValue(plValue, LabelType.eCPPipPL);

            // The at-market branch never sets these captions back, so they keep the renamed text
            // after a later switch of type.
            plCaptionTextView.setText(ResourceManager.instance().getString(R.string.cp_button_liverate));
            pipplCaptionTextView.setText(ResourceManager.instance().getString(R.string.cp_button_pl));
        }
    }

    private void setLabelValue(double value, LabelType labelType)
    {
        // Black is the default for quantity, cost basis and live rate; only the two P/L kinds are
        // colored by sign.
        int color = getResources().getColor(R.drawable.black);
        if ((labelType == LabelType.eCPPL) || (labelType == LabelType.eCPPipPL))
        {
            // Zero and negative values both take the red color.
            if (value > 0)
                color = getResources().getColor(R.drawable.cp_green);
            else
                color = getResources().getColor(R.drawable.cp_red);
        }

        switch (labelType)
        {
            case eCPQuantity:
                quantityTextView.setTextColor(color);
                quantityTextView.setText(Utils.formatCurrencyValueWithFractionalDigits(value, Constants.CommonIntParameters.eContractFractionalDigits.getValue()));
                break;
            case eCPCostBasis:
                costBasisTextView.setTextColor(color);
                costBasisTextView.setText(
                        Utils.formatCurrencyValueWithFractionalDigits(value, ForexCalculation.decimalsForPair(_position.get(ClientServerConstants.cstrMdProduct))));
                break;
            // Both kinds share plTextView; at market the value is money P/L with P/L digits,
            // otherwise it is a rate shown with the pair's decimals.
            case eCPPL:
            case eCPLiveRate:
                plTextView.setTextColor(color);
                plTextView.setText(Utils.formatCurrencyValueWithFractionalDigits(
                        value, (type == CPButtonType.eCPTypeAtMarket) ? Constants.CommonIntParameters.ePLFractionalDigits.getValue() :
                                ForexCalculation.decimalsForPair(_position.get(ClientServerConstants.cstrMdProduct))));
                break;
            case eCPPipPL:
                pipplTextView.setTextColor(color);
                // Pip digits at market; otherwise this label holds money P/L, so P/L digits are
                // used.
                pipplTextView.setText(
                        Utils.formatCurrencyValueWithFractionalDigits(value,(type == CPButtonType.eCPTypeAtMarket) ?
                                Constants.CommonIntParameters.ePipFractionalDigits.getValue() : Constants.CommonIntParameters.ePLFractionalDigits.getValue()));
                break;
        }
    }

    /**
     * Sets the listener to the root View of the current position cell
     */
    public void setOnClickListener( View.OnClickListener listener )
    {
        // The listener goes on the inner layout, not on this view, and super is not called, so
        // this view itself gets no click listener.
        findViewById( R.id.curPosLayout ).setOnClickListener( listener );
    }

    /**
     * These setters widen the float to double and format by the current type, without recomputing
     * anything.
     */
    public void setQuantityValue(float value)
    {
        setLabelValue(value, LabelType.eCPQuantity);
    }

    public void setCostBasisValue(float value)
    {
        setLabelValue(value, LabelType.eCPCostBasis);
    }

    public void setPLValue(float value)
    {
        setLabelValue(value, LabelType.eCPPL);
    }

    public void setPipPLValue(float value)
    {
        setLabelValue(value, LabelType.eCPPipPL);
    }

    public void setType(CPButtonType cpType)
    {
        // Only stores the mode; nothing is redrawn until the next resetState.
        this.type = cpType;
    }

    @Override
    public void updateThemeElements()
    {
        // The color resource id is passed through ApplicationTheme.resThemeFilter before lookup;
        // value label colors are set separately in setLabelValue.
        int textColor = this.getResources().getColor(ApplicationTheme.resThemeFilter(R.color.current_position_text_color));
        this.titleTextView.setTextColor(textColor);
    }

}
