/*
 * A RelativeLayout that inflates a layout holding a ViewFlipper, a title, a settings button and
 * left/right swipe buttons, and pages through child views supplied by an adapter. The adapter must
 * be set before buildContent runs, which asks it for a page count and one view per index and adds
 * each non-null view to both the flipper and a parallel list. Swipe clicks install slide
 * animations, move the flipper and block touches until the animation ends, through the shared
 * isTouchDisable flag. Each page change calls trackCurrentPage, a hook that subclasses override,
 * and updateThemeElements reapplies themed drawables and colours.
 */
package com.evveto.forextrader.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evveto.forextrader.R;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.theme.ThemeUpdateContainer;
import com.evveto.forextrader.ui.controls.pages.PageControlView;
import com.evveto.forextrader.ui.controls.pages.PageNews;

import java.util.ArrayList;

public class PageControl extends RelativeLayout implements View.OnClickListener, ThemeUpdateContainer {
   
	private ImageView _rightButton;
	private ImageView _btnSwipeLeft;
	private ImageView _btnSwipeRight;
	private TextView _tvTitle;
	private ViewFlipper _flipper;
	private RelativeLayout pageLayout;

	/**
	 * buildContent reads this only once, so replacing the adapter afterwards does not rebuild the
	 * pages.
	 */
	public PageControlAdapter _adapter;
	/**
	 * Pages in the order buildContent added them, skipping any null view the adapter returned;
	 * getPageAtIndex reads from here.
	 */
	private ArrayList<Object> _pageList;

	private RelativeLayout containerFlipperPanel;
	private RelativeLayout containerFlipper;
	/**
	 * Set true when a swipe starts and cleared by the animation's end listener; while it is true,
	 * dispatchTouchEvent consumes every touch.
	 */
	private boolean isTouchDisable = false;
	/**
	 * Once setLandscapeModeWithoutControls sets this, nothing clears it, and setSelectedPageIndex
	 * then ignores every call.
	 */
	private boolean isLandscapeModeWithoutControls;

