/*
 * Lets the user pick one of two values for a sub-order parameter: either its basis (limit or stop)
 * or its expiry (end of day or good till cancelled). The constructor fixes the type, builds the
 * two localized labels and preselects the one matching the sub-order's current value. showDialog()
 * then shows them as radio buttons, and checking one updates the selected index. Done hands this
 * object to the creating Context, which must implement DialogInterface.OnClickListener, and that
 * listener calls getType() and getSelectedItem() to get the chosen protocol value.
 */
package com.evveto.forextrader.ui.dialogs;

import static com.evveto.forextrader.general.ClientServerConstants.cstrMdBasis;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdEOD;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdExpiry;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdGTC;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdLimit;
import static com.evveto.forextrader.general.ClientServerConstants.cstrMdStop;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CompoundButton;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.metadata.tradingdata.MdOrder;

import java.util.ArrayList;

public class SingleChoiceParamDialog extends BaseThemeDialog {
    String _type;
    int _selectedItemIndex;
    String _result;

    CustomAlertDialog _alert;
    String    _title;

    MdOrder _order;

    Context _context;
    DialogInterface.OnClickListener _listener;
    ArrayList<String> _items;

    public SingleChoiceParamDialog(MdOrder order, Context context, String type, int paramNumber) {
        super(context);
        _order = order;
        // The creating Context must implement DialogInterface.OnClickListener; otherwise this cast
        // throws ClassCastException.
        _listener = (DialogInterface.OnClickListener) context;
        _context = context;
        _type = type;
        _items = new ArrayList<String>();

        // Only basis and expiry are handled. For any other type the item list stays empty and the
        // title stays null.
        if (_type.compareTo(cstrMdBasis)==0) {
            _title = ResourceManager.instance().getString(R.string.dialog_basis_title);
            _items.add(ResourceManager.instance().getString(R.string.order_item_limit));
            _items.add(ResourceManager.instance().getString(R.string.order_item_stop));

            // Indexes 0 and 1 follow the order in which the labels were added. If the stored value
            // matches neither constant, the index stays 0 and _result stays null, and the expiry
            // branch below behaves the same way.
            if (order.subOrdersParams.get(paramNumber).get(cstrMdBasis).compareTo(cstrMdLimit)==0) {
                _selectedItemIndex = 0;
                _result = cstrMdLimit;
            }
            else if (order.subOrdersParams.get(paramNumber).get(cstrMdBasis).compareTo(cstrMdStop)==0) {
                _selectedItemIndex = 1;
                _result = cstrMdStop;
            }
        }
        else if (_type.compareTo(cstrMdExpiry)==0) {
            _title = ResourceManager.instance().getString(R.string.dialog_expiration_title);
            _items.add(ResourceManager.instance().getString(R.string.order_end_of_day));
            _items.add(ResourceManager.instance().getString(R.string.order_good_till_cancelled));

            if (order.subOrdersParams.get(paramNumber).get(cstrMdExpiry).compareTo(cstrMdEOD)==0) {
                _selectedItemIndex = 0;
                _result = cstrMdEOD;
            }
            else if (order.subOrdersParams.get(paramNumber).get(cstrMdExpiry).compareTo(cstrMdGTC)==0) {
                _selectedItemIndex = 1;
                _result = cstrMdGTC;
            }
        }
    }
    /**
     * Builds a new alert on each call and keeps it in _alert, which dismissDialog() uses, so
     * dismissDialog() must come after showDialog().
     */
    public void showDialog() {

        _alert =  CustomAlertDialog.CABuilder.build(_context)
                .setTitle(_title)
                .configureDoneButton(R.string.dialog_btn_done,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Passes the button's which value, not the chosen index; the
                                // listener reads the choice through getSelectedItem(). The alert
                                // is cancelled only after the listener has run.
                                selectItem(which);
                                dialog.cancel();
                            }
                        })
                .setRadioArray(_items, _selectedItemIndex,  new CustomAlertDialog.OnCARadioCheckListener() {
                    @Override
                    public void onRadioChecked(CompoundButton radio, DialogInterface dialogInterface, int index) {
                        // Only the index is tracked here; _result is updated when
                        // getSelectedItem() maps the index back to a constant.
                        _selectedItemIndex = index;
                    }
                })
                .getValidDialog();

        _alert.show();
    }

    // notifies the creating context, so it can read the selected value and process it
    public void selectItem(int item){
        // Sends this object rather than the alert as the DialogInterface, so the listener can call
        // getType() and getSelectedItem() on it.
        _listener.onClick(this, item);
    }

    public void dismissDialog(){
        _alert.dismiss();
    }

    public String     getType()
    {
        return _type;
    }

    /**
     * Maps the label at the selected index back to its protocol constant by comparing it with the
     * localized strings. If no label matches, the previous _result is returned unchanged.
     */
    public String     getSelectedItem() {
        if (_type.compareTo(cstrMdBasis)==0) {
            if (_items.get(_selectedItemIndex).compareTo(ResourceManager.instance().getString(R.string.order_item_limit))==0)
                _result = cstrMdLimit;
            else if (_items.get(_selectedItemIndex).compareTo(ResourceManager.instance().getString(R.string.order_item_stop))==0)
                _result = cstrMdStop;
        }
        else if (_type.compareTo(cstrMdExpiry)==0) {
            if (_items.get(_selectedItemIndex).compareTo(ResourceManager.instance().getString(R.string.order_end_of_day))==0)
                _result = cstrMdEOD;
            else if (_items.get(_selectedItemIndex).compareTo(ResourceManager.instance().getString(R.string.order_good_till_cancelled))==0)
                _result = cstrMdGTC;
        }
        return _result;
    }

    @Override
    public void updateThemeElements() {
    }
}
