/*
 * Fragment page that lists keyboard theme groups in a two-column grid. onCreate reads the theme
 * list from the config named keyboard_theme_config and the in-use theme id from default
 * preferences, and onCreateView puts that list into a RecyclerView through a ThemeAdapter. Each
 * time setUserVisibleHint shows the page, the id is read again and the adapter is redrawn.
 * currentThemeId is static, so every instance shares one value.
 */
package com.vellaria.simplekeyboard.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vellaria.simplekeyboard.App;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.adapter.ThemeAdapter;
import com.vellaria.simplekeyboard.theme.GroupThemeItem;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;
import com.vellaria.simplekeyboard.utils.KeyboardThemeHelper;

import java.util.List;

public class ThemeLocalFragment extends Fragment {
    private String TAG = ThemeLocalFragment.class.getSimpleName();

    public static boolean themeChanged = false;
    public static int currentThemeId;

    private View fragmentView;
    private LinearLayout rootView;
    private RecyclerView recyclerView;
    private ThemeAdapter adapter;
    List<GroupThemeItem> themes ;
    private SharedPreferences prefs;


    /**
     * Null until onCreate or setUserVisibleHint(true) has run.
     */
    public SharedPreferences getPrefs() {
        return prefs;
    }


    private boolean visibleToUser = false;

    public ThemeLocalFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        currentThemeId = KeyboardThemeHelper.readLayoutVersion(prefs);
        // The list is loaded only when it is missing or empty; a non-empty list already held by
        // this instance is kept.
        if (themes == null || themes.size() == 0) {
            String themeJsonString = ThemeFileHelper.readConfig(getContext(), "keyboard_theme_config");
            themes = ThemeFileHelper.buildThemeGroupList(getActivity(), themeJsonString);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.foto_theme_local, container, false);
        initViews();
        setupListeners();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Can run before onCreate, even before the fragment is attached, so prefs may still be null
     * here and are then read through the application. The theme id is re-read and the list
     * redrawn each time the page becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (prefs==null){
                prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
            }
            currentThemeId = KeyboardThemeHelper.readLayoutVersion(prefs);
            // Does nothing until onCreateView has built the adapter.
            refreshAdapter();
            visibleToUser = true;
        } else {
            visibleToUser = false;
        }
    }


    private void initViews() {
        rootView = fragmentView.findViewById(R.id.ll_foto_theme_local_root_view);
        recyclerView = fragmentView.findViewById(R.id.recyclerview_foto_theme_local);
        setupRecycler();
    }

    private void setupRecycler() {

        // Loaded again here only while the list is still null; an empty list is not retried.
        if (themes == null) {
            String themeJsonString = ThemeFileHelper.readConfig(getContext(), "keyboard_theme_config");
            themes = ThemeFileHelper.buildThemeGroupList(getActivity(), themeJsonString);
        }

        // With a null or empty list, no adapter or layout manager is set, and refreshAdapter does
        // nothing.
        if (themes != null && themes.size() != 0) {
            adapter = new ThemeAdapter(this, themes);
            recyclerView.setAdapter(adapter);
            // Each row has two spans, so two ordinary items share a row.
            GridLayoutManager localLayoutManager = new GridLayoutManager(getActivity(), 2);
            localLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = adapter.getItemViewType(position);
                    // view type 0 spans the whole row
                    if (type == 0) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
            recyclerView.setLayoutManager(localLayoutManager);
        }
    }

    private void setupListeners() {
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
