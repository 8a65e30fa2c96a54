/*
 * TextView in regular style whose typeface follows the app language: an Arabic font for Arabic,
 * and a light font for anything else. It shares cache keys with GButton and GEditText, so
 * whichever of them is built first loads the font from assets and the rest reuse that Typeface.
 */
package com.melrotec.loyaltyapp.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melrotec.loyaltyapp.cache.GCache;
import com.melrotec.loyaltyapp.utils.GUtils;

/**
 * TextView that applies the app's custom light font from assets in every constructor,
 * so the typeface does not have to be set on each textview separately.
 */
public class GNoteworthyLightTextView extends TextView {


    /**
     * Stored so that setCustomFont, which runs from every constructor, can reach the assets and
     * the language setting.
     */
    private Context context;

    public GNoteworthyLightTextView(Context context) {
        super(context);
        this.context = context;
        setCustomFont();

    }

    public GNoteworthyLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setCustomFont();

    }

    public GNoteworthyLightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setCustomFont();

    }


    /**
     * set custom font for textview
     */
    private void setCustomFont() {
        Typeface tf;
        // The lock makes the check, load and insert atomic among code locking the same cache
        // object; without it, two views built together could each read the font file.
        synchronized (GCache.getSharedGCache().getFontCache()) {
            // getLanguageString must return non-null; a case-insensitive match on "Arabic" picks
            // the Arabic font.
            if (GUtils.getLanguageString(context).equalsIgnoreCase("Arabic")) {
                //Arabic
                if (!GCache.getSharedGCache().getFontCache().containsKey("GE_Elegant_Regular")) {
                    tf = Typeface.createFromAsset(context.getAssets(), "fonts/GE_Elegant_Regular.otf");
                    GCache.getSharedGCache().setFontCache("GE_Elegant_Regular", tf);

                }
                this.setTypeface((Typeface) GCache.getSharedGCache().getFontCache().get("GE_Elegant_Regular"), Typeface.NORMAL);

            }
            //English
            else {
                if (!GCache.getSharedGCache().getFontCache().containsKey("Noteworthy-Light")) {
                    tf = Typeface.createFromAsset(context.getAssets(), "fonts/Noteworthy-Light.ttf");
                    GCache.getSharedGCache().setFontCache("Noteworthy-Light", tf);
                }
                this.setTypeface((Typeface) GCache.getSharedGCache().getFontCache().get("Noteworthy-Light"), Typeface.NORMAL);

            }
        }
    }

}
