/*
 * Shows a network image in an ImageView through the Universal Image Loader singleton, with caching
 * chosen on each call.
 */
package com.tortemex.campus.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 异步加载网络图片到 ImageView（Universal Image Loader，由 CampusApplication 初始化）
 */
public class AsyImageLoader {
    /**
     * The context is neither kept nor used, since the loader is reached through
     * ImageLoader.getInstance().
     */
    public AsyImageLoader(Context context) {
    }

    /**
     * @param cache true: 使用内存和磁盘缓存
     */
    public void loadImage(ImageView imageView, String url, boolean cache) {
        // One flag drives both memory and disc caching, so passing false turns both off for this
        // call.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(cache).cacheOnDisc(cache).build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