	// Touches are swallowed while a page transition animation is running
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as handled, so no child receives it.
        return isTouchDisable ? isTouchDisable :  super.dispatchTouchEvent(ev);
    }

	/**
	 * numberOfPage gives the count, and getView builds the page for each index from 0 to count
	 * minus one; a null view is skipped.
	 */
	public interface PageControlAdapter{
		PageControlView getView(int pageNumber);
		int numberOfPage();
	}

	public PageControl(Context context) {
		super(context);
		initDefaults(context);
	}
    
    public PageControl(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	initDefaults(context);
    }

    /**
     * Both constructors call this. The layout is inflated into this view first, because the
     * findViewById lookups need the ids it defines. Theming runs last because it touches the views
     * found here.
     */
    private void initDefaults(Context context) {
    	_pageList = new ArrayList<Object>();

    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.c_page, this);

        containerFlipperPanel = (RelativeLayout) findViewById(R.id.container_flipper_panel);
        containerFlipper = (RelativeLayout) findViewById(R.id.container_flipper);
        pageLayout = (RelativeLayout)findViewById(R.id.page_r_layout);
        _flipper = (ViewFlipper) findViewById(R.id.flipper);
        _tvTitle = (TextView)findViewById(R.id.tvTitle);
        _rightButton = (ImageView)findViewById(R.id.btnRight);
        _btnSwipeLeft = (ImageView)findViewById(R.id.btnSwipeLeft);
        _btnSwipeLeft.setOnClickListener(this);

        _btnSwipeRight = (ImageView)findViewById(R.id.btnSwipeRight);
        _btnSwipeRight.setOnClickListener(this);

        updateThemeElements();
    }

    /**
     * Call once after setAdapter; a second call appends another set of pages. With no adapter,
     * only setTitle runs.
     */
    public void buildContent() {
    	PageControlView pv;
    	if(_adapter != null){
	    	int pageNumber = _adapter.numberOfPage();
	        for(int i = 0; i < pageNumber; i++) {
	        	pv = _adapter.getView(i);
	        	if (pv != null) {
	        		pv.updateThemeElements();
	        		_pageList.add(pv);
	        		_flipper.addView(pv, i);
	        	}
	        }
    	}
    	// Right after building, the title and settings-button visibility come from the first page
    	// the flipper shows.
    	setTitle();
    }
    
    public void setAdapter(PageControlAdapter adapter){
    	this._adapter = adapter;
    }

    /**
     * Uses whatever in and out animations the flipper currently holds, which is none until a swipe
     * has set them.
     */
    public void showNextPage(){
    	_flipper.showNext();
    	trackCurrentPage();
    }

    private enum AnimationType{
		eFromRight,
		eToLeft,
		eFromLeft,
		eToRight
    }
    
    /**
     * Builds a 350 ms accelerating slide along x only, measured in parent widths. For example,
     * eFromRight moves from 1.0 (one width to the right) to 0, and eToLeft moves from 0 to -1.0.
     * The end listener is what clears isTouchDisable after a swipe.
     */
    private Animation getAnimation(AnimationType type){
    	Animation animation = null;

		switch (type) {
		case eFromRight:
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f );
			break;
		case eToLeft:
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f );
			break;
		case eFromLeft:
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f );
			break;
		case eToRight:
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f );
			break;
		}
		
    	animation.setDuration(350);
    	animation.setInterpolator(new AccelerateInterpolator());
    	animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				isTouchDisable = false;
			}
		});
    	
    	return animation;
    }

    /**
     * The current view is cast to PageControlView. The settings button is visible only when that
     * page's hasSettings is true.
     */
    private void setTitle() {
    	PageControlView pv = (PageControlView) _flipper.getCurrentView();
        _tvTitle.setText(pv.getTitle());
        _rightButton.setVisibility(pv.hasSettings ? VISIBLE : INVISIBLE);
    }

	@Override
	public void onClick(View v) {
		// Swipes are ignored while the child at the news ordinal reports isScrolling; that child
		// is cast to PageNews, so this depends on PageControlCharts' page order.
		if (!((PageNews)_flipper.getChildAt(PageControlCharts.PageType.ePageNews.ordinal())).isScrolling) {
			// Set before the flipper moves, so touches stay blocked until the animations finish.
			isTouchDisable = true;
			// The left button pairs enter-from-right with exit-to-left and goes back one page.
			// ViewFlipper wraps around, so going back from page 0 shows the last page.
			if (v.equals(_btnSwipeLeft)) {
				_flipper.setInAnimation(getAnimation( AnimationType.eFromRight));
				_flipper.setOutAnimation(getAnimation(AnimationType.eToLeft));
				_flipper.showPrevious();
				trackCurrentPage();
			}

			if (v.equals(_btnSwipeRight)) {
				_flipper.setInAnimation(getAnimation( AnimationType.eFromLeft));
				_flipper.setOutAnimation(getAnimation(AnimationType.eToRight));
				_flipper.showNext();
				trackCurrentPage();
			}
			// Runs for any clicked view, refreshing the title even if neither button matched.
			setTitle();
		}
	}

	public View selectedPage(){
		return _flipper.getCurrentView();
	}

	/**
	 * Drops indexes at or above the child count, the page already shown, and every call once
	 * landscape mode without controls is on. For example, with 3 pages, index 3 does nothing.
	 */
	public void setSelectedPageIndex(int index) {
		if (index < _flipper.getChildCount() && isLandscapeModeWithoutControls == false && index != _flipper.getDisplayedChild()) {
			_flipper.setDisplayedChild(index);
			setTitle();
			trackCurrentPage();
		}
	}

	public int getSelectedPageIndex() {
		return (_flipper.getDisplayedChild());
	}
	
	/**
	 * Returns null for an index at or past the list size.
	 */
	public View getPageAtIndex(int index){
		View pv = null;
		if(index < _pageList.size()){
			pv = (View)_pageList.get(index);
		}
		return pv;
	}

	/**
	 * setTitle can undo this visibility change, since it resets the button from the current page's
	 * hasSettings.
	 */
	public void setOnBtnInfoClickListener(OnClickListener listener) {
		_rightButton.setVisibility(VISIBLE);
		_rightButton.setOnClickListener(listener);
	}

	/**
	 * The flag is set after the jump to the chart page because setSelectedPageIndex does nothing
	 * once the flag is true.
	 */
	public void setLandscapeModeWithoutControls() {
		_btnSwipeLeft.setVisibility(GONE);
		_btnSwipeRight.setVisibility(GONE);
		containerFlipperPanel.setVisibility(GONE);
		setSelectedPageIndex(PageControlCharts.PageType.ePageChart.ordinal());
		isLandscapeModeWithoutControls = true;
	}

	/**
	 * Empty hook called after each page change; PageControlCharts overrides it to report the page.
	 */
	public void trackCurrentPage() { }

	/**
	 * Each resource id goes through ApplicationTheme.resThemeFilter so the current theme picks the
	 * drawable; one background id serves both the page layout and the flipper container.
	 */
	@Override
	public void updateThemeElements() {
		_btnSwipeLeft.setImageResource(ApplicationTheme.resThemeFilter(R.drawable.left_chart_btn_selector));
		_btnSwipeRight.setImageResource(ApplicationTheme.resThemeFilter(R.drawable.right_chart_btn_selector));
		_rightButton.setImageResource(ApplicationTheme.resThemeFilter( R.drawable.settings_icon));
		containerFlipperPanel.setBackgroundColor(ApplicationTheme.getCurrentTheme().getCarrouselBottomLineColor());
		int bg = ApplicationTheme.resThemeFilter( R.drawable.screen_background_dark);
		pageLayout.setBackgroundResource(bg);
		containerFlipper.setBackgroundResource(bg);
	}
}
