/*
 * Button that picks its typeface by app language while it is constructed: Arabic gets one font,
 * and any other language gets another. Each font is read from assets once and kept in the shared
 * font cache for reuse.
 */
package com.melrotec.loyaltyapp.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.melrotec.loyaltyapp.cache.GCache;
import com.melrotec.loyaltyapp.utils.GUtils;

public class GButton extends Button {

    private Context context;

    public GButton(Context context) {
        super(context);
        this.context = context;
        setCustomFont();
    }

    public GButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setCustomFont();
    }

    public GButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setCustomFont();
    }

    private void setCustomFont() {
        Typeface tf;
        // Locking the shared cache makes the check, load and insert one step, so views built at
        // the same time do not load a font twice, provided other users lock the same object.
        synchronized (GCache.getSharedGCache().getFontCache()) {
            // The comparison ignores case; getLanguageString must not return null, or this call
            // throws.
            if (GUtils.getLanguageString(context).equalsIgnoreCase("Arabic")) {
                //Arabic
                if (!GCache.getSharedGCache().getFontCache().containsKey("GE_Elegant_Regular")) {
                    tf = Typeface.createFromAsset(context.getAssets(), "fonts/GE_Elegant_Regular.otf");
                    GCache.getSharedGCache().setFontCache("GE_Elegant_Regular", tf);

                }
                // The cast is needed because the cache hands values back untyped.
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
