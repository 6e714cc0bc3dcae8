/*
 * A themed alert dialog that is put together through CABuilder. The builder's setters write
 * straight into the dialog's button fields, its contentType and its CAContentContainer, and
 * onCreate reads all of them once. onCreate inflates the layout, adds the three buttons, builds
 * the content view that contentType selects, wraps it in a ScrollView when allowed, and sizes the
 * window by the fullscreen mode. So every builder call has to come before the dialog is shown;
 * after that, only updateMessageIfCan changes the content. getValidDialog makes sure either Done
 * or Cancel is visible, so the dialog can always be closed with a button.
 */
package com.evveto.forextrader.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.theme.ThemeUpdateContainer;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.utils.TypefaceManager;
import com.evveto.forextrader.utils.TypefaceManager.TypefaceCollectionKind;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A themed alert-style dialog.
 * <p>
 * Use it like AlertDialog.Builder: {@link AlertDialog.Builder#create()} {@link CustomAlertDialog.CABuilder#getValidDialog()
 * }.
 */
public final class CustomAlertDialog extends BaseThemeDialog {

	/**
	 * <b>FULLSCREEN_MODE_NONE</b> Default dialog width, height - to the size of content.<br/>
	 * <b>FULLSCREEN_MODE_WIDTH</b> Width - fullscreen, height - to the size of content.<br/>
	 * <b>FULLSCREEN_MODE_HEIGHT</b> Height - fullscreen, width - to the size of content<br/>
	 * <b>FULLSCREEN_MODE_WIDTH|FULLSCREEN_MODE_HEIGHT</b> Height and width - fullscreen mode.
	 */
	public static final int FULLSCREEN_MODE_NONE = 1;
	/**
	 * The modes are bit flags: NONE is 1, WIDTH is 2 and HEIGHT is 4. relayoutParamsOfDialogRoot
	 * matches exact values, so WIDTH|HEIGHT (6) fills both directions, while a mix with NONE, such
	 * as 1|2 = 3, falls through to the default sizing.
	 */
	public static final int FULLSCREEN_MODE_WIDTH = 1 << 1;
	public static final int FULLSCREEN_MODE_HEIGHT = 1 << 2;

	/**
	 * These are keys into the string map of CAContentContainer; only their being distinct matters
	 * to the lookups.
	 */
	private final static String TITLE_KEY = "TITLE_KEY";
	private final static String MESSAGE_KEY = "MESSAGE_KEY";
	private final static String PATTERN_KEY = "PATTERN_KEY";
	private final static String LINK_KEY = "REGULAR_KEY";
	/**
	 * The value is passed to setPadding as is, so it counts in pixels, not dp.
	 */
	private final static int CONTENT_CONTAINER_PADDING = 10;
	/**
	 * In dp. It is converted with Utils.dpToPxI and used as the root layout's fixed width when no
	 * fullscreen mode matches.
	 */
	private final static int MIN_DEFAULT_DIALOG_WIDTH = 300;

	private LinearLayout rootLayout;
	/**
	 * When this is false, onCreate hides the whole button row.
	 */
	private boolean isControlsPanelAvailable = true;
	private LinearLayout controlsContainer;
	private RateHeader rateHeader;
	// content part
	private FrameLayout rootContentContainer;
	/**
	 * Filled by CABuilder before the dialog is shown and read by createLayoutWithContent and
	 * relayoutParamsOfDialogRoot in onCreate.
	 */
	private final CAContentContainer dataContainer = new CAContentContainer();
	/**
	 * Stays DEFAULT, a plain TextView holding MESSAGE_KEY, unless a builder call picks another
	 * type.
	 */
	private ContentType contentType = ContentType.DEFAULT;
	// controls part
	private CAButton btnDone = CAButton.createButton(this, ButtonType.POSITIVE);
	private CAButton btnCancel = CAButton.createButton(this, ButtonType.NEGATIVE);
	private CAButton btnDefault = CAButton.createButton(this, ButtonType.NEUTRAL);

	private View contentView;

