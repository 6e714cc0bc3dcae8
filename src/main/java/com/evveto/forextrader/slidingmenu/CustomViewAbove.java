package com.evveto.forextrader.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * The content of a SlidingMenu. It holds one content view and slides it to the right to uncover the
 * view behind it. Two pages: 0 is the behind view shown (the content moved right by the menu
 * width), 1 is the content shown. Swipes move it as the touch mode allows; while the menu is open,
 * touches on the menu part go through to the view behind, and a tap on the content closes it.
 */
public class CustomViewAbove extends ViewGroup
{
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	private static final int cMaxSettleDuration = 600;
	private static final int cMinFlingVelocity = 400;

	/**
	 * Listens to the content being dragged and settling on a page.
	 */
	public interface OnPageChangeListener
	{
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		public void onPageSelected(int position);

		public void onPageScrollStateChanged(int state);
	}

	private View _content;
	private View _viewBehind;
	private float _behindScrollScale;
	private int _behindOffset;
	private int _touchMode = SlidingMenu.TOUCHMODE_MARGIN;
	private Drawable _shadowDrawable;
	private int _shadowWidth;
	private OnPageChangeListener _listener;

	private int _currentItem = 1;
	private int _scrollState = SCROLL_STATE_IDLE;
	private final Scroller _scroller;
	private VelocityTracker _velocityTracker;
	private final int _touchSlop;
	private final float _density;
	private boolean _isBeingDragged;
	private boolean _isUnableToDrag;
	private float _lastX, _lastY;

	public CustomViewAbove(Context context)
	{
		super(context);
		_scroller = new Scroller(context, new DecelerateInterpolator());
		_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		_density = context.getResources().getDisplayMetrics().density;
		setWillNotDraw(false);
	}

	/**
	 * Replaces the content view; the page shown stays as it was.
	 */
	public void setContent(View content)
	{
		if (_content != null)
			removeView(_content);
		_content = content;
		addView(_content);
	}

	void setCustomViewBehind(View viewBehind)
	{
		_viewBehind = viewBehind;
	}

	void setBehindScrollScale(float scale)
	{
		_behindScrollScale = scale;
		scrollBehind(getScrollX());
	}

	void setBehindOffset(int offset)
	{
		_behindOffset = offset;
		requestLayout();
	}

	void setTouchMode(int touchMode)
	{
		_touchMode = touchMode;
	}

	void setShadowDrawable(Drawable shadow)
	{
		_shadowDrawable = shadow;
		invalidate();
	}

	void setShadowWidth(int width)
	{
		_shadowWidth = width;
		invalidate();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener)
	{
		_listener = listener;
	}

	/**
	 * How far the content moves to the right to show the menu.
	 */
	public int getBehindWidth()
	{
		return Math.max(0, getWidth() - _behindOffset);
	}

	public int getCurrentItem()
	{
		return _currentItem;
	}

	/**
	 * Shows page 0 (the behind view) or 1 (the content), sliding there when smooth, else at once.
	 */
	public void setCurrentItem(int item, boolean smooth)
	{
		item = item <= 0 ? 0 : 1;
		boolean changed = item != _currentItem;
		_currentItem = item;
		int destX = item == 0 ? -getBehindWidth() : 0;
		if (smooth && getWidth() > 0)
			smoothScrollTo(destX);
		else
		{
			completeScroll();
			scrollTo(destX, 0);
		}
		if (changed && _listener != null)
			_listener.onPageSelected(item);
	}

	private void smoothScrollTo(int destX)
	{
		int dx = destX - getScrollX();
		if (dx == 0)
		{
			completeScroll();
			return;
		}
		setScrollState(SCROLL_STATE_SETTLING);
		int width = Math.max(1, getBehindWidth());
		int duration = Math.min(cMaxSettleDuration, Math.max(100, (int) (cMaxSettleDuration * Math.abs(dx) / (float) width)));
		_scroller.startScroll(getScrollX(), 0, dx, 0, duration);
		removeCallbacks(_settleStep);
		postOnAnimation(_settleStep);
	}

	private void completeScroll()
	{
		removeCallbacks(_settleStep);
		if (!_scroller.isFinished())
		{
			_scroller.abortAnimation();
			scrollTo(_scroller.getFinalX(), 0);
		}
		setScrollState(SCROLL_STATE_IDLE);
	}

	/**
	 * One step of a slide, run on each animation frame until the scroller is done.
	 */
	private final Runnable _settleStep = new Runnable()
	{
		@Override
		public void run()
		{
			if (_scroller.isFinished())
				return;
			_scroller.computeScrollOffset();
			scrollTo(_scroller.getCurrX(), 0);
			if (_scroller.isFinished())
				setScrollState(SCROLL_STATE_IDLE);
			else
				postOnAnimation(this);
		}
	};

	private void setScrollState(int state)
	{
		if (_scrollState == state)
			return;
		_scrollState = state;
		if (_listener != null)
			_listener.onPageScrollStateChanged(state);
	}

