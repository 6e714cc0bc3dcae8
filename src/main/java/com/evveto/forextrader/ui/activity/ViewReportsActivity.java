/*
 * Shows one of four account reports (recent activity, realized P/L, rollover history or order
 * history), chosen by the report type passed in the launching intent, with recent activity as the
 * default. onCreate wires the two date fields and the Done button, sets the range from a week
 * before today to today, titles the header and sends the first request through updateData. Each
 * date is kept as a Calendar in its text field's tag, which updateData and validateDates read
 * back. requestCompleted stores the response rows in _dataSource, sets _tableSize and reloads the
 * table, and the adapter methods then read _dataSource in a shape that depends on the report type.
 */
package com.evveto.forextrader.ui.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.reportingService.GetOrderHistoryRequest;
import com.evveto.forextrader.requests.reportingService.GetReleasedPLRequest;
import com.evveto.forextrader.requests.reportingService.GetRolloverHistoryRequest;
import com.evveto.forextrader.requests.tradingservice.GetActivityBlotterRequest;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.OrderHistoryCell;
import com.evveto.forextrader.ui.controls.cells.RealizedPLCell;
import com.evveto.forextrader.ui.controls.cells.RecentActivityCell;
import com.evveto.forextrader.ui.controls.cells.RolloverHistoryCell;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;
import com.evveto.forextrader.ui.controls.headers.ReportCellHeader;
import com.evveto.forextrader.utils.TypefaceManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

@SuppressWarnings("nls")
public class ViewReportsActivity extends BaseActivity implements TableView.TableViewAdapter, BaseRequest.RequestListener, View.OnClickListener
{
    private ScrollView reportsLayout;
	private EditText _etStartDate = null;
    private EditText _etEndDate = null;
    private LinearLayout _topPanel = null;
    private TableView _table = null;
    private Button doneButton = null;

    /**
     * One string map per response record: for realized P/L each map is a row of a single section,
     * and for the other reports each map is its own section holding one row.
     */
    private ArrayList<Hashtable<String, String>> _dataSource = null;
    /**
     * The regular realized P/L cell built most recently; its separator is hidden when the total
     * row is built after it.
     */
    private TableViewCell _lastCell = null;
    /**
     * Rows per section: realizedCount plus nonRealizedCount for P/L, 1 for the other reports, and
     * 0 before the first response or when it is empty.
     */
    private int _tableSize = 0;
    /**
     * Set when Done is pressed; after that the empty recent-activity dialog's negative button no
     * longer closes the screen.
     */
    private boolean _isDoneBtnClick = false;

