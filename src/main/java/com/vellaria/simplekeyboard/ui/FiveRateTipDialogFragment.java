/*
 * Wraps an external RateImeDialog in a DialogFragment and acts on the user's choice.
 * onCreateDialog supplies the callback: feedback opens an email chooser, rate opens the store
 * listing, and both record that the user has rated. Every path, including the back key and cancel,
 * ends in dismissAllowingStateLoss. showDialog is the entry point and swallows failures from show.
 */
package com.vellaria.simplekeyboard.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fiverate.RateImeDialog;
import com.vellaria.simplekeyboard.utils.AppPreferences;

public class FiveRateTipDialogFragment extends AppCompatDialogFragment {

    /**
     * Creates and shows a new fragment with an empty tag; any exception from show, such as
     * IllegalStateException after the host has saved its state, is printed and the dialog is not
     * shown.
     */
    public static void showDialog(FragmentManager fragmentManager)
    {
        try {
            FiveRateTipDialogFragment tipDialogFragment = new FiveRateTipDialogFragment();
            tipDialogFragment.show(fragmentManager,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Removes the title bar and sets a fully transparent window background with
            // ColorDrawable(0); any failure is printed.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each callback closes the dialog with dismissAllowingStateLoss, which does not throw when
        // state is already saved; feedback and rate also record that the user rated.
        RateImeDialog dialog = RateImeDialog.create(getContext(), new RateImeDialog.Callback() {
            @Override
            public void onFeedback(int stars) {
                sendFeedbackEmail();
                AppPreferences.setPreHasRate(true);
                dismissAllowingStateLoss();
            }

            @Override
            public void onDismissed() {
                dismissAllowingStateLoss();
            }

            @Override
            public void onRate() {
                openMarket(getContext(), MARKET_URL);
                AppPreferences.setPreHasRate(true);
                dismissAllowingStateLoss();
            }

            @Override
            public void onLater() {
                dismissAllowingStateLoss();
            }

            @Override
            public void onClosed() {
                dismissAllowingStateLoss();
            }
        });
        // Routes back-key and cancel events to the methods below.
        dialog.setOnKeyListener((keyDialog, keyCode, event) -> onDialogKey(keyDialog, keyCode, event));
        dialog.setOnCancelListener(cancelledDialog -> onDialogCancel(cancelledDialog));

        return dialog;
    }

    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP handles the back key once per press, and returning true
        // consumes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dismissAllowingStateLoss();
            // onCancel is also called, so the fragment's own cancel handling runs.
            onCancel(dialog);
            return true;
        }
        return false;
    }

    private void onDialogCancel(DialogInterface dialog) {
        dismissAllowingStateLoss();
    }



    public static final String MARKET_URL = "market://details?id=com.vellaria.simplekeyboard";
    public static final String FEEDBACK_EMAIL = "feedback@keyboard.example";

    public void sendFeedbackEmail() {
        try {
            // ACTION_SEND with type message/rfc822 limits the chooser to apps that handle email;
            // the body is left empty.
            Intent intent = new Intent(Intent.ACTION_SEND);

            String[] recipients = new String[]{FEEDBACK_EMAIL};
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Keyboard");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            intent.setType("message/rfc822");
            this.getContext().startActivity(Intent.createChooser(intent, "Choose an Email client :"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when startActivity succeeded.
     */
    public boolean openMarket(Context ctx, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NO_HISTORY and MULTIPLE_TASK are added on every version, so the store page stays out
            // of the back stack; API 21 and later also add NEW_DOCUMENT, which opens it as a
            // separate task.
            if (Build.VERSION.SDK_INT >= 21) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }

            ctx.startActivity(intent);

        } catch (Exception e) {
            // no activity could open the market link
            return false;
        }

        return true;
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
