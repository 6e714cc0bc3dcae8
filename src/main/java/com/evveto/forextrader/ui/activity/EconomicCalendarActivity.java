/*
 * Shows economic-calendar events for one day or one week, lets the user step that period back and
 * forth, and filters events by impact level and currency. onCreate builds a CalendarManager and
 * registers the activity as its adapter; the segmented control picks the period, and setDateTitle
 * moves the anchor date, clears old events, writes the title and hands the new range to the
 * manager. receivedEvents then refreshes the expandable list and expands every group. The filter
 * dialog edits two static Boolean lists that are filled from the manager before the dialog opens,
 * changed by checkbox clicks, and read back into setFilter on OK. Currency entries line up across
 * the three places that walk the country-flag Hashtable only while its iteration order stays the
 * same between calls.
 */
package com.evveto.forextrader.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.evveto.forextrader.R;
import com.evveto.forextrader.general.CalendarManager;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.general.UICustomizer;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.SegmentedControl;
import com.evveto.forextrader.ui.controls.cells.CalendarCell;
import com.evveto.forextrader.ui.dialogs.CustomAlertDialog;
import com.evveto.forextrader.utils.TypefaceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

public class EconomicCalendarActivity extends BaseActivity implements CalendarManager.CalendarManagerAdapter, SegmentedControl.SegmentedControlAdapter {

	/**
	 * Ordinals match the segmented control's indexes: daily is 0 (left button) and weekly is 1
	 * (right button), because onSegmentedButton indexes values() with selectedIndex.
	 */
	public enum CalendarPeriod {
		eCPeriodDaily, eCPeriodWeekly
	}

	/**
	 * Stored as tags on the previous and next buttons; eCPeriodCurrent redraws the current period
	 * without moving the date.
	 */
	private static enum CalendarPeriodOffset {
		eCPeriodPrev, eCPeriodCurrent, eCPeriodNext
	}

	/**
	 * Static so the static FilterListAdapter can read and write them. Index i holds the i-th
	 * impact key, or the i-th key of the country-flag table. They are null until the filter is
	 * first opened and are rebuilt on every open.
	 */
	public static ArrayList<Boolean> impactSubscription = null;
	public static ArrayList<Boolean> currencySubscription = null;

	private TextView _tvDateTitle = null;
	private CalendarManager _calendarManager = null;

	private CalendarListAdapter _calendarListAdapter = null;
	/**
	 * Anchor date for the shown period, changed in place by setDateTitle. Daily mode shows this
	 * exact day; weekly mode shows the whole week that contains it.
	 */
	private Calendar _cselectedDate = null;
	private ExpandableListView elv = null;
	private ImageView _btnPeriodOffsetPrev;
	private ImageView _btnPeriodOffsetNext;

	/**
	 * Created on the first filter click and reused afterwards, because the managed dialog built by
	 * onCreateDialog keeps the adapter it was given.
	 */
	private FilterListAdapter _dialogAdapter = null;

	private CalendarPeriod _selectedPeriod = null;

	private LinearLayout impactLevelLayout;
	private LinearLayout calendarControlsLayout;
	private LinearLayout scContainerLayout;
	private LinearLayout ecoCalendarLayout;

