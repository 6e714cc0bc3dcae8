/*
 * Scrolls the chart horizontally and turns touches into either scrolling or cursor moves. A long
 * press seen by the GestureDetector is passed to chartView. While chartView.isLongPress is set,
 * moves place the cursor instead of scrolling, and lifting the finger clears the flag and returns
 * the plot to its normal state. Scroll changes are debounced through MessageHandler, so plotHelper
 * only hears the final position.
 */
package com.evveto.forextrader.charts;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.evveto.forextrader.ForexTraderApplication;

public class ChartScrollView extends HorizontalScrollView 
{
	private static final int ScrollPositionChanged = 1; 
	private final ChartView chartView;
	private final PlotHelper plotHelper;   
	private GestureDetector gestureDetector;
	private Handler mHandler = new MessageHandler(); 
	private boolean isLandscape = true;
        
    ChartScrollView(ChartView chartView, Context context, PlotHelper plotHelper)
    {
        super(context);
        this.chartView = chartView;     
        this.plotHelper = plotHelper;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
			public void onLongPress(MotionEvent e) 
            {              
            	ChartScrollView.this.chartView.sendLongPressEvent();
            }
        });
    }
        
    /**
     * Always returns true, so the event is consumed even in portrait, where nothing else happens.
     * ACTION_UP clears isLongPress before the check below, so the lift reaches the scroll view and
     * finishes its gesture.
     */
    @Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(isLandscape){
		    gestureDetector.onTouchEvent(ev);
		    if(ev.getAction() == MotionEvent.ACTION_UP){   
		    	chartView.isLongPress = false;
		    	plotHelper.plotView.setNormalState();
		    }
		    else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
		    	if (ForexTraderApplication.SDK < 5)
		    		plotHelper.horizontalScrollView.setHorizontalScrollBarEnabled(isLandscape);
		    }
		    if(chartView.isLongPress){
		    	if (ForexTraderApplication.SDK < 5)
		    		plotHelper.horizontalScrollView.setHorizontalScrollBarEnabled(false);
		    	// The cursor x is in content coordinates: the scroll offset plus the touch x
		    	// within the view.
		    	plotHelper.plotView.setCursorOnX((int)(this.getScrollX() + ev.getX()));
		    }
		    else{
		    	super.onTouchEvent(ev);
		    }
		}
	    return true;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	    super.onScrollChanged(l, t, oldl, oldt);

	    //The message is delayed because onScrollChanged is called not only when scrolling stops but also in the middle of it,
	    //so the position is only handled once no newer message is pending
	    Message msg = Message.obtain();
	    msg.arg1 = oldl;
	    msg.arg2 = l;
	    msg.what = ScrollPositionChanged;
	    // Each scroll step queues a message for 500 ms later. With steps at 0, 100 and 200 ms,
	    // only the message due at 700 ms finds none pending and is handled.
	    mHandler.sendMessageDelayed(msg, 500);
	}
	
	/**
	 * Acts only on a change; the scrollbar is shown in landscape and hidden otherwise.
	 */
	public void setLandscape(boolean isLandscape){
		if(this.isLandscape != isLandscape){
			this.isLandscape = isLandscape;
			if(isLandscape){
				this.setHorizontalScrollBarEnabled(true);
			}
			else{
				this.setHorizontalScrollBarEnabled(false);
			}
		}
	}
	
	/**
	 * Created on the thread that constructs the view, so messages are handled on that thread's
	 * looper.
	 */
	class MessageHandler extends Handler {
	     @Override
	     public void handleMessage(Message message) {
	         super.handleMessage(message);
	         // Skips the update while a newer scroll message is still queued, so only the last one
	         // reports the new left offset and the view width.
	         if (!hasMessages(ScrollPositionChanged)) {
	        	 plotHelper.scrollPositionChanged(message.arg2, getWidth(), isLandscape);
	        	 if (ForexTraderApplication.SDK < 5)
	        		 plotHelper.horizontalScrollView.setHorizontalScrollBarEnabled(false);
	         }
	     }
	}
}
