/*
 * Displays one or two exchange rates, each split into three separately styled parts: leading
 * digits, a highlighted pair of digits and an optional trailing superscript digit. A second rate
 * can follow after a slash. The label type chooses the text styles and which second-rate views
 * become visible. resetState formats the stored values using per-pair decimal, bold and
 * superscript positions from ForexCalculation and writes the pieces into the text views. Callers
 * set the values and the pair before calling resetState. updateThemeElements restyles the views
 * according to the stored type.
 */
package com.evveto.forextrader.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.ForexCalculation;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.theme.TargetResourceGetter;
import com.evveto.forextrader.ui.views.BaseThemeLinearLayout;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class RateLabel extends BaseThemeLinearLayout {

	/**
	 * Chooses the label layout; only the trade and new-order types reveal views for a second rate.
	 */
	public enum RateLabelTypes {
		eRateLabelTypeMarket,
		eRateLabelTypeTrade,
		eRateLabelTypeNewOrder,
		eRateLabelTypeAlert
	}

	/**
	 * Substring range whose length field stores the exclusive end index, so both the constructor
	 * and setLength add the start position; for example Range(4, 2) gives startPos 4 and length 6.
	 */
	public class Range {
		public int startPos;
		public int length;

		public Range(int _startPos, int _length) {
			startPos = _startPos;
			length = startPos + _length;
		}

		public void setLength(int len) {
			length = startPos + len;
		}
	}

	private TextView _tvLeftLabel;
	private TextView _tvMiddleLabel;
	private TextView _tvRightLabel;
	private TextView _tvSlashLabel;
	private TextView _tvSecondLeftLabel;
	private TextView _tvSecondMiddleLabel;
	private TextView _tvSecondRightLabel;
	/**
	 * Stays null until setType or the three-argument constructor assigns it, and updateTextStyles
	 * needs it set.
	 */
	private RateLabelTypes type;
	/**
	 * First rate; while it is zero, resetState leaves every label untouched.
	 */
	private double _value1;
	/**
	 * Second rate, shown after the slash; it is skipped while it is zero.
	 */
	private double _value2;
	private String _pair;
	private Context _context;

	public RateLabel(Context context) {
		super(context);
		initDefault(context);
	}

	public RateLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefault(context);
	}

	/**
	 * Unboxing a null isUpdateImmediately throws NullPointerException. Views are inflated before
	 * styling because updateTextStyles uses them.
	 */
	public RateLabel(Context context, RateLabelTypes _type, Boolean isUpdateImmediately) {
		super(context);
		type = _type;
		initDefault(context);
		if (isUpdateImmediately)
			updateTextStyles();
	}

	/**
	 * Every other method reads the cached views, so this must run before any styling or text
	 * update.
	 */
	public void initDefault(Context context) {
		_context = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.c_rate_label, this);
		_tvLeftLabel = (TextView)findViewById(R.id.tvLeftLabel);
		_tvMiddleLabel = (TextView)findViewById(R.id.tvMiddleLabel);
		_tvRightLabel = (TextView)findViewById(R.id.tvRightLabel);
		_tvSlashLabel = (TextView)findViewById(R.id.tvSlashLabel);
		_tvSecondLeftLabel = (TextView)findViewById(R.id.tvSecondLeftLabel);
		_tvSecondMiddleLabel = (TextView)findViewById(R.id.tvSecondMiddleLabel);
		_tvSecondRightLabel = (TextView)findViewById(R.id.tvSecondRightLabel);	
	}

	/**
	 * Selection recolors every part except the left digits, using a color the theme provides by
	 * name; deselection resets the same parts to black.
	 */
	public void setSelectionColors( boolean isSelected ) {
        if ( isSelected ) {
        	Context context = ForexTraderApplication.context;
        	int textColor = TargetResourceGetter.getColor( "selectedRateTextColor", context );          
            _tvMiddleLabel.setTextColor( textColor );
            _tvRightLabel.setTextColor( textColor );
            _tvSlashLabel.setTextColor( textColor );    
            _tvSecondLeftLabel.setTextColor( textColor );  
            _tvSecondMiddleLabel.setTextColor( textColor );
            _tvSecondRightLabel.setTextColor( textColor );
        }
        else {
        	_tvMiddleLabel.setTextColor( Color.BLACK );
        	_tvRightLabel.setTextColor( Color.BLACK );
        	_tvSlashLabel.setTextColor( Color.BLACK );
        	_tvSecondLeftLabel.setTextColor( Color.BLACK );
        	_tvSecondMiddleLabel.setTextColor( Color.BLACK );
        	_tvSecondRightLabel.setTextColor( Color.BLACK );
        }		
	}

	public void setValue1(double value) {
		_value1 = value;
	}

	public void setValue2(double value) {
		_value2 = value;
	}

	public void setPair(String pair) {
		_pair = pair;
	}

	/**
	 * Stores the type and restyles the views immediately.
	 */
	public void setType(RateLabelTypes _type) {
		type = _type;
		updateTextStyles();
	}

	/**
	 * Switching on a null type throws NullPointerException, so the type must be set first. Views
	 * are only ever made visible here and never hidden.
	 */
	private void updateTextStyles() {
		switch (type) {
		case eRateLabelTypeMarket:
			_tvLeftLabel.setTextAppearance(_context,  ApplicationTheme.resThemeFilter(R.style.LeftMarketRateLabel));
			_tvMiddleLabel.setTextAppearance(_context, ApplicationTheme.resThemeFilter(R.style.MiddleMarketRateLabel));
			_tvRightLabel.setTextAppearance(_context, ApplicationTheme.resThemeFilter(R.style.RightMarketRateLabel));				
			break;
		case eRateLabelTypeNewOrder:
			_tvLeftLabel.setTextAppearance(_context, ApplicationTheme.resThemeFilter(R.style.LeftNewOrderRateLabel));
			_tvMiddleLabel.setTextAppearance(_context, ApplicationTheme.resThemeFilter(R.style.MiddleNewOrderRateLabel));
			_tvRightLabel.setTextAppearance(_context, ApplicationTheme.resThemeFilter(R.style.RightNewOrderRateLabel));				
			_tvSlashLabel.setVisibility(View.VISIBLE);
			_tvSecondLeftLabel.setVisibility(View.VISIBLE);						
			_tvSecondMiddleLabel.setVisibility(View.VISIBLE);
			_tvSecondRightLabel.setVisibility(View.VISIBLE);
			_tvSlashLabel.setTextAppearance(_context, ApplicationTheme.resThemeFilter(R.style.SlashNewOrderLabel));
			_tvSecondLeftLabel.setTextAppearance(_context, ApplicationTheme.resThemeFilter(R.style.LeftNewOrderRateLabel));
			_tvSecondMiddleLabel.setTextAppearance(_context, ApplicationTheme.resThemeFilter(R.style.MiddleNewOrderRateLabel));
			_tvSecondRightLabel.setTextAppearance(_context, ApplicationTheme.resThemeFilter(R.style.RightNewOrderRateLabel));
			break;
		// Trade shows the slash and the second middle and right parts; it does not touch the
		// second left label.
		case eRateLabelTypeTrade:
			_tvLeftLabel.setTextAppearance(_context, ApplicationTheme.resThemeFilter(R.style.LeftTradeRateLabel));
			_tvMiddleLabel.setTextAppearance(_context, ApplicationTheme.resThemeFilter(R.style.MiddleTradeRateLabel)	);
			_tvRightLabel.setTextAppearance(_context, ApplicationTheme.resThemeFilter(R.style.RightTradeRateLabel));				
			_tvSlashLabel.setVisibility(View.VISIBLE);
			_tvSlashLabel.setTextAppearance(_context, ApplicationTheme.resThemeFilter(R.style.SlashTradeLabel));						
			_tvSecondMiddleLabel.setVisibility(View.VISIBLE);					
			_tvSecondMiddleLabel.setTextAppearance(_context, ApplicationTheme.resThemeFilter(R.style.SecondMiddleTradeRateLabel));
			_tvSecondRightLabel.setVisibility(View.VISIBLE);				
			_tvSecondRightLabel.setTextAppearance(_context, ApplicationTheme.resThemeFilter(R.style.SecondRightTradeRateLabel));
			break;
		// Alert reuses the trade styles, but only for the first rate.
		case eRateLabelTypeAlert:
			_tvLeftLabel.setTextAppearance(_context, ApplicationTheme.resThemeFilter(R.style.LeftTradeRateLabel));
			_tvMiddleLabel.setTextAppearance(_context, ApplicationTheme.resThemeFilter(R.style.MiddleTradeRateLabel)	);
			_tvRightLabel.setTextAppearance(_context, ApplicationTheme.resThemeFilter(R.style.RightTradeRateLabel));				
			break;
		default:
			break;
		}
	}

	/**
	 * Splits the formatted first rate at offsets measured from the decimal separator. For example,
	 * with the text "1.23456", 5 decimals, boldIndex 3 and superscript index 5, fractionIndex is
	 * 1. That gives left [0,4) "1.23", middle [4,6) "45" and superscript [6,7) "6". Any exception,
	 * such as a substring out of range, is swallowed and the labels keep their previous text.
	 */
	public void resetState() {
		try {
			if (_value1 != 0) {
				int decimals = ForexCalculation.decimalsForPair(_pair);
				int superScriptIndex = ForexCalculation.getSuperscriptIndexForPair(_pair);
				int boldIndex = ForexCalculation.getBoldIndexForPair(_pair);
				int leftIndex = 1;

				String strValue1 = Utils.formatCurrencyValueWithFractionalDigits(_value1, decimals);
				String strValue2 = Utils.formatCurrencyValueWithFractionalDigits(_value2, decimals);
				NumberFormat format = NumberFormat.getCurrencyInstance();
				// The separator comes from the default locale's currency format. If the formatted
				// text uses another character, indexOf returns -1 and the no-separator path below
				// is taken.
				char fractionSymbol = ((DecimalFormat)format).getDecimalFormatSymbols().getDecimalSeparator();
				int fractionIndex = strValue1.indexOf(fractionSymbol);
				// With no separator, the split point moves to the end of the string. A leftIndex
				// of -1 then makes the short-decimals branch count the bold digits back from that
				// end.
				if (fractionIndex == -1) {
					fractionIndex = strValue1.length();
					leftIndex = -1;
				}
				// Range.length holds the end index used by substring
				Range rangeLeftNumerics = new Range(0, fractionIndex+boldIndex);
				Range rangeMiddleNumerics = new Range(fractionIndex + boldIndex, 2);
				Range rangeSuperscripted = new Range(fractionIndex + superScriptIndex, 1);
				// The superscript is dropped when the pair has no superscript position or an even
				// number of decimals; for example, 4 decimals leaves only the left and middle
				// parts.
				if (superScriptIndex == 0 || decimals % 2 == 0)
					rangeSuperscripted.length = 0;
				// When a pair has fewer decimals than its superscript position, the left and
				// middle ranges are recomputed and no superscript is shown. For example, "12345"
				// with no separator and boldIndex 2 gives fractionIndex 5. The left end is then
				// -1*2+5 = 3, so left is "123" and middle [3,5) is "45".
				if (decimals < superScriptIndex) {
					rangeLeftNumerics.startPos = 0;
					if (boldIndex > 0) {
						rangeLeftNumerics.setLength(leftIndex * boldIndex + fractionIndex);
						rangeMiddleNumerics.startPos = leftIndex * boldIndex + fractionIndex;
					}						
					else {
						rangeLeftNumerics.setLength(fractionIndex - leftIndex * boldIndex);
						rangeMiddleNumerics.startPos = fractionIndex - leftIndex * boldIndex;
					}
					rangeSuperscripted.startPos = 0;
					rangeSuperscripted.length = 0;
					rangeMiddleNumerics.setLength(2);
				}
				String leftNumerics = strValue1.substring(rangeLeftNumerics.startPos, rangeLeftNumerics.length);
				String middleNumerics = strValue1.substring(rangeMiddleNumerics.startPos, rangeMiddleNumerics.length);
				// An empty range yields empty text instead of calling substring.
				String superscripted = rangeSuperscripted.length != 0 ? strValue1.substring(rangeSuperscripted.startPos, rangeSuperscripted.length) : Constants.cstrEmptyString;
				_tvLeftLabel.setText(leftNumerics);
				_tvMiddleLabel.setText(middleNumerics);
				_tvRightLabel.setText(superscripted);
				// The second rate reuses the ranges computed from the first, so both formatted
				// strings need the same digit layout.
				if (_value2 != 0) {
					leftNumerics = strValue2.substring(rangeLeftNumerics.startPos, rangeLeftNumerics.length);
					middleNumerics = strValue2.substring(rangeMiddleNumerics.startPos, rangeMiddleNumerics.length);
					superscripted = rangeSuperscripted.length != 0 ? strValue2.substring(rangeSuperscripted.startPos, rangeSuperscripted.length) : Constants.cstrEmptyString;
					_tvSecondLeftLabel.setText(leftNumerics);
					_tvSecondMiddleLabel.setText(middleNumerics);
					_tvSecondRightLabel.setText(superscripted);
				}
			}
		}
		catch (Exception e) {}
	}

	@Override
	public void updateThemeElements() {
		updateTextStyles();
	}	
}