	View.OnClickListener onFilterListener = new View.OnClickListener() {
		public void onClick(View view) {
			// The adapter has to exist before showDialog(0) first runs onCreateDialog, otherwise
			// the dialog would be bound to null.
			if (_dialogAdapter == null)
				_dialogAdapter = new FilterListAdapter(EconomicCalendarActivity.this, _calendarManager);

			// Reloads the checkbox state from the manager before the refresh, so edits from a
			// cancelled dialog are dropped and the rows show the filter actually in force.
			fillImpactCurrencySubscription();
			_dialogAdapter.notifyDataSetChanged();

			showDialog(0);
			GoogleAnalyticsUtils.event("EconomicCalendarFilter", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
		}
	};

	View.OnClickListener onPeriodOffsetListener = new View.OnClickListener() {
		public void onClick(View view) {
			setDateTitle((CalendarPeriodOffset) view.getTag());
		}
	};

	DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Only OK applies the filter; Cancel uses the same listener and falls through with no
			// effect.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// doing job on ok
				/* Get selected impacts for query */
				ArrayList<String> subscriptionImpact = new ArrayList<String>();
				ArrayList<String> subscribedCurrency = new ArrayList<String>();
				ArrayList<String> impactKeys = _calendarManager.getImpactKeysNotLocalized();
				{
					int i;
					// Impact i here is the checkbox at dialog row i+1. The pairing holds only if
					// getImpactKeysNotLocalized returns the same order it returned when the lists
					// were filled.
					for (i = 0; i < impactKeys.size(); i++) {
						String impact = impactKeys.get(i);
						if (impactSubscription.get(i))
							subscriptionImpact.add(impact);
					}

					Hashtable<String, String> currencyImages = CalendarManager.getCountryFlags();

					i = 0;
					// Pairs the i-th key with currencySubscription[i]. This relies on the key
					// order being the same as in fillImpactCurrencySubscription and
					// fillCurrencyContent.
					for (String key : currencyImages.keySet()) {
						if (currencySubscription.get(i))
							subscribedCurrency.add(key);

						i++;
					}
				}

				_calendarManager.setFilter(subscriptionImpact, subscribedCurrency);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before any content is set, so it comes before super.onCreate and
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_economic_calendar);

        TypefaceManager.typeface(this);

		impactLevelLayout = (LinearLayout) findViewById(R.id.impact_level_layout);
		calendarControlsLayout = (LinearLayout) findViewById(R.id.calendar_controls_layout);
		scContainerLayout = (LinearLayout) findViewById(R.id.sc_container_layout);
		ecoCalendarLayout = (LinearLayout) findViewById(R.id.ecoCalendarLayout);

		_cselectedDate = Calendar.getInstance();
		// The manager must exist before drawImpacts asks it for bitmaps and before
		// onSegmentedButton gives it a period.
		_calendarManager = new CalendarManager(this);
		_calendarManager.setAdapter(this);

		drawImpacts();

		_tvDateTitle = (TextView) findViewById(R.id.textViewDate);
		TypefaceManager.typeface(_tvDateTitle, TypefaceManager.TypefaceCollectionKind.REGULAR_COLLECTION);

		elv = (ExpandableListView) this.findViewById(R.id.expandableListCalendar);
		_calendarListAdapter = new CalendarListAdapter(this);
		elv.setAdapter(_calendarListAdapter);
		elv.setOnChildClickListener(_calendarListAdapter);

		RateHeader header = (RateHeader) findViewById(R.id.header);
		header.setTitle(getString(R.string.calendar).toUpperCase());
		header.setRightButtonWithTitle(getString(R.string.filter), this);
		header.rightButton.setOnClickListener(onFilterListener);
		// When the language resource is "jp", the header's left area is hidden.
		if (getResources().getString(R.string.language_short_name).equalsIgnoreCase("jp")) {
			header.layoutLeft.setVisibility(View.GONE);
		}

		SegmentedControl segmentedControl = (SegmentedControl) findViewById(R.id.segmentedControl);
		segmentedControl.setLeftButtonText(getString(R.string.daily));
		segmentedControl.setRightButtonText(getString(R.string.weekly));
		segmentedControl.setSelected(CalendarPeriod.eCPeriodDaily.ordinal());
		segmentedControl.setAdapter(this);
		// Called directly so _selectedPeriod starts as daily and today's range is loaded. It has
		// to come after _tvDateTitle and _calendarListAdapter are assigned, because setDateTitle
		// uses both.
		onSegmentedButton(segmentedControl);

		_btnPeriodOffsetPrev = (ImageView) findViewById(R.id.prevBtn);
		_btnPeriodOffsetPrev.setTag(CalendarPeriodOffset.eCPeriodPrev);
		_btnPeriodOffsetPrev.setOnClickListener(onPeriodOffsetListener);

