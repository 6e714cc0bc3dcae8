/*
 * ListView adapter that hands each row's view creation to its preference item's updateView, along
 * with one shared inflater. The whole item list is replaced through setItems, which asks the list
 * to refresh.
 */
package com.evveto.forextrader.charts.fenvetro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class StatementsParamsListAdapter extends BaseAdapter {
	
	/**
	 * Starts as an empty list so getCount returns 0 before setItems is ever called.
	 */
	private List<? extends AbstractPreferenceListItem> items = new ArrayList<AbstractPreferenceListItem>(0);
	private final LayoutInflater inflater;
	private int lastKnownCount;

	public StatementsParamsListAdapter(final Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setItems(final List<? extends AbstractPreferenceListItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	public List<? extends AbstractPreferenceListItem> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(final int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		Crashlytics.log(Thread.currentThread().getName() + " : " + getClass().getSimpleName());
		return items.get(position).updateView(convertView, inflater);
	
	}
	
	@Override
	public int getViewTypeCount() {
	    // Giving each position its own view type stops ListView from recycling one item's row into
	    // another; the count is floored at 1 and cached for getItemViewType.
	    lastKnownCount = Math.max(getCount(), 1);
	    return lastKnownCount;
	}
	
	@Override
	public int getItemViewType(int position) {
	    // Clamps to the last cached type so a position beyond the count seen in getViewTypeCount
	    // still maps to a valid type, e.g. 3 cached types and position 5 give 2.
	    return Math.min(position, lastKnownCount - 1);
	}

}
