/*
 * First-run language picker: tapping English or Arabic stores "english" or "arabic" through
 * PreferenceUtils, applies the locale with GUtils.setLanguageLocate, then replaces this screen
 * with GOnBoardingActivity.
 */
package com.melrotec.loyaltyapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;

public class GLanguageSelectionActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_language_selection);
        // Uses a fixed background colour instead of the GUtils.setThemeColor call used by the
        // other screens.
        findViewById(R.id.language_container).setBackgroundColor(Color.parseColor("#f2d233"));
        setOnClickListener();

    }

    private void setOnClickListener() {
        findViewById(R.id.language_english).setOnClickListener(this);
        findViewById(R.id.language_arabic).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.language_english:
                setLanguageAndChangeMenu(true);
                break;

            case R.id.language_arabic:
                setLanguageAndChangeMenu(false);
                break;
        }
    }

    private void setLanguageAndChangeMenu(boolean isEnglishLanguage) {
        if (isEnglishLanguage) {
            PreferenceUtils.setLanguage(this, "english");
        } else {
            PreferenceUtils.setLanguage(this, "arabic");
        }
        GUtils.setLanguageLocate(this);
        // Finishing first keeps this picker off the back stack. The zero transition makes the
        // switch to onboarding happen without animation.
        finish();
        startActivity(new Intent(this, GOnBoardingActivity.class));
        overridePendingTransition(0, 0);
    }
}