		_btnPeriodOffsetNext = (ImageView) findViewById(R.id.nextBtn);
		_btnPeriodOffsetNext.setTag(CalendarPeriodOffset.eCPeriodNext);
		_btnPeriodOffsetNext.setOnClickListener(onPeriodOffsetListener);

		((TextView) findViewById(R.id.tvHighImpact)).setText(getString(R.string.high_impact).toUpperCase());
		((TextView) findViewById(R.id.tvMediumImpact)).setText(getString(R.string.medium_impact).toUpperCase());
		((TextView) findViewById(R.id.tvLowImpact)).setText(getString(R.string.low_impact).toUpperCase());
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalyticsUtils.page("ToolsEconomicCalendar", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
	}

	private void drawImpacts() {
		ImageView ivHighImpact = ((ImageView) findViewById(R.id.ivHighImpact));
		ImageView ivMediumImpact = ((ImageView) findViewById(R.id.ivMediumImpact));
		ImageView ivLowImpact = ((ImageView) findViewById(R.id.ivLowImpact));

		ivHighImpact.setImageBitmap(_calendarManager.getImpactBitmap(CalendarManager.ImpactType.eImpactHight, CalendarManager.ImpactDrawableType.eImpactCircle));
		ivMediumImpact.setImageBitmap(_calendarManager.getImpactBitmap(CalendarManager.ImpactType.eImpactMedium, CalendarManager.ImpactDrawableType.eImpactCircle));
		ivLowImpact.setImageBitmap(_calendarManager.getImpactBitmap(CalendarManager.ImpactType.eImpactLow, CalendarManager.ImpactDrawableType.eImpactCircle));
	}

