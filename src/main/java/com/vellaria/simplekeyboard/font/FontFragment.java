/*
 * Shows the device's fonts in a two-column grid, with the saved font marked as selected.
 * onCreateView shows a progress bar and starts loadFontsTask on a new thread. That task fills the
 * fonts field and posts an empty message to handler, whose callback builds the layout manager,
 * adapter and spacing and hides the progress bar. The fonts field is therefore written by the
 * worker thread and read by the callback after the message arrives.
 */
package com.vellaria.simplekeyboard.font;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.ui.MainActivity;
import com.vellaria.simplekeyboard.utils.AppPreferences;

import java.util.ArrayList;

/**
 * Select custom font
 */
public class FontFragment extends Fragment {

    private RecyclerView recyclerView;
    private FontAdapter adapter;
    private GridLayoutManager layoutManager;
    private ProgressBar progressBar;

    private ArrayList<FontItem> fonts = new ArrayList<>();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_custom_font, container, false);

        recyclerView = root.findViewById(R.id.font_select_recyclerview);
        progressBar = root.findViewById(R.id.font_select_progressbar);
        progressBar.setVisibility(View.VISIBLE);
        Thread thread = new Thread(loadFontsTask);
        thread.start();
        // Touches are only observed, never intercepted: on touch-down the soft keyboard is hidden
        // if MainActivity reports it visible, and false is returned so the grid still scrolls and
        // takes clicks.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    // getContext is cast to MainActivity, so the fragment must be hosted there; it
                    // is null after detaching, and then nothing happens.
                    MainActivity activity = (MainActivity) getContext();
                    if (activity == null)
                        return false;
                    if (activity.isKeyboardVisible()) {
                        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(root.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        return root;
    }

    /**
     * Created with no Looper argument, so it uses the Looper of the thread that constructs the
     * fragment, which must be the main thread for the view work in its callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            FragmentActivity activity = getActivity();
            // The fragment may be detached by the time loading ends; with no activity, the grid is
            // not built.
            if (activity == null || fonts == null)
                return false;
            layoutManager = new GridLayoutManager(activity, 2);
            adapter = new FontAdapter(activity, fonts);
            recyclerView.setLayoutManager(layoutManager);
            // 10 px is the fallback when the fragment is not added and its resources cannot be
            // read.
            int space = 10;
            if (isAdded())
                space = getResources().getDimensionPixelSize(R.dimen.font_item_margin);
            recyclerView.addItemDecoration(new SpacingDecoration(space));
            recyclerView.setAdapter(adapter);
            adapter.attachLayoutManager(layoutManager);
            progressBar.setVisibility(View.GONE);
            return false;
        }
    });

    private Runnable loadFontsTask = new Runnable() {
        @Override
        public void run() {
            fonts = FontLoader.loadFonts();
            // Only the first font whose path equals the saved path is marked; an empty preference
            // leaves every font unselected.
            String previous = AppPreferences.getFontStylePath();
            if (!TextUtils.isEmpty(previous)) {
                for (FontItem item : fonts) {
                    if (previous.equals(item.getPath())) {
                        item.setSelected(true);
                        break;
                    }
                }
            }
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Adds the same margin on all four sides of every child except the one at adapter position 0,
     * which gets no offset.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int margin;
        public SpacingDecoration(int margin) {
            this.margin = margin;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildPosition(view);
            if (pos != 0) {
                outRect.top = margin;
                outRect.bottom = margin;
                outRect.left = margin;
                outRect.right = margin;
            }
        }
    }
}