	@Override
	public void scrollTo(int x, int y)
	{
		super.scrollTo(x, y);
		scrollBehind(x);
		int width = getBehindWidth();
		if (_listener != null && width > 0)
		{
			// Page 0 lies at -width, page 1 at 0: the offset runs from 0 (menu open) to 1.
			int pixels = x + width;
			_listener.onPageScrolled(pixels >= width ? 1 : 0, pixels >= width ? 0 : pixels / (float) width, pixels >= width ? 0 : pixels);
		}
	}

	/**
	 * The behind view moves by the scroll scale of the content's way: not at all when the menu is
	 * open, by scale times the menu width when it is shut.
	 */
	private void scrollBehind(int x)
	{
		if (_viewBehind != null)
		{
			_viewBehind.scrollTo((int) ((x + getBehindWidth()) * _behindScrollScale), 0);
			_viewBehind.setVisibility(x < 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		if (_content != null)
			_content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		completeScroll();
		scrollTo(_currentItem == 0 ? -getBehindWidth() : 0, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (_content != null)
			_content.layout(0, 0, r - l, b - t);
		if (_currentItem == 0 && _scroller.isFinished() && !_isBeingDragged && getScrollX() != -getBehindWidth())
			scrollTo(-getBehindWidth(), 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		// The shadow lies just left of the content, over the edge of the behind view.
		if (_shadowDrawable != null && _shadowWidth > 0)
		{
			_shadowDrawable.setBounds(-_shadowWidth, 0, 0, getHeight());
			_shadowDrawable.draw(canvas);
		}
	}

	/**
	 * The content's left edge on the screen; touches left of it fall on the behind view.
	 */
	private boolean isOnContent(float x)
	{
		return x >= -getScrollX();
	}

	/**
	 * Whether a swipe may start at x while the menu is shut: anywhere in full-screen mode, near the
	 * left edge in margin mode, nowhere in other modes.
	 */
	private boolean canStartDrag(float x)
	{
		if (_currentItem == 0)
			return true;
		if (_touchMode == SlidingMenu.TOUCHMODE_FULLSCREEN)
			return true;
		return _touchMode == SlidingMenu.TOUCHMODE_MARGIN && x <= SlidingMenu.cMarginWidthDp * _density;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// While the menu is open, a touch that starts on the uncovered menu is left to it.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getScrollX() < 0 && !isOnContent(ev.getX()))
			return false;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				_lastX = ev.getX();
				_lastY = ev.getY();
				_isBeingDragged = false;
				_isUnableToDrag = !canStartDrag(ev.getX());
				// The content of an open menu takes no touches of its own: a tap shuts the menu.
				if (_currentItem == 0)
					return true;
				if (_scrollState == SCROLL_STATE_SETTLING && !_isUnableToDrag)
				{
					startDrag();
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (!_isBeingDragged && !_isUnableToDrag)
					checkDragStart(ev);
				return _isBeingDragged;
			default:
				_isBeingDragged = false;
				return false;
		}
	}

	private void checkDragStart(MotionEvent ev)
	{
		float dx = Math.abs(ev.getX() - _lastX);
		float dy = Math.abs(ev.getY() - _lastY);
		if (dx > _touchSlop && dx > dy)
		{
			startDrag();
			_lastX = ev.getX();
		}
		else if (dy > _touchSlop)
			_isUnableToDrag = true;
	}

	private void startDrag()
	{
		_isBeingDragged = true;
		removeCallbacks(_settleStep);
		_scroller.abortAnimation();
		setScrollState(SCROLL_STATE_DRAGGING);
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (_velocityTracker == null)
			_velocityTracker = VelocityTracker.obtain();
		_velocityTracker.addMovement(ev);

		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				_lastX = ev.getX();
				_lastY = ev.getY();
				_isUnableToDrag = !canStartDrag(ev.getX());
				return !_isUnableToDrag;
			case MotionEvent.ACTION_MOVE:
				if (!_isBeingDragged && !_isUnableToDrag)
					checkDragStart(ev);
				if (_isBeingDragged)
				{
					float x = ev.getX();
					int scrollX = (int) (getScrollX() - (x - _lastX));
					_lastX = x;
					scrollTo(Math.max(-getBehindWidth(), Math.min(0, scrollX)), 0);
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (_isBeingDragged)
				{
					_velocityTracker.computeCurrentVelocity(1000);
					float velocity = _velocityTracker.getXVelocity();
					int item;
					if (Math.abs(velocity) > cMinFlingVelocity * _density)
						item = velocity > 0 ? 0 : 1;
					else
						item = getScrollX() < -getBehindWidth() / 2 ? 0 : 1;
					endDrag();
					setCurrentItem(item, true);
				}
				else if (_currentItem == 0 && isOnContent(ev.getX()))
				{
					endDrag();
					setCurrentItem(1, true);
				}
				else
					endDrag();
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (_isBeingDragged)
				{
					endDrag();
					setCurrentItem(getScrollX() < -getBehindWidth() / 2 ? 0 : 1, true);
				}
				else
					endDrag();
				return true;
		}
		return true;
	}

	private void endDrag()
	{
		_isBeingDragged = false;
		_isUnableToDrag = false;
		if (_velocityTracker != null)
		{
			_velocityTracker.recycle();
			_velocityTracker = null;
		}
	}
}
