/*
 * Shows one sub-item of an economic calendar event: its name and its actual, forecast and previous
 * values, each wrapped in the item's shared prefix and suffix. setEvent reads the keys for item
 * nIndex from the event map, and formatValue joins the parts of each value.
 */
package com.evveto.forextrader.ui.controls.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;

import java.util.Hashtable;

public class EventCell extends TableViewCell {

	private TextView    _tvTitle    = null,
				        _tvActual   = null,
				        _tvForecast = null,
				        _tvPrevious = null;
	
	public EventCell(Context context) {
		super(context);
		init(context);
	}
	
	public EventCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.cell_event, this);
	
		_tvTitle    = (TextView)findViewById(R.id.tvTitle);
		_tvActual   = (TextView)findViewById(R.id.tvActual);
		_tvForecast = (TextView)findViewById(R.id.tvForecast);
		_tvPrevious = (TextView)findViewById(R.id.tvPrevious);
	}
	
	/**
	 * Each key is a field prefix from ClientServerConstants followed by nIndex, so nIndex 2 reads
	 * the name stored under cstrECItemName plus "2"; the prefix and suffix read for that index
	 * apply to all three values.
	 */
	public void setEvent(Hashtable<String, String> dicEvent, int nIndex) {
		// Get the correct surpriz prefix.
		String strSurprizePrefix = dicEvent.get(String.format("%s%d", ClientServerConstants.cstrECItemPrefix, nIndex));
		// Get the correct surpriz suffix.
		String strSurprizeSuffix = dicEvent.get(String.format("%s%d", ClientServerConstants.cstrECItemSuffix, nIndex));
		
		
		_tvTitle.setText(dicEvent.get(String.format("%s%d", ClientServerConstants.cstrECItemName, nIndex)));
		// A missing prefix or suffix is left out; a missing value shows as empty text.
		_tvActual.setText(formatValue(strSurprizePrefix, dicEvent.get(String.format("%s%d", ClientServerConstants.cstrECItemActual, nIndex)), strSurprizeSuffix));
	    _tvForecast.setText(formatValue(strSurprizePrefix, dicEvent.get(String.format("%s%d", ClientServerConstants.cstrECItemForecast, nIndex)), strSurprizeSuffix));
	    _tvPrevious.setText(formatValue(strSurprizePrefix, dicEvent.get(String.format("%s%d", ClientServerConstants.cstrECItemPrevious, nIndex)), strSurprizeSuffix));
	}

	/**
	 * For example, the prefix "$", the value "1.5" and a missing suffix give "$1.5".
	 */
	private static String formatValue(String strPrefix, String strValue, String strSuffix) {
		if (strValue == null) {
			return "";
		}
		return (strPrefix == null ? "" : strPrefix) + strValue + (strSuffix == null ? "" : strSuffix);
	}

	
	

}