	/**
	 * Steps by 1 day in daily mode or 7 in weekly mode. The Calendar is lenient by default, so
	 * out-of-range days roll over: on 1 March, "previous" sets DAY_OF_MONTH to 0, which resolves
	 * to the last day of February.
	 */
	private void setDateTitle(CalendarPeriodOffset offset) {
		int daysOffset;

		if (_selectedPeriod == CalendarPeriod.eCPeriodDaily)
			daysOffset = 1;
		else
			daysOffset = 7;

		switch (offset) {
		case eCPeriodPrev:
			_cselectedDate.set(Calendar.DAY_OF_MONTH, _cselectedDate.get(Calendar.DAY_OF_MONTH) - daysOffset);
			break;
		case eCPeriodNext:
			_cselectedDate.set(Calendar.DAY_OF_MONTH, _cselectedDate.get(Calendar.DAY_OF_MONTH) + daysOffset);
			break;
		case eCPeriodCurrent:
			break;
		default:
			break;
		}

		// clear all events
		_calendarManager.clearEvents();

		// update the list
		_calendarListAdapter.notifyDataSetChanged();

		// The daily range runs from the anchor to exactly one day later. Both ends keep the time
		// of day held by _cselectedDate.
		if (_selectedPeriod == CalendarPeriod.eCPeriodDaily) {
			SimpleDateFormat formatter = new SimpleDateFormat("EEE");
			String dayOfWeek = formatter.format(_cselectedDate.getTime());
			formatter = new SimpleDateFormat("MMMM");
			String startMonth = formatter.format(_cselectedDate.getTime());
			formatter = new SimpleDateFormat("d");
			String startDay = formatter.format(_cselectedDate.getTime());
			startDay = addSuffixToDay(startDay);

			// The ru_RU and en_GB locales put the day before the month, as in "Tue, 5th March";
			// other locales give "Tue, March, 5th".
			if (Locale.getDefault().toString().equalsIgnoreCase("ru_RU") || Locale.getDefault().toString().equalsIgnoreCase("en_GB"))
				_tvDateTitle.setText(String.format("%s, %s %s", dayOfWeek, startDay, startMonth));
			else
				_tvDateTitle.setText(String.format("%s, %s, %s", dayOfWeek, startMonth, startDay));

			/* Set the period selected */
			Calendar endDate = Calendar.getInstance();
			endDate.setTime(_cselectedDate.getTime());
			endDate.set(Calendar.DAY_OF_MONTH, _cselectedDate.get(Calendar.DAY_OF_MONTH) + daysOffset);
			_calendarManager.setPeriod(_cselectedDate.getTime(), endDate.getTime());
		} else if (_selectedPeriod == CalendarPeriod.eCPeriodWeekly) {
			Calendar firstWeekDay = Calendar.getInstance();
			Calendar lastWeekDay = Calendar.getInstance();

			firstWeekDay.setTime(_cselectedDate.getTime());
			lastWeekDay.setTime(_cselectedDate.getTime());

			/* Move to the first and last day of the week */
			firstWeekDay.set(Calendar.DAY_OF_WEEK, _cselectedDate.getFirstDayOfWeek());
			// The last day is firstDayOfWeek + 6 in the week of the anchor. For example, a Sunday
			// start (1) gives Saturday (7).
			lastWeekDay.set(Calendar.DAY_OF_WEEK, _cselectedDate.getFirstDayOfWeek() + daysOffset - 1);

			/* Format first date */
			SimpleDateFormat formatter = new SimpleDateFormat("MMMM");
			String startMonth = formatter.format(firstWeekDay.getTime());
			String endMonth = formatter.format(lastWeekDay.getTime());
			formatter = new SimpleDateFormat("d");
			String startDay = formatter.format(firstWeekDay.getTime());
			String endDay = formatter.format(lastWeekDay.getTime());

			startDay = addSuffixToDay(startDay);
			endDay = addSuffixToDay(endDay);

			// If the week stays in one month, the month name appears once, as in "March, 3rd-9th".
			// A week that crosses months gives "March, 31st-April, 6th", or "31st March-6th April"
			// in ru_RU and en_GB.
			if (startMonth.equalsIgnoreCase(endMonth)) {
				if (Locale.getDefault().toString().equalsIgnoreCase("ru_RU") || Locale.getDefault().toString().equalsIgnoreCase("en_GB"))
					_tvDateTitle.setText(String.format("%s-%s %s", startDay, endDay, startMonth));
				else
					_tvDateTitle.setText(String.format("%s, %s-%s", startMonth, startDay, endDay));
			} else {
				if (Locale.getDefault().toString().equalsIgnoreCase("ru_RU") || Locale.getDefault().toString().equalsIgnoreCase("en_GB"))
					_tvDateTitle.setText(String.format("%s %s-%s %s", startDay, startMonth, endDay, endMonth));
				else
					_tvDateTitle.setText(String.format("%s, %s-%s, %s", startMonth, startDay, endMonth, endDay));
			}

			/* Set the period selected */
			_calendarManager.setPeriod(firstWeekDay.getTime(), lastWeekDay.getTime());
		}
	}

	/**
	 * Adds an English ordinal suffix only when the language resource is "en"; other languages get
	 * the digits unchanged. The input is the "d"-formatted day, 1 to 31. For example, 22 becomes
	 * "22nd" and 11, 12 and 13 fall through to "th".
	 */
	private String addSuffixToDay(String startDay) {
		if (getString(R.string.language_short_name).equalsIgnoreCase("en")) {
			if (Integer.parseInt(startDay) == 1 || Integer.parseInt(startDay) == 21 || Integer.parseInt(startDay) == 31)
				startDay = startDay.concat("st");
			else if (Integer.parseInt(startDay) == 2 || Integer.parseInt(startDay) == 22)
				startDay = startDay.concat("nd");

			else if (Integer.parseInt(startDay) == 3 || Integer.parseInt(startDay) == 23)
				startDay = startDay.concat("rd");
			else
				startDay = startDay.concat("th");
		}
		return startDay;
	}

	/**
	 * The group count is 1 or 7, so every day group is expanded; without this loop the groups
	 * would show collapsed.
	 */
	public void receivedEvents() {
		_calendarListAdapter.notifyDataSetChanged();
		// expand all exp list views
		for (int index = 0; index < _calendarListAdapter.getGroupCount(); index++)
			elv.expandGroup(index);
	}

