/*
 * Keeps one shared theme that swaps base resource ids for style-specific ones. setThemeType
 * rebuilds three lookup maps (general resources, menu icons, drawing-tool icons) from the theme
 * style and then calls updateThemeElements on each subscriber. The static filter methods look an
 * id up in the current instance's map and return the id itself when there is no entry, so callers
 * always pass base ids. Maps, subscribers and extra colour values live on the singleton returned
 * by getCurrentTheme; setCurrentTheme swaps that instance, and the old instance's subscribers and
 * mappings do not carry over.
 */
package com.evveto.forextrader.theme;

import android.content.Context;
import android.util.SparseIntArray;
import android.widget.Button;

import com.evveto.forextrader.R;

import java.util.HashSet;
import java.util.Set;

public class ApplicationTheme {
    /**
     * Volatile so the unlocked first read in getCurrentTheme sees a fully built instance once
     * another thread has published it.
     */
    private static volatile ApplicationTheme currentTheme;
    /**
     * Stays null until setThemeType is first called, so getThemeType can return null on a fresh
     * instance.
     */
    private ThemeType themeType;
    /**
     * Keys are base ids and values are replacements; drawable, color and style ids share this one
     * map, so a lookup only works because each generated resource id is a distinct integer.
     */
    private SparseIntArray themeResIds = new SparseIntArray();
    private SparseIntArray themeMenuIconsIds = new SparseIntArray();
    private SparseIntArray themeDrawingToolsIconsIds = new SparseIntArray();
    /**
     * A HashSet, so a subscriber added twice is held once, and the order in which themeUpdated
     * notifies subscribers is not defined.
     */
    private Set<ThemeUpdateContainer> subscribers = new HashSet<ThemeUpdateContainer>();
    /**
     * Reset to btn_arrow on each rebuild in updateResMappingContainer. The redesign styles then
     * replace it with their own arrow.
     */
    private int arrowButtonResId = R.drawable.btn_arrow;
    /**
     * These colour and string values are set from outside and are not touched by setThemeType, so
     * changing the theme type leaves them as they were.
     */
    private int carrouselBottomLineColor;
    private String colorStyle;
    private int tableSelectedRowColor;
    private int chartHightlightColor;
    private String resourcesSuffix;
    private int tableBackgroundColorGrouped;


    public ThemeType getThemeType() {
        return themeType;
    }

    /**
     * themeType must not be null, because each rebuild switches on its getThemeStyle. All three
     * maps are rebuilt before subscribers are notified, so a subscriber that calls a filter method
     * in updateThemeElements already gets the new ids. Setting the same type again still rebuilds
     * and notifies.
     */
    public void setThemeType(ThemeType themeType) {
        this.themeType = themeType;
        updateResMappingContainer();
        updateMenuResMappingContainer();
        updateDrawingToolsResMappingContainer();
        themeUpdated();
    }


