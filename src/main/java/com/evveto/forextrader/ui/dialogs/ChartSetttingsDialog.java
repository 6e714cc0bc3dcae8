/*
 * Lets the user edit the chart type and the upper and lower indicators on a copy of the stored
 * settings, then write them back. Row clicks open ChartTypeDialog or ChartIndicatorSettingsDialog
 * with this dialog as listener; their callbacks update the working copy and call updateItems to
 * refresh the row labels. Done calls saveData, which stores the copy in
 * MetaData.instance().userInfo and notifies the listener, while the cancel button only dismisses,
 * discarding the edits. A static field tracks the open dialog so dismissInstance can close it from
 * elsewhere.
 */
package com.evveto.forextrader.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.Utils;
import com.evveto.forextrader.charts.settings.BaseIndicatorSettings;
import com.evveto.forextrader.charts.settings.ChartSettings;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.TargetResourceGetter;
import com.evveto.forextrader.ui.controls.RateHeader;

import java.util.Locale;

public class ChartSetttingsDialog extends Dialog implements ChartIndicatorSettingsDialog.ChartIndicatorSettingsListener,
        DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, ChartTypeDialog.ChartTypeDialogListener {

    public static interface ChartSettingsDialogListener {
        public void onChartSettingsChaged();
    }

    public Context context;

    private ChartSettingsDialogListener listener;

    /**
     * Working copy that the sub-dialog callbacks modify; it reaches userInfo only through
     * saveData.
     */
    private ChartSettings chartSettings;

    /**
     * Used as an index into both R.array.chart_types and Utils.chartTypeStrings(), so it must be
     * valid for both arrays.
     */
    private int chartType;

    private TextView chartTypeValue, upperIndicatorValue, lowerIndicatorValue;

    public ChartSetttingsDialog(Context context, ChartSettingsDialogListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;

        // Setters in this dialog act on the clone rather than on the object held by userInfo; a
        // failed clone is rethrown unchecked, so construction fails.
        try {
            this.chartSettings = (ChartSettings) MetaData.instance().userInfo.chartSettings.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        this.chartType = MetaData.instance().userInfo.chartType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_chart_setttings);
        // Cleared again in onDismiss and onCancel, so dismissInstance only acts on a dialog that
        // is still open.
        instance = this;
        setOnCancelListener(this);
        setOnDismissListener(this);

        RateHeader headerBar = (RateHeader) findViewById(R.id.header);
        headerBar.setTitle(context.getResources().getString(R.string.chart_settings_title));

        View cancelTradeButton = findViewById(R.id.btn_cancel);
        cancelTradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setBackgroundDrawable(TargetResourceGetter.getDrawable("blue_button_background", ForexTraderApplication.context));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving happens before dismiss, so the listener is notified while the dialog is
                // still showing.
                saveData();
                dismiss();
            }
        });

        View chartTypeView = findViewById(R.id.chart_settings_chart_type);
        View upperIndicatorView = findViewById(R.id.chart_settings_upper_indicator);
        View lowerIndicatorView = findViewById(R.id.chart_settings_lowwer_indicator);

        chartTypeValue = (TextView) chartTypeView.findViewById(R.id.chart_settings_item_value);
        upperIndicatorValue = (TextView) upperIndicatorView.findViewById(R.id.chart_settings_item_value);
        lowerIndicatorValue = (TextView) lowerIndicatorView.findViewById(R.id.chart_settings_item_value);

        chartTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChartTypeClick();
            }
        });
        upperIndicatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpperIndicatorClick();
            }
        });
        lowerIndicatorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLowerIndicatorClick();
            }
        });

        // Labels are filled once here from the initial copy and again after each sub-dialog
        // callback.
        updateItems();
    }

    @Override
    protected void onStart() {
        super.onStart();

        GoogleAnalyticsUtils.page("LandscapeChartSettings");
    }

    private void updateItems() {
        BaseIndicatorSettings uppperIndicator = chartSettings.getSelectedUpperIndicator();
        BaseIndicatorSettings lowerIndicator = chartSettings.getSelectedLowerIndicator();

        updateIndicatorValueText(uppperIndicator, upperIndicatorValue);
        updateIndicatorValueText(lowerIndicator, lowerIndicatorValue);

        // The stored index picks the label, for example chartType 0 shows the first entry of
        // R.array.chart_types.
        String chartType = context.getResources().getStringArray(R.array.chart_types)[this.chartType];
        chartTypeValue.setText(chartType);
    }
    private void updateIndicatorValueText(BaseIndicatorSettings indicatorSettings, TextView indicatorValue) {
        // A null selection means no indicator is chosen and is shown with the "none" string.
        if (indicatorSettings == null) {
            indicatorValue.setText(getContext().getResources().getString(R.string.chart_settings_none));
        } else {
            indicatorValue.setText(indicatorSettings.getTitle(getContext().getResources()));
        }
    }

    protected void onChartTypeClick() {
        // This dialog is passed to the constructor and also set as listener, so a chosen type
        // comes back through onChartTypeSettingsChanged.
        ChartTypeDialog dialog = new ChartTypeDialog(context, this, chartType);
        dialog.setListener(this);
        dialog.show();
    }

    protected void onUpperIndicatorClick() {
        // The boolean true marks the upper case, alongside the upper list and current selection; a
        // choice comes back through onChartIndicatorSettingsChanged.
        ChartIndicatorSettingsDialog dialog = new ChartIndicatorSettingsDialog(context, true, chartSettings.getUpperIndicatorList(), chartSettings.getSelectedUpperIndicator());
        dialog.setListener(this);
        dialog.show();
    }

    protected void onLowerIndicatorClick() {
        ChartIndicatorSettingsDialog dialog = new ChartIndicatorSettingsDialog(context, false, chartSettings.getLowerIndicatorList(), chartSettings.getSelectedLowerIndicator());
        dialog.setListener(this);
        dialog.show();
    }

    protected void saveData() {
        // The copy is placed on userInfo before saveChartSettings, which takes no argument, is
        // called; the listener is told only after both saves.
        MetaData.instance().userInfo.saveChartType(chartType);
        MetaData.instance().userInfo.chartSettings = chartSettings;
        MetaData.instance().userInfo.saveChartSettings();

        if (listener != null) {
            listener.onChartSettingsChaged();
        }
    }

    @Override
    public void onChartIndicatorSettingsChanged(boolean isUpper, BaseIndicatorSettings selectedIndicator) {
        // Sent as the event label when the indicator is cleared to null.
        String titleUS = "None";
        if(selectedIndicator != null) {
            // Analytics receives the indicator title in US English regardless of the UI locale
            Resources enResources = context.getResources();
            AssetManager assets = enResources.getAssets();
            DisplayMetrics metrics = enResources.getDisplayMetrics();
            Configuration config = new Configuration(enResources.getConfiguration());
            config.locale = Locale.US;
            enResources = new Resources(assets, metrics, config);

            titleUS = selectedIndicator.getTitle(enResources);
            // The asset manager is shared, so the user's configuration is applied to it again.
            context.getResources().updateConfiguration(context.getResources().getConfiguration(), metrics);
        }
        GoogleAnalyticsUtils.event(isUpper ? "LandscapeChartSetUpperIndicator" : "LandscapeChartSetLowerIndicator",
                titleUS);

        // Only the working copy changes here; nothing is saved until Done is pressed.
        if (isUpper) {
            chartSettings.setSelectedUpperIndicator(selectedIndicator);
        } else {
            chartSettings.setSelectedLowerIndicator(selectedIndicator);
        }
        updateItems();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        instance = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        instance = null;
    }

    /**
     * Holds a single dialog, so if two are created only the latest one set in onCreate is tracked.
     */
    protected static ChartSetttingsDialog instance;
    public static void dismissInstance() {
           if(instance != null)
               instance.dismiss();
    }

    @Override
    public void onChartTypeSettingsChanged(int chartType) {
        // The new index must exist in Utils.chartTypeStrings(), or this lookup fails before
        // chartType is updated.
        GoogleAnalyticsUtils.event("LandscapeChartSetType", Utils.chartTypeStrings()[chartType]);

        this.chartType = chartType;

        updateItems();
    }
}
