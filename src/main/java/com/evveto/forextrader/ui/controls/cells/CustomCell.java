/*
 * A configurable table row with a left label, an optional code label and one right-hand element
 * chosen by setType: a text label, an edit field, a checkbox or an arrow image. The constructors
 * inflate cell_custom, apply the themed arrow, and then set fonts according to the font type.
 * setType must run before setRightText or getRightText, because those route text to or from the
 * label or the edit field according to the stored type; switching on a type that was never set
 * throws NullPointerException.
 */
package com.evveto.forextrader.ui.controls.cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.theme.ThemeUpdateContainer;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.ArrayList;

public class CustomCell extends TableViewCell implements ThemeUpdateContainer {
	public enum CustomCellType {
		eCCLabel, 						///< Left text only
		eCCLabelWithLabel, 				///< Right text label
		eCCLabelWithButton, 			///< Right button
		eCCLabelWithEditText, 			///< Right editable field
		eCCLabelWithCheck, 				///< Right checkbox
		eCCLabelWithLabelWithEditText; 	///< Code text with right editable field
	};
	
	public enum CustomCellFontType {
		eCCFontTypeDefault,    ///< All fonts is like default in application.
		/**
		 * Uses the light typeface for the cell and the medium typeface for the edit field and
		 * right label, as applied in updateCellFonts.
		 */
		eCCFontTypeSettings;
	}
	
	private CustomCellType     _type;
	private TextView           _textView = null,
			                   _textViewCode = null;
	public EditText            editText = null;
	private ImageView          _imageView = null;
	public TextView            rightLabel = null;
	public CheckBox            checkBox = null;		

	private CustomCellFontType _fontType;
		
	/////////////////////////////
	//// Constructors
	public CustomCell(Context context, CustomCellFontType cellFontType) {
		super(context);
		
		// The font type is stored before init and updateCellFonts run, because updateCellFonts
		// switches on it.
		_fontType = cellFontType;
		
		init(context);
		updateCellFonts();
	}
	
	
	public CustomCell(Context context, Object szReuseIdentifier, CustomCellFontType cellFontType) {
		super(context, szReuseIdentifier);
		
		_fontType = cellFontType;
		
		init(context);
		updateCellFonts();
	}
	
