/*
 * Shows six colour swatches and saves the one the user taps as the app's theme. The saved colour
 * immediately repaints this screen, and then the country selection screen is opened. Each tap
 * stores the colour as a "#"-prefixed hex string through the String overload of setThemeColor. It
 * then calls the int overload with 0, which saves that id, repaints the container from the saved
 * theme, and starts the next activity. The String overload has to run first, because the repaint
 * reads back the theme value that was just saved.
 */
package com.melrotec.loyaltyapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.utils.GUtils;

public class GPickColorActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_color);

        // The container starts in whatever theme is already saved, before the user picks a new
        // one.
        findViewById(R.id.pick_color_container).setBackgroundColor(Color.parseColor(GUtils.getSelectedTheme(this)));

        // This shared static flag is reset each time the screen is created.
        GConstants.IS_SWIPED = false;
        setOnClickListener();
    }

    /**
     * Sets on click listener to views
     */
    private void setOnClickListener() {
        findViewById(R.id.color_ocean).setOnClickListener(this);
        findViewById(R.id.color_pretty).setOnClickListener(this);
        findViewById(R.id.color_purity).setOnClickListener(this);
        findViewById(R.id.color_spring).setOnClickListener(this);
        findViewById(R.id.color_sun_set).setOnClickListener(this);
        findViewById(R.id.color_sun_shine).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {

            case R.id.color_sun_shine:
                // On API 23 and later, the colour is resolved with the theme-aware getColor, and
                // older versions use the single-argument form. The two branches differ only in
                // that call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_sun_shine, getTheme())));
                }
                else {
                    setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_sun_shine)));
                }
                // Every case passes 0 here, so the stored theme id is the same whichever swatch is
                // tapped.
                setThemeColor(0);
                break;
            case R.id.color_sun_set:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_sun_set, getTheme())));
                }
                else {
                    setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_sun_set)));
                }
                setThemeColor(0);
                break;
            case R.id.color_ocean:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_ocean, getTheme())));
                }
                else {
                    setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_ocean)));
                }
                setThemeColor(0);
                break;
            case R.id.color_spring:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_spring, getTheme())));
                }
                else {
                    setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_spring)));
                }
                setThemeColor(0);
                break;
            case R.id.color_pretty:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_pretty, getTheme())));
                }
                else {
                    setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_pretty)));
                }
                setThemeColor(0);
                break;
            case R.id.color_purity:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_purity, getTheme())));
                }
                else {
                    setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_purity)));
                }
                setThemeColor(0);
                break;
        }
    }

    /**
     * Saves the id, repaints the container from the saved theme string, and opens country
     * selection. This overload must run after the String overload, or the repaint would use the
     * previous colour.
     */
    private void setThemeColor(int color) {
        GUtils.saveSelectedThemeId(this, color);
        findViewById(R.id.pick_color_container).setBackgroundColor(Color.parseColor(GUtils.getSelectedTheme(this)));
        startActivity(new Intent(this, GCountrySelectionActivity.class));
    }

    private void setThemeColor(String color) {
        // Integer.toHexString on a colour int gives AARRGGBB digits without a prefix. For example,
        // 0xFF3366CC becomes "ff3366cc", which is stored as "#ff3366cc", a form Color.parseColor
        // accepts.
        GUtils.saveSelectedTheme(this, "#" + color);
    }
}
