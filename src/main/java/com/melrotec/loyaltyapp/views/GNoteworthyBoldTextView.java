/*
 * Works like the other custom text views but requests bold style. Arabic text reuses the regular
 * Arabic font cached by other views, while other languages get a dedicated bold font loaded once
 * into its own cache entry.
 */
package com.melrotec.loyaltyapp.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melrotec.loyaltyapp.cache.GCache;
import com.melrotec.loyaltyapp.utils.GUtils;

/**
 * TextView that applies the app's custom bold font from assets in every constructor,
 * so the typeface does not have to be set on each textview separately.
 */
public class GNoteworthyBoldTextView extends TextView {


    private Context context;

    public GNoteworthyBoldTextView(Context context) {
        super(context);
        this.context = context;
        setCustomFont();
    }

    public GNoteworthyBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setCustomFont();
    }

    public GNoteworthyBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setCustomFont();
    }


    /**
     * set custom font for textview
     */
    private void setCustomFont() {
        Typeface tf;
        // Holding the shared cache's lock turns the check, asset read and insert into one step for
        // callers that lock the same object, so each font file is read at most once.
        synchronized (GCache.getSharedGCache().getFontCache()) {
            if (GUtils.getLanguageString(context).equalsIgnoreCase("Arabic")) {
                //Arabic
                if (!GCache.getSharedGCache().getFontCache().containsKey("GE_Elegant_Regular")) {
                    tf = Typeface.createFromAsset(context.getAssets(), "fonts/GE_Elegant_Regular.otf");
                    GCache.getSharedGCache().setFontCache("GE_Elegant_Regular", tf);

                }
                // Asking for BOLD on a regular Typeface makes Android synthesize bold strokes, so
                // Arabic text appears bold without a separate bold font file.
                this.setTypeface((Typeface) GCache.getSharedGCache().getFontCache().get("GE_Elegant_Regular"), Typeface.BOLD);

            }
            //English
            else {
                if (!GCache.getSharedGCache().getFontCache().containsKey("Noteworthy-Bold")) {
                    tf = Typeface.createFromAsset(context.getAssets(), "fonts/Noteworthy-Bold.otf");
                    GCache.getSharedGCache().setFontCache("Noteworthy-Bold", tf);
                }
                // The cache entry keyed "Noteworthy-Bold" is shared process-wide, so every
                // instance gets the same Typeface object.
                this.setTypeface((Typeface) GCache.getSharedGCache().getFontCache().get("Noteworthy-Bold"), Typeface.BOLD);

            }
        }
    }

}