    /**
     * Clearing first drops entries from the previous style. Styles without a case leave the map
     * empty, so resThemeDrawingToolsIconsFilter returns its input unchanged.
     */
    private void updateDrawingToolsResMappingContainer() {
        themeDrawingToolsIconsIds.clear();
        // The two redesign styles fall through to one shared icon set.
        switch (themeType.getThemeStyle()) {
            case STYLE_REDESIGN:
            case STYLE_REDESIGN_TRADEKING:
                // SparseIntArray.append is fastest when each key is larger than all keys already
                // stored; otherwise it behaves like put, so entries here can be in any order, and
                // a repeated key keeps only its last value.
                themeDrawingToolsIconsIds.append(R.drawable.actionmode_spinner, R.drawable.actionmode_spinner_redesign);
                themeDrawingToolsIconsIds.append(R.drawable.ic_done_dark, R.drawable.ic_done_white);
                themeDrawingToolsIconsIds.append(R.drawable.ic_drawing_abcd, R.drawable.ic_drawing_abcd_redesign);
                themeDrawingToolsIconsIds.append(R.drawable.ic_drawing_calculator, R.drawable.ic_drawing_calculator_redesign);
                themeDrawingToolsIconsIds.append(R.drawable.ic_drawing_circle, R.drawable.ic_drawing_circle_redesign);
                themeDrawingToolsIconsIds.append(R.drawable.ic_drawing_cross, R.drawable.ic_drawing_cross_redesign);
                themeDrawingToolsIconsIds.append(R.drawable.ic_drawing_down_arrow, R.drawable.ic_drawing_down_arrow_redesign);
                themeDrawingToolsIconsIds.append(R.drawable.ic_drawing_fibonacci, R.drawable.ic_drawing_fibonacci_redesign);
                themeDrawingToolsIconsIds.append(R.drawable.ic_drawing_gartley, R.drawable.ic_drawing_gartley_redesign);
                themeDrawingToolsIconsIds.append(R.drawable.ic_drawing_horizontal, R.drawable.ic_drawing_horizontal_redesign);
                themeDrawingToolsIconsIds.append(R.drawable.ic_drawing_left_arrow, R.drawable.ic_drawing_left_arrow_redesign);
                themeDrawingToolsIconsIds.append(R.drawable.ic_drawing_parallel, R.drawable.ic_drawing_parallel_redesign);
                themeDrawingToolsIconsIds.append(R.drawable.ic_drawing_right_arrow, R.drawable.ic_drawing_right_arrow_redesign);
                themeDrawingToolsIconsIds.append(R.drawable.ic_drawing_selection, R.drawable.ic_drawing_selection_redesign);
                themeDrawingToolsIconsIds.append(R.drawable.ic_drawing_settings, R.drawable.ic_drawing_settings_redesign);
                themeDrawingToolsIconsIds.append(R.drawable.ic_drawing_text, R.drawable.ic_drawing_text_redesign);
                themeDrawingToolsIconsIds.append(R.drawable.ic_drawing_trend, R.drawable.ic_drawing_trend_redesign);
                themeDrawingToolsIconsIds.append(R.drawable.ic_drawing_up_arrow, R.drawable.ic_drawing_up_arrow_redesign);
                themeDrawingToolsIconsIds.append(R.drawable.ic_drawing_vertical, R.drawable.ic_drawing_vertical_redesign);
                themeDrawingToolsIconsIds.append(R.drawable.ic_drawings_action, R.drawable.ic_drawings_action_redesign);
                break;
            case STYLE_DARK_TRADEKING:
                break;
            default:
                break;

        }
    }


    /**
     * Clears the menu map and refills it from the style; only the two redesign styles add entries,
     * so for every other style resThemeMenuIconsFilter returns its input.
     */
    private void updateMenuResMappingContainer() {
        themeMenuIconsIds.clear();
        // STYLE_REDESIGN and STYLE_REDESIGN_TRADEKING share one menu icon set through the
        // fall-through.
        switch (themeType.getThemeStyle()) {
            case STYLE_REDESIGN:
            case STYLE_REDESIGN_TRADEKING:
                themeMenuIconsIds.append(R.drawable.menu_account, R.drawable.menu_account_redesign);
                themeMenuIconsIds.append(R.drawable.menu_alerts, R.drawable.menu_alerts_redesign);
                themeMenuIconsIds.append(R.drawable.menu_articles, R.drawable.menu_articles_redesign);
                themeMenuIconsIds.append(R.drawable.menu_calendar, R.drawable.menu_calendar_redesign);
                themeMenuIconsIds.append(R.drawable.menu_call, R.drawable.menu_call_redesign);
                themeMenuIconsIds.append(R.drawable.menu_charts, R.drawable.menu_charts_redesign);
                themeMenuIconsIds.append(R.drawable.menu_chat, R.drawable.menu_chat_redesign);
                themeMenuIconsIds.append(R.drawable.menu_faq, R.drawable.menu_faq_redesign);
                themeMenuIconsIds.append(R.drawable.menu_feedback, R.drawable.menu_feedback_redesign);
                themeMenuIconsIds.append(R.drawable.menu_funding, R.drawable.menu_funding_redesign);
                themeMenuIconsIds.append(R.drawable.menu_login, R.drawable.menu_login_redesign);
                themeMenuIconsIds.append(R.drawable.menu_logout, R.drawable.menu_logout_redesign);
                themeMenuIconsIds.append(R.drawable.menu_market, R.drawable.menu_market_redesign);
                themeMenuIconsIds.append(R.drawable.menu_markets_overview, R.drawable.menu_markets_overview_redesign);
                themeMenuIconsIds.append(R.drawable.menu_news, R.drawable.menu_news_redesign);
                themeMenuIconsIds.append(R.drawable.menu_rates, R.drawable.menu_rates_redesign);
                themeMenuIconsIds.append(R.drawable.menu_reports, R.drawable.menu_reports_redesign);
                themeMenuIconsIds.append(R.drawable.menu_settings, R.drawable.menu_settings_redesign);
                themeMenuIconsIds.append(R.drawable.menu_summary, R.drawable.menu_summary_redesign);
                themeMenuIconsIds.append(R.drawable.menu_videos, R.drawable.menu_videos_redesign);

                break;
            case STYLE_DARK_TRADEKING:
                break;
            default:
                break;

        }
    }


