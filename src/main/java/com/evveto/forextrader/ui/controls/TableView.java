/*
 * Table that builds its rows from an adapter. For each section it adds an optional header view and
 * then one cell per row. Each cell records its section and row and is stored in a map under its
 * own identifier or under "cell_<section>_<row>". Row clicks are passed to the adapter, and the
 * selection helpers read and change the selected state of the mapped cells.
 */
package com.evveto.forextrader.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;

import com.evveto.forextrader.R;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

public class TableView extends TableLayout implements View.OnClickListener{
	
	private TableViewAdapter _adapter = null;
	/**
	 * A repeated key keeps only the cell stored last; reloadData does not clear the map.
	 */
	private Hashtable<Object, TableViewCell>  _dataSource = null;
	private static final String defaultIdentifierFormat = "cell_%d_%d";
	/**
	 * When false, select clears every mapped cell before selecting the given one.
	 */
	public Boolean multiSelect = false;
	
	public interface TableViewAdapter {
		public TableViewCell getView(TableView view, int section, int row);
		public int getNumberOfRows(int sectionIndex);		
		public int getNumberOfSection();
		public View getHeader(int sectionIndex);
		public void onTableRowClick(TableViewCell cell);		
	}
	
	public TableView(Context context) {
		super(context);
		init(context);
	}
	
	public TableView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.c_tableview, this);		
		_dataSource = new Hashtable<Object, TableViewCell>();
	}
	
	
	/**
	 * Setting an adapter rebuilds the table at once.
	 */
	public void setAdapter( TableViewAdapter adapter ) {
		_adapter = adapter;
		reloadData();
	}
	
	public void reloadData() {
		// Without an adapter, the existing rows stay in place.
		if (_adapter != null) {
			removeAllViews();
			int number = _adapter.getNumberOfSection();
			View header = null;
			TableViewCell rowView = null;
			for( int index = 0; index<number; index++ ) {
				header = _adapter.getHeader(index);
				if(header != null)
					addView(header);
				
				int rowCount = _adapter.getNumberOfRows(index);
				for (int rowIndex = 0; rowIndex<rowCount; rowIndex++) {
					rowView = _adapter.getView(this,index, rowIndex);
					if (rowView != null) {
						rowView.section = index;						
						rowView.row = rowIndex;
						rowView.setOnClickListener(this);
						if (rowView.identifier != null)
							_dataSource.put(rowView.identifier,rowView);
						else
							_dataSource.put(String.format(defaultIdentifierFormat, index,rowIndex),rowView);
						addView(rowView);
					}
				}
			}
		}
	}
	
	public TableViewCell getTableViewCell(Object identifier) {
		// Hashtable rejects null keys, so a null identifier returns null instead of calling get.
		return  identifier != null ? _dataSource.get(identifier) : null;		
	}
	
	@Override
	public void onClick(View v) {
		// Only cells wired up in reloadData carry this listener, and reloadData runs only with an
		// adapter, so _adapter is set here. A click does not change selection; the adapter decides
		// what to do.
		TableViewCell cell = (TableViewCell)v;
		_adapter.onTableRowClick(cell);
	}
	
	public void select(TableViewCell cell) {
		if (!multiSelect)
			deselectAll();
		cell.setSelected(true);
	}
	
	public void deselectAll() {
		Collection<TableViewCell> collection = _dataSource.values();
		for (TableViewCell item : collection)
			item.setSelected(false);		
	}
	
	public ArrayList<TableViewCell> getSelectedCells () {
		ArrayList<TableViewCell> selectedCells = new ArrayList<TableViewCell>();
		Collection<TableViewCell> collection = _dataSource.values();
		for (TableViewCell item : collection) 
			if (item.isSelected())
				selectedCells.add(item);		
		return selectedCells;
	}
	
	public Collection<TableViewCell> getCells() {
		// Returns the map's live values view, not a copy.
		return _dataSource.values();
	}
	
}