	/**
	 * Builds new lists instead of editing the old ones. The adapter reads the static fields on
	 * every row, so it always sees the current lists.
	 */
	private void fillImpactCurrencySubscription() {
		// initialize subscriptions
		impactSubscription = new ArrayList<Boolean>();
		currencySubscription = new ArrayList<Boolean>();

		/* Set the state of impact and currency check boxes */
		ArrayList<String> impactKeys = _calendarManager.getImpactKeysNotLocalized();
		for (String impact : impactKeys) {
			Boolean value = _calendarManager.isImpactSubscribed(impact);

			impactSubscription.add(value);
		}

		Hashtable<String, String> currencyImages = CalendarManager.getCountryFlags();
		for (String key : currencyImages.keySet()) {
			Boolean value = _calendarManager.isCurrencySubscribed(key);
			currencySubscription.add(value);
		}
	}

	/**
	 * The id is ignored because 0 is the only dialog shown. Both buttons share dialogListener,
	 * which acts only on the positive button.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return CustomAlertDialog.CABuilder.build(this).setTitle(getString(R.string.filter).toUpperCase()).setAdapter(_dialogAdapter, null)
				.configureDoneButton(R.string.dialog_btn_ok, dialogListener).configureCancelButton(R.string.dialog_btn_cancel, dialogListener)
				.getValidDialog();
	}

	/**
	 * Tells the manager the new period before setDateTitle sends it the matching range. Refreshing
	 * the list in setDateTitle also updates the group count, which switches between 1 and 7.
	 */
	public void onSegmentedButton(SegmentedControl segmentedControl) {
		_selectedPeriod = CalendarPeriod.values()[segmentedControl.selectedIndex];

		/* Change calendar period */
		_calendarManager.setCalendarPeriod(_selectedPeriod);

		setDateTitle(CalendarPeriodOffset.eCPeriodCurrent);
	}

