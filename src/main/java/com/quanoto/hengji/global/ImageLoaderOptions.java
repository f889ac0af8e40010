package com.quanoto.hengji.global;

import com.quanoto.hengji.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * ImageLoader的显示配置
 */
public class ImageLoaderOptions {

    /**
     * 头像：加载中、无地址、失败时显示默认头像
     */
    public static DisplayImageOptions headImage = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_head_default)
            .showImageForEmptyUri(R.drawable.icon_head_default)
            .showImageOnFail(R.drawable.icon_head_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * 渐显
     */
    public static DisplayImageOptions fadein = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();
}
