/*
 * Shows the signed-in member's loyalty profile in two tabs, personal details and group accounts.
 * onCreateView builds the views, shows the personal tab and posts a FetchLoyaltyProfile request.
 * On success the profile is cached in a static field and rendered by initViewData, or, if
 * setFromTotalPoints(true) was called first, the group members are loaded through setGroupAccounts
 * instead. The group tab posts FetchMyGroupMembers and setGroupView builds one row per member,
 * reading the cached profile for the group total. The other buttons stack edit, card, terms and
 * add-member fragments over this one, and a session-expired status logs out through the host,
 * which is cast to GHomeActivity.
 */
package com.melrotec.loyaltyapp.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.request.GFetchProfileRequest;
import com.melrotec.loyaltyapp.response.GUserDataResponse;
import com.melrotec.loyaltyapp.response.GUserGroupDataResponse;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GMyProfileFragment extends GBaseFragment implements View.OnClickListener {

    /**
     * Static, so the last loaded profile is shared by every instance of this fragment and outlives
     * any one view. initViewData reads it and expects fetchProfile to have set it first;
     * setGroupView leaves the group total blank until then.
     */
    private static GUserDataResponse.GUserData gUserData;
    /**
     * Member list from the last group response, written by setGroupView; getMaxCardNumber and the
     * add-member size check read it, and it stays null until the group tab has loaded once.
     */
    private List<GUserGroupDataResponse.GUserGroupData> gUserGroupData;
    /**
     * Chooses what the profile callback renders: true shows the group tab, false the personal tab.
     * It has to be set before onCreateView, because that is when the fetch starts.
     */
    private boolean isFromTotalPoints = false;
    private ImageView userImage;
    private String dateOfBirth = "";
    private ArrayList<GUserDataResponse.GUserData> profileGroupData;

    /**
     * Called by the host before the fragment is shown, so that the page opens on the group
     * accounts instead of the personal details.
     */
    public void setFromTotalPoints(boolean fromTotalPoints) {
        isFromTotalPoints = fromTotalPoints;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the views are found and the personal tab is styled before the request
        // goes out, because the response callback writes straight into them.
        fragmentView = inflater.inflate(R.layout.fragment_my_profile, container, false);
        initViews();
        fetchProfile();
        setOnClickListener();
        return fragmentView;
    }

    private void initViews() {
        // Logs an analytics event each time the view is created, while onResume records a screen
        // view on every resume.
        GApplication.getInstance().trackEvent("Profile", "My profile", "");
        GUtils.setThemeColor(getActivity(), fragmentView.findViewById(R.id.main_container));
        // The content area stays hidden until a response arrives; initViewData and setGroupView
        // both make it visible again.
        fragmentView.findViewById(R.id.main_container_sub).setVisibility(View.GONE);
        userImage = (ImageView) fragmentView.findViewById(R.id.profile_image);
        setPersonalView();
    }

    public void fetchProfile() {
        try {
            // The callback pairs this with requestDidFinish for both successful and failed
            // responses.
            requestDidStart();
            GFetchProfileRequest gFetchProfileRequest = new GFetchProfileRequest();
            gFetchProfileRequest.setCardnumber(GUtils.getCardNumber(activityContext));
            gFetchProfileRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
            // Brand, source and the session fields match the ones setGroupAccounts sends, so both
            // endpoints get the same identity.
            gFetchProfileRequest.setBrand("happyME");
            gFetchProfileRequest.setLanguage(GUtils.getLanguageString(activityContext));
            gFetchProfileRequest.setSource("Mobile Device");
            Gson gson = new Gson();
            String profileRequest = gson.toJson(gFetchProfileRequest);
            StringEntity entity = new StringEntity(profileRequest);
            GNetworkManager.post(activityContext, "profile/FetchLoyaltyProfile", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    // isSuccess covers the transport, and getStatusCode below is the server's own
                    // verdict inside a delivered body.
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GUserDataResponse gUserDataResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GUserDataResponse.class);
                        if (gUserDataResponse != null) {
                            if (gUserDataResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                // The profile is cached before either render path runs, because
                                // initViewData and setGroupView both read gUserData.
                                gUserData = gUserDataResponse.getData();
                                if (isFromTotalPoints) {
                                    setGroupAccounts();
                                } else {
                                    initViewData();
                                }
                            } else if (gUserDataResponse.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                                ((GHomeActivity) activityContext).logout();
                            }
                            // Runs for every parsed response, success included, so the server's
                            // status text is always shown as a toast.
                            showToast(gUserDataResponse.getStatus());
                        }
                    } else {
                        // A failed call leaves gUserData as it was, so any earlier profile stays
                        // cached and the views are left untouched.
                        showToast(baseResponse.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects gUserData to be non-null and getMobileno to return non-null. The personal_info click
     * calls this only once a profile has been loaded.
     */
    private void initViewData() {

        fragmentView.findViewById(R.id.main_container_sub).setVisibility(View.VISIBLE);
        // The space between the two names means the string is never empty, so substring(0, 1)
        // below has a character to work on. For example, "anna" and "lee" become "Anna lee": only
        // the first letter is capitalised.
        String userName = gUserData.getFname() + " " + gUserData.getLname();
        if (userName != null) {
            userName = userName.substring(0, 1).toUpperCase() + userName.substring(1);
        }
        GUtils.setValueToView(fragmentView.findViewById(R.id.profile_name), userName);
        GUtils.setValueToView(fragmentView.findViewById(R.id.profile_nationality), gUserData.getNationality());

        // The gender row is skipped for a null or empty value, which keeps whatever text the
        // layout already holds.
        if (gUserData.getGender() != null && gUserData.getGender().length() > 0) {
            String gender = gUserData.getGender();
            GUtils.setValueToView(fragmentView.findViewById(R.id.profile_gender), GUtils.getGenderValue(gender, activityContext));
        }

        if (gUserData.getBirthdate() != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.profile_date_of_birth), gUserData.getBirthdate());
        }
        GUtils.setValueToView(fragmentView.findViewById(R.id.profile_country), gUserData.getCountryofresidence());
        GUtils.setValueToView(fragmentView.findViewById(R.id.profile_email), gUserData.getEmail());
        String mobileNumber = gUserData.getMobileno();
        // Makes sure the number is shown in international form: "971500000000" becomes
        // "+971500000000", and a value that already has a "+" is kept as it is.
        if (!mobileNumber.contains("+")) {
            mobileNumber = "+" + mobileNumber;
        }
        GUtils.setValueToView(fragmentView.findViewById(R.id.profile_mobile), mobileNumber);
        GUtils.setValueToView(fragmentView.findViewById(R.id.card_number), GUtils.getCardNumber(activityContext));
        // A null or empty total shows "0". Only a non-null total is also handed to
        // GUtils.setTotalPoints in its formatted form.
        if (gUserData.getPointstotal() == null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.profile_point_bal), "0");
        } else {
            GUtils.setTotalPoints(activityContext, GUtils.getPrecisionPointValue(gUserData.getPointstotal(), activityContext));
            if (gUserData.getPointstotal().length() > 0) {
                GUtils.setValueToView(fragmentView.findViewById(R.id.profile_point_bal), GUtils.getPrecisionPointValue(gUserData.getPointstotal(), activityContext));
            } else {
                GUtils.setValueToView(fragmentView.findViewById(R.id.profile_point_bal), "0");
            }
        }

        // Unlike the personal total, a null group total leaves the view unchanged, and only an
        // empty string gives "0".
        if (gUserData.getGrouppointstotal() != null) {
            if (gUserData.getGrouppointstotal().length() > 0) {
                GUtils.setValueToView(fragmentView.findViewById(R.id.profile_group_point_bal), GUtils.getPrecisionPointValue(gUserData.getGrouppointstotal(), activityContext));
            } else {
                GUtils.setValueToView(fragmentView.findViewById(R.id.profile_group_point_bal), "0");
            }
        }

        if (gUserData.getProfilerurl() != null && !TextUtils.isEmpty(gUserData.getProfilerurl())) {
            // skipMemoryCache(true) stops Glide from serving the picture from its in-memory cache,
            // so a changed picture at the same URL is fetched again.
            Glide.with(activityContext).load(gUserData.getProfilerurl())
                    .skipMemoryCache(true)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // On a failed load the image view falls back to the placeholder
                            // background. Returning false lets Glide carry on with its own failure
                            // handling.
                            userImage.setBackgroundResource(R.drawable.profile_image_bg);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide place the loaded drawable into userImage
                            // as usual.
                            return false;
                        }
                    })
                    .into(userImage);
            // The URL is also passed to GUtils and to the home activity's setProfilePic, so other
            // screens can show the same picture.
            GUtils.setProfilePic(activityContext, gUserData.getProfilerurl());
            ((GHomeActivity) activityContext).setProfilePic();
        }

    }


    /**
     * Stretches the current bitmap to the view's width and its parent's height, without keeping
     * the aspect ratio. For example, a 200x100 bitmap in a 400-wide view whose parent is 300 high
     * gives xScale 2 and yScale 3, so the result is 400x300. The layout params are then set to
     * that size with 5-pixel margins.
     */
    private void scaleImage(ImageView view) {
        Drawable drawing = view.getDrawable();
        // Returns early when the view has no drawable to scale.
        if (drawing == null) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bounding_x = view.getWidth();
        int bounding_y = ((View) view.getParent()).getHeight();
        float xScale = ((float) bounding_x) / width;
        float yScale = ((float) bounding_y) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(xScale, yScale);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        width = bitmap.getWidth();
        height = bitmap.getHeight();

        BitmapDrawable result = new BitmapDrawable(getResources(), bitmap);
        view.setImageDrawable(result);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        params.setMargins(5, 5, 5, 5);
        view.setLayoutParams(params);

    }


    /**
     * Every clickable view routes to onClick below, which tells them apart by view id.
     */
    private void setOnClickListener() {
        fragmentView.findViewById(R.id.personal_info).setOnClickListener(this);
        fragmentView.findViewById(R.id.group_accounts).setOnClickListener(this);
        fragmentView.findViewById(R.id.profile_edit).setOnClickListener(this);
        fragmentView.findViewById(R.id.profile_view_card).setOnClickListener(this);

        fragmentView.findViewById(R.id.profile_add_a_member).setOnClickListener(this);
        fragmentView.findViewById(R.id.profile_view_card).setOnClickListener(this);
        fragmentView.findViewById(R.id.profile_terms_conditions).setOnClickListener(this);
        fragmentView.findViewById(R.id.profile_image).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personal_info:
                // The personal tab is restyled first, so the tab switches even when no profile has
                // loaded yet.
                setPersonalView();
                // Re-renders from the cached gUserData without a network call, once a profile has
                // been loaded.
                if (gUserData != null)
                    initViewData();
                break;
            case R.id.group_accounts:
                // Each tap on the group tab sends a new network request rather than reusing
                // gUserGroupData.
                setGroupAccounts();
                break;
            case R.id.profile_add_a_member:
                showAddMember();
                break;

            case R.id.profile_terms_conditions:
                showTermsCondition();
                break;
            case R.id.profile_image:
                if (gUserData != null) {
                    // A zoomed view opens only for a loaded profile that has a non-empty picture
                    // URL.
                    if (gUserData.getProfilerurl() != null && gUserData.getProfilerurl().length() > 0) {
                        GUtils.showZoomedImage(activityContext, gUserData.getProfilerurl(), false);
                    }
                }
                break;
            case R.id.profile_view_card:
                showMyGCard();
                break;
            case R.id.profile_edit:
                showEditProfile();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GApplication.getInstance().trackScreenView("my_ profile_screen");
    }

    /**
     * Same request body as fetchProfile, sent to the group-members endpoint. It is also the path
     * fetchProfile takes when isFromTotalPoints is set.
     */
    public void setGroupAccounts() {
        try {
            requestDidStart();
            GFetchProfileRequest gFetchProfileRequest = new GFetchProfileRequest();
            gFetchProfileRequest.setBrand("happyME");
            gFetchProfileRequest.setSource("Mobile Device");
            gFetchProfileRequest.setCardnumber(GUtils.getCardNumber(activityContext));
            gFetchProfileRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
            gFetchProfileRequest.setLanguage(GUtils.getLanguageString(activityContext));
            Gson gson = new Gson();
            String profileRequest = gson.toJson(gFetchProfileRequest);
            StringEntity entity = new StringEntity(profileRequest);
            GNetworkManager.post(activityContext, "profile/FetchMyGroupMembers", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GUserGroupDataResponse gUserDataResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GUserGroupDataResponse.class);
                        if (gUserDataResponse != null) {
                            // FAILURE_CODE is rendered as well as success. A failure body with no
                            // member data reaches setGroupView's else branch, so the member and
                            // total counts show "0".
                            if (gUserDataResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE || gUserDataResponse.getStatusCode() == GNetworkConstants.FAILURE_CODE) {
                                setGroupView(gUserDataResponse);
                            } else if (gUserDataResponse.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                                // Unlike fetchProfile, the status toast here is shown only before
                                // a session-expired logout.
                                showToast(gUserDataResponse.getStatus());
                                ((GHomeActivity) activityContext).logout();
                            }

                        }
                    } else {
                        showToast(baseResponse.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Active-tab styling: the selected tab gets long_btn_bg with white text and the other gets
     * edit_small_bg with black text. setGroupView applies the mirror image of this.
     */
    private void setPersonalView() {
        fragmentView.findViewById(R.id.group_container).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.personal_info_layout).setVisibility(View.VISIBLE);
        fragmentView.findViewById(R.id.personal_info).setBackgroundResource(R.drawable.long_btn_bg);
        ((TextView) fragmentView.findViewById(R.id.personal_info)).setTextColor(Color.WHITE);
        ((TextView) fragmentView.findViewById(R.id.group_accounts)).setTextColor(Color.BLACK);
        fragmentView.findViewById(R.id.group_accounts).setBackgroundResource(R.drawable.edit_small_bg);
    }

    /**
     * Puts higher totals first. It returns -1 only when both totals are non-zero and o1's is
     * larger, returns 0 only when both are non-zero and equal, and returns 1 otherwise. For
     * example, 80 vs 50 gives -1 and 50 vs 80 gives 1, while any pair with a zero total, in either
     * position, also gives 1.
     */
    public class PointsComparator implements Comparator<GUserGroupDataResponse.GUserGroupData> {
        @Override
        public int compare(GUserGroupDataResponse.GUserGroupData o1, GUserGroupDataResponse.GUserGroupData o2) {
            if (0 != o1.getPointstotal() && 0 != o2.getPointstotal()) {
                if (o1.getPointstotal() > o2.getPointstotal()) {
                    return -1;
                } else if (o1.getPointstotal() == o2.getPointstotal()) {
                    return 0;
                }
            }
            return 1;
        }
    }

    /**
     * Expects a non-empty gUserGroupData, because it reads index 0 before the loop. setGroupView
     * calls it only after checking that size > 0.
     */
    public String getMaxCardNumber() {

        // Card number of the first member with the highest points
        double maxVal = gUserGroupData.get(0).getPointstotal();
        String card = gUserGroupData.get(0).getCardnumber();
        for (int i = 0; i < gUserGroupData.size(); i++) {
            // The strict > keeps the earlier member on a tie: totals of 50, 80 and 80 return the
            // second member's card.
            if (gUserGroupData.get(i).getPointstotal() > maxVal) {
                maxVal = gUserGroupData.get(i).getPointstotal();
                card = gUserGroupData.get(i).getCardnumber();
            }
        }

        return card;
    }

    /**
     * Called for both success and failure statuses. It switches the screen to the group tab and
     * rebuilds the member list from the response.
     */
    private void setGroupView(GUserGroupDataResponse gUserDataResponse) {
        fragmentView.findViewById(R.id.main_container_sub).setVisibility(View.VISIBLE);
        fragmentView.findViewById(R.id.group_container).setVisibility(View.VISIBLE);
        fragmentView.findViewById(R.id.personal_info_layout).setVisibility(View.GONE);
        ((TextView) fragmentView.findViewById(R.id.group_accounts)).setTextColor(Color.WHITE);
        ((TextView) fragmentView.findViewById(R.id.personal_info)).setTextColor(Color.BLACK);
        fragmentView.findViewById(R.id.personal_info).setBackgroundResource(R.drawable.edit_small_bg);
        fragmentView.findViewById(R.id.group_accounts).setBackgroundResource(R.drawable.long_btn_bg);
        gUserGroupData = gUserDataResponse.getData();
        if (gUserGroupData != null && gUserGroupData.size() > 0) {
            // The add-member button stays visible only when the signed-in card equals the group
            // card number of the first member. The hide is never undone while this view exists.
            if (!GUtils.getCardNumber(activityContext).equals(gUserGroupData.get(0).getGroupcardnumber())) {
                fragmentView.findViewById(R.id.profile_add_a_member).setVisibility(View.GONE);
            }
            fragmentView.findViewById(R.id.member_container).setVisibility(View.VISIBLE);
            LinearLayout memberContainer = (LinearLayout) fragmentView.findViewById(R.id.profile_member_list_container);

            if (memberContainer != null) {
                // Clears rows left by an earlier response, so that repeat taps on the group tab
                // don't add the members twice.
                if (memberContainer.getChildCount() > 0) {
                    memberContainer.removeAllViews();
                }
            }
            // Worked out once before the loop. A row gets the top-points badge further down only
            // if its card matches and its total is above zero, so a group where everyone has 0
            // gets no badge.
            String maximum = getMaxCardNumber();
            for (int pos = 0; pos < gUserGroupData.size(); pos++) {
                LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.group_member_layout, null);
                GUtils.setValueToView(v.findViewById(R.id.member_name), gUserGroupData.get(pos).getName());
                GUtils.setValueToView(v.findViewById(R.id.member_point), GUtils.getPrecisionPointValueGroup(String.valueOf(gUserGroupData.get(pos).getPointstotal()), activityContext));
                ((TextView) v.findViewById(R.id.member_point)).setTypeface(GUtils.getBoldTypeFace(activityContext));
                // A member whose own card is the group card gets the admin badge. Otherwise a
                // tentative state code replaces the points with the awaiting-confirmation text in
                // normal weight.
                if (gUserGroupData.get(pos).getCardnumber().equalsIgnoreCase(gUserGroupData.get(pos).getGroupcardnumber())) {
                    ((ImageView) v.findViewById(R.id.group_image)).setVisibility(View.VISIBLE);
                    ((ImageView) v.findViewById(R.id.group_image)).setImageResource(R.drawable.admin);
                } else if (gUserGroupData.get(pos).getStatecode() != null && (gUserGroupData.get(pos).getStatecode().equalsIgnoreCase("tentative") || gUserGroupData.get(pos).getStatecode().equalsIgnoreCase("Tentative"))) {
                    GUtils.setValueToView(v.findViewById(R.id.member_point), activityContext.getResources().getString(R.string.awaiting_confirmation));
                    ((TextView) v.findViewById(R.id.member_point)).setTypeface(GUtils.getNormalTypeFace(activityContext));
                }
                if(maximum != null && maximum.equalsIgnoreCase(gUserGroupData.get(pos).getCardnumber()) && gUserGroupData.get(pos).getPointstotal() > 0){
                    ((ImageView) v.findViewById(R.id.group_image_two)).setVisibility(View.VISIBLE);
                    ((ImageView) v.findViewById(R.id.group_image_two)).setImageResource(R.drawable.higher_pint);
                }
                memberContainer.addView(v);
            }

            // The member count written here is read back by showAddMember and passed to the
            // add-member screen.
            GUtils.setValueToView(fragmentView.findViewById(R.id.profile_group_members), "" + gUserGroupData.size());
            // The group total comes from the cached profile, not from a sum of the rows above.
            // Without a loaded profile it is left blank.
            if (gUserData != null && gUserData.getGrouppointstotal() != null && gUserData.getGrouppointstotal().length() > 0) {
                GUtils.setValueToView(fragmentView.findViewById(R.id.profile_group_total_point), GUtils.getPrecisionPointValue(gUserData.getGrouppointstotal(), activityContext));
            } else if (gUserData != null) {
                GUtils.setValueToView(fragmentView.findViewById(R.id.profile_group_total_point), "0");
            }
        } else {
            // A missing or empty member list hides the member rows and sets both counters to "0".
            fragmentView.findViewById(R.id.member_container).setVisibility(View.GONE);
            GUtils.setValueToView(fragmentView.findViewById(R.id.profile_group_total_point), "0");
            GUtils.setValueToView(fragmentView.findViewById(R.id.profile_group_members), "0");
        }

    }

    /**
     * Edit, card and terms use the same pattern: add (not replace) into fragment_container with
     * slide animations for enter and pop, and a back-stack entry so that Back returns here.
     */
    private void showEditProfile() {
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GEditProfileFragment(), "editProfileFragment")
                .addToBackStack("editProfileFragment").commit();
    }

    private void showTermsCondition() {
        GTermsAndConditionFragment gTermsAndConditionFragment = new GTermsAndConditionFragment();
        // Marks the terms screen as opened from the group flow.
        gTermsAndConditionFragment.setFromGroup(true);
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, gTermsAndConditionFragment, "termsConditionFragment")
                .addToBackStack("termsConditionFragment").commit();
    }

    private void showMyGCard() {
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GMyGCardFragment(), "myGCardFragment")
                .addToBackStack("myGCardFragment").commit();
    }

    private void showAddMember() {
        // A group can have at most 4 members, so the screen opens only below that size. If the
        // group tab has never loaded, gUserGroupData is null and the screen opens anyway.
        if (gUserGroupData != null && gUserGroupData.size() == 4) {
            showToast(getResources().getString(R.string.add_member_maximum));
        } else {
            GAddMemberFragment gAddMemberFragment = new GAddMemberFragment();
            // The count is read back from the profile_group_members view that setGroupView filled
            // in, not from the list size.
            gAddMemberFragment.setGroupMembers(GUtils.getValueFromView(fragmentView.findViewById(R.id.profile_group_members)));
            FragmentManager fm = activityContext.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                    .add(R.id.fragment_container, gAddMemberFragment, "addMemberFragment")
                    .addToBackStack("addMemberFragment").commit();
        }
    }
}
