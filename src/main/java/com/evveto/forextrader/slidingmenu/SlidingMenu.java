package com.evveto.forextrader.slidingmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu behind the content: the behind view (the menu) lies under the above view (a
 * CustomViewAbove holding the content), which slides right to uncover it. The behind offset is the
 * part of the content that stays in sight while the menu is open.
 */
public class SlidingMenu extends FrameLayout
{
	/** A swipe that starts near the left edge opens the menu. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A swipe anywhere on the content opens the menu; in any other mode (the screens use 3) no swipe does. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	/** Width of the edge where a swipe starts in margin mode. */
	static final int cMarginWidthDp = 48;

	private final FrameLayout _viewBehind;
	private final CustomViewAbove _viewAbove;
	private View _slideView;

	public SlidingMenu(Context context)
	{
		super(context);
		_viewBehind = new FrameLayout(context);
		addView(_viewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_viewAbove = new CustomViewAbove(context);
		addView(_viewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_viewAbove.setCustomViewBehind(_viewBehind);
		setOnPageChangeListener(null);
		_viewBehind.setVisibility(View.INVISIBLE);
	}

	public void setContent(View content)
	{
		_viewAbove.setContent(content);
	}

	public void setMenu(View menu, ViewGroup.LayoutParams params)
	{
		_viewBehind.removeAllViews();
		_viewBehind.addView(menu, params);
	}

	/**
	 * The listener hears the content's drags and the page it settles on, and the menu keeps the
	 * slide view's selected state in step with the page.
	 */
	public void setOnPageChangeListener(final CustomViewAbove.OnPageChangeListener listener)
	{
		_viewAbove.setOnPageChangeListener(new CustomViewAbove.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				if (listener != null)
					listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position)
			{
				if (_slideView != null)
					_slideView.setSelected(position == 0);
				if (listener != null)
					listener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				if (listener != null)
					listener.onPageScrollStateChanged(state);
			}
		});
	}

	/**
	 * The view that opens and shuts the menu (the title bar's slide button); it shows as selected
	 * while the menu is open.
	 */
	public void setSlideView(View view)
	{
		_slideView = view;
		_slideView.setSelected(isBehindShowing());
	}

	public void setShadowWidth(int width)
	{
		_viewAbove.setShadowWidth(width);
	}

	public void setShadowDrawable(int resId)
	{
		_viewAbove.setShadowDrawable(getContext().getResources().getDrawable(resId, getContext().getTheme()));
	}

	/**
	 * The width in pixels of the content that stays in sight while the menu is open; the menu is
	 * as wide as the rest.
	 */
	public void setBehindOffset(int offset)
	{
		LayoutParams params = (LayoutParams) _viewBehind.getLayoutParams();
		params.rightMargin = offset;
		_viewBehind.setLayoutParams(params);
		_viewAbove.setBehindOffset(offset);
	}

	/**
	 * How far the menu moves along with the content, as a share of the content's way: 0 holds it
	 * still, 1 moves it with the content.
	 */
	public void setBehindScrollScale(float scale)
	{
		_viewAbove.setBehindScrollScale(scale);
	}

	public void setTouchModeAbove(int mode)
	{
		_viewAbove.setTouchMode(mode);
	}

	public boolean isBehindShowing()
	{
		return _viewAbove.getCurrentItem() == 0;
	}

	public void showBehind(boolean smooth)
	{
		_viewAbove.setCurrentItem(0, smooth);
	}

	public void showAbove(boolean smooth)
	{
		_viewAbove.setCurrentItem(1, smooth);
	}

	public void showAboveSmooth()
	{
		showAbove(true);
	}

	public void toggle(boolean smooth)
	{
		if (isBehindShowing())
			showAbove(smooth);
		else
			showBehind(smooth);
	}
}
