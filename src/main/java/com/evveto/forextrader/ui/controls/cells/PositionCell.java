/*
 * Table cell for one currency-pair position, showing two currency flags, the pair's display alias,
 * an optional bid/offer rate label and an optional go-to-market arrow. setPair takes the current
 * rate row for the pair from the shared MetaData trading data. It then uses that row's pair string
 * as the key into the CFD and alias maps, so the pair must already be present in those maps. init
 * inflates the layout and applies a themed background; the rate label is looked up on each setPair
 * call.
 */
package com.evveto.forextrader.ui.controls.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.TargetResourceGetter;
import com.evveto.forextrader.ui.controls.RateLabel;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.Hashtable;

public class PositionCell extends TableViewCell {

    public ImageView rightButton;
    public TextView positionText;
    public RateLabel rateLabel;

    public PositionCell(Context context) {
        super(context);
        init(context);
    }

    public PositionCell(Context context, String identifier) {
        super(context, identifier);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cell_position, this);

        // The background selector is fetched by name from the theme resources using the
        // application context, not the cell's own context.
        findViewById(R.id.cell_position_root).setBackgroundDrawable(TargetResourceGetter.getDrawable("position_cell_selector", ForexTraderApplication.context));
        rightButton = (ImageView) findViewById(R.id.goTomarket);
        positionText = (TextView) findViewById(R.id.pos_pair);
    }

    public void setPair(String prodPair, boolean withRate, boolean withGoToMarket) {
        Hashtable<String, String> rate = MetaData.instance().mdTradingData.getRateByPair(prodPair);
        // Every later lookup uses the rate row's own pair string, not the prodPair argument.
        String pair = rate.get(ClientServerConstants.cstrMdPair);
        // Two currency codes joined by the separator are expected; the first piece feeds the left
        // flag and the second the right flag.
        String[] currency = pair.split(Constants.cstrCurrencySeparator);

        ImageView flag1 = (ImageView) findViewById(R.id.pos_flag_1);
        ImageView flag2 = (ImageView) findViewById(R.id.pos_flag_2);
        // mdCfdMap holds a Boolean for each pair, and it is unboxed directly, so the pair needs an
        // entry. For a CFD, both flags show the "empty" image instead of currency flags.
        if (!MetaData.instance().mdCfdMap.get(pair)) {
            flag1.setImageBitmap(ResourceManager.getFlagForCurrency(currency[0]));
            flag2.setImageBitmap(ResourceManager.getFlagForCurrency(currency[1]));
        } else {
            Bitmap bMap = ResourceManager.getFlagForCurrency("empty");
            flag1.setImageBitmap(bMap);
            flag2.setImageBitmap(bMap);
        }

        positionText.setText(MetaData.instance().mdAliasMap.get(pair));

        rateLabel = (RateLabel) findViewById(R.id.rateLabel);

        // The bid and offer strings are parsed to doubles. The label is switched to trade type and
        // given the pair and both values, and its state is reset before the typeface is applied.
        if (withRate) {
            rateLabel.setVisibility(VISIBLE);

            double bidValue = Double.parseDouble(rate.get(ClientServerConstants.cstrMdBID));
            double offerValue = Double.parseDouble(rate.get(ClientServerConstants.cstrMdOFFER));
            rateLabel.setType(RateLabel.RateLabelTypes.eRateLabelTypeTrade);
            rateLabel.setPair(pair);
            rateLabel.setValue1(bidValue);
            rateLabel.setValue2(offerValue);
            rateLabel.resetState();
            TypefaceManager.typeface(rateLabel);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the row layout stays the same
            // with or without the rate.
            rateLabel.setVisibility(INVISIBLE);
        }

        if (withGoToMarket) {
            rightButton.setVisibility(VISIBLE);
        } else {
            rightButton.setVisibility(INVISIBLE);
        }

    }

}
