/*
 * Schedules a repeating, inexact wall-clock alarm that broadcasts a private decay action back to
 * this receiver. When that broadcast arrives, the receiver decays the user-history dictionaries
 * first and then the personalization dictionaries. Nothing happens until scheduleDecayAlarm has
 * been called once to arm the alarm.
 */
package com.android.inputmethod.latin.personalization;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

/**
 * This broadcast receiver makes the personalization dictionaries decay (forget words) every hour.
 */
public class DictionaryDecayBroadcastReciever extends BroadcastReceiver {

    /**
     * The same value sets both the delay before the first decay and the spacing between later
     * ones.
     */
    static final long DECAY_INTERVAL_MS = TimeUnit.MINUTES.toMillis(60);
    private static final String PACKAGE_NAME = "com.android.inputmethod.latin.personalization";

    private static final String ACTION_DICT_DECAY = PACKAGE_NAME + ".DICT_DECAY";


    public static void scheduleDecayAlarm(final Context context) {
        final AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        final Intent decayIntent = new Intent(ACTION_DICT_DECAY);
        decayIntent.setClass(context, DictionaryDecayBroadcastReciever.class);
        // The first decay fires one full interval from now, not at once.
        final long firstDecayTime = System.currentTimeMillis()+DECAY_INTERVAL_MS;
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any matching PendingIntent before a new
        // one is made.
        final PendingIntent decayPendingIntent = PendingIntent.getBroadcast(context, 0,
                decayIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (alarmMgr != null) {
            // RTC does not wake the device, so a decay that falls due while the device sleeps
            // waits until it wakes.
            alarmMgr.setInexactRepeating(AlarmManager.RTC, firstDecayTime,
                    DECAY_INTERVAL_MS, decayPendingIntent);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(ACTION_DICT_DECAY)) {
            PersonalizationHelper.decayUserHistoryDictionaries();
            PersonalizationHelper.decayPersonalizationDictionaries();
        }
    }
}
