/*
 * Renders one economic calendar event row from a string map: a country flag, an impact triangle,
 * the release time, a title prefixed with the country, and previous, forecast and actual lines.
 * init inflates cell_calendar and applies fonts once, and setEvent fills the views from an event
 * map. updateThemeElements swaps the arrow icon to match the current theme.
 */
package com.evveto.forextrader.ui.controls.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.CalendarManager;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.ResourceManager;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.ui.views.BaseThemeLinearLayout;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.Hashtable;

public class CalendarCell extends BaseThemeLinearLayout {

	private TextView     _tvDateTime       = null;
	private TextView     _tvTitle          = null;
	private TextView     _tvPrevious       = null;
	private TextView     _tvForecast       = null;
	private TextView     _tvActual         = null;
	private ImageView    _imageViewFlag    = null;
	private ImageView    _imageViewImpact  = null;
	private ImageView    _imageViewGo      = null;
	
	private Context      _context = null;
    private CalendarManager _calManager = null;
	
	public CalendarCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
    
    /**
     * setEvent takes its impact bitmap from this CalendarManager, and only this constructor sets
     * it.
     */
    public CalendarCell(Context context, CalendarManager calManager) {
        super(context);
        init(context);
        _calManager = calManager;
    }

	public void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.cell_calendar, this);
        _context = context;
        
        _tvDateTime      = (TextView)findViewById(R.id.textViewTime);
        _tvTitle         = (TextView)findViewById(R.id.textViewTitle);
        _tvPrevious      = (TextView)findViewById(R.id.textViewPrevious);
        _tvForecast      = (TextView)findViewById(R.id.textViewForecast);
        _tvActual        = (TextView)findViewById(R.id.textViewActual);
        _imageViewFlag   = (ImageView)findViewById(R.id.imageViewFlag);
        _imageViewImpact = (ImageView)findViewById(R.id.imageImpact);
        _imageViewGo     = (ImageView)findViewById(R.id.imageViewGo);
        
        updateThemeElements();
        // The cell-wide default typeface is applied first, and then the three value lines are set
        // to the light collection.
        TypefaceManager.typeface(this);
        
        TypefaceManager.typeface(_tvPrevious, TypefaceManager.TypefaceCollectionKind.LIGHT_COLLECTION);
        TypefaceManager.typeface(_tvForecast, TypefaceManager.TypefaceCollectionKind.LIGHT_COLLECTION);
        TypefaceManager.typeface(_tvActual, TypefaceManager.TypefaceCollectionKind.LIGHT_COLLECTION);
    }

	public void setEvent(Hashtable<String, String> dicEvent) {
	    // Set flag picture for the event's country.
        String strCountryCode = (String) CalendarManager.getCountryFlags().get(dicEvent.get(Constants.cstrECCountry));
        // A country missing from the flag table falls back to the flag named "empty".
        if (strCountryCode == null) {
            strCountryCode = "empty";
        }
        _imageViewFlag.setImageBitmap(ResourceManager.getFlag(strCountryCode));
        
        // The impact field must be a numeric string whose value is a valid index into
        // CalendarManager.ImpactType.values(); for example, "2" picks the third impact type.
        int impactIndex = Integer.parseInt(dicEvent.get(ClientServerConstants.cstrECImpact));
        _imageViewImpact.setPadding(-3, -23, 0, 0);
        _imageViewImpact.setImageBitmap(_calManager.getImpactBitmap(CalendarManager.ImpactType.values()[impactIndex], CalendarManager.ImpactDrawableType.eImpactTriangle));
        
        _tvDateTime.setText(dicEvent.get("cReleased_On"));
        _tvTitle.setText(String.format("%s: %s", dicEvent.get(Constants.cstrECCountry), dicEvent.get(Constants.cstrECName)));
        // The previous, forecast and actual lines share the same prefix and suffix fields;
        // String.format writes any missing field as the text "null".
        _tvPrevious.setText(String.format("%s: %s%s%s",  _context.getString(R.string.previous), dicEvent.get(Constants.cstrECPrefix0), dicEvent.get(Constants.cstrECPrevious),  dicEvent.get(Constants.cstrECSuffix0)));
        _tvForecast.setText(String.format("%s: %s%s%s",  _context.getString(R.string.forecast), dicEvent.get(Constants.cstrECPrefix0), dicEvent.get(Constants.cstrECForecast),  dicEvent.get(Constants.cstrECSuffix0)));
        _tvActual.setText(String.format("%s: %s%s%s",  _context.getString(R.string.actual), dicEvent.get(Constants.cstrECPrefix0), dicEvent.get(Constants.cstrECActual0),  dicEvent.get(Constants.cstrECSuffix0)));
        
        // Determine surprizes count.
        int nSurprizesCount = 4;
        // Counts the leading cValueName0 to cValueName3 keys up to the first missing or empty one.
        // With names at 0 and 1 and an empty name at 2, the count is 2; with all four present, it
        // stays 4.
        for (int iSurprizesIndex = 0; iSurprizesIndex < 4; ++iSurprizesIndex) {
            String objectValue = String.format("cValueName%d", iSurprizesIndex);
            if (dicEvent.get(objectValue) == null) {
                nSurprizesCount = iSurprizesIndex;
                break;
            } else if (dicEvent.get(objectValue).length() <= 0) {
                nSurprizesCount = iSurprizesIndex;
                break;
            }
        }
        
        
        // Only a count of zero matters here: the three value lines become INVISIBLE, which keeps
        // their space in the layout, and any positive count leaves their visibility unchanged.
        if(nSurprizesCount == 0){
        	_tvPrevious.setVisibility(TextView.INVISIBLE);
        	_tvForecast.setVisibility(TextView.INVISIBLE);
        	_tvActual.setVisibility(TextView.INVISIBLE);
        }
    }

	/**
	 * Sets the go arrow to the current theme's arrow resource; init calls this once, and calling
	 * it again picks up a new theme.
	 */
	@Override
	public void updateThemeElements() {
		_imageViewGo.setImageResource(ApplicationTheme.getCurrentTheme().getArrowButtonResId());		
	}
}
