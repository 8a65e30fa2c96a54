/*
 * EditText that, during construction, sets a gray hint color and then a typeface chosen by app
 * language, Arabic or otherwise. Fonts are read from assets once and kept in the shared font cache
 * under the same keys GButton uses, so both reuse one Typeface.
 */
package com.melrotec.loyaltyapp.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.cache.GCache;
import com.melrotec.loyaltyapp.utils.GUtils;

public class GEditText extends EditText {

    private Context context;

    public GEditText(Context context) {
        super(context);
        this.context = context;
        setCustomFont();
    }


    public GEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setCustomFont();
    }

    public GEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setCustomFont();
    }

    private void setCustomFont() {
        Typeface tf;
        // From API 23 (M), getColor takes the theme, so theme-dependent color values resolve;
        // older releases only have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setHintTextColor(context.getResources().getColor(R.color.gray_edit_text_hint, context.getTheme()));
        } else {
            setHintTextColor(context.getResources().getColor(R.color.gray_edit_text_hint));
        }

        // Locking the cache makes the check, asset load and insert one step among callers that
        // lock the same object, so each font is loaded at most once.
        synchronized (GCache.getSharedGCache().getFontCache()) {
            // Any language string other than "Arabic", ignoring case, falls through to the
            // Noteworthy-Light font.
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