    Constants.ReportType _type = Constants.ReportType.eRTRecentActivity;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_reports_list);
        reportsLayout = (ScrollView) findViewById(R.id.reports_layout);

        TypefaceManager.typeface(this);

        // The report type comes from the launching intent's extras; with no extras the default
        // above stays.
        final Bundle arguments = getIntent().getExtras();
        if (arguments != null)
        {
            _type = (Constants.ReportType) arguments.getSerializable(Constants.extraReportType);
        }

        final Shield shield = (Shield) findViewById(R.id.shield);
        shield.setUpdatable(false);

        _table = (TableView) findViewById(R.id.table);
        _table.setAdapter(this);

        _etStartDate = (EditText) findViewById(R.id.etStartDate);
        _etEndDate = (EditText) findViewById(R.id.etEndDate);
        _etStartDate.setOnClickListener(this);
        _etEndDate.setOnClickListener(this);

        _topPanel = (LinearLayout) findViewById(R.id.topPanel);

        doneButton = (Button) findViewById(R.id.btnDone);
        doneButton.setOnClickListener(this);

        // This has to run before updateData, which reads the Calendar tags that it sets.
        initDates();

        String title = Constants.cstrEmptyString;
        switch (_type)
        {
        case eRTRecentActivity:
            // Recent activity takes no date range, so the date panel is hidden and its request is
            // built without dates.
            _topPanel.setVisibility(View.GONE);
            title = getString(R.string.recent_activity).toUpperCase();
            break;
        case eRTRealizedPL:
            // Chooses the British spelling for AU or GB locales.
            title = getString(Utils.isLocaleAuOrGb() ? R.string.realised_pl : R.string.realized_pl).toUpperCase();
            break;
        case eRTRolloverHistory:
            title = getString(R.string.rollover_history).toUpperCase();
            break;
        case eRTOrderHistory:
            title = getString(R.string.order_history).toUpperCase();
            break;
        default:
            break;
        }

        final RateHeader header = (RateHeader) findViewById(R.id.header);
        header.setTitle(title);

        updateData();
    }

    private void updateData()
    {
        BaseRequest request = null;
        // Request dates are sent as four-digit year, month and day joined by hyphens, taken from
        // the field tags rather than the displayed text.
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        final String startDate = df.format(((Calendar) _etStartDate.getTag()).getTime());
        final String endDate = df.format(((Calendar) _etEndDate.getTag()).getTime());

        switch (_type)
        {
        case eRTRecentActivity:
            request = new GetActivityBlotterRequest();
            break;
        case eRTRealizedPL:
            request = new GetReleasedPLRequest(startDate, endDate);
            break;
        case eRTRolloverHistory:
            request = new GetRolloverHistoryRequest(startDate, endDate);
            break;
        case eRTOrderHistory:
            request = new GetOrderHistoryRequest(startDate, endDate);
            break;
        default:
            break;
        }
        // A type not handled above leaves request null, so nothing is sent and no progress screen
        // is shown.
        if (request != null)
        {
            request.setListener(this);
            request.performRequest();

            // The progress screen starts after sending; each of the three listener callbacks stops
            // it.
            ActivityScreen.instance().activityStart(this);
        }

    }

    /**
     * Sets the start to seven days before today and the end to today, both at midnight, so the
     * difference is a whole number of days.
     */
    private void initDates()
    {
        final Calendar thatDay = Calendar.getInstance();
        // Setting the day to a value below 1 relies on Calendar's lenient mode to roll into the
        // previous month; on day 3 it becomes -4, four days before the last day of the previous
        // month.
        thatDay.set(Calendar.DAY_OF_MONTH, thatDay.get(Calendar.DAY_OF_MONTH) - 7);
        thatDay.set(Calendar.MILLISECOND, 0);
        thatDay.set(Calendar.SECOND, 0);
        thatDay.set(Calendar.MINUTE, 0);
        thatDay.set(Calendar.HOUR_OF_DAY, 0);

        final Calendar today = Calendar.getInstance();
        today.set(Calendar.MILLISECOND, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.HOUR_OF_DAY, 0);

        // The text uses the default locale's date format for display, while the tag keeps the
        // Calendar used for requests and validation.
        _etEndDate.setText(DateFormat.getDateInstance().format(today.getTime()));
        _etEndDate.setTag(today);

        _etStartDate.setText(DateFormat.getDateInstance().format(thatDay.getTime()));
        _etStartDate.setTag(thatDay);
    }

    @Override
    public int getNumberOfSection()
    {
        // Realized P/L uses one section, and the other reports use one section per record; with no
        // data there are no sections.
        int size = 0;
        if (_dataSource != null && _dataSource.size() > 0)
        {
            switch (_type)
            {
            case eRTRecentActivity:
            case eRTRolloverHistory:
            case eRTOrderHistory:
                size = _dataSource.size();
                break;
            case eRTRealizedPL:
                size = 1;
                break;
            default:
                break;
            }
        }
        return size;
    }

    @Override
    public int getNumberOfRows(int section)
    {
        // Every section gets the same row count.
        return _tableSize;
    }

    @Override
    public TableViewCell getView(TableView table, int section, int row)
    {
        final String cellIdentifier = String.format("cell_%d_%d", section, row); //$NON-NLS-1$
        TableViewCell tableViewCell = table.getTableViewCell(cellIdentifier);
        TypefaceManager.typeface(tableViewCell);
        switch (_type)
        {
        // For realized P/L, row indexes _dataSource; a record whose conference-number field equals
        // the "no value" constant is the total line, drawn as a header with "Total" replaced by
        // the localized word, and every other record gets a new RealizedPLCell instead of a cached
        // one.
        case eRTRealizedPL:
            final Hashtable<String, String> profit = _dataSource.get(row);
            if (profit.get(ClientServerConstants.cstrMdConferenceNo).equalsIgnoreCase(ClientServerConstants.cstrNoValue))
            {
                // Assumes a regular row was built before the total so that _lastCell holds the
                // previous row's cell.
                _lastCell.setSeparatorVisibility(View.INVISIBLE);
                tableViewCell = new ReportCellHeader(this, cellIdentifier);
                ((ReportCellHeader) tableViewCell).setLeftText(getString(Utils.isLocaleAuOrGb() ? R.string.realised_pl
                        : R.string.realized_pl));
                ((ReportCellHeader) tableViewCell).setRightText(profit.get(ClientServerConstants.cstrMdRealizedPL).replace("Total",
                        getString(R.string.total)));
                break;
            }
            else
            {
                tableViewCell = new RealizedPLCell(this, cellIdentifier);
                TypefaceManager.typeface(tableViewCell);
                ((RealizedPLCell) tableViewCell).setProfit(_dataSource.get(row));
                _lastCell = tableViewCell;
                break;
            }
        // For the other reports, section selects the record and row is always 0 because _tableSize
        // is 1; cached cells are reused and refilled.
        case eRTRecentActivity:
            if (tableViewCell == null)
            {
                tableViewCell = new RecentActivityCell(this, cellIdentifier);
                TypefaceManager.typeface(tableViewCell);
            }
            ((RecentActivityCell) tableViewCell).setActivity(_dataSource.get(section));
            break;
        case eRTRolloverHistory:
            if (tableViewCell == null)
            {
                tableViewCell = new RolloverHistoryCell(this, cellIdentifier);
                TypefaceManager.typeface(tableViewCell);
            }
            ((RolloverHistoryCell) tableViewCell).setRolloverHistory(_dataSource.get(section));
            break;
        case eRTOrderHistory:
            if (tableViewCell == null)
            {
                tableViewCell = new OrderHistoryCell(this, cellIdentifier);
                TypefaceManager.typeface(tableViewCell);
            }
            ((OrderHistoryCell) tableViewCell).setOrderHistory(_dataSource.get(section));
            break;
        default:
            break;
        }
        return tableViewCell;
    }

    @Override
    public View getHeader(int section)
    {
        View header = null;
        try
        {
            // Records carry timestamps in ISO-like form without a zone; the parsed value is shown
            // using the locale's date-time format.
            final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            String dateString = Constants.cstrEmptyString;

            // Realized P/L has no section headers, so null is returned.
            if (_type != Constants.ReportType.eRTRealizedPL)
            {
                String key = Constants.cstrEmptyString;
                switch (_type)
                {
                case eRTRecentActivity:
                    key = ClientServerConstants.cstrMdActivityDate;
                    break;
                case eRTRolloverHistory:
                    key = ClientServerConstants.cstrMdRolloverDateTime;
                    break;
                case eRTOrderHistory:
                    key = ClientServerConstants.cstrMdEntryDate;
                    break;
                default:
                    break;
                }
                // The key depends on the report type; a parse failure is printed and the method
                // returns a null header.
                final Date date = df.parse(_dataSource.get(section).get(key));

                dateString = DateFormat.getDateTimeInstance().format(date);
                header = new ReportCellHeader(this, dateString, null);

                TypefaceManager.typeface(header);

            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return header;
    }

    @Override
    public void onTableRowClick(TableViewCell cell)
    {

    }

    @Override
    public void requestCompleted(BaseRequest object, Boolean success, Error error)
    {
        // Resets the row count first, so an empty or unmatched response shows no rows after the
        // reload.
        ActivityScreen.instance().activityStop();
        _tableSize = 0;

        if (object instanceof GetReleasedPLRequest)
        {
            _dataSource = ((GetReleasedPLRequest) object).reportData;
            // An empty successful result only shows a dialog; otherwise the row count is realized
            // plus non-realized entries, so 3 realized and 2 non-realized give 5 rows.
            if (((GetReleasedPLRequest) object).reportData.size() == 0 && success)
            {
                Utils.showDialogWithButtons(this, getString(R.string.dialog_title),
                        getString(R.string.there_is_no_realized_pl), getString(R.string.dialog_btn_ok), null, null);
            }
            else
            {
                _tableSize = ((GetReleasedPLRequest) object).realizedCount
                        + ((GetReleasedPLRequest) object).nonRealizedCount;
            }
        }
        else if (object instanceof GetActivityBlotterRequest)
        {
            _dataSource = ((GetActivityBlotterRequest) object).reportData;
            // An empty recent-activity result shows a dialog whether or not the request succeeded,
            // and that dialog is the only one given _listener.
            if (_dataSource.size() == 0)
            {
                Utils.showDialogWithButtons(this, getString(R.string.dialog_title),
                        getString(R.string.there_are_no_recent_activities), getString(R.string.dialog_btn_ok), null,
                        _listener);
            }
            else
            {
                _tableSize = 1;
            }
        }
        else if (object instanceof GetOrderHistoryRequest)
        {
            _dataSource = ((GetOrderHistoryRequest) object).orderHistoryData;
            if (_dataSource.size() == 0 && success)
            {
                Utils.showDialogWithButtons(this, getString(R.string.dialog_title),
                        getString(R.string.there_is_no_order_history), getString(R.string.dialog_btn_ok), null, null);
            }
            else
            {
                _tableSize = 1;
            }
        }
        else if (object instanceof GetRolloverHistoryRequest)
        {
            _dataSource = ((GetRolloverHistoryRequest) object).historyData;
            if (_dataSource.size() == 0 && success)
            {
                Utils.showDialogWithButtons(this, getString(R.string.dialog_title),
                        getString(R.string.there_is_no_rollover_history), getString(R.string.dialog_btn_ok), null, null);
            }
            else
            {
                _tableSize = 1;
            }
        }

        // Reloading in every case makes the table match the new _tableSize, including an empty
        // table.
        _table.reloadData();
    }

    @Override
    public void requestFailed(BaseRequest request, Error error)
    {
        // _dataSource and the table are left as they were; only the spinner is stopped and a
        // connection error is shown.
        ActivityScreen.instance().activityStop();
        Utils.showDialogWithButtons(this, getString(R.string.error_title_no_internet_connection),
                getString(R.string.error_description_no_internet_connection), getString(R.string.dialog_btn_ok), null,
                null);
    }

    @Override
    public void badResponseReceived(BaseRequest request)
    {
        // A bad response only stops the spinner; the table keeps its earlier contents.
        ActivityScreen.instance().activityStop();
    }

    /**
     * Accepts a range only if start is strictly before end and no more than 7 whole days apart;
     * otherwise it shows a dialog and returns false.
     */
    private boolean validateDates()
    {
        Boolean result = true;
        final Calendar startDate = (Calendar) _etStartDate.getTag();
        final Calendar endDate = (Calendar) _etEndDate.getTag();

        // Calendar.compareTo returns 1 for later and 0 for equal, so equal dates are rejected as
        // well.
        if (startDate.compareTo(endDate) == 1 || startDate.compareTo(endDate) == 0)
        {
            Utils.showDialogWithButtons(this, getString(R.string.dialog_title), getString(R.string.incorrect_date_range),
                    getString(R.string.dialog_btn_ok), null, null);
            result = false;
        }
        else
        {
            // Both dates are at midnight, so dividing milliseconds by a day gives whole days: a
            // gap of 7 days passes, and a gap of 8 is rejected.
            final long diff = ((endDate.getTimeInMillis() - startDate.getTimeInMillis()) / (24 * 60 * 60 * 1000));
            if (diff > 7)
            {
                Utils.showDialogWithButtons(
                        this,
                        getString(R.string.dialog_title),
                        getString(R.string.the_difference_between_start_and_end_dates_cannot_be_more_than_1_week),
                        getString(R.string.dialog_btn_ok), null, null);
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onClick(View v)
    {
        // A date field opens a picker seeded from its tag; any other click here comes from the
        // Done button, which validates and then reloads.
        if (v.equals(_etEndDate) || v.equals(_etStartDate))
        {
            final Boolean isStartDate = v.equals(_etStartDate);
            final Calendar dt = (Calendar) v.getTag();
            final DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                {
                    final Calendar date = Calendar.getInstance();
                    // set(year, month, day) keeps the current time of day, so the time fields are
                    // zeroed to midnight to match initDates and keep day differences whole.
                    date.set(year, monthOfYear, dayOfMonth);
                    date.set(Calendar.MILLISECOND, 0);
                    date.set(Calendar.SECOND, 0);
                    date.set(Calendar.MINUTE, 0);
                    date.set(Calendar.HOUR_OF_DAY, 0);

                    if (isStartDate)
                    {
                        // java.util.Date's constructor counts years from 1900, hence year - 1900,
                        // and monthOfYear is zero-based like Calendar's; picking a date does not
                        // reload, only Done does.
                        _etStartDate.setText(DateFormat.getDateInstance().format(
                                new Date((year - 1900), monthOfYear, dayOfMonth)));
                        _etStartDate.setTag(date);
                    }
                    else
                    {
                        _etEndDate.setText(DateFormat.getDateInstance().format(
                                new Date((year - 1900), monthOfYear, dayOfMonth)));
                        _etEndDate.setTag(date);
                    }
                }
            }, dt.get(Calendar.YEAR), dt.get(Calendar.MONTH), dt.get(Calendar.DAY_OF_MONTH));
            dateDialog.show();
        }
        else
        {
            _isDoneBtnClick = true;
            if (validateDates())
                updateData();
        }

    }

    private DialogInterface.OnClickListener _listener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Closes the screen only on the negative button and only if Done was never pressed.
            if (which == DialogInterface.BUTTON_NEGATIVE && !_isDoneBtnClick)
                finish();
        }
    };

	@Override
	public void updateThemeElements() {
		// Reapplies the theme to the Done button and to the background of the scroll view.
		ApplicationTheme.setDefaultButtonStyle(doneButton, this);
		
		reportsLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory));
	}
}
