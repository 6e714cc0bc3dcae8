/*
 * Builds the side navigation menu shared by the app's screens and routes menu taps to other
 * activities, dialogs, the dialer or the browser. onCreate sizes the sliding menu for the current
 * orientation, fills a MenuAdapter through fillAdapter and installs one click listener that maps
 * each entry's MenuEntryTag to an action. Availability is decided twice: fillAdapter chooses which
 * entries exist from login state, account type, language and theme, and MenuEntryTag.isAvailable
 * decides at tap time whether an entry runs or sends the user to login through redirectToLogin.
 * onResume rebuilds the list when the practice-account flag has changed, and
 * onConfigurationChanged restarts the screen when the display language changes.
 */
package com.evveto.forextrader.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.evveto.forextrader.ForexTraderApplication;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.livechat.ChatActivity;
import com.evveto.forextrader.livechat.LivePersonChatService;
import com.evveto.forextrader.livechat.StartChatActivity;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.slidingmenu.CustomViewAbove;
import com.evveto.forextrader.slidingmenu.SlidingActivity;
import com.evveto.forextrader.slidingmenu.SlidingMenu;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.theme.ThemeLoader;
import com.evveto.forextrader.theme.ThemeType;
import com.evveto.forextrader.utils.LogUtils;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Base for screens with the sliding side menu; onCreate casts the instance to BaseActivity, so
 * every concrete subclass must also be a BaseActivity or creation fails with a ClassCastException.
 */
public abstract class BaseNavigationActivity extends SlidingActivity {

    /**
     * Identifies each menu row; the click listener switches on it, and the declaration order
     * matches the order fillAdapter adds the rows in, though fillAdapter skips some tags depending
     * on state.
     */
    public enum MenuEntryTag
    {
        MENU_HEADER,
        MARKETS_OVERVIEW,
        TRADE_SEP,
        SUMMARY,
        LOGIN,
        ALERTS,
        RATES,
        ORDER,
        TOOLS_SEP,
        CHARTS,
        MARKET_UPDATES,
        NEWS,
        ECONOMIC_CALENDAR,
        MY_ACCOUNT_SEP,
        ACCOUNT_SUMMARY,
        FUNDING,
        REPORTS,
        SETTINGS,
        EDUCATION_SEP,
        VIDEOS,
        ARTICLES,
        SUPPORT_SEP,
        CHAT,
        CALL,
        FEEDBACK,
        FAQ,
        LOGOUT;

        /**
         * Tap-time gate: SUMMARY, REPORTS, SETTINGS, LOGOUT and the TOOLS and SUPPORT separators
         * need a login, ALERTS, ACCOUNT_SUMMARY and FUNDING need a live account, and every other
         * tag, including MENU_HEADER, is always available.
         */
        public boolean isAvailable()
        {
            boolean result = true;

            switch (this) {
                case SUMMARY:
                case REPORTS:
                case SETTINGS:
                case LOGOUT:
                case TOOLS_SEP:
	                case SUPPORT_SEP:
                    result = Utils.isLoggedIn();
                    break;
                case ALERTS:
                case ACCOUNT_SUMMARY:
                case FUNDING:
                    result = Utils.isAccountTypeLive();
                    break;
                default:
                    break;
            }
            return result;
        }

        /**
         * Returns the account type passed to redirectToLogin when isAvailable fails; it groups
         * tags exactly as isAvailable does, returning 1 for the live-account group, 0 for the
         * logged-in group and 2 for the rest.
         */
        public int neededAccountType()
        {
            switch (this)
            {
                case ALERTS:
                case ACCOUNT_SUMMARY:
                case FUNDING:
                    return 1;
                case SUMMARY:
                case REPORTS:
                case SETTINGS:
                case LOGOUT:
                case TOOLS_SEP:
                case SUPPORT_SEP:
                    return 0;
                default:
                    return 2;
            }
        }
    }

    /**
     * Behind-offset in pixels used in portrait, derived from menuOffsetMultiplier in onCreate.
     */
    private int portraitOffset;
    /**
     * Behind-offset used in landscape, chosen in onCreate so the open menu keeps the same pixel
     * width as in portrait.
     */
    private int landscapeOffset;
    /**
     * Portrait offset in density-independent pixels; onCreate scales it by screen density, for
     * example 60 at density 3 gives 180 pixels.
     */
    private int menuOffsetMultiplier = 60;
    /**
     * Adapter behind the side list; onResume empties and refills it through fillAdapter.
     */
    private MenuAdapter mAdapter;
    /**
     * Practice flag captured when the menu was last filled; onResume compares it with the current
     * flag to decide whether to rebuild.
     */
    private boolean isCurrentLayoutPractice;

    /**
     * The same object as this, seen as a BaseActivity, so the logout dialog can cancel the auto
     * log-off timer.
     */
    private BaseActivity baseActivity;

    /**
     * Display language the screen was built with; onConfigurationChanged restarts the activity
     * when the new locale's display language differs.
     */
    private String currentDisplayLanguage = null;

