/*
 * Shows one text-entry dialog at a time and hands its EditText to a caller's callback. A static
 * instance holds the manager of the open dialog. show() first closes any earlier dialog through
 * dismissInstrument(), then builds a non-cancelable dialog around a centered EditText, with an OK
 * button that runs the callback and a Cancel button. OK, Cancel and dismissInstrument() each reset
 * instance to null, so the next show() starts fresh.
 */
package com.evveto.forextrader.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.UICustomizer;

public class LabelInstrumentDialogManager {
    /**
     * The manager whose dialog is open, or null when none is. show(), dismissInstrument() and both
     * button listeners read or clear it, so only one dialog is tracked at a time.
     */
    protected static LabelInstrumentDialogManager instance = null;
    private CustomAlertDialog dialog;

    public CustomAlertDialog getDialog() {
        return dialog;
    }

    public void setDialog(CustomAlertDialog dialog) {
        this.dialog = dialog;
    }

    public static void show(Context context, int titleResId,
                            final OnClickInstrumentCallback positiveCallback) {
        // A dialog still open from an earlier call is dismissed before the new one is created, so
        // it does not stay on screen beneath it.
        if (instance != null) {
            dismissInstrument();
        }
        instance = new LabelInstrumentDialogManager();

        if (instance != null) {
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final EditText textView = new EditText(context);
            textView.setGravity(Gravity.CENTER);
            UICustomizer.customizeDefaultEditTextIfPossible(textView);
            // Because the dialog is non-cancelable, it closes through OK, Cancel or
            // dismissInstrument(), and each of these paths resets instance.
            CustomAlertDialog dialog = CustomAlertDialog.CABuilder.build(context)
                    .setCancelable(false)
                    .setTitle(titleResId)
                    .setView(textView)
                    .configureDoneButton(R.string.dialog_btn_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The callback receives the EditText itself rather than its
                                    // text, so it reads whatever the user typed straight from the
                                    // view.
                                    positiveCallback.onCallback(textView);
                                    // Forgets the closed dialog so that dismissInstrument() does
                                    // nothing afterwards.
                                    instance = null;
                                }
                            })
                    .configureCancelButton(R.string.dialog_btn_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    instance = null;
                                }
                            })
                    .getValidDialog();
            instance.setDialog(dialog);
            dialog.show();
        }
    }

    public static void dismissInstrument() {
        if (instance != null) {
            if (instance.getDialog() != null) {
                instance.getDialog().dismiss();
            }
            instance = null;
        }
    }

    /**
     * Private, so managers come only from show(). The constructor already stores itself in
     * instance before show() assigns it again.
     */
    private LabelInstrumentDialogManager() {
        instance = this;
    }

    public interface OnClickInstrumentCallback {
        void onCallback(EditText editText);
    }

}
