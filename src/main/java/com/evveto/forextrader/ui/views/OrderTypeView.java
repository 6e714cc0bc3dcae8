/*
 * A list of order types for one rate-blotter entry, identified by _refNumber. Tapping a row opens
 * the order-creation screen with the row index as the order type. In associated (assp) mode the
 * list comes from a different string array and an open position for the pair is required. When
 * that position is missing, an error dialog is shown whose button returns to the account screen.
 * After a successful launch the optional delegate is told that a new activity started.
 */
package com.evveto.forextrader.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.activity.AccountScreenActivity;
import com.evveto.forextrader.ui.activity.CreateOrderActivity;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.Hashtable;

public class OrderTypeView extends BaseThemeLinearLayout {
	/**
	 * Row 3 of the associated list is sent as 5, the trailing-stop row of the standard list, so
	 * the extra always carries a standard-list index.
	 */
	private static final int kTrailingStopASSPPosition = 3;
	private static final int kTrailingStopDefPosition = 5;
	
    private Delegate delegate;
    private LinearLayout orderTypeLayout;
	private int _refNumber;
	private String _pair;
    private boolean _asspMode;

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}

    public OrderTypeView(Context context, int refNumber, boolean asspMode) {
        super(context);
		_refNumber = refNumber;
        _asspMode = asspMode;
        init(context);
    }

	/**
	 * This constructor leaves _refNumber at 0 and _asspMode false, so it shows the standard list;
	 * setRefNumber can change the entry later.
	 */
	public OrderTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
	}

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.v_order_type, this);
        orderTypeLayout = (LinearLayout)findViewById(R.id.orderTypeLayout);
        ListView lv = (ListView)findViewById(R.id.listView);
        // The array is chosen at inflation time, so assp mode must be set before init runs, as the
        // other constructor does.
        lv.setAdapter(new ArrayAdapter<String>(context, R.layout.cell_ordertype,
                context.getResources().getStringArray(_asspMode ? R.array.order_type_associated : R.array.order_type)){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The light typeface is applied on every getView call because list rows may be
                // recycled views.
                View customizedView = super.getView(position, convertView, parent);
                TypefaceManager.typeface(customizedView, TypefaceManager.TypefaceCollectionKind.LIGHT_COLLECTION);
                return customizedView;
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                createOrderWithType(position);
            }
        });
        updateThemeElements();
    }
	
	private void createOrderWithType(int type) {
		// The pair is looked up at click time, so a refNumber changed through setRefNumber takes
		// effect on the next tap.
		_pair = MetaData.instance().mdTradingData.mdRatesBlotter.get(_refNumber).get(ClientServerConstants.cstrMdPair);
		Hashtable<String, String> position = MetaData.instance().mdTradingData.getPositionByPair(_pair);
		// A missing position only blocks the launch in assp mode; the standard list proceeds
		// without one.
		if (position == null && _asspMode) {
			Utils.showDialogWithButtons(getContext(),
						ResourceManager.instance().getString(R.string.error_title_position_closed),
						ResourceManager.instance().getString(R.string.error_description_unable_display_position),
						ResourceManager.instance().getString(R.string.dialog_btn_ok), null,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
								closeActivity();
							}
						});
		}
		else {
			Intent intent = new Intent(getContext(), CreateOrderActivity.class);
			if (_asspMode && type == kTrailingStopASSPPosition){
				type = kTrailingStopDefPosition;
			}
			intent.putExtra(Constants.order_type, type);
			intent.putExtra(Constants.extraNameRefNumber, _refNumber);
			intent.putExtra(Constants.extraNamePair, _pair);
			intent.putExtra(Constants.extraNameAsspMode, _asspMode);

			((Activity)getContext()).startActivityForResult(intent, AccountView.RequestCode.eRequestAddedOrder.ordinal());

			if (delegate != null) {
				delegate.onNewActivityStarted(this);
			}
		}
	}

	private void closeActivity(){
		Intent intent = new Intent(getContext(), AccountScreenActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, an account screen already in the task is brought forward
		// and the activities above it are finished, rather than a new one being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		getContext().startActivity(intent);
	}
	
	public void setRefNumber(int refNumber) {
		_refNumber = refNumber;
	}

	/**
	 * method which sets the necessary styles for the screen elements
	 */
	@Override
	public void updateThemeElements() 
	{
		orderTypeLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory));
	}

	public interface Delegate {
		void onNewActivityStarted(OrderTypeView src);
	}
}
