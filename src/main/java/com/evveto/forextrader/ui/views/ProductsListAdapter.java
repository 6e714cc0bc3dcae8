/*
 * A list adapter that shows the subscribed pairs sorted by alias name while keeping track of each
 * row's index in the manager's subscribed list. The constructor builds the sorted names and
 * positionsMap from row to subscribed index. It also converts the caller's subscribed index into a
 * sorted row for highlighting. getView resolves each row through getItemId to the subscribed
 * pair's product and styles the highlighted row differently.
 */
package com.evveto.forextrader.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.crashlytics.android.Crashlytics;
import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.CurrencyPairsManager;
import com.evveto.forextrader.theme.TargetResourceGetter;
import com.evveto.forextrader.ui.controls.cells.PositionCellSmall;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ProductsListAdapter extends BaseAdapter{

	private int height;
	private Context context;
	/**
	 * Stays -1 when the given index matches no subscribed pair, and then no row is highlighted.
	 */
	private int currentPosition = -1;
	private List<String> pairs = new ArrayList<String>();
	/** maps a sorted list position to the index in the subscribed pairs */
	private Map<Integer, Integer> positionsMap  = new HashMap<Integer, Integer>();

	public ProductsListAdapter(Context context, int currentPosition){
		this.context = context;

		int size = CurrencyPairsManager.getInstance().getSubscribedPairs().size();
		for(int i=0; i<size; ++i){
			String pair = (String) ((Hashtable) CurrencyPairsManager.getInstance().getSubscribedPairs().get(i)).get(ClientServerConstants.cstrMdAliasName);
			pairs.add(pair);
		}

		Collections.sort(pairs);

		for(int i=0; i<size; ++i){
			String pair = (String) ((Hashtable) CurrencyPairsManager.getInstance().getSubscribedPairs().get(i)).get(ClientServerConstants.cstrMdAliasName);
			// For example, with subscribed aliases [USDJPY, EURUSD], sorted becomes [EURUSD,
			// USDJPY], the map is {0→1, 1→0}, and a currentPosition of 0 becomes row 1. indexOf
			// returns the first match, so pairs sharing an alias land on the same row.
			int index = pairs.indexOf(pair);
			positionsMap.put(index, i);
			if(currentPosition == i){
				this.currentPosition = index;
			}
		}
	}

	public int getCurrentPosition(){
		return currentPosition;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Returns the subscribed-list index rather than the row, and getView relies on this.
		return positionsMap.get(position);
	}

	@Override
	public int getCount() {
		// The count is read live, while the map is built only once, so the subscribed list must
		// keep the size it had at construction.
		return CurrencyPairsManager.getInstance().getSubscribedPairs().size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Crashlytics.log(Thread.currentThread().getName() + " : " + this.getClass().getSimpleName());
		// A recycled view is assumed to be a PositionCellSmall created by this adapter.
		PositionCellSmall tableViewCell = (PositionCellSmall)convertView;
		if (tableViewCell == null)
		{
			tableViewCell = new PositionCellSmall(context);
			TypefaceManager.typeface(tableViewCell);
		}

		int pairPosition = (int)getItemId(position);
		String pairProduct = (String) ((Hashtable) CurrencyPairsManager.getInstance().getSubscribedPairs().get(pairPosition)).get(ClientServerConstants.cstrMdProduct);

		tableViewCell.positionText.setTextSize(18);
		tableViewCell.setTag(pairProduct);
		tableViewCell.setPair(pairProduct);
		tableViewCell.row = position;

		// The highlighted row gets the themed selected background with white text; other rows get
		// the group-child colour with black text.
		if(position == currentPosition){
			Drawable drawable = TargetResourceGetter.getDrawable(
					"cell_selected_background",
					ForexTraderApplication.context);
			tableViewCell.setBackgroundDrawable(drawable);
			tableViewCell.positionText.setTextColor(Color.WHITE);
		}else{
			tableViewCell.setBackgroundDrawable(context.getResources().getDrawable(R.color.solid_group_child_back));
			tableViewCell.positionText.setTextColor(Color.BLACK);
		}

		if(height == 0){
			// A cell that has not been laid out reports 0, so the next getView call tries again.
			height = tableViewCell.getHeight();
		}
		return tableViewCell;
	}
}