    /**
     * Rebuilds the general map that resThemeFilter reads. Each style case starts from an empty
     * map, so an id that is mapped under one style but not the next goes back to its base id.
     */
    private void updateResMappingContainer() {
        themeResIds.clear();
        arrowButtonResId = R.drawable.btn_arrow;
        // Each case lists only the ids it replaces, and any id left out resolves to itself.
        switch (themeType.getThemeStyle()) {
            case STYLE_REDESIGN:
                arrowButtonResId = R.drawable.btn_arrow_redesign;
                themeResIds.append(R.drawable.screen_background_dark, R.drawable.screen_background_dark_redesign);
                themeResIds.append(R.drawable.screen_background_ivory, R.drawable.screen_background_ivory_redesign);
                themeResIds.append(R.drawable.rate_header_background, R.drawable.rate_header_background_redesign);
                themeResIds.append(R.drawable.btn_default1_selected, R.drawable.btn_default1_selected_redesign);
                themeResIds.append(R.drawable.top_contact_us_selector, R.drawable.top_contact_us_selector_redesign);
                themeResIds.append(R.drawable.top_insider_selector, R.drawable.top_insider_selector_redesign);
                themeResIds.append(R.drawable.top_lock_selector, R.drawable.top_lock_selector_redesign);
                themeResIds.append(R.drawable.top_rates_selector, R.drawable.top_rates_selector_redesign);
                themeResIds.append(R.drawable.top_slide_selector, R.drawable.top_slide_selector_redesign);
                themeResIds.append(R.drawable.top_summary_selector, R.drawable.top_summary_selector_redesign);
                themeResIds.append(R.drawable.green_button_background, R.drawable.green_button_background_redesign);
                themeResIds.append(R.drawable.gray_button_background, R.drawable.gray_button_background_redesign);
                themeResIds.append(R.drawable.blue_button_background, R.drawable.blue_button_background_redesign);
                themeResIds.append(R.drawable.lightgray_button_background, R.drawable.lightgray_button_background_redesign);
                themeResIds.append(R.drawable.default_button_background, R.drawable.default_button_background_redesign);
                // Several keys may share one value. Here green_button_background and
                // green_button_background_withou_round_rect both resolve to
                // green_button_background_redesign.
                themeResIds.append(R.drawable.green_button_background_withou_round_rect, R.drawable.green_button_background_redesign);
                themeResIds.append(R.drawable.btn_left_calendar, R.drawable.btn_left_calendar_redesign);
                themeResIds.append(R.drawable.btn_right_calendar, R.drawable.btn_right_calendar_redesign);
                // The left and right segmented keys collapse to two values: the two normal keys
                // map to item_segmented_normal_redesign and the two selected keys map to
                // item_segmented_selected_redesign.
                themeResIds.append(R.drawable.left_segmented_normal, R.drawable.item_segmented_normal_redesign);
                themeResIds.append(R.drawable.left_segmented_btn_selected, R.drawable.item_segmented_selected_redesign);
                themeResIds.append(R.drawable.right_segmented_btn_normal, R.drawable.item_segmented_normal_redesign);
                themeResIds.append(R.drawable.right_segmented_selected, R.drawable.item_segmented_selected_redesign);
                themeResIds.append(R.drawable.menu_account_button_background, R.drawable.menu_account_button_background_redesign);
                themeResIds.append(R.drawable.left_chart_btn_selector, R.drawable.left_chart_btn_selector_redesign);
                themeResIds.append(R.drawable.right_chart_btn_selector, R.drawable.right_chart_btn_selector_redesign);
                themeResIds.append(R.drawable.settings_icon, R.drawable.settings_icon_redesign);
                themeResIds.append(R.drawable.sliding_handler, R.drawable.sliding_handler_redesign);
                themeResIds.append(R.drawable.summary_header_back, R.drawable.summary_header_back_redesign);
                themeResIds.append(R.drawable.calendar_header_background, R.drawable.calendar_header_background_redesign);


                // Color ids go into the same map as drawables; callers pass a color id and then
                // resolve the result with getColor, as in setLightGrayButtonStyle.
                themeResIds.append(R.color.title_bar_color, R.color.title_bar_color_redesign);
                themeResIds.append(R.color.black_gray_bg, R.color.redesign_black_gray_bg);
                themeResIds.append(R.color.sc_selecetd_text_color, R.color.sc_selecetd_text_color_redesign);
                themeResIds.append(R.color.sc_unselecetd_text_color, R.color.sc_unselecetd_text_color_redesign);
                themeResIds.append(R.color.selectedAccountTextColor, R.color.selectedAccountTextColor_redesign);
                themeResIds.append(R.color.calendar_date_text_color, R.color.calendar_date_text_color_redesign);
                themeResIds.append(R.color.lightgray_button_text_color, R.color.lightgray_button_text_color_redesign);
                themeResIds.append(R.color.current_position_text_color, R.color.current_position_text_color_redesign);
                themeResIds.append(R.color.selected_drawing_tool_text_color, R.color.selected_drawing_tool_text_color_redesign);
                themeResIds.append(R.color.create_alert_text_color, R.color.create_alert_text_color_redesign);
                themeResIds.append(R.color.header_calendar_text_color, R.color.header_calendar_text_color_redesign);
                themeResIds.append(R.color.chat_preview_description_text_color, R.color.chat_preview_description_text_color_redesign);

                // Style ids are mapped as well, so a text appearance can be swapped by filtering
                // its style id.
                themeResIds.append(R.style.LeftMarketRateLabel, R.style.LeftMarketRateLabel_redesign);
                themeResIds.append(R.style.LeftTradeRateLabel, R.style.LeftTradeRateLabel_redesign);
                themeResIds.append(R.style.LeftNewOrderRateLabel, R.style.LeftNewOrderRateLabel_redesign);
                themeResIds.append(R.style.MiddleNewOrderRateLabel, R.style.MiddleNewOrderRateLabel_redesign);
                themeResIds.append(R.style.RightNewOrderRateLabel, R.style.RightNewOrderRateLabel_redesign);
                themeResIds.append(R.style.SlashNewOrderLabel, R.style.SlashNewOrderLabel_redesign);
                themeResIds.append(R.style.MarketSummaryButtonLabel, R.style.MarketSummaryButtonLabel_redesign);
                break;
            // Keeps the STYLE_REDESIGN key set, but the screen backgrounds, rate header, selected
            // button, green and blue buttons, segmented items and the segmented and account text
            // colours use tradeking variants.
            case STYLE_REDESIGN_TRADEKING:
                arrowButtonResId = R.drawable.btn_arrow_redesign;
                themeResIds.append(R.drawable.screen_background_dark, R.drawable.screen_background_dark_tradeking_redesign);
                themeResIds.append(R.drawable.screen_background_ivory, R.drawable.screen_background_ivory_tradeking_redesign);
                themeResIds.append(R.drawable.rate_header_background, R.drawable.rate_header_background_tradeking_redesign);
                themeResIds.append(R.drawable.btn_default1_selected, R.drawable.btn_default1_selected_tradeking_redesign);
                themeResIds.append(R.drawable.top_contact_us_selector, R.drawable.top_contact_us_selector_redesign);
                themeResIds.append(R.drawable.top_insider_selector, R.drawable.top_insider_selector_redesign);
                themeResIds.append(R.drawable.top_lock_selector, R.drawable.top_lock_selector_redesign);
                themeResIds.append(R.drawable.top_rates_selector, R.drawable.top_rates_selector_redesign);
                themeResIds.append(R.drawable.top_slide_selector, R.drawable.top_slide_selector_redesign);
                themeResIds.append(R.drawable.top_summary_selector, R.drawable.top_summary_selector_redesign);
                themeResIds.append(R.drawable.green_button_background, R.drawable.green_button_background_tradeking_redesign);
                themeResIds.append(R.drawable.blue_button_background, R.drawable.blue_button_background_tradeking_redesign);
                themeResIds.append(R.drawable.gray_button_background, R.drawable.gray_button_background_redesign);
                themeResIds.append(R.drawable.lightgray_button_background, R.drawable.lightgray_button_background_redesign);
                themeResIds.append(R.drawable.default_button_background, R.drawable.default_button_background_redesign);
                themeResIds.append(R.drawable.green_button_background_withou_round_rect, R.drawable.green_button_background_tradeking_redesign);
                themeResIds.append(R.drawable.btn_left_calendar, R.drawable.btn_left_calendar_redesign);
                themeResIds.append(R.drawable.btn_right_calendar, R.drawable.btn_right_calendar_redesign);
                themeResIds.append(R.drawable.left_segmented_normal, R.drawable.item_segmented_normal_tradeking_redesign);
                themeResIds.append(R.drawable.left_segmented_btn_selected, R.drawable.item_segmented_selected_tradeking_redesign);
                themeResIds.append(R.drawable.right_segmented_btn_normal, R.drawable.item_segmented_normal_tradeking_redesign);
                themeResIds.append(R.drawable.right_segmented_selected, R.drawable.item_segmented_selected_tradeking_redesign);
                themeResIds.append(R.drawable.menu_account_button_background, R.drawable.menu_account_button_background_redesign);
                themeResIds.append(R.drawable.left_chart_btn_selector, R.drawable.left_chart_btn_selector_redesign);
                themeResIds.append(R.drawable.right_chart_btn_selector, R.drawable.right_chart_btn_selector_redesign);
                themeResIds.append(R.drawable.settings_icon, R.drawable.settings_icon_redesign);
                themeResIds.append(R.drawable.sliding_handler, R.drawable.sliding_handler_redesign);
                themeResIds.append(R.drawable.summary_header_back, R.drawable.summary_header_back_redesign);
                themeResIds.append(R.drawable.calendar_header_background, R.drawable.calendar_header_background_redesign);

                themeResIds.append(R.color.chat_preview_description_text_color, R.color.chat_preview_description_text_color_redesign);
                themeResIds.append(R.color.title_bar_color, R.color.title_bar_color_redesign);
                themeResIds.append(R.color.black_gray_bg, R.color.redesign_black_gray_bg);
                themeResIds.append(R.color.sc_selecetd_text_color, R.color.sc_selecetd_text_color_tradeking_redesign);
                themeResIds.append(R.color.sc_unselecetd_text_color, R.color.sc_unselecetd_text_color_tradeking_redesign);
                themeResIds.append(R.color.selectedAccountTextColor, R.color.selectedAccountTextColor_tradeking_redesign);
                themeResIds.append(R.color.calendar_date_text_color, R.color.calendar_date_text_color_redesign);
                themeResIds.append(R.color.lightgray_button_text_color, R.color.lightgray_button_text_color_redesign);
                themeResIds.append(R.color.current_position_text_color, R.color.current_position_text_color_redesign);
                themeResIds.append(R.color.selected_drawing_tool_text_color, R.color.selected_drawing_tool_text_color_redesign);
                themeResIds.append(R.color.create_alert_text_color, R.color.create_alert_text_color_redesign);
                themeResIds.append(R.color.header_calendar_text_color, R.color.header_calendar_text_color_redesign);

                themeResIds.append(R.style.LeftMarketRateLabel, R.style.LeftMarketRateLabel_redesign);
                themeResIds.append(R.style.LeftTradeRateLabel, R.style.LeftTradeRateLabel_redesign);
                themeResIds.append(R.style.LeftNewOrderRateLabel, R.style.LeftNewOrderRateLabel_redesign);
                themeResIds.append(R.style.MiddleNewOrderRateLabel, R.style.MiddleNewOrderRateLabel_redesign);
                themeResIds.append(R.style.RightNewOrderRateLabel, R.style.RightNewOrderRateLabel_redesign);
                themeResIds.append(R.style.SlashNewOrderLabel, R.style.SlashNewOrderLabel_redesign);
                themeResIds.append(R.style.MarketSummaryButtonLabel, R.style.MarketSummaryButtonLabel_redesign);
                break;
            // arrowButtonResId is not assigned here, so it keeps the base btn_arrow set before
            // the switch.
            case STYLE_DARK_TRADEKING:
                // Maps far fewer keys than the redesign styles; the top selectors, calendar
                // buttons and most colours resolve to their base ids here.
                themeResIds.append(R.drawable.screen_background_dark, R.drawable.screen_background_dark_tradeking);
                themeResIds.append(R.drawable.screen_background_ivory, R.drawable.screen_background_ivory_tradeking);
                themeResIds.append(R.drawable.rate_header_background, R.drawable.rate_header_background_tradeking);
                themeResIds.append(R.drawable.btn_default1_selected, R.drawable.btn_default1_selected_tradeking);
                themeResIds.append(R.drawable.left_segmented_normal, R.drawable.left_segmented_normal_tradeking);
                themeResIds.append(R.drawable.left_segmented_btn_selected, R.drawable.left_segmented_btn_selected_tradeking);
                themeResIds.append(R.drawable.right_segmented_btn_normal, R.drawable.right_segmented_btn_normal_tradeking);
                themeResIds.append(R.drawable.right_segmented_selected, R.drawable.right_segmented_selected_tradeking);

                // These five background keys and instruments_button_background get the same values
                // as in the default branch.
                themeResIds.append(R.drawable.impact_level_bg, R.drawable.background_dark_gray_gradient);
                themeResIds.append(R.drawable.calendar_controls_bg, R.drawable.black_gradient_background);
                themeResIds.append(R.drawable.sc_layout_bg, R.drawable.gray_button_background);
                themeResIds.append(R.drawable.event_title_bg, R.drawable.background_light_gray_gradient);
                // Lookups are single-step: resThemeFilter(event_description_bg) returns
                // screen_background_dark, not screen_background_dark_tradeking, even though
                // screen_background_dark is itself a key in this map.
                themeResIds.append(R.drawable.event_description_bg, R.drawable.screen_background_dark);

                themeResIds.append(R.drawable.green_button_background, R.drawable.green_button_background_tradeking);
                themeResIds.append(R.drawable.blue_button_background, R.drawable.blue_button_background_tradeking);
                themeResIds.append(R.drawable.instruments_button_background, R.drawable.lightgray_button_background);
                themeResIds.append(R.color.selectedAccountTextColor, R.color.selectedAccountTextColor_tradeking);


                break;
            // Covers every style without its own case and maps only six generic backgrounds. The
            // redesign cases do not map these keys, so under them these ids resolve to themselves.
            default:
                themeResIds.append(R.drawable.instruments_button_background, R.drawable.lightgray_button_background);
                themeResIds.append(R.drawable.impact_level_bg, R.drawable.background_dark_gray_gradient);
                themeResIds.append(R.drawable.calendar_controls_bg, R.drawable.black_gradient_background);
                themeResIds.append(R.drawable.sc_layout_bg, R.drawable.gray_button_background);
                themeResIds.append(R.drawable.event_title_bg, R.drawable.background_light_gray_gradient);
                themeResIds.append(R.drawable.event_description_bg, R.drawable.screen_background_dark);
                break;

        }
    }

