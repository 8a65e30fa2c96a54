/*
 * Shows introduction pages in a ViewPager, one GOnBoardingPagerFragment per drawable in
 * boardingImageList. A row of dot indicators is kept in step with the selected page.
 * locationPermission decides the next step. On API 23 and above without fine location, it shows a
 * permission dialog. Every outcome starts GPickColorActivity: grant, deny, cancel, already
 * granted, or an older API.
 */
package com.melrotec.loyaltyapp.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.adapter.GOnBoardingAdapter;
import com.melrotec.loyaltyapp.app.PermissionHandler;
import com.melrotec.loyaltyapp.fragments.GOnBoardingPagerFragment;
import com.melrotec.loyaltyapp.utils.GUtils;

import java.util.List;
import java.util.Vector;

public class GOnBoardingActivity extends AppCompatActivity implements View.OnClickListener {

    private Dialog permissionDialog;
    private ViewPager onBoardingPager;
    private GOnBoardingAdapter gOnBoardingAdapter;
    /**
     * The order of these drawables sets the page order and the number of dots and fragments.
     */
    private int boardingImageList[] = new int[]{R.drawable.onboarding_guy_dance
            , R.drawable.on_boarding_box
            , R.drawable.onboarding_smiley
    };
    /**
     * One dot per page, with each index matching its pager position.
     */
    private ImageView[] indicators;
    private LinearLayout indicatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        initPagerList();
    }

    private void initPagerList() {
        // A fixed yellow background is applied first, and GUtils.setThemeColor then runs on the
        // same container.
        findViewById(R.id.main_container).setBackgroundColor(Color.parseColor("#f2d233"));
        GUtils.setThemeColor(this, findViewById(R.id.main_container));

        onBoardingPager = (ViewPager) findViewById(R.id.on_boarding_pager);
        indicatorLayout = (LinearLayout) findViewById(R.id.on_boarding_dots);

        indicators = new ImageView[boardingImageList.length];

        for (int i = 0; i < boardingImageList.length; i++) {
            ImageView dots = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 10 px right margin spaces the dots; setMargins takes pixels, not dp.
            lp.setMargins(0, 0, 10, 0);
            dots.setLayoutParams(lp);
            dots.setBackgroundResource(R.drawable.page_unselected);
            indicators[i] = dots;
            indicatorLayout.addView(dots);
        }


        final List<GOnBoardingPagerFragment> fragments = new Vector<GOnBoardingPagerFragment>();

        for (int i = 0; i < boardingImageList.length; i++) {
            GOnBoardingPagerFragment gOnBoardingPagerFragment = new GOnBoardingPagerFragment();
            gOnBoardingPagerFragment.setImageId(boardingImageList[i]);
            fragments.add(gOnBoardingPagerFragment);
        }

        // Marks the first dot by hand because ViewPager does not call onPageSelected for the
        // initial page 0.
        indicators[0].setBackgroundResource(R.drawable.page_selected);
        gOnBoardingAdapter = new GOnBoardingAdapter(getSupportFragmentManager(), fragments);
        onBoardingPager.setAdapter(gOnBoardingAdapter);
        onBoardingPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Not needed.
            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the selected dot and resets all the others. For example, selecting
                // page 2 of 3 sets dot 2 and clears dots 0 and 1.
                indicators[position].setBackgroundResource(R.drawable.page_selected);
                for (int i = 0; i < indicators.length; i++) {
                    if (i != position) {
                        indicators[i].setBackgroundResource(R.drawable.page_unselected);
                    }
                }

            }


            @Override
            public void onPageScrollStateChanged(int state) {
                // Not needed.
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Starts GPickColorActivity for any request code and regardless of grantResults, so a
        // denial also moves on.
        startActivity(new Intent(this, GPickColorActivity.class));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void locationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                // Skips building a second dialog while one is still showing.
                if (permissionDialog == null || !permissionDialog.isShowing()) {
                    permissionDialog = GUtils.permissionDilaog(this,
                            getString(R.string.location_permission_message)
                            ,
                            new PermissionHandler() {
                                @Override
                                public void allowPermission() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        // Request code 123. The answer comes back through
                                        // onRequestPermissionsResult, which then opens
                                        // GPickColorActivity.
                                        requestPermissions(
                                                new String[]{Manifest.permission
                                                        .ACCESS_FINE_LOCATION},
                                                123);
                                    }
                                }

                                @Override
                                public void cancelPermission() {
                                    // Cancelling the dialog moves on to the color picker without
                                    // asking the system.
                                    startActivity(new Intent(GOnBoardingActivity.this, GPickColorActivity.class));
                                }
                            });
                }

            } else {
                // Permission is already granted, so it goes straight on.
                startActivity(new Intent(GOnBoardingActivity.this, GPickColorActivity.class));
            }
        } else {
            // Below API 23, permissions are granted at install time, so no prompt is needed.
            startActivity(new Intent(GOnBoardingActivity.this, GPickColorActivity.class));
        }
    }
}
