/*
 * A vertical control for choosing a number between a start and an end value, with increment and
 * decrement buttons around an EditText. The buttons step mCurrent by mStep and wrap past either
 * bound, and holding a button repeats the step through a Handler until the matching cancel method
 * clears its flag. setInputFilter picks how typing works: a rate filter or a pips filter rewrites
 * keystrokes and keeps mCurrent in step with the text, while the quantity modes turn off typing
 * and open a dialog listing every step value in the range. Each change made through setCurrent or
 * a step redraws the text and reports to the optional OnChangedListener.
 */
package com.evveto.forextrader.ui.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.SpannedString;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.FilterHelper;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.ui.dialogs.CustomAlertDialog;
import com.evveto.forextrader.utils.TypefaceManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Hashtable;

public class NumberPicker extends LinearLayout implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnLongClickListener
{
    /**
     * Used for system services in the listeners and for building the range dialog; every
     * constructor sets it.
     */
    private Context _context;
    
    public interface OnChangedListener
    {
        /**
         * Receives the value from before the last button step and the new current value.
         */
        void onChanged(NumberPicker picker, double oldVal, double newVal);
    }
    
    public interface Formatter
    {
        /**
         * decimal is the number of fractional digits in the step, as worked out by formatNumber.
         */
        String toString(double value, int decimal);
    }
    
    /**
     * Selects the typing behaviour that setInputFilter installs.
     */
    public enum PickerInputFilter
    {
        ePIFRates,
        ePIFQuantity,
        ePIFPips,
        ePIFQuantityWithCustomText
    }
    
    public NumberPicker(Context context)
    {
        this(context, null);
        _context = context;
    }
    
    public NumberPicker(
            Context context,
            AttributeSet attrs)
    {
        this(context, attrs, 0);
        _context = context;
    }
    
    /**
     * Inflates the layout into this view and wires both buttons to this picker for clicks and long
     * clicks. The picker starts with a range of DEFAULT_MIN to DEFAULT_MAX and a step of 1.
     */
    public NumberPicker(
            Context context,
            AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.c_number_picker, this, true);
        
        // Created on the constructing thread; it drives the repeat loop for long presses.
        mHandler = new Handler();
        
        mIncrementButton = (NumberPickerButton) findViewById(R.id.increment);
        mIncrementButton.setOnClickListener(this);
        mIncrementButton.setOnLongClickListener(this);
        mIncrementButton.setNumberPicker(this);
        
        mDecrementButton = (NumberPickerButton) findViewById(R.id.decrement);
        mDecrementButton.setOnClickListener(this);
        mDecrementButton.setOnLongClickListener(this);
        mDecrementButton.setNumberPicker(this);
        
        mText = (EditText) findViewById(R.id.timepicker_input);
        mText.setOnFocusChangeListener(this);
        