    /**
     * Iterates the HashSet directly, so updateThemeElements must not subscribe or unsubscribe
     * while it runs, or the iterator throws ConcurrentModificationException.
     */
    private void themeUpdated() {
        for (ThemeUpdateContainer themeContainer : subscribers) {
            themeContainer.updateThemeElements();
        }
    }

    /**
     * Goes through getCurrentTheme, so subscribing creates the singleton when none exists. If
     * setCurrentTheme later installs another instance, this subscriber stays on the old one and is
     * not notified.
     */
    public static void subscribeOnThemeUpdates(ThemeUpdateContainer subscriber) {
        getCurrentTheme().subscribers.add(subscriber);
    }

    public static void unsubscribeFromThemeUpdates(ThemeUpdateContainer subscriber) {
        getCurrentTheme().subscribers.remove(subscriber);
    }

    /**
     * Drops every subscriber of the current instance, so later setThemeType calls notify no one
     * until new subscriptions are made.
     */
    public static void unsubscribeAllFromThemeUpdates() {
        getCurrentTheme().subscribers.clear();
    }

    /**
     * get(key, default) returns resId when no entry exists. Before any setThemeType,
     * resThemeFilter(R.drawable.left_segmented_normal) returns left_segmented_normal; under
     * STYLE_REDESIGN it returns item_segmented_normal_redesign.
     */
    public static int resThemeFilter(int resId) {
        return getCurrentTheme().themeResIds.get(resId, resId);
    }

