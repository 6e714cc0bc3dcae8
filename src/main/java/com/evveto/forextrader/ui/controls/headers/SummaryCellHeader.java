/*
 * Title row for an order summary: both constructors inflate the same layout, setOrder reads the
 * first sub-order to toggle the associated label and then calls setPair, which shows the product
 * alias and two flag images. Flag bitmaps come from ResourceManager, with a fallback image
 * whenever a lookup returns null.
 */
package com.evveto.forextrader.ui.controls.headers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;

public class SummaryCellHeader extends LinearLayout 
{
	
    /**
     * This constructor ignores attrs.
     */
    public SummaryCellHeader(Context context, AttributeSet attrs) {
    	super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.header_order_title, this);
    }
    
    public SummaryCellHeader(Context context) 
    {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.header_order_title, this);
	}
	
    
    public void setPair(String product)
    {
    	ImageView 	flagImage_1	= (ImageView) 	this.findViewById(R.id.pos_flag_1);
    	ImageView 	flagImage_2	= (ImageView) 	this.findViewById(R.id.pos_flag_2);

    	TextView posText	= (TextView)	this.findViewById(R.id.pos_text);
    	// The label shows the alias mapped from product, not the raw product string.
    	posText.setText(MetaData.instance().mdAliasMap.get(product));
    	
    	Bitmap bMap;
    	// Non-CFD products are shown as a currency pair with one flag per currency; CFD products
    	// get the empty flag image in both slots.
    	if (!(MetaData.instance().mdCfdMap.get(product)))
    	{
    		// The product is expected to contain a slash: "EUR/USD" splits into "EUR" and "USD",
    		// and index 1 below would be out of range without one.
    		String[] productItems = product.split("\\/");
    		
    		bMap	= ResourceManager.getFlag(productItems[0]);
        	if(bMap == null){
        		bMap = ResourceManager.getFlag("empty");
        	}
        	flagImage_1.setImageBitmap(bMap);
        	
        	// Only the second part is lowercased, so "EUR/USD" looks up "EUR" and "usd".
        	bMap	= ResourceManager.getFlag(productItems[1].toLowerCase());
        	if(bMap == null){
        		bMap = ResourceManager.getFlag("empty");
        	}
        	flagImage_2.setImageBitmap(bMap);
    	}
    	else
    	{
    		bMap = ResourceManager.getImageByName("flag_empty");
    		flagImage_1.setImageBitmap(bMap);
    		flagImage_2.setImageBitmap(bMap);
    	}
    }
    
    public void setOrder(MdOrder rOrder)
    {
    	if(rOrder != null)
    	{
    	
    		// Only the first sub-order's parameters are read. parseBoolean returns true only for
    		// "true" in any letter case, so a missing or other value hides the label below.
    		Boolean bAssp = Boolean.parseBoolean(rOrder.subOrdersParams.get(0).get(ClientServerConstants.cstrMdASSP));
    		String product = rOrder.subOrdersParams.get(0).get(ClientServerConstants.cstrMdProduct);
    		
    		if (bAssp)
    		{
    			// The associated label is shown here and hidden again for non-associated orders.
    			TextView assText = (TextView) this.findViewById(R.id.associated);
    			assText.setVisibility(VISIBLE);
    		}
    		else
    		{
    			TextView assText = (TextView) this.findViewById(R.id.associated);
    			assText.setVisibility(GONE);
    		}
    		setPair(product);
    	}
    }
}
