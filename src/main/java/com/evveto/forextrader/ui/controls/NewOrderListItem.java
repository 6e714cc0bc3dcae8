/*
 * Row view of a new-order list that inflates its layout into itself and shows type, quantity and
 * order-rate entries, each value hidden until its setter supplies text. Clicks on the row and
 * selections in its spinner are forwarded to a NewOrderListItemAdapter, with the row's stored
 * position added to spinner events so the adapter can tell rows apart. The left side is either the
 * spinner or, after setSingleLeftLabel, a plain black text label.
 */
package com.evveto.forextrader.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.UICustomizer;
import com.evveto.forextrader.ui.views.CustomSpiner;

public class NewOrderListItem extends LinearLayout implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    public interface NewOrderListItemAdapter {
        public void onNewOrderClick(View view);

        /**
         * selectedPosition is the spinner index; position is the row index stored through
         * setPosition.
         */
        public void onChangedOrderBasisSelected(int selectedPosition, int position);
    }

    private NewOrderListItemAdapter _adapter = null;
    private LinearLayout _background;
    private CustomSpiner _spinner;
    private TextView _tvTypeValue;
    private TextView _tvQuantityValue;
    private TextView _tvOrderRateValue;
    private TextView _tvRightLabel;
    private Context _context;
    /**
     * Row index kept by the owner through setPosition, defaulting to 0, and passed with every
     * spinner selection.
     */
    private int _position;

    public NewOrderListItem(Context context) {
        super(context);
        _context = context;
        _position = 0;

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layoutInflater.inflate(R.layout.c_neworder_list_item, this);

        // Must follow the inflate call, because it looks up the inflated child views.
        initDefaultValues();
    }

    public void setAdapter(NewOrderListItemAdapter adapter) {
        this._adapter = adapter;
    }

    private void initDefaultValues() {
        TextView tvType = (TextView) findViewById(R.id.new_order_type);
        TextView tvQuantity = (TextView) findViewById(R.id.new_order_quantity);
        TextView tvOrderRate = (TextView) findViewById(R.id.new_order_rate);

        tvType.setText(R.string.order_item_type);
        tvQuantity.setText(R.string.order_item_quantity);
        tvOrderRate.setText(R.string.order_item_orderrate);

        _tvTypeValue = (TextView) findViewById(R.id.new_order_type_value);
        _tvQuantityValue = (TextView) findViewById(R.id.new_order_quantity_value);
        _tvOrderRateValue = (TextView) findViewById(R.id.new_order_rate_value);

        // Value views start hidden and are shown by the first call to their setter.
        _tvTypeValue.setVisibility(GONE);
        _tvQuantityValue.setVisibility(GONE);
        _tvOrderRateValue.setVisibility(GONE);

        _spinner = (CustomSpiner) findViewById(R.id.orderSpinner);
        // Refers to the same view as tvOrderRate, so setRightLabelText replaces the order-rate
        // label text set above.
        _tvRightLabel = (TextView) findViewById(R.id.new_order_rate);
        _background = (LinearLayout) findViewById(R.id.item_background);

        // The whole row is clickable and reports through onClick to the adapter.
        this.setOnClickListener(this);
        _spinner.setOnItemSelectedListener(this);
    }

    public void setRightLabelText(String text) {
        _tvRightLabel.setText(text);
    }

    public void setSingleLeftLabel(String text) {
        _spinner.setVisibility(GONE);
        TextView lTextView = (TextView) findViewById(R.id.leftLable);
        lTextView.setVisibility(VISIBLE);
        lTextView.setTextColor(_context.getResources().getColor(R.color.solid_black));
        // The label takes the spinner's place with a transparent background and black text.
        lTextView.setBackgroundResource(android.R.color.transparent);
        lTextView.setText(text);
    }

    public void setSpinnerValues(String[] values) {
        CustomSpiner.SpinnerArrayAdapter adapter = new CustomSpiner.SpinnerArrayAdapter(_context, CustomSpiner.SpinnerArrayAdapter.SpinnerItemStyle.CLEAN, values);
        _spinner.setAdapter(adapter);
    }

    /**
     * Replaces this row as the spinner's listener, so afterwards onItemSelected here is not called
     * and the adapter stops receiving onChangedOrderBasisSelected.
     */
    public void setSpinnerListener(AdapterView.OnItemSelectedListener listener) {
        _spinner.setOnItemSelectedListener(listener);
    }

    public void setSpinnerId(int id) {
        _spinner.setId(id);
    }

    public void setType(String value) {
        _tvTypeValue.setText(value);

        if (_tvTypeValue.getVisibility() == GONE)
            _tvTypeValue.setVisibility(VISIBLE);
    }


    public void setQuantity(String value) {
        _tvQuantityValue.setText(value);

        if (_tvQuantityValue.getVisibility() == GONE)
            _tvQuantityValue.setVisibility(VISIBLE);
    }

    public void setOrderRate(String value) {
        _tvOrderRateValue.setText(value);

        if (_tvOrderRateValue.getVisibility() == GONE)
            _tvOrderRateValue.setVisibility(VISIBLE);
    }

    public CustomSpiner getSpinner() {
        return _spinner;
    }

    public int getPosition() {
        return _position;
    }

    public void setPosition(int position) {
        _position = position;
    }

    /**
     * Applies to the inner item_background layout rather than to this view itself.
     */
    public void setItemBackground(int id) {
        _background.setBackgroundResource(id);
    }

    @Override
    public void onClick(View view) {
        if (_adapter != null) {
            _adapter.onNewOrderClick(view);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        if (_adapter != null) {
            _adapter.onChangedOrderBasisSelected(pos, _position);
        }
        if (UICustomizer.isHoloEnabled()) {
            TextView tv = (TextView) _spinner.getSelectedView();
            if (tv != null) {
                tv.setTextColor(getResources().getColor(R.color.solid_black));
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
