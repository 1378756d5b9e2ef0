/*
 * Callback that receives one flag, isVisible, each time visibility is reported.
 */
package com.vellaria.simplekeyboard.ui;

public interface VisibilityListener {
    void onVisibilityChanged(boolean isVisible);
}
