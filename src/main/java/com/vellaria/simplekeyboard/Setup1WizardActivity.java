/*
 * Shows a dialog whose title and message are resource strings formatted with the app name. The
 * activity finishes when the dialog is dismissed, either by its button, a touch outside, or the
 * back key. When the activity is destroyed, it dismisses any dialog still showing and then shows a
 * long toast with the title text. The same toast appears on every destroy, however it was reached.
 */
package com.vellaria.simplekeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class Setup1WizardActivity extends Activity {

    private Dialog wizardDialog;
    private String appName;
    private String toastMessage;
    private String dialogMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appName = getResources().getString(R.string.english_ime_name);

        LayoutInflater inflater = LayoutInflater.from(this);

        // With a null parent, the inflated root's layout parameters are not applied. The dialog
        // supplies its own window for the view.
        View view = inflater.inflate(R.layout.foto_wizard_enable_keyboard_1, null);

        TextView titleTV = view.findViewById(R.id.foto_wizard_title);
        TextView dialogTV = view.findViewById(R.id.setup_wizard_dialog);

        toastMessage = getResources().getString(R.string.enable_keyboard);

        // The format specifiers in the enable_keyboard string receive appName. The result serves
        // as both the dialog title and the later toast.
        toastMessage = String.format(toastMessage, appName);

        dialogMessage = getResources().getString(R.string.setup_wizard_dialog);
        dialogMessage = String.format(dialogMessage, appName);

        titleTV.setText(toastMessage);
        dialogTV.setText(dialogMessage);

        wizardDialog = new Dialog(this,R.style.customDialog);
        wizardDialog.setContentView(view);

        // A touch outside cancels the dialog, which also dismisses it and so reaches the dismiss
        // listener.
        wizardDialog.setCanceledOnTouchOutside(true);

        // Every way the dialog closes passes through this listener. It is the only path to finish
        // in this class.
        wizardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });

        TextView enableBT = view.findViewById(R.id.foto_wizard_enable_bt);
        enableBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing rather than finishing directly lets the listener above call finish.
                wizardDialog.dismiss();
            }
        });

        // An exception from show is caught and ignored. The activity then stays open with no
        // dialog until destroyed.
        try{
            wizardDialog.show();
        }catch (Exception ex){

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still on screen so its window does not outlive the activity. Its dismiss
        // listener then calls finish on an activity already being destroyed.
        if (wizardDialog !=null && wizardDialog.isShowing()) {
            wizardDialog.dismiss();
        }
        // The toast runs on every destroy, including one caused by a configuration change that
        // recreates the activity.
        Toast.makeText(this,toastMessage,Toast.LENGTH_LONG).show();
    }
}