	/**
	 * Private, so instances come only from CABuilder.
	 */
	private CustomAlertDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.d_custom_alert);

		rootLayout = (LinearLayout) findViewById(R.id.d_custom_alert_root_layout);
		TypefaceManager.typeface(rootLayout);

		controlsContainer = (LinearLayout) findViewById(R.id.controls_container);
		rateHeader = (RateHeader) findViewById(R.id.header);
		rootContentContainer = (FrameLayout) findViewById(R.id.alert_content_container);

		// The order of these calls sets the order of the buttons in the row: Cancel, Default,
		// Done.
		controlsContainer.addView(btnCancel);
		controlsContainer.addView(btnDefault);
		controlsContainer.addView(btnDone);

		// The content is built before sizing; relayoutParamsOfDialogRoot needs rootLayout, which
		// was found above.
		createLayoutWithContent();
		relayoutParamsOfDialogRoot();
	}

	@Override
	public void updateThemeElements() {
		// This uses rootLayout and the buttons' parent views, so it relies on onCreate having
		// already run.
		rootLayout.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.screen_background_ivory));

		Context c = getContext();
		ApplicationTheme.setLightGrayButtonStyle(btnCancel, c);
		btnDefault.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.blue_button_background));
		btnDone.setBackgroundResource(ApplicationTheme.resThemeFilter(R.drawable.blue_button_background));

		// Only an external view that implements ThemeUpdateContainer gets the theme change passed
		// on; the views built here are styled once, when they are created.
		if (contentView instanceof ThemeUpdateContainer) {
			((ThemeUpdateContainer) contentView).updateThemeElements();
		}

	}

	/**
	 * Each size is written both to the root layout's params and to the window attributes, so the
	 * window and its content agree.
	 */
	private void relayoutParamsOfDialogRoot() {
		ViewGroup.LayoutParams rootLayoutParams = rootLayout.getLayoutParams();
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		// The switch compares the whole int. For example, 4 gives wrap width and full height, and
		// 6 fills the screen.
		switch (dataContainer.fullScreenMode) {

			case FULLSCREEN_MODE_HEIGHT:
				rootLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				windowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				rootLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				break;
			case FULLSCREEN_MODE_WIDTH:
				rootLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				rootLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				break;
			case FULLSCREEN_MODE_HEIGHT | FULLSCREEN_MODE_WIDTH:
				rootLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				rootLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				break;
			default:
				windowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				// This is the default case, including FULLSCREEN_MODE_NONE and any unmatched
				// value: a fixed 300 dp width with wrapped height.
				rootLayoutParams.width = Utils.dpToPxI(getContext(), MIN_DEFAULT_DIALOG_WIDTH);
				rootLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				break;
		}
	}

	private void createLayoutWithContent() {
		// The title is null when setTitle was never called.
		rateHeader.setTitle(dataContainer.getValue(TITLE_KEY));

		controlsContainer.setVisibility(isControlsPanelAvailable ? View.VISIBLE : View.GONE);

		// One shared params object is applied below to every view built here, but not to an
		// external view.
		LinearLayout.LayoutParams contentViewLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		switch (contentType) {
			case WEB_VIEW:
				WebView webView = createTemplateWebView();
				// With a null base URL the message is loaded as inline HTML text rather than from
				// an address.
				webView.loadDataWithBaseURL(null, dataContainer.getValue(MESSAGE_KEY), "text/html", "utf-8", null);
				// Only bottom padding is set, so the web and list content reach the container's
				// sides.
				rootContentContainer.setPadding(0, 0, 0, CONTENT_CONTAINER_PADDING);
				contentView = webView;
				break;
			case LINK_SUPPORT:
				TextView tv = createTemplateTextView();
				// The message comes from setMessage, not from setLink. setLink stores only the
				// pattern and the target.
				SpannableString s = new SpannableString(dataContainer.getValue(MESSAGE_KEY));
				tv.setText(s);
				String patternToMatch = dataContainer.getValue(PATTERN_KEY);
				String link = dataContainer.getValue(LINK_KEY);
				// Each match of the pattern in the text becomes a link to the one fixed target.
				addLink(tv, patternToMatch, link);
				// Without LinkMovementMethod, the spans that Linkify adds are drawn but do not
				// respond to taps.
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				contentView = tv;
				break;
			case TEXT_VIEW_SUCCESS:
				TextView success = createTemplateTextView();
				success.setPadding(CONTENT_CONTAINER_PADDING, 0, CONTENT_CONTAINER_PADDING, 0);
				success.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				success.setText(dataContainer.getValue(MESSAGE_KEY));
				contentView = success;
				break;
			case LIST_VIEW:
				// When no adapter was given, the list stays empty.
				ListView lv = createTemplateListView();
				BaseAdapter adapter = dataContainer.adapter;
				if (adapter != null) {
					lv.setAdapter(adapter);
				}
				rootContentContainer.setPadding(0, 0, 0, CONTENT_CONTAINER_PADDING);
				contentView = lv;
				break;
			case RADIO_SINGLE_CHOICE:
				// A null choice list gives an empty RadioGroup.
				RadioGroup rg = createTemplateRadioGroup(dataContainer.singleChoiceArray);
				contentView = rg;
				break;
			case EXTERNAL_CONTENT_VIEW:
				// A null external view is replaced by an empty View, so the later typeface and
				// addView calls still get a view.
				View contentViewLast = (dataContainer.externalContentView != null) ? dataContainer.externalContentView : new View(getContext());
				rootContentContainer.setPadding(0, 0, 0, 0);
				contentView = contentViewLast;
				break;
			case DEFAULT:
			default:
				TextView tvDefault = createTemplateTextView();
				tvDefault.setText(dataContainer.getValue(MESSAGE_KEY));
				contentView = tvDefault;
				break;
		}
		TypefaceManager.typeface(contentView, dataContainer.contentViewTypefaceCollection);
		// An external view keeps whatever layout params its creator gave it.
		if (contentType != ContentType.EXTERNAL_CONTENT_VIEW) {
			contentView.setLayoutParams(contentViewLayout);
		}

		// The content goes either directly into rootContentContainer or into a ScrollView that is
		// placed there.
		ViewGroup viewHolder = createViewHolderIfNeeded();
		viewHolder.addView(contentView);
	}

	/**
	 * Update text message (on the fly) if possible.<br/>
	 * Update is possible only when the content is a plain TextView or a WebView.
	 *
	 * @param message New text to put on message container.
	 */
	public void updateMessageIfCan(String message) {
		// The class must match exactly, so a TextView or WebView subclass is skipped. The DEFAULT,
		// TEXT_VIEW_SUCCESS and LINK_SUPPORT views are all built as plain TextView, so all three
		// qualify. For LINK_SUPPORT, the new text replaces the linkified spans and no links are
		// added again.
		if (contentView != null && message != null) {
			String result = null;
			if (contentView.getClass() == TextView.class) {
				TextView view = (TextView) contentView;
				view.setText(message);
				result = message;
			} else if (contentView.getClass() == WebView.class) {
				WebView view = (WebView) contentView;
				view.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
				result = message;
			}
			if (result != null) {
				// Storing the new text under MESSAGE_KEY keeps the map matching what the view
				// shows.
				dataContainer.put(MESSAGE_KEY, result);
			}
		}
	}

	/**
	 * Each button's id is its index in the list, so the checkedId passed to the listener is the
	 * position of the chosen item.
	 */
	private RadioGroup createTemplateRadioGroup(List<String> listArray) {
		final RadioGroup newRadioGroup = new RadioGroup(getContext());
		newRadioGroup.setOrientation(RadioGroup.VERTICAL);
		if (listArray != null) {
			for (int i = 0; i < listArray.size(); i++) {
				String value = listArray.get(i);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				final RadioButton newRadioButton = new RadioButton(getContext());
				newRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				newRadioButton.setBackgroundResource(android.R.color.transparent);
				newRadioButton.setTextColor(Color.BLACK);
				newRadioButton.setButtonDrawable(R.drawable.btn_radio_holo_light);
				newRadioButton.setLayoutParams(layoutParams);

				// The listener is read into a local variable, so each button keeps the one that
				// was set when the group was built.
				final OnCARadioCheckListener radioListener = dataContainer.radioListener;
				newRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Unchecking fires onCheckedChanged too, so the isChecked test makes sure
						// only the newly chosen button reports.
						if (isChecked && radioListener != null) {
							radioListener.onRadioChecked(buttonView, CustomAlertDialog.this, newRadioButton.getId());
						}
					}
				});
				// The listener is attached before setChecked, so pre-selecting fires it while the
				// group is built. With the default previousPosition 0 and a list of three, button
				// 0 is checked and the listener receives id 0 before the dialog appears. A
				// position outside 0..size-1 leaves nothing checked.
				newRadioButton.setId(i);
				newRadioButton.setText(value);
				newRadioButton.setChecked(i == dataContainer.previousPosition);
				newRadioGroup.addView(newRadioButton);
			}
		}
		return newRadioGroup;
	}

	private TextView createTemplateTextView() {
		TextView newInstance = new TextView(getContext());
		Resources resources = getContext().getResources();
		int textDarkColor = resources.getColor(R.color.text_color_holo_dark);
		newInstance.setTextColor(textDarkColor);
		return newInstance;
	}

	private WebView createTemplateWebView() {
		return new WebView(getContext());
	}

	/**
	 * A tap passes only the position to the DialogInterface.OnClickListener. Unlike the buttons,
	 * it does not cancel the dialog.
	 */
	private ListView createTemplateListView() {
		ListView newInstance = new ListView(getContext());
		if (dataContainer.itemClickListener != null) {
			newInstance.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dataContainer.itemClickListener.onClick(CustomAlertDialog.this, position);
				}
			});
		}
		return newInstance;
	}

	/**
	 * A ListView scrolls by itself, so it is never wrapped. Every other content type, WebView
	 * included, goes into a ScrollView unless scrolling was turned off. removeAllViews clears the
	 * container before the ScrollView is added.
	 */
	private ViewGroup createViewHolderIfNeeded() {
		ViewGroup result = rootContentContainer;
		if (contentView.getClass() != ListView.class && dataContainer.isScrollAvailableInContainer) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ScrollView sv = new ScrollView(getContext());
			result = sv;
			result.setLayoutParams(layoutParams);

			rootContentContainer.removeAllViews();
			rootContentContainer.addView(result);
		}
		return result;
	}

	/**
	 * Only Done and Cancel count; a visible Default button alone still counts as no way out.
	 */
	private boolean isEscapeUnavailable() {
		return btnDone.getVisibility() != View.VISIBLE && btnCancel.getVisibility() != View.VISIBLE;
	}

	/**
	 * The TransformFilter ignores the matched text and returns the same target for every match.
	 * The pattern is compiled here, so an invalid pattern throws while onCreate runs.
	 */
	private void addLink(TextView view, String patternToMatch, final String link) {
		Linkify.TransformFilter filter = new Linkify.TransformFilter() {
			@Override
			public String transformUrl(Matcher match, String url) {
				return link;
			}
		};
		Linkify.addLinks(view, Pattern.compile(patternToMatch), null, null, filter);
	}

	/**
	 * A holder of the dialog's content data, layout configuration and callbacks.
	 */
	private class CAContentContainer {
		// layout configuration
		private boolean isScrollAvailableInContainer = true;
		/**
		 * Called with the dialog and the index of the chosen radio button.
		 */
		private OnCARadioCheckListener radioListener;
		private BaseAdapter adapter;
		private DialogInterface.OnClickListener itemClickListener;
		private View externalContentView;
		/**
		 * One of the FULLSCREEN_MODE values or a combination of them, stored without any check.
		 */
		private int fullScreenMode = FULLSCREEN_MODE_NONE;
		private TypefaceManager.TypefaceCollectionKind contentViewTypefaceCollection = TypefaceManager.TypefaceCollectionKind.REGULAR_COLLECTION;
		// special data for different content setup
		private final HashMap<String, String> content = new HashMap<String, String>();
		/**
		 * The labels of the radio buttons, in display order.
		 */
		private List<String> singleChoiceArray;
		/**
		 * The index checked at build time; because it defaults to 0, the first item starts
		 * checked.
		 */
		private int previousPosition = 0;

		/**
		 * This returns the previous value for the key, or null when there was none.
		 */
		public String put(String key, String value) {
			return content.put(key, value);
		}

		public String getValue(String key) {
			return content.get(key);
		}
	}

	public static class CAButton extends Button {
		/**
		 * The type decides the index reported to click listeners and lets a NEGATIVE button show
		 * without a listener.
		 */
		private ButtonType type;

		private CAButton(Context context) {
			super(context);
		}

		private CAButton(Context context, ButtonType type) {
			this(context);
			this.type = type;
			// Width 0 with weight 1 splits the row equally among the visible buttons; GONE buttons
			// take no space.
			calculateLayoutParams(context);
		}

		public static CAButton createButton(CustomAlertDialog holder, ButtonType type) {
			final Context context = holder.getContext();
			CAButton btn = new CAButton(context, type);
			// Buttons start hidden and become visible only through configureButton or
			// getValidDialog.
			btn.setVisibility(View.GONE);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			btn.setTextColor(context.getResources().getColor(R.color.solid_white));
			TypefaceManager.typeface(btn, TypefaceCollectionKind.MEDIUM_COLLECTION);
			return btn;
		}

		private void calculateLayoutParams(Context context) {
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
			int margin = Utils.dpToPxI(context, 5);
			linearParams.setMargins(margin, 0, margin, 0);
			setLayoutParams(linearParams);
		}

		/**
		 * This returns the AlertDialog BUTTON constant of the type, not the button's position in
		 * the row.
		 */
		public int getButtonIndex() {
			return type.dialogIndex;
		}
	}

	/**
	 * Each builder owns exactly one dialog, created in build(), and every setter changes that
	 * dialog directly.
	 */
	public static class CABuilder {
		private CustomAlertDialog dialog;

		public static CABuilder build(Context context) {
			return new CABuilder(context);
		}

		private CABuilder(Context context) {
			dialog = new CustomAlertDialog(context);
		}

		/**
		 * Configures title, visibility and click handling of a dialog button.
		 * The button is shown only when it has a title and either a listener or the negative type.
		 *
		 * @param btn      The button to be configured.
		 * @param title    Button title.
		 * @param listener Listener clicking on button; it receives the button's index. The dialog is cancelled after the click.
		 * @return The same builder what was used for generating custom dialog.
		 */
		private CABuilder configureButton(CAButton btn, String title, final DialogInterface.OnClickListener listener) {
			if (btn != null) {
				// For example, configureCancelButton("Close") with no listener shows the button,
				// because NEGATIVE needs no listener. The same call on Done leaves it hidden. A
				// null title always hides the button.
				boolean isVisible = title != null && (listener != null || btn.type == ButtonType.NEGATIVE);
				final int visibility = isVisible ? View.VISIBLE : View.GONE;
				// Every click, with or without a listener, ends in cancel(), which also dismisses
				// the dialog. The listener runs first, with the dialog and the button's index.
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onClick(dialog, btn.getButtonIndex());
						}
						dialog.cancel();
					}
				});
				btn.setVisibility(visibility);
				// A null title becomes an empty label rather than being passed to setText.
				btn.setText(title != null ? title : "");
			}
			return this;
		}

		public CABuilder configureDoneButton(String title, DialogInterface.OnClickListener listener) {
			return configureButton(dialog.btnDone, title, listener);
		}

		public CABuilder configureDoneButton(int titleResId, DialogInterface.OnClickListener listener) {
			return configureDoneButton(dialog.getContext().getString(titleResId), listener);
		}

		public CABuilder configureCancelButton(String title, DialogInterface.OnClickListener listener) {
			return configureButton(dialog.btnCancel, title, listener);
		}

		public CABuilder configureCancelButton(int titleResId, DialogInterface.OnClickListener listener) {
			return configureCancelButton(dialog.getContext().getString(titleResId), listener);
		}

		public CABuilder configureDefaultButton(String title, DialogInterface.OnClickListener listener) {
			return configureButton(dialog.btnDefault, title, listener);
		}

		public CABuilder configureDefaultButton(int titleResId, DialogInterface.OnClickListener listener) {
			return configureDefaultButton(dialog.getContext().getString(titleResId), listener);
		}

		public CABuilder configureCancelButton(String title) {
			return configureCancelButton(title, null);
		}

		public CABuilder configureCancelButton(int titleResId) {
			return configureCancelButton(titleResId, null);
		}

		public CABuilder setTitle(String title) {
			dialog.dataContainer.put(TITLE_KEY, title);
			return this;
		}

		public CABuilder setTitle(int titleResId) {
			String title = dialog.getContext().getString(titleResId);
			return setTitle(title);
		}

		public CABuilder setMessage(String message) {
			dialog.dataContainer.put(MESSAGE_KEY, message);
			return this;
		}

		public CABuilder setMessage(String message, ContentType targetType) {
			// Only DEFAULT, TEXT_VIEW_SUCCESS and WEB_VIEW can be chosen this way. Passing
			// LIST_VIEW, for example, keeps the current type but still stores the message.
			ContentType nextType = targetType.isDynamicContentType() ? targetType : dialog.contentType;
			dialog.contentType = nextType;
			return setMessage(message);
		}

		public CABuilder setMessage(int resId) {
			String message = dialog.getContext().getString(resId);
			return setMessage(message);
		}

		public CABuilder setMessage(int resId, ContentType targetType) {
			String message = dialog.getContext().getString(resId);
			return setMessage(message, targetType);
		}

		public CABuilder setView(View view) {
			// setView, setRadioArray, setLink and setAdapter each overwrite contentType, so the
			// last one called decides the content.
			dialog.contentType = ContentType.EXTERNAL_CONTENT_VIEW;
			dialog.dataContainer.externalContentView = view;
			return this;
		}

		public CABuilder setRadioArray(int array, int previousPosition, OnCARadioCheckListener listener) {
			Resources res = dialog.getContext().getResources();
			// The string array from resources is wrapped as a fixed-size list.
			return setRadioArray(Arrays.asList(res.getStringArray(array)), previousPosition, listener);
		}

		public CABuilder setRadioArray(List<String> array, int previousPosition, OnCARadioCheckListener listener) {
			dialog.contentType = ContentType.RADIO_SINGLE_CHOICE;
			dialog.dataContainer.singleChoiceArray = array;
			dialog.dataContainer.radioListener = listener;
			dialog.dataContainer.previousPosition = previousPosition;
			return this;
		}

		public CABuilder setLink(String pattern, String link) {
			dialog.contentType = ContentType.LINK_SUPPORT;
			dialog.dataContainer.put(PATTERN_KEY, pattern);
			dialog.dataContainer.put(LINK_KEY, link);
			return this;
		}
		
		public CABuilder setAdapter(BaseAdapter adapter, DialogInterface.OnClickListener itemClickListener) {
			dialog.contentType = ContentType.LIST_VIEW;
			dialog.dataContainer.adapter = adapter;
			dialog.dataContainer.itemClickListener = itemClickListener;
			return this;
		}

		public CABuilder setControlsAvailability(boolean isControlsAvailable) {
			dialog.isControlsPanelAvailable = isControlsAvailable;
			return this;
		}

		public CABuilder setCancelable(boolean isCancelable) {
			// Unlike the other setters, this applies straight to the Dialog instead of being
			// stored for onCreate.
			dialog.setCancelable(isCancelable);
			return this;
		}

		/**
		 * <b>FULLSCREEN_MODE_NONE</b> Default dialog width, height - to the size of content.<br/>
		 * <b>FULLSCREEN_MODE_WIDTH</b> Width - fullscreen, height - to the size of content.<br/>
		 * <b>FULLSCREEN_MODE_HEIGHT</b> Height - fullscreen, width - to the size of content<br/>
		 * <b>FULLSCREEN_MODE_WIDTH|FULLSCREEN_MODE_HEIGHT</b> Height and width - fullscreen mode.
		 */
		public CABuilder setFullscreenMode(int targetMode) {
			dialog.dataContainer.fullScreenMode = targetMode;
			return this;
		}

		public CABuilder setScrollAvailability(boolean isAvailable) {
			dialog.dataContainer.isScrollAvailableInContainer = isAvailable;
			return this;
		}

		public CABuilder setTypefaceCollection(TypefaceCollectionKind kind) {
			dialog.dataContainer.contentViewTypefaceCollection = kind;
			return this;
		}

		public CustomAlertDialog getValidDialog() {
			// If neither Done nor Cancel is visible, an OK Done button is added. configureButton
			// hides a POSITIVE button that has a null listener, so the next line has to force it
			// visible; clicking it simply cancels the dialog.
			if (dialog.isEscapeUnavailable()) {
				configureDoneButton(dialog.getContext().getString(R.string.dialog_btn_ok), null);
				dialog.btnDone.setVisibility(View.VISIBLE);
			}
			return dialog;
		}
	}

	public interface OnCARadioCheckListener {
		void onRadioChecked(CompoundButton buttonView, DialogInterface dialog, int checkedId);
	}

	public enum ButtonType {
		/**
		 * Each type carries the matching AlertDialog button constant, reported through
		 * getButtonIndex.
		 */
		POSITIVE(AlertDialog.BUTTON1),
		NEGATIVE(AlertDialog.BUTTON2),
		NEUTRAL(AlertDialog.BUTTON3);

		public final int dialogIndex;

		private ButtonType(int index) {
			dialogIndex = index;
		}
	}

	/**
	 * Types before LINK_SUPPORT can be changed dynamically between themselves.<br/>
	 * Other types are set only while building the dialog.
	 */
	public enum ContentType {
		/**
		 * The order of the constants matters: isDynamicContentType compares ordinals with
		 * LINK_SUPPORT, so moving a constant changes which types setMessage accepts.
		 */
		DEFAULT,
		TEXT_VIEW_SUCCESS,
		WEB_VIEW,
		LINK_SUPPORT,
		EXTERNAL_CONTENT_VIEW,
		RADIO_SINGLE_CHOICE,
		LIST_VIEW,;

		public boolean isDynamicContentType() {
			// For example, WEB_VIEW has ordinal 2, which is less than 3, so it is dynamic;
			// LIST_VIEW has ordinal 6 and is not.
			return ordinal() < LINK_SUPPORT.ordinal();
		}
	}
}
