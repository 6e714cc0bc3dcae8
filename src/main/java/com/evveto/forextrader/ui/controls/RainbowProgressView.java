/*
 * Wraps an inflated layout containing a RainbowView and forwards a progress value to it after
 * clamping it to the range 0 to 1. Both constructors inflate the same layout.
 */
package com.evveto.forextrader.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.evveto.forextrader.R;

public class RainbowProgressView extends LinearLayout {
	public RainbowProgressView(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.c_rainbow, this);
	}

	public RainbowProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.c_rainbow, this);
	}
	
	public void setProgress(double progress) {
		// Clamping examples: -0.3 becomes 0, 1.7 becomes 1 and 0.4 is unchanged. The following
		// lookup needs the layout's rainbow id.
		progress = (progress <= 0) ? 0 : ((progress > 1) ? 1 : progress);
		((RainbowView)findViewById(R.id.rainbow)).setProgress(progress);
	}

}
