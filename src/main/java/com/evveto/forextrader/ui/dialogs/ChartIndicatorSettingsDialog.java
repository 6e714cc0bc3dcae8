/*
 * Dialog for choosing a chart indicator and editing its numeric settings. The constructor stores a
 * clone of every supplied indicator, using the caller's selected indicator in place of the entry
 * of the same class. onCreate adds one radio button per stored indicator, with ids equal to list
 * indices, and one NumberPicker per value of the checked indicator. Done scales the picker values
 * back by each value's divider and passes the edited indicator to the listener. A static instance
 * field lets dismissInstance close the dialog that is open.
 */
package com.evveto.forextrader.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.settings.BaseIndicatorSettings;
import com.evveto.forextrader.charts.settings.ValueDescription;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.NumberPicker;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;
import java.util.List;

public class ChartIndicatorSettingsDialog extends BaseThemeDialog implements
		DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
	private List<NumberPicker> pickersList = new ArrayList<NumberPicker>();
	private LinearLayout pickerGroupView;
	private Button deleteIndicatorButton;
	private Button doneButton;
	private Button defaultButton;
	private List<BaseIndicatorSettings> indicatorsList;
	/**
	 * Must be set through setListener before Delete or Done is pressed, since both call it
	 * directly.
	 */
	private ChartIndicatorSettingsListener listener;
	private boolean isEditMode;
	/**
	 * The caller's position, passed back unchanged to the listener.
	 */
	private int selectedIndicatorPosition;
	private BaseIndicatorSettings selectedIndicator;
	/**
	 * Index of the entry whose class matches the caller's selected indicator, or -1 when none
	 * does.
	 */
	private int internalSelectedIndicatorPosition;
	private View dialogRootView;

	/**
	 * Scrolls so the button sits vertically centred: top 400, view height 300 and button height 50
	 * give a scroll of 400 - 125 = 275.
	 */
	static class ScrollRunnable implements Runnable {
		private ScrollView scrollView;
		private RadioButton radioButton;

		public ScrollRunnable(ScrollView scrollView, RadioButton radioButton) {
			this.scrollView = scrollView;
			this.radioButton = radioButton;
		}

		@Override
		public void run() {
			scrollView.scrollTo(0, radioButton.getTop()
					- (scrollView.getHeight() - radioButton.getHeight()) / 2);
		}
	}

	public ChartIndicatorSettingsDialog(final Context context, boolean isEditMode,
			List<BaseIndicatorSettings> indicatorsList, int selectedIndicatorPosition,
			BaseIndicatorSettings selectedIndicator) {
		super(context);
		// Window features must be requested before content is set, which happens later in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.isEditMode = isEditMode;
		this.selectedIndicatorPosition = selectedIndicatorPosition;

		try {
			this.indicatorsList = new ArrayList<BaseIndicatorSettings>();
			internalSelectedIndicatorPosition = -1;
			// If several entries share the selected indicator's class, each is replaced by a clone
			// of it and the position of the last one is kept.
			for (BaseIndicatorSettings settingsItem : indicatorsList) {
				BaseIndicatorSettings indicator = settingsItem;
				if (selectedIndicator != null
						&& selectedIndicator.getClass().equals(settingsItem.getClass())) {
					indicator = selectedIndicator;
					internalSelectedIndicatorPosition = indicatorsList.indexOf(settingsItem);
				}
				// Stores each entry as its clone() result; clone failure is rethrown unchecked, so
				// construction fails.
				this.indicatorsList.add((BaseIndicatorSettings) indicator.clone());
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Set in onCreate and cleared on dismiss or cancel, so it refers to the dialog currently open,
	 * if any.
	 */
	protected static ChartIndicatorSettingsDialog instance;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_chart_indicator_settings);
		dialogRootView = findViewById(R.id.d_chart_indicator_root_layout);
		TypefaceManager.typeface(dialogRootView);

		instance = this;
		setOnCancelListener(this);
		setOnDismissListener(this);

		deleteIndicatorButton = (Button) findViewById(R.id.btn_delete);
		// The same button deletes in edit mode and only closes the dialog otherwise.
		deleteIndicatorButton.setText(isEditMode ? R.string.chart_settings_delete
				: R.string.chart_settings_cancel);
		if (isEditMode) {
			deleteIndicatorButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onDeleteButtonClick();
				}
			});
		} else {
			deleteIndicatorButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onCancelButtonClick();
				}
			});
		}

		RateHeader header = (RateHeader) findViewById(R.id.header);
		header.setTitle(getContext().getResources().getString(R.string.settings));

		doneButton = (Button) findViewById(R.id.btn_done);
		defaultButton = (Button) findViewById(R.id.btn_default);

		// For the Russian locale the buttons get fixed sizes: 170 dp for Default, 90 dp for Delete
		// and Done, all 32 dp high.
		if (getContext().getResources().getString(R.string.language_short_name).equalsIgnoreCase(
				"ru")) {
			LinearLayout.LayoutParams defButtonParams = new LinearLayout.LayoutParams(Utils.dpToPxI(getContext(), 170),
					Utils.dpToPxI(getContext(), 32));
			defButtonParams.rightMargin = Utils.dpToPxI(getContext(), 2);
			defButtonParams.bottomMargin = Utils.dpToPxI(getContext(), 2);
			defButtonParams.topMargin = Utils.dpToPxI(getContext(), 1);
			defaultButton.setLayoutParams(defButtonParams);

			LinearLayout.LayoutParams deleteButtonParams = new LinearLayout.LayoutParams(Utils.dpToPxI(getContext(), 90),
					Utils.dpToPxI(getContext(), 32));
			deleteButtonParams.leftMargin = Utils.dpToPxI(getContext(), 2);
			deleteButtonParams.bottomMargin = Utils.dpToPxI(getContext(), 2);
			deleteButtonParams.topMargin = Utils.dpToPxI(getContext(), 1);
			deleteIndicatorButton.setLayoutParams(deleteButtonParams);

			LinearLayout.LayoutParams doneButtonParams = new LinearLayout.LayoutParams(Utils.dpToPxI(getContext(), 90),
					Utils.dpToPxI(getContext(), 32));
			doneButtonParams.leftMargin = Utils.dpToPxI(getContext(), 2);
			doneButtonParams.bottomMargin = Utils.dpToPxI(getContext(), 2);
			doneButtonParams.topMargin = Utils.dpToPxI(getContext(), 1);
			doneButton.setLayoutParams(doneButtonParams);
		}

		ScrollView indicatorScrollView = ((ScrollView) findViewById(R.id.chart_indicator_scroll));

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.chart_indicator_radio_group);

		int index = 0;
		// With no matching class the first indicator is checked.
		int previousSelectedIndicatorPosition = internalSelectedIndicatorPosition == -1 ? 0
				: internalSelectedIndicatorPosition;

		for (BaseIndicatorSettings indicator : indicatorsList) {
			RadioButton newRadioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(
					R.layout.v_chart_indicator_radio_buton, null);

			// selectedIndicator is reassigned to the stored clone at this index, so edits go to
			// the clone rather than the object passed in.
			if (index == previousSelectedIndicatorPosition) {
				selectedIndicator = indicator;
				newRadioButton.setChecked(true);
				// Posted so it runs after layout, when the button's top and height are known.
				indicatorScrollView.post(new ScrollRunnable(indicatorScrollView, newRadioButton));
			}

			// The id is the list index, which onCheckedChange uses to look up the indicator.
			newRadioButton.setId(index++);
			newRadioButton
					.setText(getContext().getResources().getString(indicator.titleResourceId));
			radioGroup.addView(newRadioButton);
		}

		TypefaceManager.typeface(radioGroup);

		// Attached after the initial check, so building the buttons does not trigger
		// onCheckedChange.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				ChartIndicatorSettingsDialog.this.onCheckedChange(group, checkedId);
			}
		});

		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onDoneButtonClick();

			}
		});

		defaultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDefaultButtonClick();
			}
		});

		pickerGroupView = (LinearLayout) findViewById(R.id.chart_indicator_picker_group);

		updateNumberPickers();

	}

	/**
	 * Rebuilds every picker for the selected indicator; pickersList stays parallel to
	 * selectedIndicator.values, index for index.
	 */
	private void updateNumberPickers() {
		pickerGroupView.removeAllViews();
		pickersList.clear();
		if (selectedIndicator != null) {
			int count = selectedIndicator.values.size();

			for (int i = 0; i < count; ++i) {
				View pickerView = LayoutInflater.from(getContext()).inflate(
						R.layout.v_chart_indicator_picker_view, null);
				pickerGroupView.addView(pickerView);
				TextView pickerTitle = (TextView) pickerView
						.findViewById(R.id.chart_indicator_number_picker_title);
				String titleText = getContext().getResources()
						.getString(selectedIndicator.valueTitlesResourceIds.get(i).intValue());
				pickerTitle.setTextColor(Color.BLACK);
				pickerTitle.setText(titleText);
				NumberPicker numberPicker = (NumberPicker) pickerView
						.findViewById(R.id.chart_indicator_number_picker);
				pickersList.add(numberPicker);
				ValueDescription valueDescription = selectedIndicator.values.get(i);
				numberPicker
						.setFormatter(selectedIndicator.values.get(i).isBooleanValue() ? bFormatter
								: nFormatter);
				// Pickers work in stored value divided by divider: divider 10 with stored min 10,
				// max 500 and current 25 gives range 1 to 50, step 0.1 and current 2.5.
				numberPicker.setStep(1. / valueDescription.getDivider());
				numberPicker.setRange(valueDescription.getMinValue() / valueDescription.getDivider(),
						valueDescription.getMaxValue() / valueDescription.getDivider());
				numberPicker.setCurrent(valueDescription.getCurrentValue()
						/ valueDescription.getDivider());
				numberPicker.setInputFilter(
						NumberPicker.PickerInputFilter.ePIFQuantityWithCustomText, null);
				numberPicker.setCustomAlertText(titleText);
			}
		}

		TypefaceManager.typeface(pickerGroupView,
				TypefaceManager.TypefaceCollectionKind.REGULAR_COLLECTION);
	}

	private final NumberPickerFormatter nFormatter = new NumberPickerFormatter();
	private final BooleanPickerFormatter bFormatter = new BooleanPickerFormatter();

	private static class NumberPickerFormatter implements NumberPicker.Formatter {

		public NumberPickerFormatter() {
		}

		@Override
		public String toString(double value, int fractionDigits) {
			return Utils.formatCurrencyValueWithFractionalDigits(value, fractionDigits);
		}

	}

	private static class BooleanPickerFormatter implements NumberPicker.Formatter {

		public BooleanPickerFormatter() {
		}

		/**
		 * A value of 1 reads as show; any other value reads as hide.
		 */
		@Override
		public String toString(double value, int fractionDigits) {
			return ForexTraderApplication.context.getResources().getString(
					(value == 1) ? R.string.chart_settings_show : R.string.chart_settings_hide);
		}

	}

	/**
	 * Writes each default to both the picker and the stored value at once; Done later copies the
	 * pickers back again.
	 */
	protected void onDefaultButtonClick() {
		if (selectedIndicator != null) {
			int count = selectedIndicator.values.size();

			for (int i = 0; i < count; ++i) {
				ValueDescription valueDescription = selectedIndicator.values.get(i);
				NumberPicker numberPicker = pickersList.get(i);
				numberPicker.setCurrent(valueDescription.getDefaultValue()
						/ valueDescription.getDivider());
				valueDescription.setCurrentValue(valueDescription.getDefaultValue());
			}
		}
	}

	protected void onCancelButtonClick() {
		dismiss();
	}

	/**
	 * Reports the caller's position, not the index inside this dialog's list.
	 */
	protected void onDeleteButtonClick() {
		listener.onChartIndicatorSettingsRemoved(isEditMode, selectedIndicatorPosition);
		dismiss();
	}

	protected void onDoneButtonClick() {
		for (int i = 0; i < selectedIndicator.values.size(); ++i) {
			NumberPicker picker = pickersList.get(i);
			ValueDescription valueDescription = selectedIndicator.values.get(i);
			// Scales back to the stored unit and rounds to the nearest integer, so 2.5 with
			// divider 10 becomes 25.
			valueDescription.setCurrentValue((int) Math.round(picker.getCurrent() * valueDescription
					.getDivider()));
		}
		// Only the indicator checked at Done time is written back; values edited on other
		// indicators are rebuilt from stored values when the selection changes.
		listener.onChartIndicatorSettingsChanged(isEditMode, selectedIndicator, selectedIndicatorPosition);
		dismiss();
	}

	/**
	 * checkedId equals the list index set on each radio button in onCreate.
	 */
	protected void onCheckedChange(RadioGroup group, int checkedId) {
		selectedIndicator = indicatorsList.get(checkedId);
		updateNumberPickers();
	}

	public void setListener(ChartIndicatorSettingsListener listener) {
		this.listener = listener;
	}

	public interface ChartIndicatorSettingsListener {
		void onChartIndicatorSettingsRemoved(boolean isEditMode, int selectedIndicatorPosition);

		void onChartIndicatorSettingsChanged(boolean isEditMode,
				BaseIndicatorSettings selectedIndicator, int selectedIndicatorPosition);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clearing the static reference keeps dismissInstance away from a dialog that has already
		// closed.
		instance = null;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		instance = null;
	}

	/**
	 * Does nothing when no dialog is open or the last one is no longer showing.
	 */
	public static void dismissInstance() {
		if (instance != null && instance.isShowing()) {
			instance.dismiss();
		}
	}

	/**
	 * Called from onStart and on theme changes; needs the buttons and root view found in onCreate.
	 */
	@Override
	public void updateThemeElements() {
		ApplicationTheme.setLightGrayButtonStyle(defaultButton, getContext());
		ApplicationTheme.setLightGrayButtonStyle(deleteIndicatorButton, getContext());
		doneButton.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.blue_button_background));
		dialogRootView.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory));
	}
}
