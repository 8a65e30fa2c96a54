/*
 * Shows one leaflet, passed as a serialized GLeaflet under the "LEAFLETS" extra. Each image URL
 * becomes a page in a swipeable pager, with a "page of pages" indicator. getData must run before
 * initPagerList, which reads gLeaflet. The card button slides a GMyGCardFragment over the pager
 * and onto the back stack, and the button is offered only when a card number is stored.
 */
package com.melrotec.loyaltyapp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.adapter.GLeafletsAdapter;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.fragments.GBaseFragment;
import com.melrotec.loyaltyapp.fragments.GLeafletsPagerFragment;
import com.melrotec.loyaltyapp.fragments.GMyGCardFragment;
import com.melrotec.loyaltyapp.model.GLeaflet;
import com.melrotec.loyaltyapp.utils.GUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GLeafletActivity extends GBaseActivity implements View.OnClickListener {
    private ViewPager leafletsPager;
    private GLeafletsAdapter gLeafletsAdapter;
    private TextView indicatorText;
    private GLeaflet gLeaflet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GApplication.getInstance().trackScreenView("leaflets_details");
        // Must come before initPagerList, which reads the leaflet's description and images.
        getData();
        setContentView(R.layout.activity_leaflets);
        initViews();
        setOnClickListener();
        initPagerList();
    }

    private void setOnClickListener() {
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.home_card).setOnClickListener(this);
    }

    private void getData() {
        gLeaflet = (GLeaflet) getIntent().getSerializableExtra("LEAFLETS");
    }

    private void initViews() {
        GUtils.setThemeColor(this, findViewById(R.id.main_container));
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        // The card button is offered only when a card number is stored.
        if (GUtils.getCardNumber(this) != null) {
            showCardButton();
        } else {
            hideCardButton();
        }
    }

    public void hideCardButton() {
        findViewById(R.id.home_card).setVisibility(View.GONE);
    }

    public void showCardButton() {
        findViewById(R.id.home_card).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;

            case R.id.home_card:
                showMyGCard();
                break;
        }
    }

    private void showMyGCard() {
        hideCardButton();
        GMyGCardFragment gMyGCardFragment = new GMyGCardFragment();
        gMyGCardFragment.setFromLeaflets(true);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The same slide animations serve both adding and popping. The fragment tag and the back
        // stack name are both "myGCardFragment", which is what lets getActiveFragment find it by
        // name.
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, gMyGCardFragment, "myGCardFragment")
                .addToBackStack("myGCardFragment")
                .commit();
    }

    private void initPagerList() {
        GUtils.setThemeColor(this, findViewById(R.id.main_container));
        leafletsPager = (ViewPager) findViewById(R.id.leaflets_pager);
        indicatorText = (TextView) findViewById(R.id.leaflets_numbers);
        List<GLeafletsPagerFragment> fragments = new Vector<GLeafletsPagerFragment>();
        GUtils.setValueToView(findViewById(R.id.sub_header), gLeaflet.getDescription());
        final ArrayList<String> images = gLeaflet.getImages();
        // When the list is null or empty, no pages, adapter or indicator text are set; only the
        // description is shown.
        if(images != null && images.size() != 0){
            for (int i = 0; i < images.size(); i++) {
                GLeafletsPagerFragment gLeafletsPagerFragment = new GLeafletsPagerFragment();
                gLeafletsPagerFragment.setImageUrl(images.get(i));
                fragments.add(gLeafletsPagerFragment);
                // Each image is warmed into Glide's disk cache up front, so a page can show its
                // image without waiting for the download.
                Glide.with(this).load(images.get(i)).diskCacheStrategy(DiskCacheStrategy.ALL).dontTransform().preload();
            }
            gLeafletsAdapter = new GLeafletsAdapter(getSupportFragmentManager(), fragments);
            leafletsPager.setAdapter(gLeafletsAdapter);
            // Keeps one page on each side of the current one alive.
            leafletsPager.setOffscreenPageLimit(1);
            // Arabic puts the total first, English the current page. With 5 images, Arabic shows
            // "5" + separator + "1", and English shows "1" + separator + "5".
            if (GUtils.getLanguageString(this).equalsIgnoreCase("Arabic")) {
                indicatorText.setText(images.size()+ getResources().getString(R.string.leaflets_number_of) + 1);
            } else {
                indicatorText.setText("1" + getResources().getString(R.string.leaflets_number_of) + images.size());
            }

            leafletsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (GUtils.getLanguageString(GLeafletActivity.this).equalsIgnoreCase("Arabic")) {
                        // Worked example: selecting position 2 of 5 shows "5" + separator + "3" in
                        // Arabic and "3" + separator + "5" in English.
                        indicatorText.setText(images.size() + getResources().getString(R.string.leaflets_number_of) + (position + 1));
                    } else {
                        indicatorText.setText((position + 1) + getResources().getString(R.string.leaflets_number_of) + images.size());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }

    }

    /**
     * Returns the fragment whose tag equals the name of the top back stack entry, relying on
     * showMyGCard using the same string for both. Returns null when the back stack is empty.
     */
    public GBaseFragment getActiveFragment() {
        GBaseFragment fragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() != 0) {
            String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            fragment = (GBaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        }
        return fragment;
    }

}
