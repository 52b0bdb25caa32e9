package com.brirelin.template.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import g4.GameAdConfig;

public class CacheKeyUtil extends BaseImageDownloader {

    /**
     * The ad config is not used; only the context is passed on.
     */
    public CacheKeyUtil(Context context, GameAdConfig adConfig) {
        super(context);
    }

    // key of a pack's scrambled level data: the pack id, the factor read from the data and the charset of the key
    public static String buildKey(String packId, int factor, String charset) {
        // Example: ("p1", 3, "UTF-8") gives "p1_3_UTF-8"; a null pack id gives a key starting with
        // "_".
        return (packId == null ? "" : packId) + "_" + factor + "_" + charset;
    }
}
