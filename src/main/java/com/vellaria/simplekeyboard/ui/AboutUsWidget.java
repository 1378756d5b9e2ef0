/*
 * Home-screen widget provider that adds nothing to the base AppWidgetProvider.
 */
package com.vellaria.simplekeyboard.ui;

import android.appwidget.AppWidgetProvider;

public class AboutUsWidget extends AppWidgetProvider {
}