    /**
     * Same pass-through lookup against the menu icon map, which is empty outside the two redesign
     * styles.
     */
    public static int resThemeMenuIconsFilter(int resId) {
        return getCurrentTheme().themeMenuIconsIds.get(resId, resId);
    }

    /**
     * Same pass-through lookup against the drawing-tool icon map.
     */
    public static int resThemeDrawingToolsIconsFilter(int resId) {
        return getCurrentTheme().themeDrawingToolsIconsIds.get(resId, resId);
    }

    /**
     * Background and text colour both go through resThemeFilter. Under STYLE_REDESIGN this gives
     * lightgray_button_background_redesign and lightgray_button_text_color_redesign; under
     * STYLE_DARK_TRADEKING neither key is mapped, so the base resources are used.
     */
    public static void setLightGrayButtonStyle(Button button, Context context) {
        button.setBackgroundResource(resThemeFilter(R.drawable.lightgray_button_background));
        int textColor = context.getResources().getColor(resThemeFilter(R.color.lightgray_button_text_color));
        button.setTextColor(textColor);
    }

    /**
     * Uses the same lightgray_button_text_color key as setLightGrayButtonStyle, so for any style
     * both button styles get the same text colour and differ only in background.
     */
    public static void setDefaultButtonStyle(Button button, Context context) {
        button.setBackgroundResource(resThemeFilter(R.drawable.default_button_background));
        int textColor = context.getResources().getColor(resThemeFilter(R.color.lightgray_button_text_color));
        button.setTextColor(textColor);
    }


