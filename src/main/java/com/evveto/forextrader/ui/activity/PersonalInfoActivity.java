/*
 * Shows the profile values held in MetaData as a one-section, six-row table: the name row is
 * read-only, the email, phone, fax and mobile rows are editable, and the address row opens another
 * screen. On submit, the edited fields are validated by reading their text back from the table
 * cells, and then a phone-number update is sent. The request callbacks chain further steps: an
 * email update only when the address changed (ignoring case), then a profile reload, with the
 * activity indicator stopped when the chain ends or fails. Cells are found by the identifier
 * "cell_<section>_<row>", so getView and getTextValue must build it the same way.
 */
package com.evveto.forextrader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.UICustomizer;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.profile.GetProfileRequest;
import com.evveto.forextrader.requests.profile.UpdateEmailRequest;
import com.evveto.forextrader.requests.profile.UpdatePhoneNumbersRequest;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.CustomCell;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Represent personal info screen functionality
 */
public class PersonalInfoActivity extends BaseActivity
        implements TableView.TableViewAdapter, View.OnClickListener, BaseRequest.RequestListener {
    /**
     * Minimum length for phone, fax and mobile; an empty field is still accepted, so "1234" fails
     * while "" passes.
     */
    private static final int MIN_LENGTH = 5;

    /**
     * Row indices double as indexes into fieldTitles and as the row part of cell identifiers, so
     * their order must match the titles added in onCreate.
     */
    private static final int rowName = 0;
    private static final int rowEmail = 1;
    private static final int rowPhone = 2;
    private static final int rowFax = 3;
    private static final int rowMobile = 4;
    private static final int rowAddress = 5;

    /**
     * Must equal the number of row constants and of fieldTitles entries, because getView looks up
     * fieldTitles by row for every row up to this count.
     */
    private static final int rowCount = 6;

    private ArrayList<String> fieldTitles;
    private TableView _table = null;

    private Button btnSubmit;

    private LinearLayout personalInfoLayout = null;
    private LinearLayout personalInfoContainer = null;
    private ScrollView personalInfoScroll = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_personal_info);

        personalInfoLayout = (LinearLayout) findViewById(R.id.personal_info_layout);
        personalInfoContainer = (LinearLayout) findViewById(R.id.personal_info_table_container);
        personalInfoScroll = (ScrollView) findViewById(R.id.personal_info_scroll);

        TypefaceManager.typeface(this);

        // Titles are added in the same order as the row constants, so fieldTitles.get(rowFax) is
        // the fax title.
        fieldTitles = new ArrayList<String>();
        fieldTitles.add(getString(R.string.info_name));
        fieldTitles.add(getString(R.string.info_email));
        fieldTitles.add(getString(R.string.info_phone));
        fieldTitles.add(getString(R.string.info_fax));
        fieldTitles.add(getString(R.string.info_mobile));
        fieldTitles.add(getString(R.string.info_address));

        GoogleAnalyticsUtils.page("PersonalInfo", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());

        RateHeader header = (RateHeader) findViewById(R.id.header);
        header.setTitle(getString(R.string.personal_information).toUpperCase());

        Shield shield = (Shield) findViewById(R.id.shield);
        shield.setUpdatable(false);

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setText(getString(R.string.btn_submit_title).toUpperCase());
        btnSubmit.setOnClickListener(this);

        _table = (TableView) findViewById(R.id.table);
        // fieldTitles is already filled at this point, which matters because getView reads it
        // whenever the table asks for a cell.
        _table.setAdapter(this);
    }

    @Override
    public int getNumberOfSection() {
        return 1;
    }

    @Override
    public int getNumberOfRows(int section) {
        return rowCount;
    }

    @Override
    public TableViewCell getView(TableView table, int section, int row) {
        // Section 0, row 2 gives "cell_0_2", the same string getTextValue builds to read the phone
        // field back.
        String cellIdentifier = String.format("cell_%d_%d", section, row);
        // An existing cell with this identifier is reused; otherwise a new one is created. Each
        // row has its own identifier, so no two rows share a cell.
        CustomCell cell = (CustomCell) table.getTableViewCell(cellIdentifier);
        if (cell == null) {
            cell = new CustomCell(this, cellIdentifier, CustomCell.CustomCellFontType.eCCFontTypeSettings);
        }

        // Values come from the shared profile table; a key that is not present yields null for
        // setRightText.
        Hashtable<String, String> data = MetaData.instance().mdProfileData;

        // The four editable rows differ only in the profile key and input type; the address row
        // gets a button cell and no value.
        switch (row) {

            case rowName:
                cell.setType(CustomCell.CustomCellType.eCCLabelWithLabel);
                cell.setRightText(data.get(ClientServerConstants.cstrMdProfileName));
                break;

            case rowEmail:
                cell.setType(CustomCell.CustomCellType.eCCLabelWithEditText);
                cell.setRightText(data.get(ClientServerConstants.cstrMdEmailAddress));
                cell.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                if (UICustomizer.shouldCustomizeEditText()) {
                    cell.editText.setTextColor(getResources().getColor(R.color.solid_black));
                    UICustomizer.customizeEditText(cell.editText);
                }

                break;

            case rowPhone:
                cell.setType(CustomCell.CustomCellType.eCCLabelWithEditText);
                cell.setRightText(data.get(ClientServerConstants.cstrMdPhone));
                cell.editText.setInputType(InputType.TYPE_CLASS_PHONE);

                if (UICustomizer.shouldCustomizeEditText()) {
                    cell.editText.setTextColor(getResources().getColor(R.color.solid_black));
                    UICustomizer.customizeEditText(cell.editText);
                }

                break;

            case rowFax:
                cell.setType(CustomCell.CustomCellType.eCCLabelWithEditText);
                cell.setRightText(data.get(ClientServerConstants.cstrMdFax));
                cell.editText.setInputType(InputType.TYPE_CLASS_PHONE);

                if (UICustomizer.shouldCustomizeEditText()) {
                    cell.editText.setTextColor(getResources().getColor(R.color.solid_black));
                    UICustomizer.customizeEditText(cell.editText);
                }

                break;

            case rowMobile:
                cell.setType(CustomCell.CustomCellType.eCCLabelWithEditText);
                cell.setRightText(data.get(ClientServerConstants.cstrMdMobile));
                cell.editText.setInputType(InputType.TYPE_CLASS_PHONE);

                if (UICustomizer.shouldCustomizeEditText()) {
                    cell.editText.setTextColor(getResources().getColor(R.color.solid_black));
                    UICustomizer.customizeEditText(cell.editText);
                }

                break;

            case rowAddress:
                cell.setType(CustomCell.CustomCellType.eCCLabelWithButton);
                break;
        }

        // The left-hand title is set for every row after the type-specific setup.
        cell.setText(fieldTitles.get(row));

        return cell;
    }

    @Override
    public View getHeader(int section) {
        return null;
    }

    @Override
    public void onTableRowClick(TableViewCell cell) {
        // Only the address row responds to taps; other rows are ignored.
        if (cell.row == rowAddress) {
            startActivity(new Intent(this, AdressActivity.class));
        }
    }

    /**
     * Each && short-circuits, so checks stop at the first failure and at most one error dialog
     * appears. The order is phone, fax, mobile, then a non-empty email, then email format.
     */
    private boolean validate() {
        boolean success = true;

        success = success && checkMinLength(rowPhone);
        success = success && checkMinLength(rowFax);
        success = success && checkMinLength(rowMobile);

        success = success && !checkIsEmpty(rowEmail);

        if (success) {
            String emailText = getTextValue(rowEmail);
            success = success && checkEmail(emailText);
        }

        return success;
    }

    /**
     * Example: "123" has length 3, below 5 and not 0, so a dialog shows and false is returned; ""
     * returns true with no dialog.
     */
    private boolean checkMinLength(int row) {
        boolean success = true;
        String text = getTextValue(row);
        if (text.length() < MIN_LENGTH && text.length() != 0) {
            Utils.showDialogWithButtons(this, getString(R.string.error),
                    String.format(getString(R.string.length_of_field_must_be_greater_or_equal_format),
                            fieldTitles.get(row), MIN_LENGTH), getString(R.string.dialog_btn_ok), null, null);

            success = false;
        }

        return success;
    }

    /**
     * Returns true when the field is empty, after showing a dialog. This is the opposite of a
     * passing check, so validate negates the result.
     */
    private boolean checkIsEmpty(int row) {
        String text = getTextValue(row);

        boolean success = (text.length() == 0);

        if (success) {
            Utils.showDialogWithButtons(
                    this,
                    getString(R.string.error),
                    String.format(getString(R.string.field_should_not_be_empty),
                            fieldTitles.get(row)), getString(R.string.dialog_btn_ok), null, null);
        }

        return success;
    }

    /**
     * Format rules come from Utils.isEmailValid; on failure one fixed message is shown.
     */
    private boolean checkEmail(String email) {
        boolean success = Utils.isEmailValid(email);

        if (!success) {
            Utils.showDialogWithButtons(this, getString(R.string.error),
                    getString(R.string.please_input_correct_email_address), getString(R.string.dialog_btn_ok), null, null);
        }

        return success;
    }

    /**
     * Always reads section 0 and returns the live edit-text content of that row's cell, not the
     * stored profile value.
     */
    private String getTextValue(int row) {
        CustomCell cell = (CustomCell) _table.getTableViewCell(String.format("cell_%d_%d", 0, row));
        return cell.editText.getText().toString();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // When validation fails nothing is sent; the failing check has already shown its dialog.
        if (validate()) {
            UpdatePhoneNumbersRequest request = new UpdatePhoneNumbersRequest();
            request.setListener(this);

            String phone = getTextValue(rowPhone);
            String fax = getTextValue(rowFax);
            String mobile = getTextValue(rowMobile);
            // The SMS value is passed back unchanged from the stored profile, since this screen
            // has no field for it.
            String smsAddress = MetaData.instance().mdProfileData.get(ClientServerConstants.cstrMdSMS);

            // Starts a chain: phone numbers first, then the email update only if the address
            // changed, then a profile reload. The activity indicator stays up until the chain ends
            // in requestCompleted, requestFailed or badResponseReceived.
            request.performRequest(phone, fax, mobile, smsAddress);

            // The indicator stays up across the whole request chain and is stopped only in the
            // callbacks below.
            ActivityScreen.instance().activityStart(this);
        }
    }

    @Override
    public void requestCompleted(BaseRequest object, Boolean success, Error error) {
        // On success, the next step depends on which request just finished.
        if (success) {
            if (object instanceof UpdatePhoneNumbersRequest) {
                BaseRequest request;
                String currentMail = MetaData.instance().mdProfileData.get(ClientServerConstants.cstrMdEmailAddress);
                String newMail = getTextValue(rowEmail);
                if (!currentMail.equalsIgnoreCase(newMail)) {
                    request = new UpdateEmailRequest(newMail, currentMail);
                } else {
                    request = new GetProfileRequest();
                }

                request.setListener(this);
                request.performRequest();
            } else if (object instanceof UpdateEmailRequest) {
                GetProfileRequest request = new GetProfileRequest();
                request.setListener(this);
                request.performRequest();
            } else {
                // The profile reload is the last request this screen issues, so its completion
                // ends the chain here.
                ActivityScreen.instance().activityStop();
            }
        } else {
            // A failure at any step ends the chain; later requests are not issued, and the error's
            // own message is shown.
            ActivityScreen.instance().activityStop();
            Utils.showDialogWithButtons(this, getString(R.string.error), error.getLocalizedMessage(),
                    getString(R.string.dialog_btn_ok), null, null);
        }
    }

    @Override
    public void requestFailed(BaseRequest request, Error error) {
        // Unlike the callback for an unsuccessful response, this always shows the fixed
        // no-connection dialog and not the error's message.
        ActivityScreen.instance().activityStop();
        Utils.showDialogWithButtons(this, getString(R.string.error_title_no_internet_connection),
                getString(R.string.error_description_no_internet_connection), getString(R.string.dialog_btn_ok), null,
                null);
    }

    @Override
    public void badResponseReceived(BaseRequest request) {
        // Stops the indicator without showing any dialog.
        ActivityScreen.instance().activityStop();
    }

    @Override
    public void updateThemeElements() {
        // resThemeFilter maps each base drawable to the current theme's variant. The same
        // background id is then applied to all three container views.
        btnSubmit.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.blue_button_background));

        int backgroundId = ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark);

        personalInfoLayout.setBackgroundResource(backgroundId);
        personalInfoContainer.setBackgroundResource(backgroundId);
        personalInfoScroll.setBackgroundResource(backgroundId);
    }
}
