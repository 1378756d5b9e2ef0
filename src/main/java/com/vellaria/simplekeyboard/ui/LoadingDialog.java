/*
 * Progress dialog with its own layout: on creation it inflates a message text and an icon, sets
 * the icon's background to the given resource and runs that background as a frame animation. Any
 * exception or OutOfMemoryError while building the views dismisses the dialog if it is showing.
 */
package com.vellaria.simplekeyboard.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaria.simplekeyboard.R;

public class LoadingDialog extends ProgressDialog {
    private TextView messageView;
    private ImageView loadingIcon;
    private Context context;

    private String message;
    private int messageResId;
    private int iconResId;

    private AnimationDrawable animation;
    private int state = 0;


    public LoadingDialog(Context context, int messageResId, int iconResId) {
        super(context);
        this.context = context;
        this.messageResId = messageResId;
        this.iconResId = iconResId;

        setCanceledOnTouchOutside(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            initViews();
            startLoading();
        }catch (OutOfMemoryError e){
            try{
                // dismiss runs only while the dialog is showing, and an IllegalArgumentException
                // from it is printed and ignored.
                if (isShowing()){
                    dismiss();
                }
            }catch (IllegalArgumentException iae) {iae.printStackTrace();}

        }catch (Exception e){
            try{
                if (isShowing()){
                    dismiss();
                }
            }catch (IllegalArgumentException iae){iae.printStackTrace();}

        }

    }

    private void startLoading() {
        loadingIcon.setBackgroundResource(iconResId);
        // iconResId must name an animation-list drawable; any other kind fails this cast, and
        // onCreate then dismisses the dialog.
        animation = (AnimationDrawable) loadingIcon.getBackground();
        // Starting is posted to the view's queue, so it runs after the current creation pass has
        // finished.
        loadingIcon.post(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });
        messageView.setText(messageResId);
    }



    /**
     * messageView is set in onCreate, so this must not be called before the dialog has been
     * created.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }


    private void initViews() {
        setContentView(R.layout.progress_dialog);
        messageView = findViewById(R.id.loadingTv);
        loadingIcon = findViewById(R.id.loadingIv);
    }
}
