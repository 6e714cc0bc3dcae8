/*
 * Shows a themed dialog where the user picks a chart type from a radio group. The pick is kept in
 * one field and passed to the listener only when Done is pressed. onCreate builds the view, labels
 * each radio button from a string array and checks the one that matches the starting type. The
 * change listener, Default button and Done button all work on that same field. A static reference
 * is set in onCreate and cleared on cancel or dismiss, so dismissInstance can close whichever
 * dialog is showing.
 */
package com.evveto.forextrader.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.utils.TypefaceManager;

public class ChartTypeDialog extends BaseThemeDialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    private Button doneButton;
    private Button defaultButton;
    /**
     * Zero-based position of the selected radio button in the group. It is set by the constructor,
     * the radio change listener or the Default button.
     */
    private int chartType;
    private ChartTypeDialogListener listener;
    private View dialogRootLayout;
    /**
     * Assigned only when onCreate runs, so a dialog that is built but never shown does not replace
     * it.
     */
    protected static ChartTypeDialog instance;

    public ChartTypeDialog(Context context, ChartTypeDialogListener listener, int chartType) {
        super(context);
        // Called in the constructor because Android accepts window features only before content is
        // set, and setContentView runs later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.listener = listener;
        this.chartType = chartType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_chart_type_settings);

        dialogRootLayout = findViewById(R.id.d_chart_type_root_layout);
        TypefaceManager.typeface(dialogRootLayout);

        instance = this;
        setOnCancelListener(this);
        setOnDismissListener(this);

        RateHeader header = (RateHeader) findViewById(R.id.header);
        header.setTitle(getContext().getResources().getString(R.string.chart_type));

        doneButton = (Button) findViewById(R.id.btn_done);
        defaultButton = (Button) findViewById(R.id.btn_default);

        // With Russian strings the Default button is set to 170dp wide and Done to 90dp, both 36dp
        // high, with 1–2dp margins.
        if (getContext().getResources().getString(R.string.language_short_name).equalsIgnoreCase("ru")) {
            LinearLayout.LayoutParams defButtonParams = new LinearLayout.LayoutParams(Utils.dpToPxI(getContext(), 170), Utils.dpToPxI(getContext(), 36));
            defButtonParams.rightMargin = Utils.dpToPxI(getContext(), 2);
            defButtonParams.bottomMargin = Utils.dpToPxI(getContext(), 2);
            defButtonParams.topMargin = Utils.dpToPxI(getContext(), 1);
            defaultButton.setLayoutParams(defButtonParams);

            LinearLayout.LayoutParams doneButtonParams = new LinearLayout.LayoutParams(Utils.dpToPxI(getContext(), 90), Utils.dpToPxI(getContext(), 36));
            doneButtonParams.leftMargin = Utils.dpToPxI(getContext(), 2);
            doneButtonParams.bottomMargin = Utils.dpToPxI(getContext(), 2);
            doneButtonParams.topMargin = Utils.dpToPxI(getContext(), 1);
            doneButton.setLayoutParams(doneButtonParams);
        }

        // Radio button ids double as chart type indices
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.chart_type_radio_group);
        int buttonsCount = radioGroup.getChildCount();
        for (int i = 0; i < buttonsCount; i ++) {
            RadioButton button = (RadioButton) radioGroup.getChildAt(i);
            // Each child's id is replaced by its position, so checking the third button reports
            // checkedId 2. The chart_types array needs at least as many entries as the group has
            // children.
            button.setId(i);
            button.setText(getContext().getResources().getStringArray(R.array.chart_types)[i]);
            // This runs before the change listener is attached, so the first check does not call
            // onCheckedChange. If chartType matches no position, nothing is checked but the field
            // keeps its value.
            button.setChecked(i == chartType);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onCheckedChange(group, checkedId);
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
    }

    protected void onDefaultButtonClick() {
        // The default is position 1, the second button. Checking it also fires the group listener,
        // which sets chartType to 1 again. Nothing is reported until Done is pressed.
        chartType = 1;
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.chart_type_radio_group);
        RadioButton button = (RadioButton) radioGroup.getChildAt(chartType);
        button.setChecked(true);
    }

    protected void onDoneButtonClick() {
        // Only Done reaches the listener; cancelling closes the dialog and discards the selection.
        listener.onChartTypeSettingsChanged(chartType);
        dismiss();
    }

    protected void onCheckedChange(RadioGroup group, int checkedId) {
        this.chartType = checkedId;
    }

    public void setListener(ChartTypeDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        instance = null;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Cleared here as well as in onDismiss, so the reference is released however the dialog
        // closes.
        instance = null;
    }

    public static void dismissInstance() {
        // Does nothing if no dialog was created or the last one already closed.
        if (instance != null)
            instance.dismiss();
    }

    public interface ChartTypeDialogListener {
        void onChartTypeSettingsChanged(int chartTypeSettings);
    }

    @Override
    public void updateThemeElements() {
        // Uses views found in onCreate, so it must run only after the dialog has been created.
        doneButton.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.blue_button_background));
        ApplicationTheme.setLightGrayButtonStyle(defaultButton, getContext());
        dialogRootLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory));
    }
}
