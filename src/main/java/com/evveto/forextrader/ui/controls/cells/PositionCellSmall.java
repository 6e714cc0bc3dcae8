/*
 * Compact pair cell that shows only the two currency flags and the pair's alias, with no rate or
 * navigation controls. setPair follows the same path as the larger position cell: the rate row
 * from MetaData gives the pair string, which is the key into the CFD and alias maps.
 */
package com.evveto.forextrader.ui.controls.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.metadata.MetaData;

import java.util.Hashtable;

public class PositionCellSmall extends TableViewCell {

    public TextView positionText;

    public PositionCellSmall(Context context) {
        super(context);
        init(context);
    }

    public PositionCellSmall(Context context, String identifier) {
        super(context, identifier);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cell_position_small, this);

        positionText = (TextView) findViewById(R.id.pos_pair);
    }

    public void setPair(String prodPair) {
        Hashtable<String, String> rate = MetaData.instance().mdTradingData.getRateByPair(prodPair);
        String pair = rate.get(ClientServerConstants.cstrMdPair);
        // The pair string must split into at least two parts; otherwise reading the second element
        // throws.
        String[] currency = pair.split(Constants.cstrCurrencySeparator);

        ImageView flag1 = (ImageView) findViewById(R.id.pos_flag_1);
        ImageView flag2 = (ImageView) findViewById(R.id.pos_flag_2);
        // For CFDs, both flags get the image named flag_empty, loaded through getImageByName
        // rather than getFlagForCurrency.
        if (!MetaData.instance().mdCfdMap.get(pair)) {
            flag1.setImageBitmap(ResourceManager.getFlagForCurrency(currency[0]));
            flag2.setImageBitmap(ResourceManager.getFlagForCurrency(currency[1]));
        } else {
            Bitmap bMap = ResourceManager.getImageByName("flag_empty");
            flag1.setImageBitmap(bMap);
            flag2.setImageBitmap(bMap);

        }

        // A pair with no alias entry sets null text, which leaves the label empty.
        positionText.setText(MetaData.instance().mdAliasMap.get(pair));
    }

}
