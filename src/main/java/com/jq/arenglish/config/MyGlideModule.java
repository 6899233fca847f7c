/*
 * Glide module that replaces Glide's disk cache with an LRU cache placed in the folder that
 * PathConfig.getGlideCache creates; registerComponents adds nothing.
 */
package com.jq.arenglish.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

//自定义GlideModule,将glide的缓存目录指向PathConfig中的路径
public class MyGlideModule implements GlideModule{
    private String tag = MyGlideModule.class.getSimpleName();

    @Override
    public void applyOptions(final Context context, GlideBuilder builder) {
//将glide的缓存目录指向新建定文件夹
        builder.setDiskCache( new DiskCache.Factory() {
            @Override
            public DiskCache build() {
                // The folder is looked up and created only when Glide asks this factory to build
                // its cache.
                PathConfig pathConfig = new PathConfig(context);
                //自定义缓存位置
                File cacheLocation = new File(pathConfig.getGlideCache());
                // 250 MB, which is 262,144,000 bytes and still within int range.
                int cacheSizeInBytes= 250 * 1024 * 1024;
                return DiskLruCacheWrapper.get(cacheLocation, cacheSizeInBytes );
            }
        });
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
