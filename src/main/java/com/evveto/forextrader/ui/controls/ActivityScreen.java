/*
 * Shows and hides one shared indeterminate "please wait" ProgressDialog that swallows every key
 * except HOME. The dialog is held in a static field, so activityStart and activityStop work on the
 * same dialog whichever instance calls them; instance() lazily creates a shared instance.
 */
package com.evveto.forextrader.ui.controls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ResourceManager;

public class ActivityScreen
{
    /**
     * Static and shared; it is set to null again only by activityStop.
     */
    private static ProgressDialog progressDialog;

    static ActivityScreen gActivityScreen = null;

    public static ActivityScreen instance()
    {
        if ( gActivityScreen == null )
            gActivityScreen = new ActivityScreen();

        return gActivityScreen;
    }

    public ActivityScreen()
    {
    }

    public void activityStart(Context context)
    {
        // A new dialog is shown only when none is showing; a dialog already visible is kept, even
        // if it was created for another context.
        if (progressDialog == null || progressDialog != null && !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(context, "", ResourceManager.instance().getString(R.string.dialog_please_wait), true);
        }

        // Swallow all keys except HOME while the progress dialog is shown
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_HOME)
                    return false;
                return true;
            }
        });
    }

    public void activityStartWithTime(Context context, int time)
    {
    }

    public void activityStop()
    {
        // The field is cleared only when the dialog was showing; a dialog that is not showing
        // stays referenced.
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

}
