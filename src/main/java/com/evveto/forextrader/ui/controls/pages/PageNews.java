/*
 * News page listing NewsInfo items in a ListView. The constructor either shows a login prompt
 * instead of the list, for the "ru" language when not logged in, or builds the data source and
 * attaches the adapter, click listener and scroll listener. initDataSource refills the shared
 * _dataSource list from MetaData according to login state, language and the user's publisher type;
 * updateData refills it and notifies the adapter. Tapping a row opens NewsInfoActivity with that
 * row's news item.
 */
package com.evveto.forextrader.ui.controls.pages;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.metadata.NewsInfo;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.activity.NewsInfoActivity;
import com.evveto.forextrader.ui.controls.cells.NewsCell;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;
import java.util.Collections;

public class PageNews extends PageControlView implements AdapterView.OnItemClickListener
{
	public ListView 	lvNews 									= null;
	private Context		_context								= null;
	private ArrayList<NewsInfo> 	_dataSource					= null;
	public boolean		isScrolling 							= false;
	
    /**
     * getCount reads _dataSource directly, so the list must exist before the adapter is attached,
     * which the constructor ensures by calling initDataSource first.
     */
    private BaseAdapter _adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return _dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the NewsInfo; onItemClick reads the item from the
            // cell instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Logs the current thread name and adapter class name on every row request.
            Crashlytics.log(Thread.currentThread().getName() + " : " +getClass().getSimpleName());
            return newsRow(position, convertView);
        }

        public View newsRow(int position, View convertView) {
            final View row;
            // New cells get the typeface once; a recycled convertView is treated as an already
            // styled NewsCell and only rebound.
            if (convertView == null) {
                row = new NewsCell(_context);
                TypefaceManager.typeface(row);
            } else {
                row = convertView;
            }

            ((NewsCell) row).setNew(_dataSource.get(position));

            return row;
        }
    };

	public PageNews(Context context)
	{
		super(context, String.format("%s/%s", context.getString(R.string.insider), context.getString(R.string.news)));
		_context 				= context;
        LayoutInflater li=LayoutInflater.from(context);
        li.inflate(R.layout.page_news, this);
		this.lvNews = (ListView) findViewById(R.id.table);
		
		// In this branch no adapter is attached, and _dataSource stays null until updateData
		// builds it.
		if(getResources().getString(R.string.language_short_name).equalsIgnoreCase("ru") && !Utils.isLoggedIn()){
			findViewById(R.id.tvPleaseLogin).setVisibility(View.VISIBLE);
			lvNews.setVisibility(View.GONE);
		}else{
			initDataSource();
			lvNews.setAdapter(_adapter);
			lvNews.setOnItemClickListener(this);
			lvNews.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,  
						int scrollState) {
					// Touch scrolling and flinging set the flag; only the idle state clears it.
					if(scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING)
					{
						isScrolling = true;
					}
					if(scrollState == SCROLL_STATE_IDLE)
						isScrolling = false;
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
									 int visibleItemCount, int totalItemCount) {}
			});
		}

        // Settings are offered only to logged-in users, whichever branch ran above.
        hasSettings = Utils.isLoggedIn();
	}
	
	public void updateData()
	{
		this.initDataSource();
		_adapter.notifyDataSetChanged();
	}
	
	
	private void initDataSource()
	{
		if(_dataSource == null)
			_dataSource  = new ArrayList<NewsInfo>();
		else
		{
			this._dataSource.clear();
		}
		String languageName = this.getResources().getString(R.string.language_short_name);
		_dataSource.clear();

		// Logged out shows insider items; logged in with "ru" shows news only; otherwise
		// publishType chooses news, insiders, or both merged and sorted by NewsInfo's natural
		// order. Any other publishType leaves the list empty.
		if(!Utils.isLoggedIn())
		{
			_dataSource.addAll(MetaData.instance().mdInsiders);
		}
		else if(languageName.equalsIgnoreCase("ru"))
        {
            _dataSource.addAll(MetaData.instance().mdNews);
        }
		
		else
		{
			if(MetaData.instance().userInfo.publishType == NewsInfo.PublisherType.ePublisherAll)
			{
				_dataSource.addAll(MetaData.instance().mdNews);
				_dataSource.addAll(MetaData.instance().mdInsiders);
				Collections.sort(_dataSource);
			}
			else if(MetaData.instance().userInfo.publishType == NewsInfo.PublisherType.ePublisherInsider)
				_dataSource.addAll(MetaData.instance().mdInsiders);
			else if(MetaData.instance().userInfo.publishType == NewsInfo.PublisherType.ePublisherNews)
				_dataSource.addAll(MetaData.instance().mdNews);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View news, int arg2, long arg3)
	{
		Intent data = new Intent(_context, NewsInfoActivity.class);
		// The clicked view is cast to NewsCell, and its news field, set by setNew in the adapter,
		// is passed as the extra.
		data.putExtra(Constants.extraNewsInfo, ((NewsCell)news).news);
		_context.startActivity(data);
	}
	


	@Override
	public void updateThemeElements() {
		View rootLayout = this.findViewById(R.id.root_page_layout);
		// Does nothing when no view with that id is found.
		if (rootLayout != null) {
			rootLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory));
		}
	}
}