    /**
     * Private, so instances come only from getCurrentTheme; a new instance has empty maps, no
     * subscribers and a null themeType.
     */
    private ApplicationTheme() {

    }

    /**
     * Double-checked locking: the fast path reads the volatile field once into a local. The second
     * check inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static ApplicationTheme getCurrentTheme() {
        ApplicationTheme localTheme = currentTheme;
        if (localTheme == null) {
            synchronized (ApplicationTheme.class) {
                localTheme = currentTheme;
                if (localTheme == null) {
                    currentTheme = localTheme = new ApplicationTheme();
                }
            }
        }
        return localTheme;
    }

    public int getCarrouselBottomLineColor() {
        return carrouselBottomLineColor;
    }

    public void setCarrouselBottomLineColor(int carrouselBottomLineColor) {
        this.carrouselBottomLineColor = carrouselBottomLineColor;
    }

    public String getColorStyle() {
        return colorStyle;
    }

    public void setColorStyle(String colorStyle) {
        this.colorStyle = colorStyle;
    }

    public int getTableSelectedRowColor() {
        return tableSelectedRowColor;
    }

    public void setTableSelectedRowColor(int tableSelectedRowColor) {
        this.tableSelectedRowColor = tableSelectedRowColor;
    }

    public int getChartHightlightColor() {
        return chartHightlightColor;
    }

    public void setChartHightlightColor(int chartHightlightColor) {
        this.chartHightlightColor = chartHightlightColor;
    }

    public String getResourcesSuffix() {
        return resourcesSuffix;
    }

    public void setResourcesSuffix(String resourcesSuffix) {
        this.resourcesSuffix = resourcesSuffix;
    }

    public int getTableBackgroundColorGrouped() {
        return tableBackgroundColorGrouped;
    }

    public void setTableBackgroundColorGrouped(int tableBackgroundColorGrouped) {
        this.tableBackgroundColorGrouped = tableBackgroundColorGrouped;
    }

    /**
     * Replaces the instance that every static method uses, with no lock. Passing null makes the
     * next getCurrentTheme build a fresh instance with empty maps and no subscribers.
     */
    public static void setCurrentTheme(ApplicationTheme currentTheme) {
        ApplicationTheme.currentTheme = currentTheme;
    }

    /**
     * Under STYLE_REDESIGN and STYLE_REDESIGN_TRADEKING this returns btn_arrow_redesign, and under
     * other styles btn_arrow, unless setArrowButtonResId was called after the last setThemeType.
     */
    public int getArrowButtonResId() {
        return arrowButtonResId;
    }

    /**
     * The next setThemeType overwrites this value.
     */
    public void setArrowButtonResId(int arrowButtonResId) {
        this.arrowButtonResId = arrowButtonResId;
    }
}
