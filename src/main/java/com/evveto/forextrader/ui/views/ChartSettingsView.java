/*
 * Builds the chart settings screen and shows it inside a fullscreen custom alert dialog.
 * Construction copies the user's chart settings and chart type from MetaData, fills the indicator
 * list adapter from the copy and wires the buttons. Results from the chart type and indicator
 * dialogs come back through the listener callbacks and change only the copy and the local
 * chartType. saveData writes both back to MetaData and notifies the caller, and only the Done
 * button calls it. The dialog is held in a static field so dismissInstance can close it from
 * anywhere, and that field is cleared on dismiss or cancel.
 */
package com.evveto.forextrader.ui.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.Utils;
import com.evveto.forextrader.charts.settings.BaseIndicatorSettings;
import com.evveto.forextrader.charts.settings.ChartSettings;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.activity.adapter.ChartIndicatorAdapter;
import com.evveto.forextrader.ui.dialogs.ChartIndicatorSettingsDialog;
import com.evveto.forextrader.ui.dialogs.ChartTypeDialog;
import com.evveto.forextrader.ui.dialogs.CustomAlertDialog;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.Locale;

public class ChartSettingsView extends BaseThemeLinearLayout implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener, ChartTypeDialog.ChartTypeDialogListener,
        ChartIndicatorSettingsDialog.ChartIndicatorSettingsListener,
        ChartIndicatorAdapter.ChartIndicatorAdapterListener {

    /**
     * Upper bound on entries in the indicator list; onAddIndicator compares the adapter count
     * against it, so with four entries Add shows a message instead of the indicator dialog.
     */
    private static final int MAX_INDICATOR_COUNT = 4;

    /**
     * Static, so only the most recently built settings dialog is referenced; set in
     * initDialogWithListeners and reset to null by onDismiss and onCancel.
     */
    protected static CustomAlertDialog dialogInstance;
    public Context context;

    private ChartSettingsDialogListener listener;

    private ChartSettings chartSettings;
    private int chartType;

    private View dialogRootView;
    private ChartIndicatorAdapter indicatorAdapter;

    private Button btnAdd;
    private Button btnCancel;
    private Button btnDone;

    private TextView chartTypeValue;

    /**
     * Both private constructors pass a null listener, so saveData notifies nobody for a view built
     * through them.
     */
    private ChartSettingsView(Context context) {
        super(context);
        init(context, null);
    }

    private ChartSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public ChartSettingsView(Context context, ChartSettingsDialogListener listener) {
        super(context);
        init(context, listener);
    }

    /**
     * Order matters: the settings copy and chartType must exist before the adapter is filled and
     * updateItems reads chartType, and the buttons must be found before initDialogWithListeners
     * attaches click handlers to them.
     */
    private void init(Context context, ChartSettingsDialogListener listener) {
        this.context = context;
        this.listener = listener;
        try {
            // Clone chart settings (allow to change settings cancellation possibility)
            chartSettings = (ChartSettings) MetaData.instance().userInfo.chartSettings.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // A failed clone becomes an unchecked exception, so the view is never built without
            // its own copy to edit.
            throw new RuntimeException(e);
        }
        // Held locally so a type picked in the dialog reaches MetaData only through saveData.
        chartType = MetaData.instance().userInfo.chartType;

        LayoutInflater.from(context).inflate(R.layout.v_chart_settings, this);
        dialogRootView = findViewById(R.id.v_chart_settings_root_layout);
        TypefaceManager.typeface(dialogRootView);

        indicatorAdapter = new ChartIndicatorAdapter(getContext(), R.layout.chart_indicator_settings_item,
                this);
        // The adapter and the copy's selected indicator list start in the same order, and every
        // later add, edit or remove updates both.
        for (BaseIndicatorSettings indicator : chartSettings.getSelectedIndicatorList()) {
            indicatorAdapter.add(indicator);
        }
        final ListView indicatorList = (ListView) findViewById(R.id.indicator_list);
        indicatorList.setAdapter(indicatorAdapter);

        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnDone = (Button) findViewById(R.id.btn_done);
        btnAdd = (Button) findViewById(R.id.btn_add);

        chartTypeValue = (TextView) findViewById(R.id.chart_settings_item_value);

        updateItems();
        initDialogWithListeners();
        GoogleAnalyticsUtils.page("LandscapeChartSettings", GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
                getContext().getApplicationContext());
    }

    /**
     * The view itself is the dialog content; the built dialog is stored in dialogInstance so
     * showViewInDialog can show it once construction finishes.
     */
    private void initDialogWithListeners() {
        final CustomAlertDialog.CABuilder builder = CustomAlertDialog.CABuilder.build(context)
                .setTitle(R.string.chart_settings_title)
                .setFullscreenMode(6)
                .setView(this)
                .setTypefaceCollection(TypefaceManager.TypefaceCollectionKind.MEDIUM_COLLECTION)
                .setScrollAvailability(false)
                .setControlsAvailability(false);

        final CustomAlertDialog customAlert = builder.getValidDialog();

        customAlert.setOnCancelListener(this);
        customAlert.setOnDismissListener(this);
        dialogInstance = customAlert;

        // Cancel only dismisses, so every edit held in the copy and in chartType is dropped.
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                customAlert.dismiss();
            }
        });

        btnDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving comes before dismiss so MetaData and the listener are updated while the
                // view still holds the edited values.
                saveData();
                customAlert.dismiss();
            }
        });

        btnAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Disabling the button and re-enabling it 200 ms later through a Handler keeps a
                // quick double tap from opening two indicator dialogs.
                v.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 200);
                onAddIndicator();
            }
        });

        View chartTypeView = findViewById(R.id.chart_settings_chart_type);
        chartTypeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onChartTypeClick();
            }
        });
    }

    // UI

    private void updateItems() {
        // Initialize values for all items from settings.
        String[] chartTypes = context.getResources().getStringArray(R.array.chart_types);
        // chartType is used directly as an index into the chart_types array, so it must lie within
        // that array; for example 0 shows the array's first title.
        String chartTypeTitle = chartTypes[chartType];
        chartTypeValue.setText(chartTypeTitle);
    }

    // Actions

    protected void onChartTypeClick() {
        // This view is passed to the constructor and set again as listener, so the picked value
        // arrives in onChartTypeSettingsChanged.
        final ChartTypeDialog dialog = new ChartTypeDialog(context, this, chartType);
        dialog.setListener(this);
        dialog.show();
    }

    private void onAddIndicator() {
        if (indicatorAdapter.getCount() < MAX_INDICATOR_COUNT) {
            // false selects add mode and -1 with a null indicator means no existing row; the
            // chosen indicator comes back through onChartIndicatorSettingsChanged.
            ChartIndicatorSettingsDialog dialog = new ChartIndicatorSettingsDialog(context, false,
                    chartSettings.getIndicatorList(), -1, null);
            dialog.setListener(this);
            dialog.show();
        } else {
            CustomAlertDialog.CABuilder.build(context)
                    .setMessage(context.getString(R.string.chart_max_indicator_count, MAX_INDICATOR_COUNT))
                    .configureDoneButton(R.string.dialog_btn_ok, null).getValidDialog().show();
        }
    }

    /**
     * Stores the chart type, replaces the shared settings object with the edited copy, persists
     * it, then tells the listener if one was given.
     */
    protected void saveData() {
        MetaData.instance().userInfo.saveChartType(chartType);
        MetaData.instance().userInfo.chartSettings = chartSettings;
        MetaData.instance().userInfo.saveChartSettings();

        if (listener != null) {
            listener.onChartSettingsChaged();
        }
    }

    // ChartIndicatorSettingsListener

    @Override
    public void onChartIndicatorSettingsChanged(boolean isEditMode, BaseIndicatorSettings selectedIndicator,
                                                int selectedIndicatorIndex) {

        // The analytics label is the indicator title resolved through a Resources built with a US
        // locale, so the label does not depend on the device language; "None" remains when no
        // indicator is passed.
        String indicatorTitleUS = "None";
        if (selectedIndicator != null) {
            Resources standardResources = context.getResources();
            AssetManager assets = standardResources.getAssets();
            DisplayMetrics metrics = standardResources.getDisplayMetrics();
            Configuration config = new Configuration(standardResources.getConfiguration());
            config.locale = Locale.US;
            Resources usResources = new Resources(assets, metrics, config);
            indicatorTitleUS = selectedIndicator.getTitle(usResources);
            // Restore the asset configuration to the default locale
            new Resources(assets, metrics, standardResources.getConfiguration());
        }
        // The event name depends on whether the indicator's type string equals the upper-indicator
        // label.
        GoogleAnalyticsUtils.event(selectedIndicator.getIndicatorType(getContext()).equals(getContext().getString(R.string.chart_settings_upper_indicator)) ? "LandscapeChartSetUpperIndicator" : "LandscapeChartSetLowerIndicator", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getContext().getApplicationContext(), indicatorTitleUS);

        // Add mode appends the new indicator to the end of both the adapter and the settings list.
        if (!isEditMode) {
            indicatorAdapter.add(selectedIndicator);
            chartSettings.getSelectedIndicatorList().add(selectedIndicator);
        } else {
            // Edit mode replaces the item at selectedIndicatorIndex; the adapter inserts at that
            // index, but the list only appends, so the loop below swaps the new last element down
            // to the index. Example: list [A, B, C], editing index 1 to X: removing B gives [A,
            // C], adding gives [A, C, X], and the swap at i = 2 gives [A, X, C].
            BaseIndicatorSettings previousIndicator = indicatorAdapter.getItem(selectedIndicatorIndex);
            indicatorAdapter.remove(previousIndicator);
            chartSettings.getSelectedIndicatorList().remove(previousIndicator);

            indicatorAdapter.insert(selectedIndicator, selectedIndicatorIndex);
            chartSettings.getSelectedIndicatorList().add(selectedIndicator);
            for (int i = chartSettings.getSelectedIndicatorList().size() - 1; i > selectedIndicatorIndex; --i) {
                BaseIndicatorSettings swapIndicator = chartSettings.getSelectedIndicatorList().get(i);
                chartSettings.getSelectedIndicatorList().set(i, chartSettings.getSelectedIndicatorList().get(i - 1));
                chartSettings.getSelectedIndicatorList().set(i - 1, swapIndicator);
            }
        }
        // Redraws the list after either branch so the rows match the adapter.
        indicatorAdapter.notifyDataSetChanged();


    }

    // Listeners

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the static reference keeps dismissInstance and showViewInDialog from acting on
        // a closed dialog.
        dialogInstance = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialogInstance = null;
    }

    /**
     * Shows the dialog that initDialogWithListeners stored; does nothing if it has already been
     * dismissed.
     */
    private void showViewInDialog() {
        if (dialogInstance != null) {
            dialogInstance.show();
        }
    }

    /**
     * Lets other code close the open settings dialog without holding the view; does nothing when
     * none is open.
     */
    public static void dismissInstance() {
        if (dialogInstance != null) {
            dialogInstance.dismiss();
        }
    }

    /**
     * Constructing the view builds and stores the dialog, so it can be shown right after.
     */
    public static void showChartSettingsViewInDialog(Context context, ChartSettingsDialogListener listener) {
        ChartSettingsView settingsView = new ChartSettingsView(context, listener);
        settingsView.showViewInDialog();
    }

    public static interface ChartSettingsDialogListener {
        void onChartSettingsChaged();
    }

    @Override
    public void onChartTypeSettingsChanged(int value) {
        GoogleAnalyticsUtils.event("LandscapeChartSetType", GoogleAnalyticsUtils.TrackerName.APP_TRACKER,
                getContext().getApplicationContext(), Utils.chartTypeStrings()[value]);
        // Only the local chartType changes here; updateItems refreshes the displayed title.
        chartType = value;
        updateItems();
    }

    @Override
    public void onChartIndicatorClick(ChartIndicatorAdapter adapter, View sender) {
        // The row's tag holds its position as an Integer, which selects both the adapter item and
        // the index given to the edit dialog.
        int selectedIndicatorIndex = ((Integer) sender.getTag()).intValue();
        ChartIndicatorSettingsDialog dialog = new ChartIndicatorSettingsDialog(context, true,
                chartSettings.getIndicatorList(), selectedIndicatorIndex, adapter.getItem(selectedIndicatorIndex));
        dialog.setListener(this);
        dialog.show();
    }

    @Override
    public void onChartIndicatorSettingsRemoved(boolean isEditMode, int selectedIndicatorPosition) {
        // Removal acts only in edit mode, taking the same item out of the adapter and the settings
        // list; in add mode the call changes nothing.
        if (isEditMode) {
            BaseIndicatorSettings indicator = indicatorAdapter.getItem(selectedIndicatorPosition);
            indicatorAdapter.remove(indicator);
            chartSettings.getSelectedIndicatorList().remove(indicator);
            indicatorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateThemeElements() {
        // Buttons and background are re-read through the theme filter, so a theme change redraws
        // them with the matching drawables.
        int blueButtonDrawableId = ApplicationTheme.resThemeFilter(R.drawable.blue_button_background);
        btnAdd.setBackgroundResource(blueButtonDrawableId);
        btnDone.setBackgroundResource(blueButtonDrawableId);
        ApplicationTheme.setLightGrayButtonStyle(btnCancel, getContext());

        dialogRootView.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory));
    }

}
