package com.vk.imageloader;

import android.net.Uri;

public class VKImageLoader {

    /** Whether the image of the url is in the memory or disk cache already. */
    public static boolean isCached(String url) {
        Uri uri = Uri.parse(url);
        return FrescoWrapper.getImagePipeline().isInBitmapMemoryCache(uri)
                || FrescoWrapper.getImagePipeline().isInDiskCacheSync(uri);
    }
}
