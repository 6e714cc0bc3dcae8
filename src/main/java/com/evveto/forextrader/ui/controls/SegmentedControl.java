/*
 * Two-button toggle that records the selected side as an index equal to the SegmentedButton
 * ordinal: 0 for left, 1 for right. Clicks and setSelected both set the index, redraw both buttons
 * through changeState and then notify the optional adapter. Theme changes reload the text colors
 * before redrawing, because changeState reads them.
 */
package com.evveto.forextrader.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.evveto.forextrader.R;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.views.BaseThemeLinearLayout;

public class SegmentedControl extends BaseThemeLinearLayout implements View.OnClickListener {
	
	private Button _leftButton = null;
	private Button _rightButton = null;
	private int _selectedColor;
	private int _unselectedColor;
	private SegmentedControlAdapter _adapter = null;
	/**
	 * Any value other than 0 or 1 draws both buttons with their unselected backgrounds.
	 */
	public int selectedIndex = 0;
	private Context _context = null;
	
	public SegmentedControl(Context context) {
		super(context);
		init(context);
	}
	public SegmentedControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public static enum SegmentedButton {eSBLeft, eSBRight};
	public interface SegmentedControlAdapter {
		public void onSegmentedButton(SegmentedControl control);
	}
	
	/**
	 * Each button's tag holds its SegmentedButton value so that onClick can map the clicked view
	 * back to an index. The initial backgrounds show the left side as selected, but text colors
	 * are only applied once changeState first runs.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.c_segmented, this);
		_context = context;
		_leftButton = (Button)findViewById(R.id.btnLeft);
		_leftButton.setTag(SegmentedButton.eSBLeft);
		_leftButton.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.left_segmented_btn_selected));
		_rightButton = (Button)findViewById(R.id.btnRight);
		_rightButton.setTag(SegmentedButton.eSBRight);
		_rightButton.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.right_segmented_btn_normal));
		_leftButton.setOnClickListener(this);
		_rightButton.setOnClickListener(this);
		updateTextColors();
	}

	private void updateTextColors() {
		_selectedColor = _context.getResources().getColor(ApplicationTheme.resThemeFilter( R.color.sc_selecetd_text_color));
		_unselectedColor = _context.getResources().getColor(ApplicationTheme.resThemeFilter(R.color.sc_unselecetd_text_color));
	}
	
	public void setAdapter(SegmentedControlAdapter adapter) {
		_adapter = adapter;
	}
	
	/**
	 * The adapter is notified even when ID equals the current selection.
	 */
	public void setSelected(int ID) {
		selectedIndex = ID;
		changeState(); 
		if (_adapter != null)
			_adapter.onSegmentedButton(this);                                
	}
	
	public void setLeftButtonText(String value) {
		_leftButton.setText(value);
	}
	
	public void setRightButtonText(String value) {
		_rightButton.setText(value);
	}
	
	@Override
	public void onClick(View v) {
		Button control = (Button)v;
		SegmentedButton ID = (SegmentedButton)control.getTag();
		selectedIndex = ID.ordinal();
		changeState();
		if (_adapter != null)
			_adapter.onSegmentedButton(this);
	}

	private void changeState()
	{
		int leftSCItemDrawableId;
        if (selectedIndex == SegmentedButton.eSBLeft.ordinal()){
        	leftSCItemDrawableId=R.drawable.left_segmented_btn_selected;
        }
        else{
        	leftSCItemDrawableId=R.drawable.left_segmented_normal;
        }
        
        int rightSCItemDrawableId;
        if (selectedIndex == SegmentedButton.eSBRight.ordinal()){
        	rightSCItemDrawableId=R.drawable.right_segmented_selected;
        }
        else{
        	rightSCItemDrawableId=R.drawable.right_segmented_btn_normal;
        }
       	// The right button takes the selected text color when the left segment is selected, and
       	// the left button takes it when the right segment is.
       	_rightButton.setTextColor((selectedIndex==SegmentedButton.eSBLeft.ordinal()? _selectedColor : _unselectedColor));
       	_leftButton.setTextColor((selectedIndex==SegmentedButton.eSBRight.ordinal()? _selectedColor : _unselectedColor));
       	_leftButton.setBackgroundResource(ApplicationTheme.resThemeFilter(leftSCItemDrawableId));
       	_rightButton.setBackgroundResource(ApplicationTheme.resThemeFilter(rightSCItemDrawableId));
    }
	
	@Override
	public void updateThemeElements() {
		updateTextColors();
		changeState();
	}	
}
