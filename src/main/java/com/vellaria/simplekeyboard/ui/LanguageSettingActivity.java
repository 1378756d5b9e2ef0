/*
 * Shows a keyboard language settings screen that lists input subtypes in two sections: subtypes
 * already in the user's list, which can be checked, unchecked or deleted, and subtypes that can be
 * added. onCreate reads the stored locale set from the default shared preferences and stops before
 * building the list when that set is empty. Otherwise a background thread loads the subtype groups
 * and posts message 0 to a main-thread handler, which installs the adapter. The adapter's click
 * handlers move items between the two shared lists, change their rank, and write the locale set
 * and per-locale timestamps back to preferences. For an ASCII-capable subtype, a dialog also lets
 * the user pick one of three layouts, which is saved as an additional subtype.
 */
package com.vellaria.simplekeyboard.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.inputmethod.compat.InputMethodSubtypeCompatUtils;
import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.model.SkinItem;
import com.vellaria.simplekeyboard.model.SubtypeComparator;
import com.vellaria.simplekeyboard.model.SubtypeList;
import com.vellaria.simplekeyboard.d.DictManager;
import com.vellaria.simplekeyboard.theme.ThemeFileHelper;
import com.vellaria.simplekeyboard.utils.LanguageUtils;
import com.vellaria.simplekeyboard.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LanguageSettingActivity extends Activity {
    private static final String TAG = "LanguageSettingActivity";

    private Context context;
    private RecyclerView recyclerView;
    /**
     * Filled by the loader thread; index 0 is read as the enabled group and index 1 as the
     * disabled group, and the adapter then reads and mutates those two lists in place.
     */
    private List<SubtypeList> subtypeGroups;
    private List<SubtypeComparator> enabledSubtypes;
    private List<SubtypeComparator> disabledSubtypes;

    /**
     * The field is initialised while the activity is constructed on the main thread, so the
     * no-argument Handler binds to the main looper and handleMessage runs there, where the
     * RecyclerView may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The adapter is created only after both lists exist, because getItemCount and
                // getItemViewType read their sizes straight away.
                adapter = new LanguageAdapter();
                recyclerView.setAdapter(adapter);
            }
        }
    };

    private ImageView backButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set; setupToolbar's setFeatureInt depends on this custom title request.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foto_language_setting);
        setupToolbar();

        context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The stored set is copied into a new HashSet because every handler later adds to or
        // removes from subtypeLocales and then stores this copy with putStringSet.
        subtypeLocales = new HashSet<>(prefs.getStringSet("subtype_local_set", new HashSet<String>()));
        // With no stored locales the method returns before the list is found or loaded, so no
        // message is ever posted and the screen keeps an empty list.
        if (subtypeLocales == null || subtypeLocales.size() == 0) {
            return;
        }

        recyclerView = findViewById(R.id.recyclerview_foto_language);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadSubtypes();
    }

    private void setupToolbar() {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.foto_theme_more_title);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.bkcolor));
        backButton = findViewById(R.id.iv_foto_theme_more_back);
        titleView = findViewById(R.id.tv_foto_theme_more_title);
        titleView.setText(R.string.foto_setting_index_language);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs the lookup off the main thread and signals the handler only when there are at least two
     * groups and the first one has at least one subtype; in any other case it returns silently and
     * no adapter is set.
     */
    private void loadSubtypes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                subtypeGroups = LanguageUtils.getLanguageSubtypeGroups(context);

                if (subtypeGroups == null || subtypeGroups.size() < 2) {
                    return;
                }
                enabledSubtypes = subtypeGroups.get(0)
                        .getSubtypes();
                disabledSubtypes = subtypeGroups.get(1)
                        .getSubtypes();

                if (enabledSubtypes == null || enabledSubtypes.size() < 1) {
                    return;
                }
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * The tag set in onCreateViewHolder decides which views are looked up: a title holder gets
     * only titleText, while an item holder leaves titleText null, so binding must check the view
     * type first.
     */
    class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView displayName;
        TextView addButton;
        CheckBox checkBox;
        LinearLayout container;
        TextView layoutText;
        ImageView deleteButton;
        TextView titleText;

        public LanguageViewHolder(final View itemView) {
            super(itemView);

            //title
            int tag = (Integer) itemView.getTag();
            if (tag == 0) {
                titleText = itemView.findViewById(R.id.tv_foto_language_setting_title);
                return;
            }
            container = itemView
                    .findViewById(R.id.ll_foto_language_item_container);
            displayName = itemView
                    .findViewById(R.id.tv_foto_language_item_display_name);
            addButton = itemView.findViewById(R.id.tv_foto_language_item_add);
            layoutText = itemView.findViewById(R.id.tv_foto_language_item_layout);
            checkBox = itemView
                    .findViewById(R.id.cb_foto_language_item_enabled);
            deleteButton = itemView.findViewById(R.id.iv_foto_language_item_delete);
        }
    }

    /**
     * Positions are laid out as 0 = first title, 1..E = enabled items, E+1 = second title,
     * E+2..E+D+1 = disabled items, where E and D are the sizes of the two lists; with E=3 and D=2
     * there are 7 rows, row 4 is a title, and rows 5 and 6 map to disabled indexes 0 and 1.
     */
    class LanguageAdapter extends RecyclerView.Adapter<LanguageViewHolder> {
        public static final int TYPE_TITLE = 0;
        public static final int TYPE_ITEM = 1;

        private final LayoutInflater inflater;
        private final SubtypeComparator comparator;

        public LanguageAdapter() {
            inflater = LayoutInflater.from(context);
            comparator = new SubtypeComparator();
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            if (viewType == TYPE_TITLE) {
                View titleView = inflater.inflate(R.layout.foto_language_setting_title, parent,
                        false);
                titleView.setTag(TYPE_TITLE);
                return new LanguageViewHolder(titleView);
            } else {
                View item = inflater.inflate(R.layout.foto_language_setting_item, parent, false);
                item.setTag(TYPE_ITEM);
                return new LanguageViewHolder(item);
            }
        }

        @Override
        public void onBindViewHolder(final LanguageViewHolder holder, final int position) {
            int type = getItemViewType(position);
            if (type == TYPE_TITLE) {
                // The first title is always at position 0; every other title position is E+1.
                if (position == 0) {
                    holder.titleText.setText(R.string.available_lang);
                } else {
                    holder.titleText.setText(R.string.undoanloaded_lang);
                }
            } else {   //item
                // Position E+1 is a title, so any item position of E or less is an enabled row;
                // with E=3, positions 1 to 3 map to indexes 0 to 2.
                if (position <= enabledSubtypes.size()) {
                    final int index = getEnabledIndex(position);
                    final SubtypeComparator item = enabledSubtypes.get(index);
                    InputMethodSubtype subtype = item.getSubtype();
                    String displayName = item.getLabel();

                    holder.displayName.setText(displayName == null ? "" : displayName.trim());

                    // Items in the enabled list with a rank other than 1 are shown unchecked, with
                    // a delete button.
                    if (item.getRank() == 1) {    //is enabled item
                        bindEnabledItem(holder, item);
                    } else {
                        bindDeleteItem(holder, index, item, subtype);
                    }

                    // isClickable reflects what the bind call above has just set: bindDeleteItem
                    // always makes the box clickable, while bindEnabledItem does so only when
                    // shouldHideLanguageSwitchKey is false; otherwise no toggle listeners are
                    // attached.
                    if (holder.checkBox.isClickable()) {
                        holder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                                setSubtypeEnabled(holder.checkBox.isChecked(), item);
                            }
                        });

                        holder.checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setSubtypeEnabled(holder.checkBox.isChecked(), item);
                            }
                        });
                    }
                } else {
                    final int index = getDisabledIndex(position);
                    final SubtypeComparator item = disabledSubtypes.get(index);
                    final InputMethodSubtype subtype = item.getSubtype();
                    String displayName = item.getLabel();

                    holder.displayName.setText(displayName == null ? "" : displayName.trim());

                    bindAddItem(holder, index, item, subtype);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The two extra rows are the section titles.
            return enabledSubtypes.size() + disabledSubtypes.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0 || position == enabledSubtypes.size() + 1) {
                return TYPE_TITLE;
            } else {
                return TYPE_ITEM;
            }
        }

        /**
         * Shows only the add label. A row click sets rank 1, appends the item to the end of the
         * enabled list, removes it from the disabled list by its bound index, and records the
         * locale and a timestamp. It then starts a dictionary download when normalizeLanguage
         * returns a non-null language, and redraws all rows, which also recomputes each row's
         * index.
         */
        private void bindAddItem(LanguageViewHolder holder, final int index,
                                 final SubtypeComparator item, final InputMethodSubtype subtype) {
            holder.checkBox.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
            holder.layoutText.setVisibility(View.GONE);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setRank(1);
                    enabledSubtypes.add(item);

                    try {
                        disabledSubtypes.remove(index);
                    } catch (Exception e) {

                    }

                    String subtypeLocale = subtype.getLocale();
                    if (!subtypeLocales.contains(subtypeLocale)) {
                        subtypeLocales.add(subtypeLocale);
                    }

                    // store the timestamp of it in order to sort the list.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putStringSet("subtype_local_set", subtypeLocales);
                    // The timestamp is stored under the bare locale string as its key; the same
                    // key is removed when the subtype is unchecked or deleted.
                    editor.putLong(subtypeLocale, System.currentTimeMillis());
                    editor.apply();

                    String dictLanguage = ThemeFileHelper.normalizeLanguage(item.getSubtype().getLocale());
                    if (dictLanguage != null) {
                        DictManager.downloadDict(getApplicationContext(), dictLanguage);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * The item stays in the enabled list in both branches; only its rank changes, so the
         * redraw binds it through bindEnabledItem when it is checked and through bindDeleteItem
         * when it is not. Unchecking removes only the locale's timestamp key; subtypeLocales and
         * the stored set keep the locale, which only the delete button removes.
         */
        private void setSubtypeEnabled(boolean checked, SubtypeComparator item) {
            if (checked) {
                //enable it
                item.setRank(1);
                String subtypeLocale = item.getSubtype().getLocale();
                if (!subtypeLocales.contains(subtypeLocale)) {
                    subtypeLocales.add(subtypeLocale);
                }
                // store the timestamp of it in order to sort the list.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putStringSet("subtype_local_set", subtypeLocales);
                editor.putLong(subtypeLocale, System.currentTimeMillis());
                editor.apply();
            } else {
                item.setRank(0);

                String subtypeLocale = item.getSubtype().getLocale();

                //remove
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove(subtypeLocale);
                editor.apply();

                //replace currentSubtypeLocale if it is it
                String currentSubtypeLocale = LanguageUtils.getCurrentSubtypeLocale(prefs);
                // When the unchecked locale is the current one, current_subtype_locale is replaced
                // with the name of the first item that getSortedTimedLocales returns for the
                // locale set.
                if (subtypeLocale.equals(currentSubtypeLocale)) {
                    editor = prefs.edit();
                    List<SkinItem> skinItems = LanguageUtils.getSortedTimedLocales(context, subtypeLocales);
                    editor.putString("current_subtype_locale", skinItems.get(0).getName());
                    editor.apply();
                    DebugLog.log(TAG, "currentSubtypeLocale: " + skinItems.get(0).getName());
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Binds an unchecked enabled-list row: the box and the row are always clickable, so
         * checking it calls setSubtypeEnabled(true). The delete button sets rank -1, moves the
         * item from the enabled list into the disabled list, redraws, and then removes the locale
         * from subtypeLocales and its timestamp from preferences.
         */
        private void bindDeleteItem(LanguageViewHolder holder, final int index,
                                    final SubtypeComparator item, final InputMethodSubtype subtype) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(false);
            holder.checkBox.setClickable(true);
            holder.container.setClickable(true);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
            holder.layoutText.setVisibility(View.GONE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setRank(-1);
                    disabledSubtypes.add(item);
                    // A deleted item is sorted back into place by SubtypeComparator, whereas an
                    // added item is simply appended to the end of the enabled list.
                    Collections.sort(disabledSubtypes, comparator);
                    // Removal uses the index captured at bind time; this holds because each change
                    // redraws all rows and so re-captures the indexes.
                    enabledSubtypes.remove(index);
                    notifyDataSetChanged();

                    String subtypeLocale = subtype.getLocale();
                    if (subtypeLocales.contains(subtypeLocale)) {
                        subtypeLocales.remove(subtypeLocale);
                    }

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putStringSet("subtype_local_set", subtypeLocales);
                    editor.remove(subtypeLocale);
                    editor.apply();
                }
            });
        }

        /**
         * Binds a checked (rank 1) row; only the checkbox and, for ASCII-capable subtypes, the
         * layout label are shown.
         */
        private void bindEnabledItem(LanguageViewHolder holder, final SubtypeComparator item) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(true);
            holder.deleteButton.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.GONE);
            // The layout label and its picker appear only for an ASCII-capable subtype.
            if (!InputMethodSubtypeCompatUtils.isAsciiCapable(item.getSubtype())) {
                holder.layoutText.setVisibility(View.GONE);
            } else {
                holder.layoutText.setVisibility(View.VISIBLE);
                holder.layoutText.setText(item.getLayoutName());
                holder.layoutText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLayoutDialog(item);
                    }
                });
            }

            // While shouldHideLanguageSwitchKey is true for the current locale set, the row and
            // box are made non-clickable, and onBindViewHolder then attaches no listeners, so
            // checked rows cannot be unchecked.
            if (LanguageUtils.shouldHideLanguageSwitchKey(context, subtypeLocales)) {
                holder.checkBox.setClickable(false);
                holder.container.setClickable(false);
            } else {
                holder.checkBox.setClickable(true);
                holder.container.setClickable(true);
            }
        }

        /**
         * The dialog is shown first and its window content is set afterwards, replacing the
         * dialog's own layout; the three radio buttons are looked up in that new content.
         */
        private void showLayoutDialog(final SubtypeComparator subtype) {
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
            final Window window = dialog.getWindow();
            window.setContentView(R.layout.foto_language_setting_dialog);

            final RadioButton one = window
                    .findViewById(R.id.rb_foto_language_dialog_1);
            final RadioButton two = window
                    .findViewById(R.id.rb_foto_language_dialog_2);
            final RadioButton three = window
                    .findViewById(R.id.rb_foto_language_dialog_3);
            // Preselects a button: an empty name or "QWERTY" selects the first, "QWERTZ" the
            // second, and any other name the third.
            String layoutName = subtype.getLayoutName();
            if (TextUtils.isEmpty(layoutName)) {
                one.setChecked(true);
            } else if (layoutName.equals("QWERTY")) {
                one.setChecked(true);
            } else if (layoutName.equals("QWERTZ")) {
                two.setChecked(true);
            } else {
                three.setChecked(true);
            }

            TextView ok = window.findViewById(R.id.tv_foto_language_dialog_ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected button's visible text becomes the layout name, so the labels in
                    // the dialog layout are the values that get stored.
                    String selectedLayout = null;
                    if (one.isChecked()) {
                        selectedLayout = one.getText().toString();
                    } else if (two.isChecked()) {
                        selectedLayout = two.getText().toString();
                    } else {
                        selectedLayout = three.getText().toString();
                    }

                    dialog.cancel();

                    // A non-empty choice that differs from the current one is applied to the item,
                    // redrawn and saved; choosing the same layout only logs.
                    if (!TextUtils.isEmpty(selectedLayout)
                            && !selectedLayout.equals(subtype.getLayoutName())) {
                        subtype.setLayoutName(selectedLayout);
                        adapter.notifyDataSetChanged();
                        saveSubtypeLayout(selectedLayout, subtype);
                        return;
                    }
                    DebugLog.log(TAG, "--- selectedLayout.equals(mySubtype.getLayout())");
                }
            });
        }

        /**
         * Rebuilds the additional-subtype array: it keeps each entry whose locale differs from
         * this subtype's, then appends one new entry for this locale with the lowercased layout
         * name. For example, de:qwertz and fr:azerty, after choosing QWERTY for de, become
         * fr:azerty and de:qwerty.
         */
        private void saveSubtypeLayout(String layout, SubtypeComparator subtype) {
            InputMethodSubtype[] additionalSubtypes = LanguageUtils.getAdditionalSubtypes(context);

            List<InputMethodSubtype> list = new ArrayList<InputMethodSubtype>();

            for (int i = 0; i < additionalSubtypes.length; i++) {
                InputMethodSubtype additionalSubtype = additionalSubtypes[i];
                if (!additionalSubtype.getLocale().equals(subtype.getSubtype().getLocale())) {
                    list.add(additionalSubtype);
                }
            }
            InputMethodSubtype newSubtype = AdditionalSubtypeUtils.createAdditionalSubtype(
                    subtype.getSubtype().getLocale(), layout.toLowerCase());
            list.add(newSubtype);

            InputMethodSubtype[] array = list
                    .toArray(new InputMethodSubtype[list.size()]);
            LanguageUtils.saveAdditionalSubtypes(context, array);
        }

        /**
         * Skips the first title, the E enabled rows and the second title; with E=3, position 5
         * gives index 0.
         */
        public int getDisabledIndex(int position) {
            return position - enabledSubtypes.size() - 2;
        }

        /**
         * Shifts the position past the first title and clamps it to 0; position 0 itself is a
         * title and never reaches here from onBindViewHolder.
         */
        public int getEnabledIndex(int position) {
            position = position - 1;
            return position < 0 ? 0 : position;
        }
    }

    /**
     * Set in onCreate; every handler writes through it with apply(), which commits in the
     * background.
     */
    private SharedPreferences prefs;
    /**
     * A copy of the stored subtype_local_set. Every handler changes it, then writes it back.
     */
    private Set<String> subtypeLocales;

    /**
     * Assigned by the handler; showLayoutDialog refreshes the list through this field, which is
     * the same adapter instance whose methods are running.
     */
    private LanguageAdapter adapter;
}
