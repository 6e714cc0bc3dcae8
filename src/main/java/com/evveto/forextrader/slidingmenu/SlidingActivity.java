package com.evveto.forextrader.slidingmenu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evveto.forextrader.ui.activity.BaseThemeActivity;

/**
 * An activity whose content lies above a SlidingMenu. The menu exists from onCreate on, so views
 * built while the content is set can reach it; it goes into the window with the first content
 * view, and later setContentView calls only swap the content. findViewById searches the content
 * and the menu behind it. As every screen of the app, it applies the theme on start (the screens'
 * updateThemeElements) and follows theme changes while started.
 */
public class SlidingActivity extends BaseThemeActivity implements SlidingActivityBase
{
	private SlidingMenu _slidingMenu;
	private boolean _isMenuInWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		_slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID)
	{
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view)
	{
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		view.setLayoutParams(params);
		_slidingMenu.setContent(view);
		if (!_isMenuInWindow)
		{
			_isMenuInWindow = true;
			super.setContentView(_slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public <T extends View> T findViewById(int id)
	{
		// Before the menu is in the window the window is not touched, so that features can still
		// be requested.
		T view = _slidingMenu != null ? _slidingMenu.<T>findViewById(id) : null;
		return view != null || !_isMenuInWindow ? view : super.<T>findViewById(id);
	}

	public void setBehindContentView(int layoutResID)
	{
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams)
	{
		_slidingMenu.setMenu(view, layoutParams);
	}

	public void setOnPageChangeListenerForViewAbove(CustomViewAbove.OnPageChangeListener listener)
	{
		_slidingMenu.setOnPageChangeListener(listener);
	}

	@Override
	public SlidingMenu getSlidingMenu()
	{
		return _slidingMenu;
	}

	/**
	 * Opens or shuts the menu, sliding.
	 */
	@Override
	public void toggle()
	{
		_slidingMenu.toggle(true);
	}

	@Override
	public void showAbove()
	{
		_slidingMenu.showAbove(false);
	}

	@Override
	public void showBehind()
	{
		_slidingMenu.showBehind(false);
	}

	/** The menu itself has nothing themed; the screens above it have. */
	@Override
	public void updateThemeElements()
	{
	}

	/**
	 * Back shuts an open menu instead of leaving the screen.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && _slidingMenu.isBehindShowing())
		{
			_slidingMenu.showAboveSmooth();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
