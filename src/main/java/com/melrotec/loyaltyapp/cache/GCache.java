package com.melrotec.loyaltyapp.cache;

import android.graphics.Typeface;

import java.util.HashMap;

/**
 * App-wide cache of the typefaces loaded from assets, so each font file is read once. Callers
 * lock on the map while they check and fill it.
 */
public class GCache {

    private static GCache sharedGCache;
    private final HashMap<String, Object> fontCache = new HashMap<>();

    public static synchronized GCache getSharedGCache() {
        if (sharedGCache == null) {
            sharedGCache = new GCache();
        }
        return sharedGCache;
    }

    public HashMap<String, Object> getFontCache() {
        return fontCache;
    }

    public void setFontCache(String key, Typeface typeface) {
        fontCache.put(key, typeface);
    }
}
