/*
 * Edits a positive quantity as a row of single-digit pickers followed by a multiplier display, so
 * the value is the digits read as an integer times a power of ten. Setting the multiplier, maximum
 * or current value runs updateView, which sizes the digit row to the digit count of max divided by
 * the multiplier; refresh then sets each digit's range. Digit changes flow through pickerListener,
 * which rebuilds the value, clamps it between one step and the maximum, and narrows the digit
 * ranges in calculatePossibleValues. Whenever ranges or digits are changed in code, the shared
 * listener is detached first so those changes do not re-enter it.
 */
package com.evveto.forextrader.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiNumberPicker extends LinearLayout {
    public interface OnChangedListener {
        void onChanged(MultiNumberPicker picker, double newValue);
    }

    private Context _context;
    /**
     * Digit pickers, most significant first; the picker at index i is worth 10^(size - 1 - i)
     * units of the multiplier.
     */
    private ArrayList<NumberPicker> _pickers;

    private double _maxValue;
    /**
     * Power of ten taken from the trailing zeros of the value given to setMultiplier, while _step
     * holds the remaining leading part, so the smallest allowed value is _step * _multiplier.
     */
    private double _multiplier;
    private double _curValue;
    private double _step;
    private OnChangedListener _listener;

    private OneValuePicker _multiplierPicker;

    /**
     * Rebuilds the value from all digits; for example digits 1, 2, 0 with multiplier 1000 give 120
     * * 1000 = 120000.
     */
    private NumberPicker.OnChangedListener pickerListener = new NumberPicker.OnChangedListener() {
        @Override
        public void onChanged(NumberPicker picker, double mPrevious, double mCurrent) {
            _curValue = 0.0;
            for (int i = 0; i < _pickers.size(); i++) {
                _curValue += _pickers.get(i).getCurrent() * Math.pow(10.0, _pickers.size() - i - 1);
            }
            _curValue *= _multiplier;

            // Out-of-range values go through setCurValue, which rewrites the digits and notifies,
            // so only in-range values reach the else branch.
            if (_curValue < _step * _multiplier) {
                setCurValue(_step * _multiplier);
            } else if(_curValue>_maxValue) {
                setCurValue(_maxValue);
            }else {
                calculatePossibleValues();
                notifyChange();
            }
        }
    };

    public MultiNumberPicker(Context ctx) {
        this(ctx, null);
    }

    public MultiNumberPicker(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public MultiNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        _context = context;

        setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Four digit pickers of weight 1 plus the multiplier picker of weight 1.4 fill this sum
        // exactly.
        setWeightSum(5.4f);

        _pickers = new ArrayList<NumberPicker>();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (NumberPicker np : _pickers) {
            np.setEnabled(enabled);
        }
        _multiplierPicker.setEnabled(enabled);
    }

    private void calculatePossibleValues() {
        NumberPicker firstPicker = _pickers.get(0);
        // rangeMark stays zero while the value is under ten steps; for example step 5 and
        // multiplier 1000 with value 30000 give 30000 / 50000 = 0.
        int rangeMark = (int) (_curValue / (_step * _multiplier * 10.0));

        if (rangeMark < 1) {
            NumberPicker lastNumberPicker = _pickers.get(_pickers.size() - 1);
            // Below ten steps the last digit's range becomes 1..9 so it cannot reach zero; the
            // listener is detached so setRange and setCurrent do not re-enter pickerListener.
            if (lastNumberPicker.getStart() < 1.0) {
                lastNumberPicker.setOnChangeListener(null);

                double curValue = lastNumberPicker.getCurrent();
                lastNumberPicker.setRange(1.0, 9.0);
                lastNumberPicker.setCurrent(curValue);

                lastNumberPicker.setOnChangeListener(pickerListener);
            }
        } else {
            // When the leading digit sits at its maximum, each later digit is capped at the digit
            // of max / multiplier in the same position; with count 250 the second gets 0..5 and
            // the third 0..0.
            if (firstPicker.getEnd() == firstPicker.getCurrent()) {

                for (int i = 1; i < _pickers.size(); i++) {
                    NumberPicker np = _pickers.get(i);
                    np.setOnChangeListener(null);

                    String strNumber = String.valueOf((int) (_maxValue / _multiplier / Math.pow(10.0, _pickers.size() - i - 1)));
                    double maxDigit = Character.getNumericValue(strNumber.charAt(strNumber.length() - 1));
                    double curValue = np.getCurrent();

                    np.setRange(0.0, maxDigit);
                    np.setCurrent(curValue);

                    np.setOnChangeListener(pickerListener);
                }
            } else {
                // Otherwise later digits get the full 0..9 range back, which also lifts the 1..9
                // limit set on the last digit above.
                for (int i = 1; i < _pickers.size(); i++) {
                    NumberPicker np = _pickers.get(i);
                    np.setOnChangeListener(null);

                    double curValue = np.getCurrent();

                    np.setRange(0.0, 9.0);
                    np.setCurrent(curValue);

                    np.setOnChangeListener(pickerListener);
                }
            }
        }
    }

    private void updateView() {
        // The maximum is raised to the current value so the digit row is wide enough to show it.
        _maxValue = (_maxValue < _curValue) ? _curValue : _maxValue;

        // Nothing is built or refreshed until the multiplier is positive and max / multiplier is
        // positive.
        if (_multiplier > 0 && (_maxValue / _multiplier) > 0) {
            int count = (int) (_maxValue / (_multiplier));

            String s_count = String.valueOf(count);
            LayoutParams params = new LinearLayout.LayoutParams(0,
                    LayoutParams.WRAP_CONTENT, 1);

            // The picker count follows the decimal digit count of count; max 250000 with
            // multiplier 1000 gives count 250 and three pickers. Surplus pickers are removed from
            // the end with their listener detached.
            if (_pickers.size() < s_count.length()) {
                for (int i = _pickers.size(); i < s_count.length(); i++) {
                    NumberPicker picker = new NumberPicker(_context);

                    picker.setFormatter(new QuantityPickerFormatter());
                    picker.setInputFilter(NumberPicker.PickerInputFilter.ePIFQuantity, null);
                    _pickers.add(picker);
                    addView(picker, i, params);
                    picker.setOnChangeListener(pickerListener);

                }
                TypefaceManager.typeface(this, TypefaceManager.TypefaceCollectionKind.REGULAR_COLLECTION);
            } else {
                for (int i = _pickers.size() - 1; i >= s_count.length(); i--) {
                    NumberPicker picker = _pickers.get(i);
                    picker.setOnChangeListener(null);
                    removeView(picker);
                    _pickers.remove(picker);
                }
            }

            // Created once and added after the digits; new digit pickers are inserted at index i,
            // so this one stays rightmost.
            if (_multiplierPicker == null) {
                _multiplierPicker = new OneValuePicker(_context);
                TypefaceManager.typeface(_multiplierPicker, TypefaceManager.TypefaceCollectionKind.REGULAR_COLLECTION);
                addView(_multiplierPicker, new LinearLayout.LayoutParams(0,
                        LayoutParams.WRAP_CONTENT, 1.4f));

            }

            refresh();
        }
    }

    private void refresh() {
        if (_multiplier > 0 && (_maxValue / _multiplier) > 0) {
            int count = (int) (_maxValue / (_multiplier));

            for (int i = 0; i < _pickers.size(); i++) {
                NumberPicker picker = _pickers.get(i);

                int maxValue = 9;
                if (i == 0) {
                    // The first digit's top is the leading digit of count, e.g. (int)(250 / 10^2)
                    // = 2, giving a range of 0..2.
                    maxValue = (int) (count / Math.pow(10.0, (_pickers.size() - 1)));
                }

                picker.setStep(1.0);
                picker.setRange(0.0, maxValue);
            }

            // Hidden when the multiplier is 1, i.e. below 10.
            if ((_multiplier / 10.0) < 1) {
                _multiplierPicker.setVisibility(GONE);
            } else {
                _multiplierPicker.setVisibility(VISIBLE);
            }
            _multiplierPicker.setValue(_multiplier);

            notifyChange();
        }
    }

    private void setupCurrentValue() {
        for (int i = 0; i < _pickers.size(); i++) {
            NumberPicker picker = _pickers.get(i);
            picker.setOnChangeListener(null);

            // Digit i is the last decimal digit of cur / multiplier shifted right by size - 1 - i
            // places; 120000 / 1000 = 120 yields 1, 2, 0.
            String strNumber = String.valueOf((int) (_curValue / _multiplier / Math.pow(10.0, _pickers.size() - i - 1)));

            picker.setCurrent((Character.getNumericValue(strNumber.charAt(strNumber.length() - 1))));

            picker.setOnChangeListener(pickerListener);

        }
        calculatePossibleValues();
        notifyChange();
    }

    private void notifyChange() {
        if (_listener != null)
            _listener.onChanged(this, _curValue);
    }

    public double getMaxValue() {
        return _maxValue;
    }

    public void setMaxValue(double maxValue) {
        if (_maxValue != maxValue) {
            _maxValue = maxValue;
            updateView();
        }
    }

    public double getMultiplier() {
        return _multiplier;
    }

    public void setMultiplier(double value) {
        // Compared against step * multiplier, the full value, so setting the same value again does
        // nothing.
        if (_multiplier * _step != value) {
            String multStr = String.valueOf((int) value);

            // The trailing zeros give the power-of-ten multiplier, the leading digits the step
            Pattern pattern = Pattern.compile("^.*?([0]*)$");
            Matcher m = pattern.matcher(multStr);

            if (m.find()) {
                // For 5000 the group is "000", giving multiplier 1000 and step 5; for 250 it is
                // multiplier 10 and step 25.
                _multiplier = Math.pow(10.0, m.group(1).length());
            } else {
                _multiplier = 1.0;
            }

            _step = (int) (value) / _multiplier;

            updateView();
        }
    }

    public double getCurValue() {
        return _curValue;
    }

    public void setCurValue(double value) {
        // updateView runs first so the maximum and digit row can hold the value before
        // setupCurrentValue writes the digits.
        if (_curValue != value) {
            this._curValue = value;
            updateView();
            setupCurrentValue();
        }
    }

    public OnChangedListener getOnChangedListener() {
        return _listener;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        _listener = listener;
    }

    /**
     * Formats every digit with the contract fractional-digit constant, ignoring the mFractDigits
     * passed by the picker.
     */
    private static class QuantityPickerFormatter implements NumberPicker.Formatter {
        @Override
        public String toString(double value, int mFractDigits) {
            return Utils.formatCurrencyValueWithFractionalDigits(value, Constants.CommonIntParameters.eContractFractionalDigits.getValue());
        }
    }
}
