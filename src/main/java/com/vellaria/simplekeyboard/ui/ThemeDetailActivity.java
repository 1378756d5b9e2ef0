/*
 * Shows a large preview image of a theme from a URL passed in the intent, and tapping the download
 * view sends the user to the theme's store page. Both URLs are read from a bundle stored under
 * "bundle_data_name". A tap on the root layout or a press of back slides the layout down and then
 * finishes the activity.
 */
package com.vellaria.simplekeyboard.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;

public class ThemeDetailActivity extends Activity {
    private static final String TAG = "ThemeDetailActivity";
    private String bigImageUrl;
    private String downloadUrl;


    private SimpleDraweeView bigImage;
    private LinearLayout downloadView;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initViews();

    }

    /**
     * Expects the intent to carry this bundle; either URL may be absent and then stays null.
     */
    private void readIntentExtras(){
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle_data_name");
        bigImageUrl = bundle.getString("theme_big_image_url");
        downloadUrl = bundle.getString("theme_download_url");
    }

    private void initViews(){
        setContentView(R.layout.show_keyboard_theme);
        rootLayout = findViewById(R.id.foto_show_relative_layout);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dismissWithAnimation();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        bigImage = findViewById(R.id.foto_theme_detail_view);
        downloadView = findViewById(R.id.show_keyboard_theme_downloadview);

        // Without an image URL the image stays empty and the download view gets no click handler.
        if (bigImageUrl == null){
            return;
        }
        bigImage.setImageURI(Uri.parse(bigImageUrl));
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadUrl == null){
                    return;
                }
                try {
                    // Takes everything after the last '=' as the package name, so a URL ending in
                    // "id=a.b" gives "a.b"; with no '=', lastIndexOf is -1 and the whole URL is
                    // used. If opening by package throws, the full URL goes to openPlayStore
                    // instead.
                    String pkgName = downloadUrl.substring(downloadUrl.lastIndexOf("=") + 1, downloadUrl.length());
                    ThemeFileHelper.openAppInStore(ThemeDetailActivity.this, pkgName);
                } catch (Exception e){
                    ThemeFileHelper.openPlayStore(ThemeDetailActivity.this, downloadUrl);
                }

            }
        });


    }

    /**
     * Slides the root down by its own height. finish runs when the animation ends or is cancelled,
     * so the activity closes either way.
     */
    public void dismissWithAnimation() {
        rootLayout.animate()
                .translationY(rootLayout.getHeight())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ThemeDetailActivity.this.finish();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        ThemeDetailActivity.this.finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .start();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so the activity closes through the slide animation
        // rather than at once.
        try {
            dismissWithAnimation();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