	/////////////////////////////
	/// Private

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.cell_custom, this);

		_textView = (TextView) findViewById(R.id.textView);
		_textViewCode = (TextView) findViewById(R.id.textViewCode);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		editText = (EditText) findViewById(R.id.editText);
		_imageView = (ImageView) findViewById(R.id.imageViewGo);

		rightLabel = (TextView) findViewById(R.id.label);

		updateThemeElements();
	}
	
	/**
	 * Internal control font update.
	 */
	private void updateCellFonts() {
		switch (_fontType) {
		default:
		case eCCFontTypeDefault:
			TypefaceManager.typeface(this);
			break;
			
		// The whole cell takes the light collection, while the edit field and right label take the
		// medium one; all three containers go to TypefaceManager in a single call.
		case eCCFontTypeSettings:
			ArrayList<TypefaceManager.AbstractTypefacePropertyContainer> arrayOfContainers = new ArrayList<TypefaceManager.AbstractTypefacePropertyContainer>();
			arrayOfContainers.add(new TypefaceManager.TypefacePropertyContainer(
					TypefaceManager.TypefaceCollectionKind.LIGHT_COLLECTION, 
					this)
			);
			arrayOfContainers.add(new TypefaceManager.TypefacePropertyContainer(
					TypefaceManager.TypefaceCollectionKind.MEDIUM_COLLECTION, 
					editText)
			);
			arrayOfContainers.add(new TypefaceManager.TypefacePropertyContainer(
					TypefaceManager.TypefaceCollectionKind.MEDIUM_COLLECTION, 
					rightLabel)
			);
			
			TypefaceManager.typeface(arrayOfContainers);		
			break;
		}
	}
	
	/////////////////////////////
	/// Properties manipulating
	
	public void setType(CustomCellType type) {
		_type = type;

		// Each case sets the visibility of all five optional views, so a later setType call fully
		// switches the visible parts. The left layout's weight is set only by the label and
		// edit-field cases, though, and it stays when the cell switches to another type.
		switch (_type) {
		case eCCLabelWithLabel:
			checkBox.setVisibility(View.GONE);
			editText.setVisibility(View.GONE);
			_imageView.setVisibility(View.GONE);
			rightLabel.setVisibility(View.VISIBLE);
			_textViewCode.setVisibility(View.GONE);

			RelativeLayout layout = (RelativeLayout)findViewById(R.id.layoutLeft);
			// Weight 1.0 makes the left layout take the row's spare width inside the parent
			// LinearLayout, next to the right-hand view.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				    LinearLayout.LayoutParams.FILL_PARENT, 
				    LinearLayout.LayoutParams.FILL_PARENT, 
				    1.0f
			);
			layout.setLayoutParams(lp);		
			break;

		case eCCLabel:			
			checkBox.setVisibility(View.GONE);
			editText.setVisibility(View.GONE);
			_imageView.setVisibility(View.GONE);
			rightLabel.setVisibility(View.GONE);
			_textViewCode.setVisibility(View.GONE);
			break;

		case eCCLabelWithEditText:
			checkBox.setVisibility(View.GONE);
			_imageView.setVisibility(View.GONE);
			editText.setVisibility(View.VISIBLE);
			rightLabel.setVisibility(View.GONE);
			_textViewCode.setVisibility(View.GONE);

			RelativeLayout layoutEditText = (RelativeLayout)findViewById(R.id.layoutLeft);
			LinearLayout.LayoutParams lpEditText = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.FILL_PARENT, 
			    1.0f
			);
			layoutEditText.setLayoutParams(lpEditText);
			break;

		case eCCLabelWithButton:
			checkBox.setVisibility(View.GONE);
			editText.setVisibility(View.GONE);
			_imageView.setVisibility(View.VISIBLE);
			rightLabel.setVisibility(View.GONE);
			_textViewCode.setVisibility(View.GONE);
			break;

		case eCCLabelWithCheck:
			checkBox.setVisibility(View.VISIBLE);
			_imageView.setVisibility(View.GONE);
			editText.setVisibility(View.GONE);
			rightLabel.setVisibility(View.GONE);
			_textViewCode.setVisibility(View.GONE);

			break;
		case eCCLabelWithLabelWithEditText:
			checkBox.setVisibility(View.GONE);
			_imageView.setVisibility(View.GONE);
			editText.setVisibility(View.VISIBLE);
			_textViewCode.setVisibility(View.VISIBLE);
			rightLabel.setVisibility(View.GONE);

			RelativeLayout layoutEditTextCode = (RelativeLayout)findViewById(R.id.layoutLeft);
			LinearLayout.LayoutParams lpEditTextCode = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.FILL_PARENT, 
			    1.0f
			);				
			layoutEditTextCode.setLayoutParams(lpEditTextCode);
			break;
		}
	}

	public void setText(String text) {
		this._textView.setText(text);
	}

	/**
	 * The code label shows only for eCCLabelWithLabelWithEditText, but its text can be set and
	 * read for any type.
	 */
	public void setCodeText(String text) {
		this._textViewCode.setText(text);
	}

	public String getCodeText() {
		return _textViewCode.getText().toString();
	}
	
	/**
	 * For eCCLabel, eCCLabelWithButton and eCCLabelWithCheck there is no right-hand text view, so
	 * the text is dropped.
	 */
	public void setRightText(String text) {
		switch (_type) {
			case eCCLabelWithLabel:
				rightLabel.setText(text);
				break;
				
			case eCCLabelWithEditText:
			case eCCLabelWithLabelWithEditText:
				editText.setText(text);
				break;
			
			default:
				break;
		}
	}

	/**
	 * Returns Constants.cstrEmptyString for types without right-hand text; for the two edit types,
	 * it returns the edit field's current contents, including any user edits.
	 */
	public String getRightText() {
		String rightText = Constants.cstrEmptyString;

		switch (_type) {
		case eCCLabelWithLabel:
			rightText = rightLabel.getText().toString();
			break;

		case eCCLabelWithEditText:
		case eCCLabelWithLabelWithEditText:
			rightText = editText.getText().toString();
			break;

		default:
			break;
		}
		return rightText;
	}
	
	/**
	 * Sets the arrow image from the current theme; init calls this, and calling it again picks up
	 * a new theme.
	 */
	@Override
	public void updateThemeElements() {
		_imageView.setImageResource(ApplicationTheme.getCurrentTheme().getArrowButtonResId());		
	}
}
