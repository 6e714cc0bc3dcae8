/*
 * Shows a picker dialog with one image button per map entry: the key is the instrument id and the
 * value is the image resource. Tapping a button reports its id and the dialog title to the
 * listener, then dismisses the dialog. A static field holds the most recently created dialog from
 * onCreate until it is cancelled or dismissed, so dismissInstance can close it from elsewhere.
 * Buttons appear in the iteration order of the HashMap.
 */
package com.evveto.forextrader.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evveto.forextrader.R;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.HashMap;

public class InstrumentsDialog extends BaseThemeDialog
		implements View.OnClickListener,
		DialogInterface.OnCancelListener,
		DialogInterface.OnDismissListener {

	private InstrumentsDialogListener listener;
	private LinearLayout instrumentsLayout;
	private HashMap<Integer, Integer> instrumentMultiStyleResIds;
	private String dialogTitle;

	private View rootLayout;

	public InstrumentsDialog(Context context, HashMap<Integer, Integer> instrumentResIdsHash, String dialogTitle, InstrumentsDialogListener listener) {
		super(context);
		this.listener = listener;
		this.instrumentMultiStyleResIds = instrumentResIdsHash;
		this.dialogTitle = dialogTitle;
	}

	/**
	 * Set in onCreate and cleared by the cancel and dismiss callbacks. It holds only one dialog,
	 * so a second dialog replaces the first in it.
	 */
	protected static InstrumentsDialog instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_instruments);
		
		rootLayout = findViewById(R.id.d_instruments_root_layout);
		TypefaceManager.typeface(rootLayout);
		
		instance = this;
		// Registering this dialog as its own cancel and dismiss listener replaces any listener set
		// from outside.
		setOnCancelListener(this);
		setOnDismissListener(this);
		RateHeader header = (RateHeader) findViewById(R.id.header);
		header.setTitle(dialogTitle);
		instrumentsLayout = (LinearLayout) findViewById(R.id.instruments);
		// The key becomes the button's tag and the value becomes its image.
		for (Integer instrumentResId : instrumentMultiStyleResIds.keySet()) {
			addButton(instrumentMultiStyleResIds.get(instrumentResId), instrumentResId);
		}
	}

	private void addButton(Integer resId, Integer tag) {
		ImageButton button = new ImageButton(getContext());
		button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		button.setImageResource(resId);
		button.setTag(tag);
		button.setOnClickListener(this);
		instrumentsLayout.addView(button);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		instance = null;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		instance = null;
	}

	public static void dismissInstance() {
		if (instance != null) {
			instance.dismiss();
		}
	}

	@Override
	public void onClick(View view) {
		if (listener != null) {
			// The tag set in addButton is cast back to the Integer instrument id.
			listener.onInstrumentChanged(this, dialogTitle, (Integer) view.getTag());
		}
		// Dismissing after the callback also runs onDismiss, which clears instance.
		dismiss();
	}

	@Override
	public void updateThemeElements() {
		rootLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory));

		// Only ImageButton children get the themed background; other children are left as they
		// are.
		int viewCounts = instrumentsLayout.getChildCount();
		for(int i = 0; i< viewCounts; i++){
			View childView = instrumentsLayout.getChildAt(i);
			if(childView instanceof ImageButton){
				((ImageButton)childView).setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.instruments_button_background));
			}
		}
	}

	public interface InstrumentsDialogListener {
		/**
		 * Callback called when instrument should be changed
		 */
		void onInstrumentChanged(InstrumentsDialog dialog, String dialogTitle, Integer instrumentId);
	}
}