	/**
	 * Uses views found in onCreate, so it depends on onCreate having run first.
	 */
	@Override
	public void updateThemeElements() {
		ecoCalendarLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory));
		_tvDateTitle.setTextColor(getResources().getColor(ApplicationTheme.resThemeFilter(R.color.calendar_date_text_color)));
		_btnPeriodOffsetPrev.setImageResource(ApplicationTheme.resThemeFilter(R.drawable.btn_left_calendar));
		_btnPeriodOffsetNext.setImageResource(ApplicationTheme.resThemeFilter(R.drawable.btn_right_calendar));
		impactLevelLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.impact_level_bg));
		calendarControlsLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.calendar_controls_bg));
		scContainerLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.sc_layout_bg));
	}

	/**
	 * Rows come in a fixed order: 0 is the impact header, 1 to 3 are the impact rows, 4 is the
	 * currency header, and 5 onward are the currencies. Being static, it reaches the checkbox
	 * state only through the activity's static lists.
	 */
	private static class FilterListAdapter extends BaseAdapter implements View.OnClickListener {

		private Context _context = null;
		private CalendarManager _calendarManager = null;
		private ArrayList<CurrencyData> _currencyContent = null;

		private String[] _impactTitles = null;

		public FilterListAdapter(Context context, CalendarManager calendarManager) {

			_context = context;
			_calendarManager = calendarManager;

			_impactTitles = _context.getResources().getStringArray(R.array.impacts);

			/* Fill currency array */
			fillCurrencyContent();
		}

		public int getCount() {
			// 5 is two headers plus three impact rows. For example, 8 currencies give 13 rows.
			return 5 + _currencyContent.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup groupView) {
			Crashlytics.log(Thread.currentThread().getName() + " : " + getClass().getSimpleName());

			// convertView is ignored and each row is built fresh. The adapter reports a single
			// view type, so a recycled header TextView could otherwise be handed to a checkbox
			// row.
			if (position == 0) {
				convertView = getTextViewTitle(_context.getString(R.string.impact));

				if (UICustomizer.isHoloEnabled()) {
					((TextView) convertView).setTextColor(_context.getResources().getColor(R.color.solid_black));
				}
			} else if (position >= 1 && position <= 3) {
				// Row p uses ImpactType.values()[p-1], impactSubscription[p-1] and
				// _impactTitles[p-1]. The checkbox tag stores the zero-based index 0 to 2.
				LayoutInflater inflater = LayoutInflater.from(_context);
				convertView = inflater.inflate(R.layout.cell_edit_position, null);

				((ImageView) convertView.findViewById(R.id.pos_flag_2)).setVisibility(View.GONE);
				((ImageView) convertView.findViewById(R.id.pos_flag_1)).setImageBitmap(_calendarManager.getImpactBitmap(CalendarManager.ImpactType.values()[position - 1], CalendarManager.ImpactDrawableType.eImpactCircle));
				((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(impactSubscription.get(position - 1));
				((CheckBox) convertView.findViewById(R.id.checkbox)).setTag(position - 1);
				((CheckBox) convertView.findViewById(R.id.checkbox)).setOnClickListener(this);
				((TextView) convertView.findViewById(R.id.pos_pair)).setText(_impactTitles[position - 1]);

			} else if (position == 4) {
				convertView = getTextViewTitle(_context.getString(R.string.currency));

				if (UICustomizer.isHoloEnabled()) {
					((TextView) convertView).setTextColor(_context.getResources().getColor(R.color.solid_black));
				}
			} else if (position >= 5) {
				LayoutInflater inflater = LayoutInflater.from(_context);
				convertView = inflater.inflate(R.layout.cell_edit_position, null);

				((ImageView) convertView.findViewById(R.id.pos_flag_2)).setVisibility(View.GONE);
				// Currency row p reads entry p-5 of both lists. Unlike impact rows, its tag stores
				// the raw position p, and onClick subtracts 5 from it.
				String flag = _currencyContent.get(position - 5).flag;
				String country = _currencyContent.get(position - 5).country;

				((ImageView) convertView.findViewById(R.id.pos_flag_1)).setImageBitmap(ResourceManager.getFlag(flag));
				((TextView) convertView.findViewById(R.id.pos_pair)).setText(country);
				((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(currencySubscription.get(position - 5));
				((CheckBox) convertView.findViewById(R.id.checkbox)).setTag(position);
				((CheckBox) convertView.findViewById(R.id.checkbox)).setOnClickListener(this);
			}

			TypefaceManager.typeface(convertView);
			return convertView;
		}

		public void onClick(View v) {
			CheckBox chbox = (CheckBox) v;
			// Tags 0 to 3 are impact indexes, of which only 0 to 2 are ever produced. Tags of 5 or
			// more are rows, so tag 7 updates currencySubscription[2]. The remove followed by add
			// at the same index replaces the value and keeps the list length.
			int selectedPos = Integer.parseInt(chbox.getTag().toString());

			if (selectedPos >= 0 && selectedPos <= 3) {
				impactSubscription.remove(selectedPos);
				impactSubscription.add(selectedPos, chbox.isChecked());
			} else if (selectedPos >= 5) {
				currencySubscription.remove(selectedPos - 5);
				currencySubscription.add(selectedPos - 5, chbox.isChecked());
			}
		}

		/**
		 * Header rows are plain TextViews with fixed padding and black text.
		 */
		private TextView getTextViewTitle(String text) {
			TextView txt = new TextView(_context);
			txt.setText(text);
			txt.setTextColor(_context.getResources().getColor(R.color.solid_black));
			txt.setPadding(20, 5, 5, 5);
			return txt;
		}

		/**
		 * Built once per adapter in keySet order. This order must match the one used in
		 * fillImpactCurrencySubscription and dialogListener so that index k means the same
		 * currency in all three.
		 */
		private void fillCurrencyContent() {
			Hashtable<String, String> _countryFlags = CalendarManager.getCountryFlags();
			_currencyContent = new ArrayList<CurrencyData>();
			for (String key : _countryFlags.keySet()) {
				CurrencyData currencyData = new CurrencyData();
				currencyData.country = key;
				currencyData.flag = _countryFlags.get(key);
				_currencyContent.add(currencyData);
			}
		}

		private class CurrencyData {
			String flag = null;
			String country = null;
		}
	}

	/* CALENDAR adapter */
	public class CalendarListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {

		private Context _context = null;

		/**
		 * Each group is one day and its children are that day's events. Events are fetched from
		 * the manager by (childPosition, groupPosition), the reverse of the usual argument order.
		 */
		public CalendarListAdapter(Context context) {
			_context = context;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * A new CalendarCell is built on every call instead of reusing convertView. The event
		 * lookup is repeated for the null check and again for setEvent.
		 */
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			CalendarCell calendarCell = new CalendarCell(EconomicCalendarActivity.this, _calendarManager);

			if (_calendarManager.getEvent(childPosition, groupPosition) != null)
				calendarCell.setEvent(_calendarManager.getEvent(childPosition, groupPosition));
			else
				calendarCell = null;

			return calendarCell;
		}

		public int getChildrenCount(int groupPosition) {
			return _calendarManager.getEventsCount(groupPosition);
		}

		public Object getGroup(int arg0) {
			return null;
		}

		/**
		 * Daily mode has a single group for the anchor day; weekly mode has one group per weekday,
		 * starting at the first day of the week.
		 */
		public int getGroupCount() {
			if (_selectedPeriod == CalendarPeriod.eCPeriodDaily)
				return 1;
			else
				return 7;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// The inflated header is reused, so theme colours and typeface are applied only once
			// at inflation, while the text is reset on every call.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(EconomicCalendarActivity.this);
				convertView = inflater.inflate(R.layout.header_calendar_group, null);
				convertView.findViewById(R.id.header_calendar_layout).setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.calendar_header_background));
				((TextView) convertView.findViewById(R.id.calendar_group_name)).setTextColor(getResources().getColor(ApplicationTheme.resThemeFilter(R.color.header_calendar_text_color)));
				TypefaceManager.typeface(convertView, TypefaceManager.TypefaceCollectionKind.LIGHT_COLLECTION);
			}

			/* insert date and count of events */
			TextView textView = (TextView) convertView.findViewById(R.id.calendar_group_name);
			if (_selectedPeriod == CalendarPeriod.eCPeriodDaily) {
				SimpleDateFormat formatter = new SimpleDateFormat("d");
				String day = formatter.format(_cselectedDate.getTime());
				formatter = new SimpleDateFormat("MMM");
				String month = formatter.format(_cselectedDate.getTime());

				// Produces text such as "Mar, 5 (<total events text> - 12)", where the count comes
				// from the manager for this group.
				textView.setText(String.format("%s, %s (%s - %d)", month, day, getString(R.string.total_events), _calendarManager.getEventsCount(groupPosition)));
			} else if (_selectedPeriod == CalendarPeriod.eCPeriodWeekly) {
				// Group g shows day firstDayOfWeek + g of the anchor's week. With a Sunday start,
				// group 3 gets DAY_OF_WEEK 4, a Wednesday.
				Calendar firstWeekDay = Calendar.getInstance();

				firstWeekDay.setTime(_cselectedDate.getTime());

				/* Move to the day of the week for this group */
				firstWeekDay.set(Calendar.DAY_OF_WEEK, firstWeekDay.getFirstDayOfWeek() + groupPosition);

				/* Format first date */
				SimpleDateFormat formatter = new SimpleDateFormat("d");
				String day = formatter.format(firstWeekDay.getTime());
				formatter = new SimpleDateFormat("EEEE");
				String dayOfWeek = formatter.format(firstWeekDay.getTime());

				textView.setText(String.format("%s, %s (%s - %d)", dayOfWeek, day, getString(R.string.total_events), _calendarManager.getEventsCount(groupPosition)));
			}

			return convertView;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Opens EventActivity and passes the event at this position as the
			// Constants.extraEvent extra.
			Intent intent = new Intent(_context, EventActivity.class);
			intent.putExtra(Constants.extraEvent, _calendarManager.getEvent(childPosition, groupPosition));
			startActivity(intent);

			// Returning false reports the click to the list as not handled.
			return false;
		}
	}
}
