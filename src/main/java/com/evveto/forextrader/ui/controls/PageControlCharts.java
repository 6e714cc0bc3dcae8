/*
 * Specialises PageControl with a fixed set of three pages (chart, news, details) by acting as its
 * own adapter, so the PageType ordinals double as flipper and page-list indexes. init sets the
 * adapter, builds the pages and wires the settings button to a dialog whose content depends on the
 * page shown. Choices made in that dialog are saved to MetaData user info and sent as Google
 * Analytics events, and its Done button refreshes the affected page. The trackCurrentPage override
 * reports each page change as an analytics page view.
 */
package com.evveto.forextrader.ui.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.fenvetro.gftmob.api.InstrumentTO;
import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.Utils;
import com.evveto.forextrader.charts.fenvetro.ChartView;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.ui.controls.pages.PageChart;
import com.evveto.forextrader.ui.controls.pages.PageControlView;
import com.evveto.forextrader.ui.controls.pages.PageDetails;
import com.evveto.forextrader.ui.controls.pages.PageNews;
import com.evveto.forextrader.ui.dialogs.CustomAlertDialog;

public class PageControlCharts extends PageControl implements PageControl.PageControlAdapter {
	
	/**
	 * Declaration order fixes the page order: ePageChart is index 0, ePageNews is 1 and
	 * ePageDetails is 2. The casts in this class and in PageControl.onClick depend on this order.
	 */
	public enum PageType {
		ePageChart,	ePageNews, ePageDetails;
	};

    public PageControlCharts(Context context) {
		super(context);
		init();
	}

	public PageControlCharts(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	init();
    }

	/**
	 * Runs after the superclass has inflated its views and after field initialisers, so
	 * onBtnInfoClickListener is already assigned here.
	 */
	protected void init() {
		setAdapter(this);
		buildContent();
		setOnBtnInfoClickListener(onBtnInfoClickListener);
	}

	/**
	 * Passes the pair to the chart and details pages, then hands the chart's drawing overlay
	 * holder a new InstrumentTO that carries only the pair as its description.
	 */
	public void setPair(String pair) {
		((PageChart) getPageAtIndex(PageType.ePageChart.ordinal())).setPair(pair);
		((PageDetails)getPageAtIndex(PageType.ePageDetails.ordinal())).setPair(pair);

		InstrumentTO instr = new InstrumentTO();
		instr.setDescription(pair);
		((PageChart) getPageAtIndex(PageType.ePageChart.ordinal())).getChartView().getDrawingOverlayHolder().setInstrument(instr);
	}

	
	@Override
	public PageControlView getView(int pageNumber) {
		PageControlView pv = null;

		// pageNumber indexes PageType.values(), so it must be 0 to 2; with numberOfPage returning
		// 3, every index that buildContent passes maps to a page.
		switch (PageType.values()[pageNumber]) {
			case ePageChart:
				pv  = new PageChart(getContext()); //Chart screen
				break;
			case ePageNews:
				pv  = new PageNews(getContext()); //News Insiders screen
				break;
			case ePageDetails:
				pv = new PageDetails(getContext()); //Details screen
				break;
		}
		
		return pv;
	}
	
	@Override
	public int numberOfPage() {
		// Must equal the number of PageType constants and the size of the name table in
		// trackCurrentPage.
		return 3;
	}

	protected OnClickListener onBtnInfoClickListener = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			CustomAlertDialog.CABuilder builder = CustomAlertDialog.CABuilder.build(getContext());
			builder.setTitle(ResourceManager.instance().getString(R.string.dialog_title));

			// On the chart page, the radio list preselects the saved chart type; a choice is saved
			// and logged by name at once, and Done only redraws the chart view.
			if(selectedPage() instanceof PageChart ){
				builder.setRadioArray(R.array.chart_types, MetaData.instance().userInfo.chartType, new CustomAlertDialog.OnCARadioCheckListener() {
					@Override
					public void onRadioChecked(CompoundButton compoundButton, DialogInterface dialogInterface, int which) {
						MetaData.instance().userInfo.saveChartType(which);
						GoogleAnalyticsUtils.event("TradeChartSettings", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getContext(), Utils.chartTypeStrings()[which]);

					}
				})
				.configureDoneButton(R.string.dialog_btn_done, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface, int paramInt) {
						PageChart chartScreen = (PageChart)getPageAtIndex(PageType.ePageChart.ordinal());
						ChartView chart = chartScreen.getChartView();
						chart.invalidate();
					}
				});


			}
			else if(selectedPage() instanceof PageNews ){

				// On the news page, the preselected item is the saved publish type's ordinal, and
				// the chosen index is both saved and logged by its label from the local array.
				builder.setRadioArray(R.array.news_filter, MetaData.instance().userInfo.publishType.ordinal(), new CustomAlertDialog.OnCARadioCheckListener() {
					@Override
					public void onRadioChecked(CompoundButton compoundButton, DialogInterface dialogInterface, int which) {
						String[] publishTypeArray = {"All","News","Forex Insider"};
						GoogleAnalyticsUtils.event("TradeInsiderNewsSetFilter",GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getContext(), publishTypeArray[which] );
						MetaData.instance().userInfo.savePublishType(which);
					}
				})
				.configureDoneButton(R.string.dialog_btn_done, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface,int paramInt) {
						updateContent(PageType.ePageNews);
					}} );


			}

			// For any other page, the dialog shows with only its title.
			builder.getValidDialog().show();
		}
	};
	
	/**
	 * Asks the page of the given type to reload its data; each cast matches the class getView
	 * created for that ordinal.
	 */
	public void updateContent(PageType pageType) {
		switch(pageType){
			case ePageChart:
				((PageChart) getPageAtIndex(PageType.ePageChart.ordinal())).updateData();
				break;
			case ePageNews:
				((PageNews) getPageAtIndex(PageType.ePageNews.ordinal())).updateData();
				break;
			case ePageDetails:
				((PageDetails)getPageAtIndex(PageType.ePageDetails.ordinal())).updateData();
				break;
			default:
				break;
		}
	}

	@Override
	public void trackCurrentPage() {
		// The name table is filled by ordinal so each name lines up with its page; idx is the
		// flipper's displayed child, from 0 to 2.
		int idx = getSelectedPageIndex();
		String[] pages = new String[3];
		pages[PageType.ePageChart.ordinal()] = "TradeCharts";
		pages[PageType.ePageNews.ordinal()] = "TradeInsiderNews";
		pages[PageType.ePageDetails.ordinal()] = "TradeDetail";
		GoogleAnalyticsUtils.page(pages[idx], GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getContext());
	}
}