    /**
     * Watches the content view above the menu; only the dragging state is handled, so the soft
     * keyboard closes as soon as the user starts sliding the menu open.
     */
    private CustomViewAbove.OnPageChangeListener onMenuViewAboveListener = new CustomViewAbove.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            if(state == CustomViewAbove.SCROLL_STATE_DRAGGING)
                hideKeyboard();
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override
        public void onPageSelected(int position) {}
    };

    /**
     * Closes the soft keyboard for whichever view holds focus; when nothing is focused there is no
     * window token and nothing is done.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(this.getCurrentFocus()!=null)
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the menu is built so keyboard hiding works from the first drag.
        setOnPageChangeListenerForViewAbove(onMenuViewAboveListener);

        // On Gingerbread and later the thread policy for the main thread is replaced by one built
        // with permitAll, so no StrictMode checks apply to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Worked case for a 1080 by 1920 pixel portrait screen at density 3: portraitOffset is
        // 180, the open menu is 1080 - 180 = 900 pixels wide, and landscapeOffset becomes 1920 -
        // 900 = 1020, which leaves the menu 900 pixels wide in landscape too.
        float density = getResources().getDisplayMetrics().density;
        portraitOffset = (int) (menuOffsetMultiplier * density);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        // When started in landscape the reported width and height are swapped back, so height is
        // always the long side and width the short side before the landscape offset is derived.
        int orientation = getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int t = height;
            height = width;
            width = t;
        }
        // Long side minus the portrait menu width; the result matches the worked numbers above
        // whichever orientation the activity starts in.
        landscapeOffset = height - (width - portraitOffset);


        // The menu frame must be set as the behind view before sidebar_list can be found, because
        // the list lives in that layout.
        setBehindContentView(R.layout.c_menuframe);
        ListView listView = (ListView) findViewById(R.id.sidebar_list);
        // Adds 12 dp of top padding on Jelly Bean and later, for example 36 pixels at density 3.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            listView.setPadding(0, (int) (12*density),0,0);
        }
        // Captured before fillAdapter runs so onResume can later tell whether the practice flag
        // has changed since this build.
        isCurrentLayoutPractice = Utils.isAccountTypePractice();
        mAdapter = new MenuAdapter();
        // The adapter must exist before fillAdapter, which adds rows to mAdapter directly.
        fillAdapter();
        listView.setAdapter(mAdapter);

        getSlidingMenu().setShadowWidth(15);
        getSlidingMenu().setShadowDrawable(R.drawable.side_menu_shadow);

        // Picks the offset for the orientation at creation time; onConfigurationChanged switches
        // it when the device rotates.
        if(orientation == Configuration.ORIENTATION_PORTRAIT)
            getSlidingMenu().setBehindOffset(portraitOffset);
        else
            getSlidingMenu().setBehindOffset(landscapeOffset);

        // Stored so onConfigurationChanged can compare the display language against the one this
        // screen was built with.
        currentDisplayLanguage = getResources().getConfiguration().locale.getDisplayLanguage();

        getSlidingMenu().setBehindScrollScale(0.25f);

        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        baseActivity = (BaseActivity)BaseNavigationActivity.this;

        // Counts ListView header views, not the adapter's MENU_HEADER row; click positions include
        // those header views, so this count is subtracted to get an adapter index.
        final int headersCount = listView.getHeaderViewsCount();
        listView.setClickable(true);
        final Context activity = BaseNavigationActivity.this;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Taps are acted on only while the menu is open, so a click that arrives while the
                // menu is closed does nothing.
                if(getSlidingMenu().isBehindShowing()) {

                    MenuEntry entry = null;
                    // For example with no ListView headers, position 0 maps to adapter index 0,
                    // which is the MENU_HEADER row when fillAdapter added it; that row is
                    // available and falls to the default case, so tapping it does nothing here.
                    entry = mAdapter.getItem(position - headersCount);
                    // Unavailable entries never run their action; instead the user is sent to
                    // login with the account type the tag needs, for example 1 for FUNDING.
                    if (!entry.isAvailable()) {
                        redirectToLogin(entry.tag.neededAccountType());
                    } else {
                        switch (entry.getTag()) {
                            case MARKETS_OVERVIEW:
                                // When the current screen is already a TradeActivity it is updated
                                // in place rather than restarted, so the extras are written into
                                // its existing intent for any later read of that intent.
                                if (activity instanceof TradeActivity) {
                                    TradeActivity a = ((TradeActivity) activity);
                                    a.getIntent().putExtra(Constants.extraShouldShowChart, true);
                                    a.getIntent().putExtra(Constants.extraActivityTitle, getString(R.string.tab_markets_overview));
                                    ((TradeActivity)activity).scrollToChart();
                                    ((TradeActivity)activity).openSlidingDrawer();
                                    ((TradeActivity) activity).setHeaderTitle(getString(R.string.tab_markets_overview));
                                    // Closes the menu so the updated trade screen is visible.
                                    getSlidingMenu().showAboveSmooth();
                                } else {
                                    // Other screens start TradeActivity with the chart flag and
                                    // title in the intent extras.
                                    Intent intent = new Intent(activity, TradeActivity.class);
	                                    // With CLEAR_TOP and SINGLE_TOP together, an existing
	                                    // TradeActivity in the task is brought forward with
	                                    // activities above it finished and receives the new intent
	                                    // instead of a new instance being created; the other
	                                    // navigation cases use the same flags.
	                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    Bundle b = new Bundle();
                                    b.putBoolean(Constants.extraShouldShowChart, true);
                                    b.putString(Constants.extraActivityTitle, getString(R.string.tab_markets_overview));
                                    intent.putExtras(b);
                                    startActivity(intent);
                                }
                                break;
                            case SUMMARY:
	                                // Each tracked entry records a "Side Nav" analytics event
	                                // named after the entry before it navigates.
	                                GoogleAnalyticsUtils.event("Side Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), "Summary");
                                // Tapping the entry for the screen already shown only closes the
                                // menu; the same pattern is used by most of the cases that follow.
                                if (activity instanceof AccountScreenActivity) {
                                    getSlidingMenu().showAboveSmooth();
                                } else {
                                    Intent intent = new Intent(activity, AccountScreenActivity.class);
	                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                                break;
                            case LOGIN:
                                if (activity instanceof LoginActivity) {
                                    getSlidingMenu().showAboveSmooth();
                                } else {
                                    Intent intent = new Intent(activity, LoginActivity.class);
	                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                                break;
                            case ALERTS:
	                                GoogleAnalyticsUtils.event("Side Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), "Alerts");
                                if (activity instanceof RateAlertActivity) {
                                    getSlidingMenu().showAboveSmooth();
                                } else {
                                    Intent intent = new Intent(activity, RateAlertActivity.class);
	                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                                break;
                            case RATES:
	                                GoogleAnalyticsUtils.event("Side Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), "Rates");
                                if (activity instanceof TradeActivity) {
                                    TradeActivity activityTrade = ((TradeActivity) activity);
                                    // Rates is the trade screen with the chart turned off: the
                                    // flag is cleared and the title extra removed from the intent
                                    // so later reads of it see the default rates view.
                                    activityTrade.getIntent().putExtra(Constants.extraShouldShowChart, false);
                                    // Removing the title extra is what distinguishes this from
                                    // Markets Overview, which writes its own title into the same
                                    // intent.
                                    activityTrade.getIntent().removeExtra(Constants.extraActivityTitle);
                                    activityTrade.closeSlidingDrawer();
                                    ((TradeActivity) activity).setHeaderTitle(getString(R.string.tab_rates));
                                    getSlidingMenu().showAboveSmooth();

                                } else {
                                    Intent intent = new Intent(activity, TradeActivity.class);
	                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    Bundle b = new Bundle();
                                    b.putBoolean(Constants.extraShouldShowChart, false);
                                    intent.putExtras(b);
                                    startActivity(intent);
                                }
                                break;
                            case CHARTS:
	                                GoogleAnalyticsUtils.event("Side Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), "Charts");
                                // Charts shows the chart like Markets Overview but removes the
                                // custom title extra and sets the rates title as the header.
                                if (activity instanceof TradeActivity) {
                                    TradeActivity activityTrade = (TradeActivity) activity;
                                    activityTrade.getIntent().putExtra(Constants.extraShouldShowChart, true);
                                    activityTrade.getIntent().removeExtra(Constants.extraActivityTitle);
                                    activityTrade.scrollToChart();
                                    activityTrade.openSlidingDrawer();
                                    ((TradeActivity) activity).setHeaderTitle(getString(R.string.tab_rates));
                                    getSlidingMenu().showAboveSmooth();
                                } else {
                                    Intent intent = new Intent(activity, TradeActivity.class);
	                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    Bundle b = new Bundle();
                                    b.putBoolean(Constants.extraShouldShowChart, true);
                                    intent.putExtras(b);
                                    startActivity(intent);
                                }
                                break;
                            case MARKET_UPDATES:
	                                GoogleAnalyticsUtils.event("Side Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), "Market Updates");
                                if (activity instanceof MarketUpdatesActivity) {
                                    getSlidingMenu().showAboveSmooth();
                                } else {
                                    Intent intent = new Intent(activity, MarketUpdatesActivity.class);
	                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                                break;
                            case NEWS:
	                                GoogleAnalyticsUtils.event("Side Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), "News");
                                if (activity instanceof NewsActivity) {
                                    getSlidingMenu().showAboveSmooth();
                                } else {
                                    Intent intent = new Intent(activity, NewsActivity.class);
	                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                                break;
                            case ECONOMIC_CALENDAR:
	                                GoogleAnalyticsUtils.event("Side Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), "Economic Calendar");
                                if (activity instanceof EconomicCalendarActivity) {
                                    getSlidingMenu().showAboveSmooth();
                                } else {
                                    Intent intent = new Intent(activity, EconomicCalendarActivity.class);
	                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                                break;
                            case ACCOUNT_SUMMARY:
	                                GoogleAnalyticsUtils.event("Side Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), "Account Summary");

                                // Account summary and funding each show a confirmation dialog;
                                // only the positive button opens the matching web page in the
                                // browser through Utils, and the menu is left as it is.
                                Utils.showDialogWithButtons(BaseNavigationActivity.this, getString(R.string.app_name),
                                        getString(R.string.my_account_message), getString(R.string.dialog_btn_no), getString(R.string.dialog_btn_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Any other button, or dismissing the dialog, does
                                        // nothing.
                                        if(which == DialogInterface.BUTTON_POSITIVE)
                                        {
                                            Utils.openMyAccountInBrowser(activity);
                                        }
                                    }
                                });


                                break;
                            case FUNDING:
	                                GoogleAnalyticsUtils.event("Side Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), "Funding");

                                Utils.showDialogWithButtons(BaseNavigationActivity.this, getString(R.string.app_name),
                                        getString(R.string.funding_message), getString(R.string.dialog_btn_no), getString(R.string.dialog_btn_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if(which == DialogInterface.BUTTON_POSITIVE)
                                        {
                                            Utils.openAddFundsInBrowser(activity);
                                        }
                                    }
                                });


                                break;
                            case REPORTS:
	                                GoogleAnalyticsUtils.event("Side Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), "Reports");
                                if (activity instanceof ReportsActivity) {
                                    getSlidingMenu().showAboveSmooth();
                                } else {
                                    Intent intent = new Intent(activity, ReportsActivity.class);
	                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                                break;
                            case SETTINGS:
	                                GoogleAnalyticsUtils.event("Side Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), "Settings");
                                if (activity instanceof SettingsActivity) {
                                    getSlidingMenu().showAboveSmooth();
                                } else {
                                    Intent intent = new Intent(activity, SettingsActivity.class);
	                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                                break;
                            case VIDEOS:
	                                GoogleAnalyticsUtils.event("Side Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), "Videos");
                                if (activity instanceof VideoTutorialsActivity) {
                                    getSlidingMenu().showAboveSmooth();
                                } else {
                                    Intent intent = new Intent(activity, VideoTutorialsActivity.class);
	                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                                break;
                            case ARTICLES:
	                                GoogleAnalyticsUtils.event("Side Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), "Articles");
                                if (activity instanceof LearnToTradeActivity) {
                                    getSlidingMenu().showAboveSmooth();
                                } else {
                                    Intent intent = new Intent(activity, LearnToTradeActivity.class);
	                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                                break;
                            case CHAT:
	                                GoogleAnalyticsUtils.event("Side Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), "Chat");
                                // A non-null chat help URL takes precedence: the URL is passed to
                                // ChatPreviewActivity under the "URL_EXTRA_STRING" key; otherwise
                                // the live chat flow is used.
                                String chatHelpURL = Utils.getChatHelpURL();
                                if (chatHelpURL != null) {
                                    if (activity instanceof ChatPreviewActivity) {
                                        getSlidingMenu().showAboveSmooth();
                                    } else {
                                        Intent intent = new Intent(activity, ChatPreviewActivity.class);
                                        intent.putExtra("URL_EXTRA_STRING", chatHelpURL);
	                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                    }
                                } else {
                                    // Either live chat screen counts as already being in chat, so
                                    // the menu just closes.
                                    if (activity instanceof StartChatActivity || activity instanceof ChatActivity) {
                                        getSlidingMenu().showAboveSmooth();
                                    } else {

                                        // The live chat intent comes from LearnActivity, which
                                        // needs an Activity; the cast holds because activity
                                        // refers to this activity.
                                        Intent  intent = LearnActivity.getLiveChatIntent((Activity) activity);
	                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                    }
                                }
                                break;
                            case CALL:
	                                GoogleAnalyticsUtils.event("Side Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), "Call");
                                // All contact logic, including the dialog and the phone call,
                                // lives in call().
                                call();
                                break;
                            case FEEDBACK:
	                                GoogleAnalyticsUtils.event("Side Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), "Feedback");
                                // Opens the survey link from Utils with a view intent, handing it
                                // to whatever app handles that URI.
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.getSurveyLink(activity)));
                                startActivity(i);
                                break;
                            case FAQ:
	                                GoogleAnalyticsUtils.event("Side Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), "FAQ");
                                if (activity instanceof FaqActivity) {
                                    getSlidingMenu().showAboveSmooth();
                                } else {
                                    Intent intent = new Intent(activity, FaqActivity.class);
	                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                }
                                break;
                            case LOGOUT:

                                // The login state is checked again at tap time, so if the user is
                                // no longer logged in the tap does nothing.
                                if (Utils.isLoggedIn()) {
	                                    GoogleAnalyticsUtils.event("Side Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), "Logout");

                                    Utils.showDialogWithButtons(BaseNavigationActivity.this, getString(R.string.app_name),
                                            getString(R.string.log_off_confirm), getString(R.string.dialog_btn_no), getString(R.string.dialog_btn_yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                // Runs only on the positive button; the auto log-off
                                                // timer is cancelled first.
                                                baseActivity.cancelAutoLogOff();
	                                                //Logoff from LP service
	                                                try {
	                                                    // Stopping the chat service is wrapped so that any
	                                                    // exception is printed and the rest of the logout
	                                                    // sequence still runs.
	                                                    LivePersonChatService.getInstance().stop();
	                                                } catch (Exception e) {
	                                                    e.printStackTrace();
	                                                }

                                                // Account data is cleared before the logout
                                                // broadcast is sent, and sendBroadcast delivers
                                                // asynchronously, so receivers run after the data is
                                                // gone.
                                                MetaData.instance().clearData();
                                                // Broadcast with the action
                                                // "com.package.ACTION_LOGOUT"; only registered
                                                // receivers for that exact action are notified.
                                                Intent broadcastIntent = new Intent();
                                                broadcastIntent.setAction("com.package.ACTION_LOGOUT");
                                                sendBroadcast(broadcastIntent);
                                                // Resets the current account type to 2, the same
                                                // value neededAccountType returns for entries that
                                                // need no login.
                                                MetaData.instance().currentAccountType = 2;
                                                // Restores the theme chosen at application start, so
                                                // any theme applied for the session is dropped.
                                                ThemeLoader.loadTheme(ForexTraderApplication.getStartThemeType());

                                                // Ends on the anonymous login screen without clear
                                                // flags, so this activity stays in the back stack
                                                // unless something else finishes it.
                                                Intent i = new Intent(activity, AnonymousLoginActivity.class);
                                                startActivity(i);
                                            }

                                        }
                                    });

                                }

                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The menu is rebuilt only when the practice flag differs from the one it was built with,
        // for example after switching between practice and live accounts in another screen.
        if(isCurrentLayoutPractice != Utils.isAccountTypePractice()) {
            isCurrentLayoutPractice = Utils.isAccountTypePractice();
            // The entry list is emptied first because fillAdapter only appends; without this every
            // entry would appear twice.
            mAdapter.mData.clear();
            fillAdapter();
            mAdapter.notifyDataSetChanged();
            ListView listView = (ListView) findViewById(R.id.sidebar_list);
            // Scrolls the rebuilt list back to its first row.
            listView.setSelection(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the menu when the screen leaves view, so returning to it shows the content rather
        // than an open menu.
        showAbove();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The first configuration change only records the language; later ones compare against it.
        if(currentDisplayLanguage == null)
            currentDisplayLanguage = newConfig.locale.getDisplayLanguage();
        else if(!currentDisplayLanguage.equalsIgnoreCase(newConfig.locale.getDisplayLanguage())) {
            // A language change restarts the screen with its original intent so all strings and
            // the menu are rebuilt in the new language.
            currentDisplayLanguage = newConfig.locale.getDisplayLanguage();
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }

        // Rotation switches the behind-offset so the open menu keeps the width worked out in
        // onCreate.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            getSlidingMenu().setBehindOffset(landscapeOffset);
        else
            getSlidingMenu().setBehindOffset(portraitOffset);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key closes the menu when it is open and toggles it otherwise, and the
        // event is consumed; any other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if(getSlidingMenu().isBehindShowing())
                getSlidingMenu().showAboveSmooth();
            else
                toggle();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void onOpenAnAccountButtonClick(View v) {

        // Does nothing unless the menu is open.
        if(!getSlidingMenu().isBehindShowing()) {
            return;
        }

        // Practice users get CreateAccountActivity only when Utils reports OLS available; every
        // other case, including logged-out and live users, goes to CreateFreeAccountActivity
        // without an analytics event.
        if(Utils.isAccountTypePractice() && Utils.isOLSAvailable()) {
	            GoogleAnalyticsUtils.event("Side Nav", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), "Open An Account");
            startActivity(new Intent(getBaseContext(), CreateAccountActivity.class));
        } else {
            startActivity(new Intent(getBaseContext(), CreateFreeAccountActivity.class));
        }
    }

    public void call() {

        // The start theme, not the currently loaded theme, decides the TradeKing branding used for
        // both the dialog text and the phone number.
        boolean isTradeKingTheme = ForexTraderApplication.getStartThemeType() == ThemeType.TRADEKING;

        String strKeyTitle;
        String strKeyText;
        String prefix;
        String legalEntity = MetaData.instance().legalEntity;

        if(isTradeKingTheme) {
            legalEntity = "TradeKing";
        }
        // The resource key suffix is MetaData.CIMA when the country check passes, otherwise the
        // legal entity, which the TradeKing theme replaces with "TradeKing".
        prefix = (MetaData.isCIMACountry()) ? MetaData.CIMA : legalEntity;


        // Dialog strings are looked up by name through ResourceManager; for example with prefix
        // "TradeKing" the keys are "strKeyTitle_TradeKing" and "strKeyText_TradeKing".
        strKeyTitle = String.format("strKeyTitle_%s", prefix);
        strKeyText = String.format("strKeyText_%s", prefix);

        boolean bSupportsTelephony = false;

        // Telephony counts as supported only when the service exists and reports a phone type
        // other than PHONE_TYPE_NONE.
        TelephonyManager tm = (TelephonyManager)ForexTraderApplication.context.getSystemService(Context.TELEPHONY_SERVICE);

       if (tm != null)
           bSupportsTelephony = true;

       if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
           bSupportsTelephony = false;

        // Without telephony a single OK dialog shows the "strKeyTextOther_" text for the same
        // prefix, and no call can be started.
        if (!bSupportsTelephony) {
            strKeyText = String.format("strKeyTextOther_%s", prefix);
            Utils.showDialogWithButtons(BaseNavigationActivity.this,
                    ResourceManager.instance().getString(strKeyTitle),
                    ResourceManager.instance().getString(strKeyText),
                    getString(R.string.dialog_btn_ok),
                    null,
                    null);

        } else if(getString(R.string.language_short_name).equalsIgnoreCase("chs")) {
            // For the "chs" language the body text gets the China link text appended after a blank
            // line, and the dialog is shown with the support link and the pattern ".*.$" passed to
            // Utils.
            String strKeyTextString = ResourceManager.instance().getString(strKeyText);
            String link = String.format(getString(R.string.strKeyOLSChinaLinkText));
            strKeyTextString = strKeyTextString.concat("\n\n" + link +"\n");

            // The prefix is copied into a final local so the click listener can build the phone
            // key after call() has returned.
            final String s = prefix;
            final Context activity = BaseNavigationActivity.this;
            Utils.showDialogWithButtonsAndLink(BaseNavigationActivity.this,
                    ResourceManager.instance().getString(strKeyTitle),
                    strKeyTextString,
                    ResourceManager.instance().getString(R.string.dialog_btn_no),
                    ResourceManager.instance().getString(R.string.dialog_btn_yes),
                    ResourceManager.instance().getString(R.string.chsSupportLink), ".*.$", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE)
                            {
                                // The phone number key uses the same prefix as the dialog text,
                                // except that the TradeKing start theme always uses
                                // "strKeySalesPhoneURL_TradeKing".
                                String strKeySalesURLPhone = String.format("strKeySalesPhoneURL_%s", s);
                                if(ForexTraderApplication.getStartThemeType() == ThemeType.TRADEKING) {
                                    strKeySalesURLPhone = "strKeySalesPhoneURL_TradeKing";
                                }
                                // ACTION_CALL dials directly instead of opening the dialer, which
                                // needs the call permission.
                                Intent intent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse(ResourceManager.instance().getString(strKeySalesURLPhone)));

                                // A missing handler or a refused call permission is only logged,
                                // so the dialog closes without a call and without a message to the
                                // user.
                                try {
                                    activity.startActivity(intent);

                                } catch (ActivityNotFoundException e) {
                                    LogUtils.logException(e);
                                } catch (SecurityException e) {
                                    LogUtils.logException(e);
                                }
                            }
                        }
                    });

        } else {

            // Default branch: same confirmation and direct call flow as the Chinese branch, but
            // without the appended link.
            final String s = prefix;
            final Context activity = BaseNavigationActivity.this;
            Utils.showDialogWithButtons(BaseNavigationActivity.this,
                    ResourceManager.instance().getString(strKeyTitle),
                    ResourceManager.instance().getString(strKeyText),
                    ResourceManager.instance().getString(R.string.dialog_btn_no),
                    ResourceManager.instance().getString(R.string.dialog_btn_yes), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE)
                            {
                                String strKeySalesURLPhone = String.format("strKeySalesPhoneURL_%s",
                                        s);
                                if(ForexTraderApplication.getStartThemeType() == ThemeType.TRADEKING) {
                                    strKeySalesURLPhone = "strKeySalesPhoneURL_TradeKing";
                                }
                                Intent intent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse(ResourceManager.instance().getString(strKeySalesURLPhone)));

                                try {
                                    activity.startActivity(intent);

                                } catch (ActivityNotFoundException e) {
                                    LogUtils.logException(e);
                                } catch (SecurityException e) {
                                    LogUtils.logException(e);
                                }
                            }
                        }
                    });

        }
	        // The contact page view is recorded every time call() runs, whichever dialog was
	        // shown.
	        GoogleAnalyticsUtils.page("ContactUs", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
    }

    public void fillAdapter()
    {
        // The UI language code from resources drives the language-specific rows: "chs" swaps
        // Videos for FAQ and hides Feedback, and "ru" hides News for logged-out users.
        String lang = getString(R.string.language_short_name);

        boolean isChinese = lang.equalsIgnoreCase("chs");

        boolean isRussian = lang.equalsIgnoreCase("ru");

        // The MENU_HEADER row, whose layout holds the open-account button, is shown to logged-out
        // users and to logged-in practice users with OLS available outside the TradeKing target.
        if ((Utils.isAccountTypePractice() && Utils.isOLSAvailable() &&
                !ForexTraderApplication.isTradeKingTarget())
                || !Utils.isLoggedIn()) {
            mAdapter.addItem(null, 0, MenuAdapter.TYPE_HEADER, MenuEntryTag.MENU_HEADER);
        }

        // Separator titles are upper-cased with the default locale and carry no icon, passed as 0.
        mAdapter.addItem(getString(R.string.menu_trade).toUpperCase(Locale.getDefault()), 0, MenuAdapter.TYPE_SEPARATOR, MenuEntryTag.TRADE_SEP);

        // The first trade row is Summary when logged in and Markets Overview when logged out,
        // never both.
        if(Utils.isLoggedIn())
            mAdapter.addItem(getString(R.string.tab_summary), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_summary), MenuAdapter.TYPE_ITEM, MenuEntryTag.SUMMARY);
        else
            mAdapter.addItem(getString(R.string.tab_markets_overview), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_markets_overview), MenuAdapter.TYPE_ITEM, MenuEntryTag.MARKETS_OVERVIEW);

        mAdapter.addItem(getString(R.string.tab_rates), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_rates), MenuAdapter.TYPE_ITEM, MenuEntryTag.RATES);

        // Alerts appear for logged-out or practice users outside the TradeKing target, or for live
        // users when alerts are enabled; tapping it still requires a live account through
        // isAvailable.
        if ( ((!Utils.isLoggedIn() || Utils.isAccountTypePractice())
                && !ForexTraderApplication.isTradeKingTarget())
                || (Utils.isAccountTypeLive() && Utils.isAlertsVisible()))
        {
            mAdapter.addItem(getString(R.string.alerts), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_alerts), MenuAdapter.TYPE_ITEM, MenuEntryTag.ALERTS);
        }

        mAdapter.addItem(getString(R.string.menu_tools).toUpperCase(Locale.getDefault()), 0, MenuAdapter.TYPE_SEPARATOR, MenuEntryTag.TOOLS_SEP);
        mAdapter.addItem(getString(R.string.charts), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_charts), MenuAdapter.TYPE_ITEM, MenuEntryTag.CHARTS);
        mAdapter.addItem(getString(R.string.market_updates), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_market), MenuAdapter.TYPE_ITEM, MenuEntryTag.MARKET_UPDATES);

        // News is hidden only for logged-out users on the Russian UI.
        if (!isRussian || Utils.isLoggedIn()) {
            mAdapter.addItem(getString(R.string.news), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_news), MenuAdapter.TYPE_ITEM, MenuEntryTag.NEWS);
        }
        // Economic Calendar appears only when Utils reports it available.
        if(Utils.isEconomicCalendarAvailable())
            mAdapter.addItem(getString(R.string.economic_calendar), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_calendar), MenuAdapter.TYPE_ITEM, MenuEntryTag.ECONOMIC_CALENDAR);

        // The My Account rows are always added, even when logged out; isAvailable then routes taps
        // on them to login.
        mAdapter.addItem(getString(R.string.my_account).toUpperCase(Locale.getDefault()), 0, MenuAdapter.TYPE_SEPARATOR, MenuEntryTag.MY_ACCOUNT_SEP);
        mAdapter.addItem(getString(R.string.account_summary), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_account), MenuAdapter.TYPE_ITEM, MenuEntryTag.ACCOUNT_SUMMARY);
        mAdapter.addItem(getString(R.string.funding), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_funding), MenuAdapter.TYPE_ITEM, MenuEntryTag.FUNDING);
        mAdapter.addItem(getString(R.string.reports), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_reports), MenuAdapter.TYPE_ITEM, MenuEntryTag.REPORTS);
        mAdapter.addItem(getString(R.string.menu_settings), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_settings), MenuAdapter.TYPE_ITEM, MenuEntryTag.SETTINGS);

        mAdapter.addItem(getString(R.string.education).toUpperCase(Locale.getDefault()), 0, MenuAdapter.TYPE_SEPARATOR, MenuEntryTag.EDUCATION_SEP);
        // Chinese UI puts FAQ in the Education section in place of Videos; the check at the end of
        // the Support section keeps FAQ from being added twice.
        if (!isChinese) {
            mAdapter.addItem(getString(R.string.videos), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_videos), MenuAdapter.TYPE_ITEM, MenuEntryTag.VIDEOS);
        } else {
            mAdapter.addItem(getString(R.string.faq), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_faq), MenuAdapter.TYPE_ITEM, MenuEntryTag.FAQ);
        }
        mAdapter.addItem(getString(R.string.articles), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_articles), MenuAdapter.TYPE_ITEM, MenuEntryTag.ARTICLES);

        mAdapter.addItem(getString(R.string.support).toUpperCase(Locale.getDefault()), 0, MenuAdapter.TYPE_SEPARATOR, MenuEntryTag.SUPPORT_SEP);

        if (Utils.isLiveChatAvailable())
            mAdapter.addItem(getString(R.string.chat), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_chat), MenuAdapter.TYPE_ITEM, MenuEntryTag.CHAT);

        mAdapter.addItem(getString(R.string.call), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_call), MenuAdapter.TYPE_ITEM, MenuEntryTag.CALL);
        // Feedback appears only outside the TradeKing start theme and the Chinese UI.
        if (ForexTraderApplication.getStartThemeType() != ThemeType.TRADEKING && !isChinese) {
            mAdapter.addItem(getString(R.string.feedback), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_feedback), MenuAdapter.TYPE_ITEM, MenuEntryTag.FEEDBACK);
        }
        if (!isChinese)
            mAdapter.addItem(getString(R.string.faq), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_faq), MenuAdapter.TYPE_ITEM, MenuEntryTag.FAQ);

        // The last row is Logout when logged in and Login otherwise, so exactly one of them is
        // present.
        if(Utils.isLoggedIn())
            mAdapter.addItem(getString(R.string.logout), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_logout), MenuAdapter.TYPE_ITEM, MenuEntryTag.LOGOUT);
        else
            mAdapter.addItem(Utils.stringWithFirstUpperCaseLetter(getString(R.string.login)), ApplicationTheme.resThemeMenuIconsFilter(R.drawable.menu_login), MenuAdapter.TYPE_ITEM, MenuEntryTag.LOGIN);


    }

    /**
     * Sends the user to login for an entry that isAvailable rejected; accountType comes from
     * MenuEntryTag.neededAccountType.
     */
    public void redirectToLogin(int accountType)
    {
        // If already on the login screen, the account type is selected there and the menu closes
        // instead of starting a new LoginActivity.
        if (this instanceof LoginActivity) {
            ((LoginActivity)this).selectAccountType(accountType);
            getSlidingMenu().showAboveSmooth();
        }
        else {
            // A practice user always gets account type 1 as an intent extra, whatever type the
            // entry needs; others have the needed type written to the stored credentials before
            // LoginActivity starts.
            if(Utils.isAccountTypePractice()) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra(Constants.extraAccountType, 1);
	                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                // The needed type is stored in the credentials storage instead of the intent, so
                // LoginActivity finds it there.
                MetaData.instance().mdCredentialsStorage.setAccountType(accountType);
                Intent intent = new Intent(this, LoginActivity.class);
	                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * One row of the menu: icon resource (0 for separators and the header), view type, title (null
     * for the header) and the tag that drives click handling.
     */
    private class MenuEntry {
        private int image;
        private int itemType;
        private String title;
        private MenuEntryTag tag;

        public int getItemType() {
            return itemType;
        }

        public int getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public MenuEntryTag getTag() {
            return tag;
        }

        /**
         * Delegates to the tag, so availability is evaluated at tap time against the current login
         * and account state, not when the row was added.
         */
        public boolean isAvailable() {
            return tag.isAvailable();
        }

        public MenuEntry(int image, int itemType, String title, MenuEntryTag tag) {
            this.image = image;
            this.itemType = itemType;
            this.title = title;
            this.tag = tag;
        }
    }

    /**
     * View types must stay in the range 0 to TYPE_MAX_COUNT - 1, because ListView uses them to
     * index its recycled views.
     */
    private class MenuAdapter extends BaseAdapter {
        /**
         * TYPE_HEADER, TYPE_ITEM and TYPE_SEPARATOR are the only values fillAdapter stores as item
         * types, which keeps getItemViewType within the count reported by getViewTypeCount.
         */
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_ITEM = 1;
        public static final int TYPE_MAX_COUNT = 3;
        public static final int TYPE_SEPARATOR = 2;

        /**
         * Entries in display order; positions in getItem and getView index this list directly.
         */
        private ArrayList<MenuEntry> mData = new ArrayList<MenuEntry>();
        /**
         * Obtained once in the constructor, so an adapter can only be created after the activity
         * has a context, as onCreate does.
         */
        private LayoutInflater mInflater;

        public MenuAdapter() {
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Appends one entry and notifies the list each time; fillAdapter calls this once per row,
         * so a rebuild triggers one notification per row.
         */
        public void addItem(final String title, int imageId, int itemType, MenuEntryTag tag) {
            mData.add(new MenuEntry(imageId, itemType, title, tag));
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // The stored item type is returned as the view type, so ListView only recycles a row
            // into another row of the same kind.
            return mData.get(position).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public MenuEntry getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, so ids change whenever fillAdapter rebuilds the list
            // with different rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Leaves a Crashlytics breadcrumb with the thread name and the adapter class name each
            // time a row is bound.
            Crashlytics.log(Thread.currentThread().getName() + " : " + getClass().getSimpleName());

            ViewHolder holder = null;
            int type = getItemViewType(position);
            // New views are inflated per type and a holder is attached; recycled views reuse the
            // holder, which is safe because ListView recycles only within the same view type.
            if (convertView == null) {
                holder = new ViewHolder();

                switch (type) {
                    case TYPE_ITEM:
                        convertView = mInflater.inflate(R.layout.menu_rowlayout, null);
                        holder.textView = (TextView) convertView.findViewById(R.id.item_label);
                        holder.imageView = (ImageView) convertView.findViewById(R.id.menu_icon);
                        break;
                    case TYPE_SEPARATOR:
                        convertView = mInflater.inflate(R.layout.menu_separator, null);
                        holder.textView = (TextView) convertView.findViewById(R.id.separator_title);
                        break;
                    // The header row gets no text or image views; only its open-account button
                    // background is set from the current theme.
                    case TYPE_HEADER:
                        convertView = mInflater.inflate(R.layout.menu_header, null);
                        View  btn = convertView.findViewById(R.id.open_account_btn);
                        int resource = ApplicationTheme.resThemeFilter(R.drawable.menu_account_button_background);
                        btn.setBackgroundResource(resource);
                        break;
                }

                // Header rows also get a holder, with both fields null, so the binding step below
                // must skip them.
                convertView.setTag(holder);

                // Fonts are applied once when a view is created; recycled views keep the typeface
                // already set.
                TypefaceManager.typeface(convertView);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MenuEntry value = mData.get(position);

            // Header rows have no title or icon to bind; separators set only the title and items
            // set both title and icon.
            if (value.itemType != TYPE_HEADER) {
                holder.textView.setText(value.getTitle());
                if (value.itemType == TYPE_ITEM)
                    holder.imageView.setImageResource(value.getImage());
            }

            return convertView;
        }
    }

    /**
     * Caches row subviews: textView is set for items and separators, imageView only for items, and
     * both stay null for the header.
     */
    public static class ViewHolder {
        public TextView textView;
        public ImageView imageView;
    }

}
