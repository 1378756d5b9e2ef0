package com.vellaria.simplekeyboard.ui.picture;

/**
 * The picture panel's callbacks, which InputView implements: a picked picture's link, back to the
 * keyboard, backspace.
 */
public class PictureShowView {

    public interface PictureListener {
        void onPictureSelected(String url);

        void onKeyboardBack();

        void onBackspace();
    }
}
