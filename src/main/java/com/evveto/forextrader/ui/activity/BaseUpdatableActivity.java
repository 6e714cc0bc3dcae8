/*
 * Ties each screen's visible lifetime to the shared ForexUpdater. On resume it starts updates and
 * registers as a listener, and on pause it stops them and unregisters, so update callbacks arrive
 * between onResume and onPause. A failed request shows a single no-connection dialog until a
 * completed request resets the flag, and a bad response stops the activity indicator.
 */
package com.evveto.forextrader.ui.activity;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.Utils;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.ui.controls.ActivityScreen;
import com.evveto.forextrader.updates.ForexUpdater;

public abstract class BaseUpdatableActivity extends BaseActivity implements ForexUpdater.Updatable  {
	
	/**
	 * Set by requestFailed and cleared by requestCompleted, so a run of failures shows the
	 * no-connection dialog only once.
	 */
	protected Boolean _isConnectionFailed = false;
		
	@Override
	protected void onResume() {
		super.onResume();
		closeDialog();
		ForexUpdater.instance().startUpdate(this);
        ForexUpdater.instance().addEventListener(this);
	}	
	
	@Override
	protected void onPause() {
		if (!this.isFinishing()){
			ActivityScreen.instance().activityStop();
		}		
		closeDialog();
		ForexUpdater.instance().stopUpdate();
        ForexUpdater.instance().removeEventListener(this);
		super.onPause();
	}	
	
	protected void closeDialog() {
		// Dismisses only while the activity is not finishing, and nulls _dialog afterwards so a
		// second call does nothing.
		if (!this.isFinishing() && _dialog != null && _dialog.isShowing()){
    		_dialog.dismiss();
    		_dialog = null;
    	}
	}
	
	@Override
	public void requestCompleted(BaseRequest object, Boolean success, Error error) {
		_isConnectionFailed = false;
	}

	@Override
	public void requestFailed(BaseRequest object, Error error) {
		if (!_isConnectionFailed) {
			closeDialog();
			_isConnectionFailed = true;
			_dialog = Utils.showDialogWithButtons(this, getString(R.string.error_title_no_internet_connection), 
					getString(R.string.error_description_no_internet_connection), 
					getString(R.string.dialog_btn_ok), null, null);			
		}		
	}
	
	@Override
	public void badResponse(BaseRequest object) {
		ActivityScreen.instance().activityStop();
	}

	@Override
	public int getUpdatableId() {
		// Derived from the class, so two instances of the same activity class report the same id.
		return getClass().hashCode();
	}
}
