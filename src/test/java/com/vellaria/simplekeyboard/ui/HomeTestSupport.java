package com.vellaria.simplekeyboard.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellaria.simplekeyboard.ImeTestState;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.utils.ThemeDetailLauncher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** What the home screen tests share: the keyboard's state in the system, the start, the lists. */
final class HomeTestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** This keyboard enabled or not, current or not; no tap is taken for a rapid second one. */
    static void setIme(boolean enabled, boolean current) {
        ImeTestState.set(enabled, current);
        ThemeDetailLauncher.lastClickTime = 0;
    }

    /** MainActivity as the app opens it, rated already unless the test says otherwise. */
    static MainActivity startMain() {
        app().getSharedPreferences("com.fotoable.fotoime.pref", 0).edit().putInt("pre_open_count", 1).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static String nextStartedClass() {
        Intent intent = nextStarted();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
    }

    /** The bound row of the list whose name (res_theme_name or font_name) is the given one. */
    @SuppressWarnings("unchecked")
    static RecyclerView.ViewHolder row(RecyclerView list, String name) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            for (int id : new int[] {R.id.res_theme_name, R.id.font_name}) {
                TextView text = holder.itemView.findViewById(id);
                if (text != null && name.equals(text.getText().toString())) return holder;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static View click(RecyclerView list, String name) {
        View view = row(list, name).itemView;
        view.performClick();
        ShadowLooper.idleMainLooper();
        return view;
    }

    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
