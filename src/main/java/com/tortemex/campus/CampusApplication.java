/*
 * At process start it gives SharedPreferenceUtils the application context. It then sets up the
 * global ImageLoader once, caching in memory and on disk by default. Application.onCreate runs
 * before any activity, so screens find both ready.
 */
package com.tortemex.campus;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tortemex.campus.chb.SharedPreferenceUtils;
import com.tortemex.campus.chb.untils.Constants;

import java.io.File;

/**
 * 初始化图片加载器，磁盘缓存放在 Constants.IMAGE_LOADER_CASH（设置页统计并清除该目录）；
 * 并为本地配置保存应用的 context。
 */
public class CampusApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferenceUtils.getInstance(this);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory().cacheOnDisc().build();
        // The disk cache has no size bound and is not trimmed by the loader itself.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .discCache(new UnlimitedDiscCache(new File(Constants.IMAGE_LOADER_CASH)))
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
