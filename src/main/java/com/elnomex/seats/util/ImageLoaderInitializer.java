/*
 * Configures the app-wide Universal Image Loader singleton with its thread pool, task order,
 * memory cache, MD5-named disk cache, default display options and debug logging. The disk cache
 * sits in an own image_loader_cache folder, capped at 50 MB and 100 files.
 */
package com.elnomex.seats.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;

public class ImageLoaderInitializer {

    /**
     * Builds one configuration object call by call, then passes its built result to
     * ImageLoader.getInstance().init().
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Five loader threads run at priority 3, below Java's normal thread priority of 5.
        config.threadPoolSize(5);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        // LIFO runs the most recently queued load task first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // The explicit LRU memory cache is given 5242880 bytes, the same 5 MB that memoryCacheSize
        // sets on the next line.
        config.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(5242880));
        config.memoryCacheSize(5 * 1024 * 1024);
        config.diskCacheFileCount(100);
        config.memoryCacheSizePercentage(50);
        config.diskCacheSize(50 * 1024 * 1024);
        config.imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context));
        config.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
        config.writeDebugLogs();

        // Resolves the folder named image_loader_cache that the explicit disk cache below stores
        // its files in.
        File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context, "image_loader_cache");
        try {
            // An LRU disk cache with MD5 file names, a 50 MB size cap and a 100-file cap, with
            // null passed for the reserve folder.
            config.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(cacheDir, null,
                    new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator(), 50 * 1024 * 1024, 100));
        } catch (IOException e) {
            // The builder then creates its default disk cache with the size and file-count limits set above.
        }

        ImageLoader.getInstance().init(config.build());
    }
}
