/*
 * Builds the onboarding pager. Each drawable in boardingImageList becomes one page fragment and
 * one dot indicator, and a page listener keeps the dot for the current page selected. The array's
 * length drives both loops, so adding a drawable adds both a page and a dot with matching indexes.
 */
package com.melrotec.loyaltyapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.adapter.GOnBoardingAdapter;
import com.melrotec.loyaltyapp.utils.GUtils;

import java.util.List;
import java.util.Vector;

public class GOnBoardingFragment extends GBaseFragment {

    private ViewPager onBoardingPager;
    /**
     * Three entries, all the same drawable, giving three pages and three dots.
     */
    private int[] boardingImageList = {R.drawable.about_pic,
            R.drawable.about_pic,
            R.drawable.about_pic};

    private LinearLayout indicatorLayout;
    private ImageView[] indicators;
    private GOnBoardingAdapter gOnBoardingAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_on_boarding, container, false);
        initPagerList();
        return fragmentView;
    }

    private void initPagerList() {
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
        onBoardingPager = (ViewPager) fragmentView.findViewById(R.id.on_boarding_pager);
        indicatorLayout = (LinearLayout) fragmentView.findViewById(R.id.on_boarding_dots);
        // Sized from the image array so that each dot index equals a pager position.
        indicators = new ImageView[boardingImageList.length];
        for (int i = 0; i < boardingImageList.length; i++) {
            ImageView dots = new ImageView(activityContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // A right margin of 10 pixels spaces the dots apart; setMargins takes pixels, not dp.
            lp.setMargins(0, 0, 10, 0);
            dots.setLayoutParams(lp);
            dots.setBackgroundResource(R.drawable.page_unselected);
            indicators[i] = dots;
            indicatorLayout.addView(dots);
        }
        List<GOnBoardingPagerFragment> fragments = new Vector<>();
        for (int i = 0; i < boardingImageList.length; i++) {
            GOnBoardingPagerFragment gOnBoardingPagerFragment = new GOnBoardingPagerFragment();
            gOnBoardingPagerFragment.setImageId(boardingImageList[i]);
            fragments.add(gOnBoardingPagerFragment);
        }
        // The first dot is marked up front because the pager opens on position 0. This step
        // requires boardingImageList to have at least one entry.
        indicators[0].setBackgroundResource(R.drawable.page_selected);
        // The adapter is built with the activity's fragment manager, not this fragment's child
        // manager.
        gOnBoardingAdapter = new GOnBoardingAdapter(activityContext.getSupportFragmentManager(), fragments);
        onBoardingPager.setAdapter(gOnBoardingAdapter);
        onBoardingPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selects the new position's dot and resets all others. For example, moving to
                // position 2 marks dot 2 and unmarks dots 0 and 1.
                indicators[position].setBackgroundResource(R.drawable.page_selected);
                for (int i = 0; i < indicators.length; i++) {
                    if (i != position)
                        indicators[i].setBackgroundResource(R.drawable.page_unselected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


}
