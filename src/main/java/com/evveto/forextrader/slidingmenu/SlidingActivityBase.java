/*
 * Declares what an activity hosting a sliding menu offers: the behind view, access to the menu,
 * and switching which view shows.
 */
package com.evveto.forextrader.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {
  public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

  public SlidingMenu getSlidingMenu();

  public void toggle();

  public void showAbove();

  public void showBehind();
}
