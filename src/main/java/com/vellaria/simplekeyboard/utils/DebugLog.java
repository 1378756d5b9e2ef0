/*
 * A log call whose empty body discards every tag and message.
 */
package com.vellaria.simplekeyboard.utils;

public class DebugLog {
    public static void log(String tag, String msg) {
    }
}
