/*
 * Lists the subscribed currency pairs from CurrencyPairsManager as PositionCell rows and
 * highlights the row at _currentPos. The list reference is taken at construction and taken again
 * in notifyDataSetChanged; getCount and getItem read whichever list is held. Each row's right
 * button shares one listener and carries its own cell as tag, and the cell's row field holds the
 * position. To move the highlight, call setCurrentPos and then notifyDataSetChanged so the rows
 * are rebound.
 */
package com.evveto.forextrader.ui.activity.adapter;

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
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.theme.TargetResourceGetter;
import com.evveto.forextrader.ui.controls.cells.PositionCell;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class RateAdapter extends BaseAdapter
{
    private Context _context;
    private ArrayList<Hashtable<String, String>> _subscribedPairs;
    private View.OnClickListener _rightButtonListener;
    /**
     * -1 means no row is highlighted, since positions start at 0.
     */
    private int  _currentPos = -1;
    /**
     * Static, so it is shared by every instance and replaced whenever any RateAdapter is
     * constructed.
     */
    private static Drawable _selectedBackground;
    private int _unselectedBackgroundColor;

    public int getCurrentPos()
    {
        return _currentPos;
    }

    public void setCurrentPos(int currentPos)
    {
        this._currentPos = currentPos;
    }

    public RateAdapter(Context context, View.OnClickListener rightButttonListener)
    {
        _context = context;
        _rightButtonListener = rightButttonListener;
        _subscribedPairs = CurrencyPairsManager.getInstance().getSubscribedPairs();
        _selectedBackground = TargetResourceGetter.getDrawable("cell_selected_background", ForexTraderApplication.context);
        this._unselectedBackgroundColor = ResourceManager.instance().getResources().getColor(R.color.solid_group_child_back);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Crashlytics.log(Thread.currentThread().getName() + " : " + this.getClass().getSimpleName());

        // The cast holds because this adapter only ever returns PositionCell views for recycling.
        PositionCell tableViewCell = (PositionCell) convertView;
        if (tableViewCell == null)
        {
            tableViewCell = new PositionCell(_context);
            TypefaceManager.typeface(tableViewCell, TypefaceManager.TypefaceCollectionKind.LIGHT_COLLECTION);
        }
        // Each item is a Hashtable of pair fields; the product name under cstrMdProduct is what
        // the cell displays.
        tableViewCell.setPair((String)((Hashtable<String, String>) getItem(position)).get(ClientServerConstants.cstrMdProduct), true, true);
        tableViewCell.row = position;
        tableViewCell.rightButton.setOnClickListener(_rightButtonListener);
        tableViewCell.rightButton.setTag(tableViewCell);
        // Both branches set background, text color and label selection, because a recycled cell
        // may still carry the other state.
        if(position == _currentPos)
        {
            tableViewCell.setBackgroundDrawable(_selectedBackground);
            tableViewCell.positionText.setTextColor(Color.WHITE);
            tableViewCell.rateLabel.setSelected(true);
            tableViewCell.rateLabel.setSelectionColors(true);
        }
        else
        {
            tableViewCell.setBackgroundColor(_unselectedBackgroundColor);
            tableViewCell.positionText.setTextColor(Color.BLACK);
            tableViewCell.rateLabel.setSelected(false);
            tableViewCell.rateLabel.setSelectionColors(false);
        }
        return tableViewCell;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return _subscribedPairs.get(position);
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Observers are notified before the list is fetched again; rows rebound afterwards read
        // the new list through getCount and getItem.
        super.notifyDataSetChanged();
        _subscribedPairs = CurrencyPairsManager.getInstance().getSubscribedPairs();
    }

    @Override
    public int getCount() {
        return _subscribedPairs.size();
    }
    
}
