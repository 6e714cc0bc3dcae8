/*
 * Plays a video from the URL passed in the intent extras, locked to landscape where the platform
 * allows it. A progress bar stays visible until the player is prepared or reports an error.
 * Playback is paused in onPause and restarted in performOnResume if it is not already running.
 * Back finishes the activity. The view size read in onCreate is reapplied to the surface whenever
 * the configuration changes to landscape.
 */
package com.evveto.forextrader.ui.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.utils.TypefaceManager;

public class VideoActivity 
extends BaseThemeActivity
implements MediaPlayer.OnPreparedListener {

    private VideoView videoView = null;
    private ProgressBar progressBar = null;
    
    /**
     * Captured from the VideoView in onCreate and reapplied as the surface's fixed size on
     * landscape configuration changes.
     */
    int defaultWidth = 0;
    int defaultHeight = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
	    requestWindowFeature(Window.FEATURE_NO_TITLE);    
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.a_video);
	    TypefaceManager.typeface(this);
	    
	    // SCREEN_ORIENTATION_SENSOR_LANDSCAPE exists only from API level 9, so older devices keep
	    // their default orientation.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	        
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	    }
	    
	    Bundle extras = getIntent().getExtras();
	    // Default used when the intent carries no extras at all.
	    String url = Constants.cstrEmptyString;
	    if (extras != null) {
	        
	    	url = extras.getString(Constants.extraVideoUrl);	        
	    }
	    
	    progressBar = (ProgressBar) findViewById(R.id.progress);
	    progressBar.setVisibility(View.VISIBLE);
	    
	    videoView = (VideoView) findViewById(R.id.VideoView);
	    
	    MediaController mediaController = new MediaController(this);
	    mediaController.setAnchorView(videoView);
	    
	    Uri video = Uri.parse(url);
	    
	    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	        
	    	@Override
	        public boolean onError(MediaPlayer mp, int what, int extra) {
	            
	    		progressBar.setVisibility(View.INVISIBLE);
	            // Returning false marks the error as unhandled, leaving it to VideoView's own
	            // error handling; the progress bar is hidden either way.
	            return false;
	        }
	    });
	    
	    videoView.setOnPreparedListener(this);
	    videoView.setMediaController(mediaController);
	    videoView.setVideoURI(video);
	    defaultWidth = videoView.getWidth();
        defaultHeight = videoView.getHeight();
        videoView.getHolder().setFixedSize( defaultWidth, defaultHeight );
	    videoView.start();
	};
	
	@Override
	public void updateThemeElements() {

	}
	
	public void performOnResume() {
	    
		// Restarts only when stopped, so a resume during playback does not restart or disturb it.
		if (!videoView.isPlaying()) {
	        
			videoView.start();
	    }
	}
	
	@Override
	public void onPause()
	{
	    // Paused before super.onPause so playback stops while the activity is leaving the
	    // foreground.
	    videoView.pause();
	    super.onPause();
	}
	
	@Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            
        	videoView.getHolder().setFixedSize( defaultWidth, defaultHeight );
        }
    }

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
	    
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	   boolean rc;
	   // Back finishes the activity and consumes the event; every other key goes to the default
	   // handling.
	   if (keyCode == KeyEvent.KEYCODE_BACK) {
	       
		   finish();
	       rc = true;
	   }
	   else {
	       
		   rc = super.onKeyDown(keyCode, event);
	   }
	   
	   return rc;
	}
}