        // Closes the keyboard on any editor action; returning false lets the EditText still run
        // its default action handling.
        mText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(
                    TextView v,
                    int actionId,
                    KeyEvent event)
            {
                InputMethodManager inputManager =
                        (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }

        });
        
        // Re-applying a disabled state pushes it down to both buttons and the text field through
        // the override below.
        if (!isEnabled())
        {
            setEnabled(false);
        }
        
        mStart = DEFAULT_MIN;
        mEnd = DEFAULT_MAX;
        mStep = 1;
        _context = context;
    }
    
    /**
     * Rewrites the field from raw typed inputs: mCurrent becomes the parsed number and the text
     * becomes its formatted form. The cursor moves by the change in length. For example,
     * selectedPos 4 with a four-character input, no removed symbols and a five-character result
     * gives 4 + (5 - 4) = 5, which is then capped at the text length.
     */
    private void setFormattedInputs(
            String inputs,
            int selectedPos,
            int removedSymbolsCount)
    {
        mCurrent = FilterHelper.getNumberFromInputs(inputs, getEnd());
        String formattedNumber = getFormattedNumber(inputs);
        
        // Shift the cursor by the number of separators added or removed by formatting
        int selection = selectedPos +
                (formattedNumber.length() - (inputs.length() + removedSymbolsCount));
        mText.setText(formattedNumber);
        mText.setSelection(Math.min(formattedNumber.length(), selection));
    }
    
    private String getFormattedNumber(String inputs)
    {
        double number = FilterHelper.getNumberFromInputs(inputs, getEnd());
        
        return this.formatNumber(number);
    }
    
    /**
     * Keeps the buttons and the field in the same enabled state as the container.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        mIncrementButton.setEnabled(enabled);
        mDecrementButton.setEnabled(enabled);
        mText.setEnabled(enabled);
    }
    
    /**
     * Sets the field text directly, without touching mCurrent or notifying the listener.
     */
    public void setText(String text)
    {
        mText.setText(text);
    }
    
    public void setOnChangeListener(OnChangedListener listener)
    {
        mListener = listener;
    }
    
    public void setFormatter(Formatter formatter)
    {
        mFormatter = formatter;
    }
    
    /**
     * Resets mCurrent to start without redrawing or notifying. When the rate filter exists, its
     * length limit is refitted to the new end value.
     */
    public void setRange(
            double start,
            double end)
    {
        mStart = start;
        mEnd = end;
        mCurrent = start;
        
        if (_ratefilter != null)
        {
            _ratefilter.updateMaxLength(mEnd);
        }
    }
    
    /**
     * Redraws and notifies, but mPrevious stays as the last button step left it, so the listener's
     * old value comes from that step.
     */
    public void setCurrent(double current)
    {
        mCurrent = current;
        updateView();
        notifyChange();
    }
    
    /**
     * Also sets how many decimals formatNumber passes to the formatter.
     */
    public void setStep(double step)
    {
        mStep = step;
    }
    
    public void setSpeed(long speed)
    {
        mSpeed = speed;
    }
    
    /**
     * Gives the field focus before stepping, so the edit cursor sits in this picker.
     */
    public void onClick(View v)
    {
        if (!mText.hasFocus())
        {
            mText.requestFocus();
        }
        
        if (R.id.increment == v.getId())
        {
            incrementPositive(true);
        }
        else if (R.id.decrement == v.getId())
        {
            incrementPositive(false);
        }
    }
    
    /**
     * Counts decimals from the step's fractional part: a step of 0.25 gives BigDecimal 0.25 with
     * scale 2, so the formatter is asked for two decimals, and a whole step gives 0. Without a
     * formatter the value is shown through String.valueOf and the count is not used.
     */
    private String formatNumber(double value)
    {
        
        int decimalCount = 0;
        
        if (mStep - (int) mStep > 0)
        {
            decimalCount = BigDecimal.valueOf(mStep - (int) mStep).stripTrailingZeros().scale();
        }
        
        return (mFormatter != null) ? mFormatter.toString(value, decimalCount)
                : String.valueOf(value);
    }
    
    /**
     * Shared helpers for the filters: they rebuild the text an edit would produce and parse it
     * into mCurrent, leaving the visible text to the filter's return value.
     */
    private abstract class BaseFilter implements InputFilter
    {
        /**
         * Inserts source at dstart: dest "12", dstart 1 and source "5" give "152", which is parsed
         * against getEnd().
         */
        protected void insertSymbol(
                Spanned dest,
                int dstart,
                CharSequence source)
        {
            String firstPart = Constants.cstrEmptyString;
            String secondPart = Constants.cstrEmptyString;
            
            if (dstart > 0)
            {
                firstPart = dest.toString().substring(0, dstart);
            }
            
            secondPart = dest.toString().substring(dstart);
            String res = firstPart.concat(source.toString()).concat(
                    secondPart);
            
            mCurrent = FilterHelper.getNumberFromInputs(res, getEnd());
        }
        
        /**
         * Drops dest's characters between dstart and dend; for example, deleting index 1 of "152"
         * leaves "12".
         */
        protected void removeSymbol(
                Spanned dest,
                int dstart,
                int dend)
        {
            String firstPart = Constants.cstrEmptyString;
            String secondPart = Constants.cstrEmptyString;
            
            if (dstart > 0)
            {
                firstPart = dest.toString().substring(0, dstart);
            }
            
            secondPart = dest.toString().substring(dend);
            String res = firstPart.concat(secondPart);
            
            mCurrent = FilterHelper.getNumberFromInputs(res, getEnd());
        }
    }
    
    /**
     * Filter for rate values with a fixed number of decimals, using the decimal and grouping
     * separators from Utils.
     */
    private class RateFilter extends BaseFilter
    {
        private int _decimals;
        final char decimalSeparator;
        final char groupingSeparator;
        final int length;
        final int groupSeparatorIndex;
        private int maxLength;
        
        public RateFilter(int decimals)
        {
            super();
            this.decimalSeparator = Utils.getSeparator(Utils.SeparatorType.eSTDecimal);
            this.groupingSeparator = Utils.getSeparator(Utils.SeparatorType.eSTGrouping);
            // length and groupSeparatorIndex are measured once, from the value formatted at
            // construction, and do not follow later changes.
            this.length = formatNumber(mCurrent).length();
            this.groupSeparatorIndex =
                    formatNumber(mCurrent).indexOf(groupingSeparator);
            // Default limit until updateMaxLength is called, which setInputFilter does right after
            // construction.
            this.maxLength = 10;
            this._decimals = decimals;
        }
        
        /**
         * The limit is one more than the length of the formatted end value; with no formatter, an
         * end of 200 formats as "200.0", giving 6.
         */
        public void updateMaxLength(double limitValue)
        {
            this.maxLength = formatNumber(limitValue).length() + 1;
        }
        
        /**
         * Returning null keeps the typed text as it is, an empty string drops it, and any other
         * string replaces it.
         */
        @Override
        public CharSequence filter(
                CharSequence source,
                int start,
                int end,
                Spanned dest,
                int dstart,
                int dend)
        {
            
            // Whether the current value, as formatted, shows a decimal separator.
            boolean containsDec =
                    formatNumber(mCurrent).indexOf(decimalSeparator) != -1;
            CharSequence returnStr = null;
            
            // Process 'None' string.
            if (dest.toString().equalsIgnoreCase(
                    ResourceManager.instance().getString(R.string.None)))
            {
                // While the field shows the None text, that text is written back and the filter
                // returns null.
                mText.setText(ResourceManager.instance().getString(
                        R.string.None));
                return returnStr;
            }
            
            // An empty source is a deletion: mCurrent is recomputed from the remaining text and
            // the deletion is accepted.
            if (source.toString().equalsIgnoreCase(Constants.cstrEmptyString))
            {
                removeSymbol(dest, dstart, dend);
                return returnStr;
            }
            
            if (source.toString().equalsIgnoreCase(
                    ResourceManager.instance().getString(R.string.None)))
            {
                // Inserting the None text itself is accepted as it is.
                return returnStr;
            }
            
            // Once FilterHelper reports that the digits, without grouping separators, have reached
            // maxLength, further input is dropped.
            if (FilterHelper.isMaxLength(FilterHelper.removeGroupSep(dest.toString()),
                    this.maxLength))
            {
                return Constants.cstrEmptyString;
            }
            
            // When source ends at the length formatted at construction, and that length is not 1,
            // only that many leading characters of source are kept.
            if (length == end && length != 1)
            {
                return source.subSequence(0, length);
            }
            
            // When typing into existing text below the limit, only digits pass.
            // FilterHelper.replaceSeparator works out the new text and cursor, and its callback
            // rewrites the field through setFormattedInputs; the filter itself then returns null.
            if (!Constants.cstrEmptyString.equals(dest.toString()) &&
                dend < this.maxLength)
            {
                if (!Character.isDigit(source.charAt(0)))
                {
                    return Constants.cstrEmptyString;
                }
                
                FilterHelper.replaceSeparator(dest.toString(), source,
                        this._decimals, dend, new FilterHelper.FilteringCompletionBlock()
                        {
                            
                            @Override
                            public void onComplete(
                                    String result,
                                    int correctPos,
                                    int removedSepCount)
                            {
                                
                                setFormattedInputs(result, correctPos,
                                        removedSepCount);
                            }
                            
                        });
                return returnStr;
            }
            
            // Handles the first character typed into an empty field.
            if (Constants.cstrEmptyString.equals(dest.toString()) &&
                source.length() == 1)
            {
                
                // With decimals, the digit becomes the lowest fractional place. For 4 decimals and
                // '7', decimalPos starts at 1 - 4 = -3, so the loop prepends three zeros to give
                // "0007". The field then receives "0", the decimal separator and "0007".
                if (this._decimals > 0)
                {
                    int decimalPos = source.length() - this._decimals;
                    String resultString =
                            String.format("%c", source.charAt(0));
                    while (decimalPos < 0)
                    {
                        resultString =
                                Utils.insertCharAt(resultString,
                                        Constants.cchrZero, 0);
                        decimalPos = decimalPos + 1;
                    }
                    
                    
                    String s =
                            String.format("0%c%s", decimalSeparator, resultString);
                    
                    returnStr = s;
                    mCurrent = FilterHelper.getNumberFromInputs(s, getEnd());
                    
                }
                else
                {
                    // With no decimals, the digit is taken as typed and becomes mCurrent.
                    mCurrent = FilterHelper.getNumberFromInputs(
                            String.format("%c", source.charAt(0)), getEnd());
                }
                return returnStr;
            }
            
            // Input at or past the length limit is dropped.
            if (dend >= this.maxLength)
            {
                return Constants.cstrEmptyString;
            }
            
            // Only digits and a decimal separator get past this point.
            if (!Character.isDigit(source.charAt(0))
                && FilterHelper.isDecimalSeparator(source) == false)
            {
                return Constants.cstrEmptyString;
            }
            
            // A decimal separator at the very start, when the value is formatted with decimals,
            // becomes a leading zero followed by the separator.
            if (FilterHelper.isDecimalSeparator(source) && dstart == 0
                    && containsDec)
            {
                return String.format("0%c", decimalSeparator);
            }
            
            int localDecSeparatorIndex =
                    dest.toString().indexOf(decimalSeparator);
            
            // A second decimal separator is refused.
            if (FilterHelper.isDecimalSeparator(source)
                    && localDecSeparatorIndex != -1)
            {
                return Constants.cstrEmptyString;
            }
            
            // At index 1, when the value is formatted with decimals and the text has no separator
            // yet, a typed separator is kept as the separator.
            if (FilterHelper.isDecimalSeparator(source) && dstart == 1
                    && containsDec && localDecSeparatorIndex == -1)
            {
                return String.format("%c", decimalSeparator);
            }
            
            // A digit typed at index 1 under the same conditions is preceded by a decimal
            // separator.
            if (1 == dstart
                    && !FilterHelper.isDecimalSeparator(source)
                    && containsDec && localDecSeparatorIndex == -1)
            {
                return String.format("%c%s", decimalSeparator,
                        source.toString());
            }
            
            // At the index where the value formatted at construction had its grouping separator,
            // and when no decimals are shown, the digit is preceded by that separator if it is '.'
            // or ','. Otherwise it is preceded by a space.
            if (this.groupSeparatorIndex == dstart && !containsDec)
            {
                if (this.groupingSeparator == '.' ||
                    this.groupingSeparator == ',')
                {
                    return String.format("%c%s", groupingSeparator,
                            source.toString());
                }
                else
                {
                    return String.format(" %s", source.toString());
                }
            }
            
            return returnStr;
        }
    }
    
    /**
     * Filter for whole pip counts bounded by minPips and maxPips, where zero is shown as the None
     * text.
     */
    private class PipsFilter extends BaseFilter
    {
        private int _maxPips;
        private int _minPips;
        
        public PipsFilter(int minPips, int maxPips)
        {
            super();
            this._maxPips = maxPips;
            this._minPips = minPips;
        }
        
        public CharSequence filter(
                CharSequence source,
                int start,
                int end,
                Spanned dest,
                int dstart,
                int dend)
        {
            
            String returnStr = null;
            
            // processors for None string.
            if (source.toString().equalsIgnoreCase(
                    ResourceManager.instance().getString(R.string.None)))
            {
                // Inserting the None text sets mCurrent to 0 and keeps the text.
                mCurrent = 0;
                return returnStr;
            }
            
            if (dest.toString().equalsIgnoreCase(
                    ResourceManager.instance().getString(R.string.None)) &&
                source.toString().equalsIgnoreCase(Constants.cstrEmptyString))
            {
                // Deleting from the None text clears the field entirely.
                mText.setText(Constants.cstrEmptyString);
                return returnStr;
            }
            
            try
            {
                // Parses dest with source appended, as if typed at the end. For dest "9", source
                // "5" and maxPips 50, the result 95 replaces the field with "50"; a value below
                // minPips is replaced with minPips in the same way. Text that does not parse, such
                // as a lone "-", skips these bound checks.
                int number = Integer.parseInt(dest.toString().concat(source.toString()));
                if (dest.length() > 0 && number > 0 && number > this._maxPips)
                {
                    mText.setText(String.format("%d", this._maxPips));
                    return null;
                }
                
                else if (dest.length() > 0 && number < 0 &&
                         number < this._minPips)
                {
                    mText.setText(String.format("%d", this._minPips));
                    return null;
                }
            }
            catch (Exception e)
            {
            }
            
            // replace 'None' with the typed non-zero digit
            if (dest.toString().equalsIgnoreCase(
                    ResourceManager.instance().getString(R.string.None)))
            {
                // Over the None text, a non-zero digit replaces it and anything else is dropped.
                if (source.charAt(0) != '0' &&
                    Character.isDigit(source.charAt(0)))
                {
                    String inText =
                            String.format("%c", source.charAt(0));
                    mText.setText(inText);
                    mText.setSelection(inText.length());
                }
                return Constants.cstrEmptyString;
            }
            
            if (!source.toString().equalsIgnoreCase(
                    Constants.cstrEmptyString))
            {
                if (source.toString().equalsIgnoreCase(
                        ResourceManager.instance().getString(R.string.None)))
                {
                    return null;
                }
                
                // A leading zero turns into the None text, with mCurrent set to 0.
                if (source.charAt(0) == '0' && dest.toString().length() == 0)
                {
                    mCurrent = 0;
                    String noneStr =
                            ResourceManager.instance().getString(R.string.None);
                    mText.setText(noneStr);
                    mText.setSelection(noneStr.length());
                    
                    return returnStr;
                }
                
                // Only digits and '-' are allowed, and '-' only when the range starts below zero.
                if (!Character.isDigit(source.charAt(0))
                    && source.charAt(0) != '-')
                {
                    return Constants.cstrEmptyString;
                }
                
                if (source.charAt(0) == '-' && mStart >= 0)
                {
                    return Constants.cstrEmptyString;
                }
                
                // At index 0, FilterHelper.isNeedSign decides whether the digit gets a minus sign
                // in front; mCurrent takes the signed value.
                if (FilterHelper.isNeedSign(source, dest.toString(), mStart)
                    && dstart == 0)
                {
                    returnStr =
                            String.format("-%c", source.charAt(0));
                    mCurrent = FilterHelper.getNumberFromInputs(returnStr, getEnd());
                    
                    return returnStr;
                }
                
                // A minus sign is accepted only at index 0 and only once.
                if (source.charAt(0) == '-' && dstart != 0)
                {
                    return Constants.cstrEmptyString;
                }
                
                if (source.charAt(0) == '-' &&
                    dest.toString().indexOf('-') != -1)
                {
                    return Constants.cstrEmptyString;
                }
                
                // dest is first stripped of the replaced range, so typing over a selection is
                // parsed with the selected characters gone.
                this.insertSymbol(new SpannedString(dest.toString().substring(0, dstart)
                        + dest.toString().substring(dend)), dstart, source);
            }
            else
            {
                // A deletion recomputes mCurrent from the text that remains.
                removeSymbol(dest, dstart, dend);
            }
            
            return returnStr;
        }
    }
    
    /**
     * Steps by mStep and wraps. With start 0, end 200 and step 1, incrementing from 200 gives 201,
     * which is past the end, so it wraps to 0; decrementing from 0 gives -1, which is below the
     * start, so it wraps to 200. A next value above the end goes to the start in either direction.
     */
    protected void incrementPositive(boolean increment)
    {
        double next = mCurrent + (increment ? mStep : -mStep);
        
        if (next > mEnd || (next < mStart && increment))
        {
            next = mStart;
        }
        else if (next < mStart)
        {
            next = mEnd;
        }
        
        // mPrevious is saved so the listener gets the value from before this step.
        mPrevious = mCurrent;
        mCurrent = next;
        updateView();
        notifyChange();
    }
    
    /**
     * Does nothing when no listener is set.
     */
    protected void notifyChange()
    {
        if (null != mListener)
        {
            mListener.onChanged(this, mPrevious, mCurrent);
        }
    }
    
    /**
     * Puts the cursor at the end, so typing appends to the shown value.
     */
    protected void updateView()
    {        
        mText.setText(formatNumber(mCurrent));
        mText.setSelection(mText.getText().length());
    }
    
    public void onFocusChange(
            View v,
            boolean hasFocus)
    {
    }
    
    /**
     * Starts the repeat loop; returning true consumes the long press, so the click handler does
     * not also step.
     */
    public boolean onLongClick(View v)
    {
        if (R.id.increment == v.getId())
        {
            mIncrement = true;
            mHandler.post(mRunnable);
        }
        else if (R.id.decrement == v.getId())
        {
            mDecrement = true;
            mHandler.post(mRunnable);
        }
        return true;
    }
    
    /**
     * Clearing the flag stops the loop at its next run, because the runnable reposts itself only
     * while a flag is set.
     */
    public void cancelIncrement()
    {
        mIncrement = false;
    }
    
    public void cancelDecrement()
    {
        mDecrement = false;
    }
    
    /**
     * Steps once per run and reposts itself after mSpeed ms; increment wins if both flags are set.
     */
    private final Runnable mRunnable = new Runnable()
    {
        public void run()
        {
            if (mIncrement)
            {
                incrementPositive(true);
                mHandler.postDelayed(this, mSpeed);
            }
            else if (mDecrement)
            {
                incrementPositive(false);
                mHandler.postDelayed(this, mSpeed);
            }
        }
    };
    
    public double getCurrent()
    {
        return mCurrent;
    }
    
    /**
     * Parses the field's current text, which can differ from mCurrent, for example after setText.
     */
    public double getCurrentFromEditTex()
    {
        return FilterHelper.getNumberFromInputs(mText.getText().toString(), getEnd());
    }
    
    public String getText()
    {
        return mText.getText().toString();
    }
    
    public double getStart()
    {
        return mStart;
    }
    
    public double getEnd()
    {
        return mEnd;
    }
    
    /**
     * Installs the input mode. Each filter is built only once from params, so later calls reuse
     * the first filter and its parameters. Rates need the decimals key and pips need the min and
     * max keys; a missing or non-integer entry throws while parsing.
     */
    public void setInputFilter(PickerInputFilter filterType, Hashtable<String, Object> params)
    {
        this.filterType = filterType;
        
        if (filterType == PickerInputFilter.ePIFRates)
        {
            if (this._ratefilter == null)
            {
                int decimals =
                        Integer.parseInt(params.get(Constants.cstrFilterParamsDecimals).toString());
                this._ratefilter = new RateFilter(decimals);
                this._ratefilter.updateMaxLength(mEnd);
            }
            
            mText.setFilters(new InputFilter[]
                    { this._ratefilter });
            mText.setOnKeyListener(this._textListener);
        }
        
        if (filterType == PickerInputFilter.ePIFQuantity ||
            filterType == PickerInputFilter.ePIFQuantityWithCustomText)
        {
            // The quantity modes turn off the keyboard and focus, so a tap on the field opens the
            // value list dialog instead.
            mText.setInputType(InputType.TYPE_NULL);
            mText.setFocusable(false);
            mText.setOnClickListener(this._editTextlistener);
        }
        
        if (filterType == PickerInputFilter.ePIFPips)
        {
            if (this._pipsfilter == null)
            {
                int minPips =
                        Integer.parseInt(params.get(Constants.cstrFilterParamsMinPips).toString());
                int maxPips =
                        Integer.parseInt(params.get(Constants.cstrFilterParamsMaxPips).toString());
                this._pipsfilter = new PipsFilter(minPips, maxPips);
            }
            
            mText.setFilters(new InputFilter[]
                    { this._pipsfilter });
        }
    }
    
    public void setCustomAlertText(String titleText)
    {
        this.customTitleText = titleText;
    }
    
    /**
     * The dialog is static, so this closes whichever picker's list is open.
     */
    public static void dismissInstance()
    {
        if (rangeValuesDialog != null && rangeValuesDialog.isShowing())
        {
            rangeValuesDialog.dismiss();
        }
    }

    private final Handler mHandler;
    
    /**
     * Value from before the last button step, reported to the listener.
     */
    protected double mPrevious;
    
    /**
     * Value the picker holds; the filters update it as the user types.
     */
    protected double mCurrent;
    
    private OnChangedListener mListener;
    
    private Formatter mFormatter;
    
    /**
     * Repeat delay in ms for long presses.
     */
    private long mSpeed = 10;
    
    /**
     * Long-press repeat flags, set by onLongClick and cleared by the cancel methods.
     */
    private boolean mIncrement;
    
    private boolean mDecrement;
    
    private NumberPickerButton mIncrementButton;
    
    private NumberPickerButton mDecrementButton;
    
    private PickerInputFilter filterType;
    
    /**
     * The filters are created lazily by setInputFilter and kept for reuse.
     */
    private RateFilter _ratefilter = null;
    
    private PipsFilter _pipsfilter = null;
    
    protected double mEnd;
    
    protected double mStart;
    
    protected double mStep;
    
    private final EditText mText;
    
    private static final int DEFAULT_MAX = 200;
    
    private static final int DEFAULT_MIN = 0;

    /**
     * Key listener for rate mode: any key first clears the None text, and Enter on key down
     * commits the parsed text through setCurrent. Returning false leaves the key to normal
     * handling.
     */
    private View.OnKeyListener _textListener = new View.OnKeyListener()
    {
        
        @Override
        public boolean onKey(
                View v,
                int keyCode,
                KeyEvent event)
        {
            String textValue = ((EditText) v).getText().toString();
            
            // "None" case processing
            String noneText =
                    ResourceManager.instance().getString(R.string.None);
            if (textValue.equalsIgnoreCase(noneText))
            {
                ((EditText) v).setText("");
            }
            
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                keyCode == KeyEvent.KEYCODE_ENTER)
            {
                setCurrent(FilterHelper.getNumberFromInputs(mText.getText().toString(),
                        getEnd()));
            }
            return false;
        }
    };

    /**
     * Opens a list of every step value in the range, titled with the quantity summary string
     * unless the custom-text mode is active. Choosing row which sets mCurrent to mStart + mStep *
     * which; for example, start 1 and step 1 with row 4 give 5.
     */
    private View.OnClickListener _editTextlistener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            String title;
            
            if (filterType != PickerInputFilter.ePIFQuantityWithCustomText)
            {
                title =
                        getResources().getString(R.string.summary_quantity);
            }
            else
            {
                title = customTitleText;
            }
            
            rangeValuesDialog =
                    CustomAlertDialog.CABuilder.build(_context).setTitle(title)
                            .configureCancelButton(R.string.dialog_btn_cancel)
                            .setAdapter(_adapter,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which)
                                        {
                                            if (null != dialog)
                                            {
                                                dialog.dismiss();
                                            }
                                            setCurrent(mStart +
                                                       (mStep * which));
                                            // Cleared so that dismissInstance has nothing left to
                                            // close.
                                            rangeValuesDialog = null;
                                        }
                                    }).getValidDialog();
            rangeValuesDialog.show();
            
        }
    };

    /**
     * Adapter that lists the range's values for the dialog.
     */
    private BaseAdapter _adapter = new BaseAdapter()
    {
        
        @Override
        public View getView(
                int position,
                View convertView,
                ViewGroup parent)
        {
            // Logs the thread name and adapter class name to Crashlytics on each row build.
            Crashlytics.log(Thread.currentThread().getName() +
                            " : " +
                            getClass().getSimpleName());
            
            LayoutInflater mInflater;
            mInflater =
                    (LayoutInflater) _context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            // Black text and the app typeface are set only on newly inflated rows; recycled rows
            // just get new text.
            if (convertView == null)
            {
                convertView =
                        (TextView) mInflater.inflate(
                                R.layout.cell_simple_list_item, null);
                ((TextView) convertView).setTextColor(Color.BLACK);
                TypefaceManager.typeface(convertView);
            }
            
            ((TextView) convertView).setText(formatNumber(mStart +
                                                          (mStep * position)));
            return convertView;
        }
        
        @Override
        public long getItemId(int position)
        {
            // getItem and getItemId return the position, not the value; the dialog listener
            // computes the value from the position.
            return position;
        }
        
        @Override
        public Object getItem(int position)
        {
            return position;
        }
        
        @Override
        public int getCount()
        {
            // Counts the steps that fit in the range, plus one: start 0, end 200 and step 25 give
            // 200 / 25 = 8, rounded down, plus 1, which is 9 rows from 0 to 200. BigDecimal keeps
            // binary rounding out of the division.
            return BigDecimal.valueOf(mEnd).subtract(BigDecimal.valueOf(mStart))
                    .divide(BigDecimal.valueOf(mStep), 0, RoundingMode.DOWN).intValue() + 1;
        }
    };

    /**
     * Shared by every picker instance.
     */
    private static CustomAlertDialog rangeValuesDialog;
    /**
     * Dialog title used by ePIFQuantityWithCustomText, set through setCustomAlertText.
     */
    private String customTitleText;
}
