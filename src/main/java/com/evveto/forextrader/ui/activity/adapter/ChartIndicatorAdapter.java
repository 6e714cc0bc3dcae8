/*
 * Binds BaseIndicatorSettings items into recycled rows built from one layout, showing each item's
 * type and title, and passes taps on a row's settings view to the ChartIndicatorAdapterListener
 * given at construction. getView creates or reuses a row with its IndicatorViewHolder, tags the
 * settings view with the row position and registers the adapter itself as that view's click
 * handler. onClick disables the tapped view for 200 ms and calls the listener only when the view
 * id is the settings view id, so the listener can read the Integer position from the view's tag.
 */
package com.evveto.forextrader.ui.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.settings.BaseIndicatorSettings;
import com.evveto.forextrader.utils.TypefaceManager;

public class ChartIndicatorAdapter extends ArrayAdapter<BaseIndicatorSettings> implements View.OnClickListener {

    /**
     * The only view type; getViewTypeCount returns TYPE_MAX_COUNT (1), so the list keeps a single
     * pool of recycled rows.
     */
    private static final int TYPE_INDICATOR_ITEM = 0;
    private static final int TYPE_MAX_COUNT = 1;

    private LayoutInflater inflater;

    private ChartIndicatorAdapterListener listener;

    public ChartIndicatorAdapter(Context context, int resource, ChartIndicatorAdapterListener listener) {
        super(context, resource);

        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_INDICATOR_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change whenever items are inserted, removed or
        // reordered.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Crashlytics.log(Thread.currentThread().getName() + " : " + this.getClass().getSimpleName());

        IndicatorViewHolder holder;

        // A new row is inflated, its holder is cached in the row's tag and the typeface is applied
        // once; reused rows already carry both.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chart_indicator_settings_item, null);
            holder = new IndicatorViewHolder(convertView);
            convertView.setTag(holder);
            TypefaceManager.typeface(convertView);
        } else {
            holder = (IndicatorViewHolder) convertView.getTag();
        }

        int type = getItemViewType(position);

        if (type == TYPE_INDICATOR_ITEM) {
            holder.chartSettingsIndicator.setVisibility(View.VISIBLE);
            BaseIndicatorSettings indicatorSettings = getItem(position);
            // For a null item the texts, listener and tag are left as the recycled row had them.
            if (indicatorSettings != null) {
                holder.indicatorType.setText(indicatorSettings.getIndicatorType(getContext()));
                holder.indicatorName.setText(indicatorSettings.getTitle(getContext().getResources()));
                holder.chartSettingsIndicator.setOnClickListener(this);
                // The Integer position tag is how the listener tells which item was tapped, since
                // the same view object is reused for other positions.
                holder.chartSettingsIndicator.setTag( position );
            }
        }

        return convertView;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {

        // Briefly disable the view to ignore repeated taps
        v.setEnabled(false);

        // The Handler posts to the calling thread's looper, here the UI thread, and re-enables the
        // view after 200 ms; the listener below still runs immediately.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, 200);

        if (listener != null) {
            // Only taps on the settings view are forwarded; any other id is ignored.
            switch (v.getId()) {

                case R.id.chart_settings_indicator:
                    listener.onChartIndicatorClick(this, v);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Caches the row's three child views so findViewById runs once per inflated row, not on every
     * bind.
     */
    private static class IndicatorViewHolder {

        TextView indicatorType;
        TextView indicatorName;
        View chartSettingsIndicator;

        public IndicatorViewHolder(View contentView) {
            this.indicatorType = (TextView) contentView.findViewById(R.id.indicator_type);
            this.indicatorName = (TextView) contentView.findViewById(R.id.indicator_name);
            this.chartSettingsIndicator = contentView.findViewById(R.id.chart_settings_indicator);
        }
    }

    /**
     * v is the tapped settings view, whose tag holds the row position as an Integer.
     */
    public interface ChartIndicatorAdapterListener {

        /**
         * On indicator item click.
         *
         * @param adapter
         * @param v
         */
        void onChartIndicatorClick(ChartIndicatorAdapter adapter, View v);
    }
}
