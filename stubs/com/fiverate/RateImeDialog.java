// Stand-in for com.fiverate.RateImeDialog, a five-star rate dialog that no registry serves. The
// user picks 1 to 5 stars and submits: five stars rate the app, fewer send feedback. "Later", the
// close button and a tap outside each end it through their own callback.
package com.fiverate;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class RateImeDialog extends Dialog {

    public interface Callback {
        /** Fewer than five stars were submitted. */
        void onFeedback(int stars);

        /** The dialog was cancelled by a tap outside it. */
        void onDismissed();

        /** Five stars were submitted. */
        void onRate();

        void onLater();

        void onClosed();
    }

    private final Callback callback;
    final RatingBar ratingBar;
    final Button submitButton;
    final Button laterButton;
    final Button closeButton;

    public static RateImeDialog create(Context context, Callback callback) {
        return new RateImeDialog(context, callback);
    }

    private RateImeDialog(Context context, Callback callback) {
        super(context);
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        closeButton = new Button(context);
        closeButton.setText("Close");
        closeButton.setOnClickListener(v -> callback.onClosed());
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.END;
        root.addView(closeButton, closeParams);

        TextView title = new TextView(context);
        title.setText("Do you like this keyboard? Rate it");
        title.setTextColor(Color.DKGRAY);
        root.addView(title);

        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setRating(0);
        root.addView(ratingBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        submitButton = new Button(context);
        submitButton.setText("Submit");
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(v -> submit());
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> submitButton.setEnabled(rating >= 1));
        root.addView(submitButton);

        laterButton = new Button(context);
        laterButton.setText("Later");
        laterButton.setOnClickListener(v -> callback.onLater());
        root.addView(laterButton);

        setContentView(root);
    }

    private void submit() {
        int stars = Math.round(ratingBar.getRating());
        if (stars >= 5) {
            callback.onRate();
        } else {
            callback.onFeedback(stars);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        callback.onDismissed();
    }
}
