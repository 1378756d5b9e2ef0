/*
 * Shows a scrolling grid of emoji images whose URLs come from a bundled JSON asset, plus a
 * back-to-keyboard button and a backspace button that repeats while held. Tapping an emoji either
 * types its URL as text or, when the current editor's package is in a configured list, copies the
 * image from Fresco's disk cache to a file and sends it to that package with ACTION_SEND. When the
 * image is not yet on disk, a prefetch runs and the share is retried from its callback. The
 * listener and the package list are static, so every instance and the static share methods use
 * whichever values were set last. The list is loaded 50 ms after construction, and that load must
 * happen before any share.
 */
package com.vellaria.simplekeyboard.ui.stickers;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.vellaria.simplekeyboard.App;
import com.vellaria.simplekeyboard.R;
import com.vellaria.simplekeyboard.theme.apk.ApkResourceManager;
import com.vellaria.simplekeyboard.ui.gif.GifItem;
import com.vellaria.simplekeyboard.utils.AppConstants;
import com.vellaria.simplekeyboard.utils.DebugLog;
import com.vellaria.simplekeyboard.utils.DisplayUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of emoji images that are either shared as pictures to the target app or typed as text.
 */
public class NewEmojiView extends LinearLayout {

    public static final String TAG = "NewEmojiView";
    /**
     * clearSharedPicCache deletes every file once the directory holds more than this many; with 31
     * files all are removed, with 30 none are.
     */
    private static final int MAX_CACHED_PICS = 30;
    /**
     * Bound to the main looper, so the repeat runnable runs on the UI thread and removeCallbacks
     * in the touch listener clears the same queue it was posted to.
     */
    private Handler handler = new Handler(getContext().getMainLooper());
    private View.OnClickListener backSpaceClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (eventListener != null) {
                eventListener.onBackSpace();
            }
        }
    };
    /**
     * The long press is consumed once the repeat starts, so the release delivers no extra click.
     */
    private OnLongClickListener backSpaceLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed when nobody listens, so the normal
            // click can still fire on release.
            if (eventListener == null) {
                return false;
            }
            isLongPressing = true;
            // Posting at once makes the first repeat deletion immediate; the runnable then
            // reschedules itself.
            handler.post(repeatDeleteRunnable);
            return true;
        }
    };
    private OnTouchListener backSpaceTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                if (isLongPressing) {
                    isLongPressing = false;
                    handler.removeCallbacks(repeatDeleteRunnable);
                }
            }
            // Returning false lets the button go on handling the event, so click and long-click
            // detection still work.
            return false;
        }
    };
    /**
     * Each run deletes once and reschedules itself 50 ms later, about 20 deletions a second. It
     * checks the flag first, so a run still queued after release does nothing.
     */
    private Runnable repeatDeleteRunnable = new Runnable() {
        @Override
        public void run() {
            if (isLongPressing) {
                eventListener.onBackSpace();
                handler.postDelayed(this, 50);
            }
        }
    };
    /**
     * Set by the long-click listener and cleared by the touch listener on up or cancel; it gates
     * each repeat.
     */
    private boolean isLongPressing;
    private View rootView;
    private GridView gridView;
    private List<GifItem> items;
    private EmojiAdapter adapter;
    private ImageButton backKeyboardButton;
    private ImageButton backSpaceButton;
    /**
     * Static, so a listener set through one view also receives events from every other instance
     * and from the static share path.
     */
    private static EmojiEventListener eventListener;
    /**
     * Filled by loadEmojiList from a string array resource; shareEmojiUrl only sends a picture
     * when the editor package is in this list.
     */
    private static List<String> sharedPackages;

    public NewEmojiView(Context context) {
        this(context, null);
    }

    public NewEmojiView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.funArtEmojiViewStyle);
    }

    public NewEmojiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs before the attributes are read, so rootView and both buttons exist when their
        // backgrounds and icons are set below.
        initView();

        final TypedArray a = context.obtainStyledAttributes
                (attrs, R.styleable.FuncationArtEmoji, defStyle, R.style.FuncationArtEmoji);

        int backKeyboardRes = a.getResourceId(R.styleable.FuncationArtEmoji_artKeyboardIcon,
                R.drawable.foto_keyboard_icon_white);

        int backSpaceRes = a.getResourceId(R.styleable.FuncationArtEmoji_artDeleteIcon,
                R.drawable.foto_sym_keyboard_delete_holo);

        int buttonBackgroundRes = a.getResourceId(R.styleable.FuncationArtEmoji_artTabBackground,
                R.drawable.foto_background_tab);

        int bgRes = a.getResourceId(R.styleable.FuncationArtEmoji_artBackground, R.color.emoji_background);
        int backgroundColor = a.getColor(R.styleable.FuncationArtEmoji_artBackgroundColor,
                getResources().getColor(R.color.emoji_background));
        // Every value is read before the array is recycled; it must not be used after this.
        a.recycle();

        // A background resource other than the default wins. Otherwise the background color fills
        // the root.
        if (bgRes != R.color.emoji_background) {
            rootView.setBackgroundResource(bgRes);
        } else {
            rootView.setBackgroundColor(backgroundColor);
        }

        // back space background
        backSpaceButton.setBackgroundResource(buttonBackgroundRes);
        // keyboard btn background
        backKeyboardButton.setBackgroundResource(buttonBackgroundRes);

        // A drawable from the theme manager takes precedence; the styled icon is only a fallback
        // for null.
        Drawable drawable = ApkResourceManager.getThemeDrawable("back_keyboard_icon");
        if (drawable != null) {
            backKeyboardButton.setImageDrawable(drawable);
        } else {
            backKeyboardButton.setImageResource(backKeyboardRes);
        }

        // The backspace icon follows the same rule: the theme drawable if present, else the styled
        // resource.
        Drawable bsDrawable = ApkResourceManager.getDrawable(6);
        if (bsDrawable != null) {
            backSpaceButton.setImageDrawable(bsDrawable);
        } else {
            backSpaceButton.setImageResource(backSpaceRes);
        }
    }

    public void setEventListener(EmojiEventListener eventListener) {
        NewEmojiView.eventListener = eventListener;
    }

    private void initView() {
        // Inflate the layout into this view.
        rootView = inflate(getContext(), R.layout.foto_new_emoji_layout, this);
        // The empty listener makes the view clickable, so taps on empty areas are consumed here
        // instead of reaching the parent.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // no extra operation.
            }
        });

        gridView = (GridView) rootView.findViewById(R.id.foto_new_emoji_gridview);
        backSpaceButton = (ImageButton) rootView.findViewById(R.id.foto_new_emoji_back_space);
        backKeyboardButton = (ImageButton) rootView.findViewById(R.id.foto_new_emoji_back_keyboard);

        // Deferred through the view's message queue; until it runs, the grid has no adapter and
        // the back-keyboard button has no click listener.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                loadEmojiList();
            }
        }, 50);

        backSpaceButton.setOnClickListener(backSpaceClickListener);
        backSpaceButton.setOnLongClickListener(backSpaceLongClickListener);
        backSpaceButton.setOnTouchListener(backSpaceTouchListener);
    }

    private void loadEmojiList() {
        // Overwritten each time any instance loads, since the field is static.
        sharedPackages = Arrays.asList(getResources().getStringArray(R.array.emoji_shared_packages_pic_file));
        // The grid first gets an empty list; updateItems later swaps in the parsed one.
        items = new ArrayList<>();
        adapter = new EmojiAdapter(items, getContext());
        gridView.setAdapter(adapter);
        backKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onKeyboardBackClick();
                }
            }
        });

        // Expects a JSON array whose first object has a "urls" array of strings. For example,
        // [{"urls":["a","b"]}] yields two items, each built with an empty first argument.
        // Malformed text, an empty array or a missing key throws JSONException, which is caught
        // here and leaves the grid empty.
        String content = DisplayUtils.readJson(getContext(), "new_emoji.json");
        try {
            JSONArray jsonArray = new JSONArray(content);
            JSONObject jsonObject = (JSONObject)jsonArray.get(0);
            JSONArray urls = jsonObject.getJSONArray("urls");
            // This local list shadows the field, so the field keeps the empty list and only the
            // adapter sees the parsed items.
            List<GifItem> items = new ArrayList<>();
            for (int i = 0; i < urls.length(); i++) {
                String url = (String) urls.get(i);
                items.add(new GifItem("", url));
            }

            adapter.updateItems(items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void clearSharedPicCache(Context context) {
        // Only the files directory under external storage is checked here, not the external cache
        // directory.
        String tempPathBase = context.getExternalFilesDir(null).getAbsolutePath() + "/share/pic";
        File pathDir = new File(tempPathBase);
        // Delete the shared picture directory once it holds too many files
        if (pathDir.exists() && pathDir.isDirectory() && pathDir.listFiles().length > MAX_CACHED_PICS) {
            for (File cached : pathDir.listFiles()) {
                cached.delete();
            }
        }
    }

    /**
     * Needs loadEmojiList to have run, because sharedPackages is read unguarded. When the target
     * package (AppConstants.editorPackageName) is not listed, the URL is typed as text padded with
     * spaces.
     */
    protected static void shareEmojiUrl(final Context context, final String url) {
        // The editor package is the destination for the share; when it is not listed, no image
        // work happens at all.
        if (!sharedPackages.contains(AppConstants.editorPackageName)) {
            // just input the emoji text
            if (eventListener != null) {
                eventListener.onEmojiSelected(" " + url + " ");
            }
            return;
        }

        final ImageRequest imageRequest = ImageRequest.fromUri(url);
        DefaultCacheKeyFactory cacheKeyFactory = DefaultCacheKeyFactory.getInstance();
        // The same encoded cache key Fresco uses when it stores a download, so a hit means the
        // encoded bytes are already on disk.
        CacheKey encodedCacheKey = cacheKeyFactory.getEncodedCacheKey(imageRequest, null);

        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache()
                .getResource(encodedCacheKey);
        if (resource == null) {
            // The prefetch callback calls this method again, which then finds the file in the
            // cache.
            prefetchAndShare(context, url, imageRequest);
            return;
        }
        // Assumes the main file cache hands back file-backed resources, so the raw cached file can
        // be copied.
        File file = ((FileBinaryResource) resource).getFile();
        File dstFile = null;
        String name = file.getName();
        // Only the last extension is replaced: a cache file named "abc.xyz" becomes "abc.png". The
        // bytes are copied as they are; only the name changes.
        String baseName = name.substring(0, name.lastIndexOf("."));

        name = baseName + ".png";
        // 如果外部储存可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && context != null) {
            // The external cache directory is preferred. The files directory is used only when the
            // cache directory is unavailable, and only that branch prunes old pictures first.
            if (context.getExternalCacheDir() != null && context.getExternalCacheDir().getAbsolutePath() != null) {
                String tempPathBase = context.getExternalCacheDir().getAbsolutePath() + "/share/pic/";
                dstFile = new File(tempPathBase, name);

            } else {
                if (context.getExternalFilesDir(null) != null && context.getExternalFilesDir(null).getAbsolutePath() != null) {
                    clearSharedPicCache(context);
                    String tempPathBase = context.getExternalFilesDir(null).getAbsolutePath() + "/share/pic/";
                    dstFile = new File(tempPathBase, name);
                }
            }

            // Neither directory was available, so the case is logged as an event and the tap does
            // nothing.
            if (dstFile == null) {
                DisplayUtils.logEvent("EXCEPTION_GIF_TARGET_FILE_IS_NULL");
                return;
            }

            // 如果目标文件不存在直接拷贝。
            if (!dstFile.exists() || !dstFile.isFile()) {
                try {
                    // If the copy fails, the IOException is caught and printed, and nothing is
                    // shared.
                    DisplayUtils.copyFile(file, dstFile);
                    shareFile(context, dstFile, AppConstants.editorPackageName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                shareFile(context, dstFile, AppConstants.editorPackageName);
            }
        }
    }

    private static void prefetchAndShare(final Context context, final String url,
                                         final ImageRequest imageRequest) {
        // The toast is posted to the main looper because this can be reached from the executor
        // thread used by the subscriber below.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.pic_share_loading, Toast.LENGTH_SHORT).show();
            }
        });

        // Callbacks run on App.getExecutor(), so the retried shareEmojiUrl runs off the main
        // thread.
        DataSource<Void> dataSource = Fresco.getImagePipeline().prefetchToBitmapCache(imageRequest, context);
        dataSource.subscribe(new DataSubscriber<Void>() {
            @Override
            public void onNewResult(DataSource<Void> dataSource) {
                shareEmojiUrl(context, url);
            }

            @Override
            public void onFailure(DataSource<Void> dataSource) {
                // On failure or cancellation the user has only seen the loading toast; nothing is
                // typed or shared.
                DebugLog.log(TAG, "prefetchToBitmapCache -- onFailure" + dataSource.getFailureCause().getMessage());
            }

            @Override
            public void onCancellation(DataSource<Void> dataSource) {
                DebugLog.log(TAG, "prefetchToBitmapCache -- onCancellation");
            }

            @Override
            public void onProgressUpdate(DataSource<Void> dataSource) {
            }
        }, App.getExecutor());
    }

    private static void shareFile(Context context, File file, String sharePkg) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Starting an activity from a non-Activity context, such as a keyboard service,
            // requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(sharePkg);
            // A file: link would be refused on Android 7 and later; the app's FileProvider serves it.
            Uri uri = FileProvider.getUriForFile(context, "com.vellaria.simplekeyboard.fileProvider", file);
            // The read grant lets the target package open the content URI for this one intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            context.startActivity(intent);
        } catch (Exception e) {
            DebugLog.log(TAG, "sharedFile: 当前版本不支持发送image");
            e.printStackTrace();
        }
    }

    /**
     * Keeps the list it is given rather than a copy; item ids are simply positions.
     */
    public static class EmojiAdapter extends BaseAdapter {
        private List<GifItem> emojiItems;
        private Context context;

        public EmojiAdapter(List<GifItem> items, Context context) {
            this.emojiItems = items;
            this.context = context;
        }

        /**
         * Replaces the list reference and tells the grid to rebind every visible cell.
         */
        public void updateItems(List<GifItem> items) {
            this.emojiItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return emojiItems.size();
        }

        @Override
        public Object getItem(int position) {
            return emojiItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EmojiViewHolder viewHolder;
            // A recycled cell reuses its holder from the tag, so findViewById runs only when a
            // cell is first inflated.
            if (convertView == null) {
                convertView = inflate(context, R.layout.foto_new_emoji_item, null);
                viewHolder = new EmojiViewHolder();
                viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.foto_new_emoji_draweeview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (EmojiViewHolder) convertView.getTag();
            }
            final GifItem emojiItem = (GifItem) getItem(position);
            final String url = emojiItem.getUrl();
            // A recycled cell gets a new URI and a new click listener on each bind, so a tap
            // always shares the URL of the current position.
            viewHolder.image.setImageURI(Uri.parse(url));
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareEmojiUrl(context, url);
                }
            });
            return convertView;
        }
    }

    static class EmojiViewHolder {
        SimpleDraweeView image;
    }

    /**
     * onEmojiSelected receives the space-padded URL when text is typed. onBackSpace is called once
     * per deletion, including each repeat while held.
     */
    public interface EmojiEventListener {
        void onKeyboardBackClick();

        void onEmojiSelected(String emoji);

        void onBackSpace();
    }
}
