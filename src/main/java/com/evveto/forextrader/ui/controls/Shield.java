/*
 * Status strip that shows the account type on the left, an "updated" time stamp on the right and
 * an info icon that opens a customer-support dialog. updateTime rewrites both labels while
 * updating is enabled and blanks the right label otherwise. setUpdatable stores the flag and
 * refreshes the labels immediately.
 */
package com.evveto.forextrader.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.ThemeType;

import java.util.Date;

public class Shield extends LinearLayout implements View.OnClickListener{
	
	private TextView leftTv, rightTv;
	public ImageView btnInfo;
	private ImageView logo;
	private Boolean _isUpdatable;
	private Context _context = null;
	
	public Shield(Context context, AttributeSet attrs) {
		super(context,attrs);
		_context = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.c_shield, this);
		leftTv = (TextView)findViewById(R.id.left_label);
		rightTv = (TextView)findViewById(R.id.right_label);
        // With a German UI and account type 0, the right label uses a smaller text size of 10,
        // which setTextSize reads as sp.
        if (rightTv != null && ResourceManager.instance().getString(R.string.language_short_name).equalsIgnoreCase("de") && MetaData.instance().mdCredentialsStorage.accountType() == 0) {
        	rightTv.setTextSize(10);
        }
		btnInfo = (ImageView)findViewById(R.id.info);
		btnInfo.setOnClickListener(this);
		// Assigns the flag before updateTime reads it; unboxing a null _isUpdatable would throw.
		setUpdatable(true);
	}
	
	public void updateTime() {
		if (_isUpdatable) {
	        String leftString = new String("");
	        leftString += MetaData.instance().getAccountTypeString();
	        leftTv.setText(leftString);
	        String rightString = new String (ResourceManager.instance().getString(R.string.shiled_updated));
	        // Appends the current time, formatted by Utils, after the localized "updated" text.
	        rightString += " " + Utils.formatUpdateTime(new Date(), _context);
			rightTv.setText(rightString);
		}
		else
			rightTv.setText(Constants.cstrEmptyString);
	}		
	
	@Override
	public void onClick(View v) {
		// Builds a string-resource key from the lowercased legal entity, or from CIMA for CIMA
		// countries; for example, an entity of "ABC" gives "customer_supportInfo_abc". The
		// TRADEKING start theme replaces the key.
		String message = String.format("customer_supportInfo_%s", (MetaData.isCIMACountry() ? MetaData.CIMA : MetaData.instance().legalEntity).toLowerCase()); 
		if (ForexTraderApplication.getStartThemeType() == ThemeType.TRADEKING) 
			message = "customer_supportInfo_tradeking";
		Utils.showDialogWithButtons(this._context, _context.getString(R.string.customer_support), ResourceManager.instance().getString(message), _context.getString(R.string.dialog_btn_ok),null,null);
	}

	/**
	 * Passing null throws NullPointerException when updateTime unboxes the flag.
	 */
	public void setUpdatable( Boolean isUpdatable) {
		_isUpdatable = isUpdatable;
		updateTime();
	}
	
	public void setLeftText( String text ) {
		leftTv.setText(text);
	}
}
