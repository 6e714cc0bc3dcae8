/*
 * Shows one video tutorial entry: init inflates the row layout, binds its image and text views and
 * applies the themed arrow, then setVideo fills the texts from a VideoItem. The thumbnail is set
 * either right away, when the item already carries a bitmap, or later through
 * imageDownloadComplete, the download callback this cell implements. updateThemeElements can be
 * called again on a theme change to swap the arrow image.
 */
package com.evveto.forextrader.ui.controls.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.theme.ThemeUpdateContainer;
import com.evveto.forextrader.ui.activity.VideoTutorialsActivity;

public class VideoTutorialCell extends TableViewCell implements VideoTutorialsActivity.ImageDownloadListener, ThemeUpdateContainer {
	
	public VideoTutorialsActivity.VideoItem videoItem = null;
	
	private ImageView _image 		= null;
	private ImageView imageViewGo	= null;
	private TextView  _txtTitle 	= null;
	private TextView  _txtDescription = null;
	private TextView  _txtLevel = null;
	private TextView  _txtDuration = null;
	
	public VideoTutorialCell(Context context) {
		super(context);
		
		init(context);
	}
	
	public VideoTutorialCell(Context context, String identifier) {
    	super(context, identifier);
		
		init(context);
	}

	/**
	 * Initiate the custom cell
	 */
	private void init(Context context) {
		String 			 inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater 	 li = (LayoutInflater) context.getSystemService(inflater);
		li.inflate(R.layout.cell_video_tutorial, this);
		
		_image = (ImageView) findViewById(R.id.image);
		_txtTitle = (TextView) findViewById(R.id.title);
		_txtDescription = (TextView) findViewById(R.id.description);
		_txtLevel = (TextView) findViewById(R.id.level);
		_txtDuration = (TextView) findViewById(R.id.duration);
		imageViewGo	= (ImageView) this.findViewById(R.id.imageViewGo);

		// Must run after imageViewGo is bound above, since it dereferences that view.
		updateThemeElements();
	}
	
	public void setVideo(VideoTutorialsActivity.VideoItem video) {
		videoItem = video;
		
		_txtTitle.setText(video.title);
		_txtDescription.setText(video.description);
		_txtLevel.setText(video.level);
		_txtDuration.setText(video.duration);
		// When no bitmap is present yet, the image view keeps whatever it already showed until
		// imageDownloadComplete delivers one.
		if (video.image != null) {
			_image.setImageBitmap(video.image);
		}
	}

	@Override
	public void imageDownloadComplete(Bitmap image) {
		_image.setImageBitmap(image);
	}

	@Override
	public void updateThemeElements() {
		imageViewGo.setImageResource(ApplicationTheme.getCurrentTheme().getArrowButtonResId());
	}
}
