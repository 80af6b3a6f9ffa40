package com.tortemex.util.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Loads images through Universal Image Loader (initialised by the application) and hands them
 * over as drawables on the main thread.
 */
public class ImageWorker {
    private static final int FADE_IN_TIME = 200;

    public interface ImageDrawableCallback {
        void getImageDrawable(Drawable drawable);
    }

    protected final Context mContext;
    private final int mImageSize;
    private int mLoadingImage;

    /** @param imageSize largest side wanted in pixels, 0 for the image as it is */
    public ImageWorker(Context context, int imageSize) {
        mContext = context.getApplicationContext();
        mImageSize = imageSize;
    }

    /** Drawable handed over when an image cannot be loaded. */
    public void setLoadingImage(int resId) {
        mLoadingImage = resId;
    }

    public void loadImage(String url, final ImageDrawableCallback callback) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
        ImageSize size = mImageSize > 0 ? new ImageSize(mImageSize, mImageSize) : null;
        ImageLoader.getInstance().loadImage(url, size, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                callback.getImageDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason reason) {
                if (mLoadingImage != 0) {
                    callback.getImageDrawable(mContext.getResources().getDrawable(mLoadingImage));
                }
            }
        });
    }

    /** Shows the drawable in the view, fading in from transparent. */
    public static void setFadeInDrawable(ImageView imageView, Drawable drawable) {
        TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
                new ColorDrawable(Color.TRANSPARENT), drawable });
        imageView.setImageDrawable(transition);
        transition.startTransition(FADE_IN_TIME);
    }
}
