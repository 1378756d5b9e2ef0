/*
 * Callbacks a skin screen implements to apply or cancel a skin.
 */
package com.vellaria.simplekeyboard.skin;

public interface SkinActionListener {
    void onApplyRequested();
    void onCancelRequested();
}
