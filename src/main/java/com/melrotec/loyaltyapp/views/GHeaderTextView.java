/*
 * TextView for headings that chooses its typeface by app language while it is constructed, using
 * header fonts distinct from those of the other custom views. Each font is loaded from assets the
 * first time it is needed and stored in the shared font cache under its own key, so later headers
 * reuse it.
 */
package com.melrotec.loyaltyapp.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melrotec.loyaltyapp.cache.GCache;
import com.melrotec.loyaltyapp.utils.GUtils;

public class GHeaderTextView extends TextView {

    private Context context;

    public GHeaderTextView(Context context) {
        super(context);
        this.context = context;
        setCustomFont();
    }

    public GHeaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setCustomFont();
    }

    public GHeaderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setCustomFont();
    }


    private void setCustomFont() {
        Typeface tf;
        // The lock on the shared cache keeps the check, load and insert together, so among code
        // locking the same object, simultaneous constructions load each font only once.
        synchronized (GCache.getSharedGCache().getFontCache()) {
            if (GUtils.getLanguageString(context).equalsIgnoreCase("Arabic")) {
                //Arabic
                if (!GCache.getSharedGCache().getFontCache().containsKey("GE_Dinar_Two_Light")) {
                    tf = Typeface.createFromAsset(context.getAssets(), "fonts/GE_Dinar_Two_Light.otf");
                    GCache.getSharedGCache().setFontCache("GE_Dinar_Two_Light", tf);

                }
                this.setTypeface((Typeface) GCache.getSharedGCache().getFontCache().get("GE_Dinar_Two_Light"), Typeface.NORMAL);

            }
            //English
            else {
                if (!GCache.getSharedGCache().getFontCache().containsKey("ThrowMyHandsUpintheAir")) {
                    tf = Typeface.createFromAsset(context.getAssets(), "fonts/ThrowMyHandsUpintheAir.ttf");
                    GCache.getSharedGCache().setFontCache("ThrowMyHandsUpintheAir", tf);
                }
                // Typeface.NORMAL leaves the font as drawn, with no synthetic bold or italic.
                this.setTypeface((Typeface) GCache.getSharedGCache().getFontCache().get("ThrowMyHandsUpintheAir"), Typeface.NORMAL);

            }
        }
    }
}
