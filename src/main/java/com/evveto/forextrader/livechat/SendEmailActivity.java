/*
 * Shows a notice text and a button that opens an email chooser. The notice text and the email
 * recipient are looked up by resource keys built from one entity string. That string is
 * MetaData.CIMA for CIMA countries and the legal entity otherwise. onCreate builds the layout and
 * the notice. onSendClick builds the send intent. updateThemeElements re-applies themed colors and
 * backgrounds to the views that onCreate stored in fields.
 */
package com.evveto.forextrader.livechat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.activity.BaseActivity;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.utils.TypefaceManager;

public class SendEmailActivity extends BaseActivity {

	private LinearLayout sendEmailLayout;
	private ScrollView sendEmailScroll;
	private Button btnSend;
	private TextView tvLiveChatUnavailable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Hide the window title; must be requested before the content is set
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_chat_send_email);
		TypefaceManager.typeface(this);

		sendEmailLayout = (LinearLayout) findViewById(R.id.send_email_layout);
		sendEmailScroll = (ScrollView) findViewById(R.id.send_email_scroll);
		((RateHeader) findViewById(R.id.header)).setTitle(getString(R.string.live_chat).toUpperCase());

		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setText(getString(R.string.send_email).toUpperCase());

		((Shield) findViewById(R.id.shield)).setUpdatable(false);
		this.tvLiveChatUnavailable = (TextView) findViewById(R.id.tvLiveChatUnavailable);
		// With an entity of ABC the key becomes live_chat_unavailable_ABC, so each entity needs
		// its own string resource.
		tvLiveChatUnavailable.setText(ResourceManager.instance().getString(
				String.format("live_chat_unavailable_%s", (MetaData.isCIMACountry()) ? MetaData.CIMA : MetaData
						.instance().legalEntity)));
	}

	/**
	 * Records an analytics page view each time the screen becomes visible, not only when it is
	 * created.
	 */
	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalyticsUtils.page("livechat.SendEmail", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, this.getApplicationContext());
	}

	public void onSendClick(View v) {
		Intent sendEmail = new Intent(Intent.ACTION_SEND);
		sendEmail.setType("text/html");
		String entity = (MetaData.isCIMACountry()) ? MetaData.CIMA : MetaData.instance().legalEntity;
		// Uses the same entity choice as onCreate, so the recipient matches the notice shown.
		String toKey = ResourceManager.instance().getString(String.format("live_chat_offline_email_%s", entity));
		sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[] { toKey });
		sendEmail.putExtra(Intent.EXTRA_SUBJECT, ResourceManager.instance().getString("chat_offline_email_subject"));
		// A chooser titled by info_email lets the user pick which app handles the send.
		startActivity(Intent.createChooser(sendEmail, getString(R.string.info_email)));
	}

	@Override
	public void updateThemeElements() {
		tvLiveChatUnavailable.setTextColor(this.getResources().getColor(
				ApplicationTheme.resThemeFilter(R.color.create_alert_text_color)));

		btnSend.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.blue_button_background));

		// One resolved id is shared so the layout and scroll view get the same themed background.
		int backgroundID = ApplicationTheme.resThemeFilter(R.drawable.screen_background_dark);

		sendEmailLayout.setBackgroundResource(backgroundID);
		sendEmailScroll.setBackgroundResource(backgroundID);
	}
}
