/*
 * Makes a skin image available as a file in the app's files directory, named from a fixed prefix,
 * the skin type, the skin ID and the image URL's base name. loadImage first looks up the URL's
 * encoded key in Fresco's disk caches; on a hit it copies the cached file with saveToSkinFile,
 * otherwise downloadImage fetches the decoded bitmap through Fresco's pipeline and writes it as
 * JPEG. A hit reports to the LoadCallback before loadImage returns, a download reports later from
 * the thread the pipeline delivers on. One shared instance is created lazily by getInstance.
 */
package com.vellaria.simplekeyboard.skin.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.vellaria.simplekeyboard.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class SkinImageCache {


    private static final String DRAWABLE_PREFIX = "template_skin_bg_drawable_";
    private static SkinImageCache instance;

    public static SkinImageCache getInstance() {
        if (instance == null) {
            instance = new SkinImageCache();
        }
        return instance;
    }

    /**
     * Replaced on every loadImage call. Each download reports to the callback of its own call.
     */
    private LoadCallback callback;

    public void loadImage(Context context, final String picUrl, final String skinType, final int skinID, LoadCallback callback){
        this.callback = callback;
        Log.i("ddd", "picUrl="+picUrl);



        DefaultCacheKeyFactory cacheKeyFactory = DefaultCacheKeyFactory.getInstance();
        // Uses Fresco's own encoded cache key for the plain URL, so the lookup matches entries the
        // pipeline stored for that same URL.
        CacheKey cacheKey = cacheKeyFactory.getEncodedCacheKey(ImageRequest.fromUri(Uri.parse(picUrl)), null);

        // Reuse Fresco's disk cache when the image is already there, otherwise download it
        File file = getCachedFile(cacheKey);
        if (file == null){
            downloadImage(picUrl, skinType, skinID, context, callback);

        }else {
            // The base name is the text after the last slash up to the first dot: a URL ending in
            // /skins/blue.v2.png gives blue, so with skin type classic and ID 3 the file is
            // template_skin_bg_drawable_classic3blue. With no slash the whole URL is used.
            String[] urlStrings = picUrl.substring(picUrl.lastIndexOf("/")+1,picUrl.length()).split("\\.");
            saveToSkinFile(file, skinType, skinID, urlStrings[0]);
            callback.onSuccess();
        }

    }



    /**
     * Returns the file behind the key from the main disk cache, checking the small-image cache
     * only when the main one lacks the key; null for a null key or a miss in both.
     */
    public File getCachedFile(CacheKey cacheKey){
        File localFile = null;
        if (cacheKey != null) {
            if(ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                if (resource != null) {
                    localFile = ((FileBinaryResource) resource).getFile();
                }
            } else if(ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
                BinaryResource resource = ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey);
                if (resource != null) {
                    localFile = ((FileBinaryResource) resource).getFile();
                }
            }
        }
        return localFile;
    }



    // Copies the cached image into the app's files directory under the skin drawable name
    public  boolean saveToSkinFile(File cacheFile, String skinType, int skinID, String skinName) {
        FileInputStream fis = null;
        FileChannel channelIn = null;
        FileChannel channelOut = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(cacheFile);
            channelIn = fis.getChannel();

            // Same naming rule as downloadImage, so either path writes the same file for a given
            // URL, type and ID; an existing file with that name is overwritten.
            String imageName = DRAWABLE_PREFIX +skinType+skinID+ skinName;
            File outFile = new File(getSkinDirectory(), imageName);
            fos = new FileOutputStream(outFile);
            channelOut = fos.getChannel();
            channelIn.transferTo(0, channelIn.size(), channelOut);


            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // A close failure makes the result false even after a completed copy, because the
            // return in this finally replaces the earlier one.
            try {
                if (fis != null) fis.close();
                if (channelIn != null) channelIn.close();


                if (fos != null) fos.close();
                if (channelOut != null) channelOut.close();

            } catch (IOException e) {
                e.printStackTrace();

                return false;
            }

        }
    }



    public void downloadImage(final String url, final String skinType, final int skinID, Context context, final LoadCallback callback){
        Uri uri = Uri.parse(url);
        ImageRequest request= ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>>
                dataSource = imagePipeline.fetchDecodedImage(request, context);

        // The bitmap handed to onNewResultImpl is only valid while that method runs, so it is
        // compressed and written before returning rather than kept; CallerThreadExecutor runs
        // these callbacks on the thread delivering the result.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                if (bitmap == null) {
                    callback.onFailure();

                    return;
                }else {


                    int index = url.lastIndexOf("/");
                    String filename = url.substring(index+1, url.length());
                    String [] names= filename.split("\\.");
                    String imageName = DRAWABLE_PREFIX +skinType+skinID+ names[0];
                    File file = new File(getSkinDirectory(), imageName);
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        // Written as JPEG at quality 100 whatever the source format, so the stored
                        // file has no alpha channel.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        callback.onSuccess();
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure();

                    }
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                callback.onFailure();
            }


        }, CallerThreadExecutor.getInstance());
    }

    private String getSkinDirectory() {
        // Concatenating with an empty string turns the files directory into its path string.
        return ""+ App.getInstance().getFilesDir();
    }


    /**
     * The download path reports onFailure for a null bitmap, a pipeline failure or a write error,
     * and onSuccess after the JPEG is written; the cache-hit path reports onSuccess after the
     * copy.
     */
    public interface LoadCallback{
        void onSuccess();
        void onFailure();
    }
}
