package com.vellaria.simplekeyboard.ui;

/**
 * The candidate strip's buttons, handled by the keyboard service.
 */
public interface CandidatesListener {
    void onClose();

    void onShowBackPanel();

    void onHideBackPanel();

    /** menuOpen is the menu's state before this click. */
    void onMenuClick(boolean menuOpen, VisibilityListener strip);

    void onEmojiClick();

    void onFaceClick();

    void onGifClick();

    void onClipboardClick();

    void onPicClick();

    void onHeartClick();
}
