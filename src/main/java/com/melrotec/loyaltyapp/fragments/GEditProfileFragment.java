/*
 * Edits the signed-in member's profile and sends it to the server. onCreateView loads the profile,
 * and the response fills the form and then triggers the country and city fetch that builds the
 * city spinner and country popup. Date, gender, marital-status and city pickers write into form
 * fields and into the gender, maritalStatus and cityId fields; updateProfile reads them back into
 * one JSON update request. A photo chosen from the camera or gallery is first uploaded as a
 * multipart request; on success its URL is shown and the profile is saved again. On Android M and
 * later, permission checks run in a chain before each picker opens.
 */
package com.melrotec.loyaltyapp.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GCamera2PickActivity;
import com.melrotec.loyaltyapp.activity.GCameraPickActivity;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.adapter.GCityAdapter;
import com.melrotec.loyaltyapp.adapter.GGenderAdapter;
import com.melrotec.loyaltyapp.adapter.GMaritalStatusAdapter;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.app.PermissionHandler;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.request.GBaseRequestBean;
import com.melrotec.loyaltyapp.request.GFetchProfileRequest;
import com.melrotec.loyaltyapp.request.GUpdateProfileRequest;
import com.melrotec.loyaltyapp.response.GFetchCountryResidenceResponse;
import com.melrotec.loyaltyapp.response.GPictureUploadResponse;
import com.melrotec.loyaltyapp.response.GUserDataResponse;
import com.melrotec.loyaltyapp.utils.GLog;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener for every tappable field. It is also passed to the gender,
 * marital-status and city adapters, which reach back through the public setGender,
 * setMaritalStatus and setCity methods.
 */
public class GEditProfileFragment extends GBaseFragment implements View.OnClickListener {
    public final static int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Request codes used both to ask for a permission and to route the answer in
     * onRequestPermissionsResult, so each must stay distinct from the others.
     */
    private static final int STORAGE_PERMISSION_READ = 178;
    private static final int STORAGE_PERMISSION_WRITE = 186;
    private static final int CAMERA_PERMISSION = 123;

    /**
     * Set by onClick just before the date picker opens; onDate reads it to decide whether the
     * chosen date goes into the birth date field or the anniversary field.
     */
    private boolean isDOB = false;
    private int year;
    private int month;
    private int day;
    private Calendar calendar;
    /**
     * Server codes taken from GConstants arrays by spinner position; updateProfile sends
     * maritalStatus and gender as they are and looks up the city id by name.
     */
    private String maritalStatus;
    private String gender;
    private String cityId;

    private boolean genderFirstTime = true, maritalFirstTime = true, isNew = false;
    /**
     * Labels loaded from string-array resources. setMaritalStatus uses one position into both
     * popUpContentsMaritalStatus and GConstants.MARITAL_STATUS, so the two arrays must list
     * entries in the same order.
     */
    private String[] popUpContentsGender;
    private String[] popUpContentsMaritalStatus;
    /**
     * Cities of the country now shown, with a null-id placeholder at index 0 once setCityAdapter
     * has run; a country tap replaces it with that country's list.
     */
    private List<GFetchCountryResidenceResponse.City> cityList;
    private GCityAdapter gCityAdapter;
    /**
     * Built only after the country fetch succeeds; until then it is null and the country drop-down
     * tap does nothing.
     */
    private PopupWindow countryPopUp;
    private Spinner maritalStatusSpinner, genderSpinner, citySpinner;
    private String pictureUrl = null;
    private ImageView userImage;
    private Dialog photoDialog;
    private Dialog permissionDialog;

    /**
     * Gets the date back from GDatePickerFragment and writes it as dd/MM/yyyy into whichever field
     * isDOB selects.
     */
    DatePickerDialog.OnDateSetListener onDate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The calendar keeps the current time of day and only its date is replaced, so today's
            // date never counts as after now and can be chosen; any later date is dropped with no
            // message.
            Calendar selectedCal = Calendar.getInstance();
            selectedCal.set(year, monthOfYear, dayOfMonth);
            long selectedMilli = selectedCal.getTimeInMillis();
            Date datePickerDate = new Date(selectedMilli);
            Date currentDate = new Date();
            boolean isFuture = datePickerDate.after(currentDate);
            if (!isFuture) {
                String paddedMonth;
                // DatePicker months start at 0, so 1 is added before padding: monthOfYear 2 and
                // dayOfMonth 5 in 1990 give "05/03/1990".
                if ((monthOfYear + 1) < 10)
                    paddedMonth = "0" + (monthOfYear + 1);
                else
                    paddedMonth = String.valueOf(monthOfYear + 1);
                // This local day and the year parameter hide the fields of the same names, so the
                // text is built only from the picked values.
                String day;
                if (dayOfMonth < 10)
                    day = "0" + dayOfMonth;
                else
                    day = String.valueOf(dayOfMonth);
                if (isDOB) {
                    GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_dob), day + "/" + paddedMonth + "/" + year);
                } else {
                    GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_anniversary), day + "/" + paddedMonth + "/" + year);
                }
            }
        }
    };
    private CheckBox notificationCheckBox;

    /**
     * Inflates the layout, then wires views and listeners before fetchProfile starts, because the
     * profile response writes into those views and initViewData needs fragmentView in place.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        initViews();
        setOnClickListener();
        fetchProfile();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        GApplication.getInstance().trackScreenView("edit_ profile_screen");
    }

    /**
     * Looks up the views, loads the picker labels and gives the gender and marital-status spinners
     * their adapters; the city spinner gets its adapter only later, from setCityAdapter.
     */
    private void initViews() {
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
        userImage = (ImageView) fragmentView.findViewById(R.id.user_image_edit_profile);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        popUpContentsGender = getResources().getStringArray(R.array.gender);
        popUpContentsMaritalStatus = getResources().getStringArray(R.array.marital_status);
        genderSpinner = (Spinner) fragmentView.findViewById(R.id.edit_profile_gender_spinner);
        citySpinner = (Spinner) fragmentView.findViewById(R.id.edit_profile_city_spinner);
        maritalStatusSpinner = (Spinner) fragmentView.findViewById(R.id.edit_profile_marital_status_spinner);
        notificationCheckBox = (CheckBox) fragmentView.findViewById(R.id.notification_check_box);
        // Each change of the box is written straight to preferences, with no server call; the
        // notification choice is kept on the device only.
        notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.setNotificationEnabled(activityContext, isChecked);
            }
        });
        popupWindowGender();
        popupWindowMaritalStatus();
        // The change listener is already attached; the box shows the stored choice, so saving it
        // again leaves it as it was.
        notificationCheckBox.setChecked(PreferenceUtils.isNotificationEnabled(activityContext));
    }

    /**
     * Requests the country list with city lists inside it. It runs only from initViewData, so it
     * starts after the profile has loaded, and gUserData is passed through to popupWindowCity.
     */
    private void fetchCountry(final GUserDataResponse.GUserData gUserData) throws UnsupportedEncodingException {
        requestDidStart();
        GBaseRequestBean gBaseRequestBean = new GBaseRequestBean();
        gBaseRequestBean.setBrand("happyME");
        gBaseRequestBean.setSource("Mobile Device");
        gBaseRequestBean.setLanguage(GUtils.getLanguageString(activityContext));

        Gson gson = new Gson();
        String jsonObject = gson.toJson(gBaseRequestBean);
        // The single-argument StringEntity constructor encodes with the default charset of the
        // HTTP library; only this constructor declares UnsupportedEncodingException, which the
        // caller must handle.
        StringEntity entity = new StringEntity(jsonObject);

        GNetworkManager.post(activityContext, "profile/FetchCountryofResidence", entity, new GNetworkManager.NetworkInterface() {
            @Override
            public void onResponse(GApiResponseWrapper baseResponse) {
                GEditProfileFragment.this.requestDidFinish();
                // When isSuccess is false the wrapper is ignored here, with no message shown, and
                // neither the city spinner nor the country popup is built.
                if (baseResponse.isSuccess()) {
                    try {
                        Gson responseGson = new Gson();
                        GFetchCountryResidenceResponse gFetchCountryResidenceResponse = responseGson.fromJson(baseResponse.getJsonObjectResponse().toString(), GFetchCountryResidenceResponse.class);
                        // On status 10000 the city spinner and country popup are built. On 30000
                        // the user is logged out. Any exception is printed and shown as an error
                        // message, and then countryPopUp stays unset.
                        if (gFetchCountryResidenceResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            popupWindowCity(gUserData, gFetchCountryResidenceResponse);
                            countryPopUp = popupWindowCountry(gFetchCountryResidenceResponse.getData());
                        } else if (gFetchCountryResidenceResponse.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                            ((GHomeActivity) activityContext).logout();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(getString(R.string.error_message));
                    }
                }
            }
        });
    }

    /**
     * Views that open the same picker share one onClick case, so the label and its drop-down arrow
     * behave the same.
     */
    private void setOnClickListener() {
        fragmentView.findViewById(R.id.text_change_picture).setOnClickListener(this);
        fragmentView.findViewById(R.id.user_image_edit_profile).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_mob_change).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_email_change).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_dob).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_anniversary).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_gender).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_religion).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_occupation).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_marital_status).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_save).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_change_password).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_city).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_select_country).setOnClickListener(this);
        fragmentView.findViewById(R.id.country_drop_down).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_marital_status_drop_down).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_city_drop_down).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_gender_drop_down).setOnClickListener(this);
    }

    /**
     * Opens the picker on today's date whichever field is being edited; isDOB is passed in the
     * arguments and the chosen date comes back through onDate.
     */
    private void showDatePicker() {
        GDatePickerFragment date = new GDatePickerFragment();
        Calendar calender = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calender.get(Calendar.YEAR));
        args.putInt("month", calender.get(Calendar.MONTH));
        args.putInt("day", calender.get(Calendar.DAY_OF_MONTH));
        args.putBoolean("is_dob", isDOB);
        date.setArguments(args);
        date.setCallBack(onDate);
        date.show(activityContext.getSupportFragmentManager(), "Date Picker");
    }

    /**
     * Entry point of the load chain: a successful response calls initViewData, which in turn
     * starts fetchCountry. requestDidStart is paired with requestDidFinish in the response and in
     * the catch.
     */
    public void fetchProfile() {
        try {
            requestDidStart();
            GFetchProfileRequest gFetchProfileRequest = new GFetchProfileRequest();
            gFetchProfileRequest.setCardnumber(GUtils.getCardNumber(activityContext));
            gFetchProfileRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
            gFetchProfileRequest.setBrand("happyME");
            gFetchProfileRequest.setLanguage(GUtils.getLanguageString(activityContext));
            gFetchProfileRequest.setSource("Mobile Device");

            Gson gson = new Gson();
            String profileRequest = gson.toJson(gFetchProfileRequest);
            StringEntity entity = new StringEntity(profileRequest);

            GNetworkManager.post(activityContext, "profile/FetchLoyaltyProfile", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    GEditProfileFragment.this.requestDidFinish();
                    // On success a null parse result is ignored; a session-expiry code shows the
                    // server status text and logs out; other codes are silently skipped.
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GUserDataResponse gUserDataResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GUserDataResponse.class);
                        if (gUserDataResponse != null) {
                            if (gUserDataResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {

                                initViewData(gUserDataResponse.getData());

                            } else if (gUserDataResponse.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                                GEditProfileFragment.this.showToast(gUserDataResponse.getStatus());
                                ((GHomeActivity) GEditProfileFragment.this.activityContext).logout();
                            }
                        }
                    } else {
                        // A failed transport call shows the wrapper's message, while the form
                        // stays empty.
                        GEditProfileFragment.this.showToast(baseResponse.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            requestDidFinish();
            e.printStackTrace();
        }
    }

    /**
     * Copies each server value into its field, greys out the fields the user may not edit here,
     * and then starts the country fetch. Most optional values are written only when not null, so
     * fields keep their layout text when the server omits them.
     */
    private void initViewData(GUserDataResponse.GUserData gUserData) {
        GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_first_name), gUserData.getFname());
        GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_last_name), gUserData.getLname());
        GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_nationality), gUserData.getNationality());
        ((TextView) fragmentView.findViewById(R.id.edit_profile_nationality)).setTextColor(Color.GRAY);
        GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_select_country), gUserData.getCountryofresidence());
        ((TextView) fragmentView.findViewById(R.id.edit_profile_select_country)).setTextColor(Color.GRAY);
        // The server number may lack the leading plus: "123" is shown as "+123", and updateProfile
        // strips the plus again before sending.
        String mobileNumber = gUserData.getMobileno();
        if (!mobileNumber.contains("+"))
            mobileNumber = "+" + mobileNumber;
        GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_mob), mobileNumber);
        GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_email), gUserData.getEmail());
        // An account with a non-empty Facebook id loses the email change button and its email
        // shows in grey.
        if (!TextUtils.isEmpty(gUserData.getFacebookid())) {
            fragmentView.findViewById(R.id.edit_profile_email_change).setVisibility(View.GONE);
            ((TextView) fragmentView.findViewById(R.id.edit_profile_email)).setTextColor(Color.GRAY);
        }
        if (gUserData.getProfilerurl() != null && !TextUtils.isEmpty(gUserData.getProfilerurl())) {
            // Glide skips its memory cache so a newly uploaded picture at the same URL is fetched
            // again; on a load error the view gets the default profile background, and returning
            // false lets Glide finish its normal handling.
            Glide.with(activityContext).load(gUserData.getProfilerurl()).skipMemoryCache(true).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    userImage.setBackgroundResource(R.drawable.profile_image_bg);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(userImage);
        }
        if (gUserData.getAddress1() != null)
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_address_1), gUserData.getAddress1());
        if (gUserData.getCity() != null)
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_city), gUserData.getCity());
        if (gUserData.getAddress2() != null)
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_address_2), gUserData.getAddress2());
        if (gUserData.getAddress3() != null)
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_address_3), gUserData.getAddress3());
        if (gUserData.getZipCode() != null)
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_po_box), gUserData.getZipCode());
        if (gUserData.getAnniversary() != null)
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_anniversary), gUserData.getAnniversary());
        if (gUserData.getNumberofchildren() != null)
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_no_children), gUserData.getNumberofchildren());
        // The birth date shows in grey when present; tapping it still opens the date picker
        // through onClick.
        if (gUserData.getBirthdate() != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_dob), gUserData.getBirthdate());
            ((TextView) fragmentView.findViewById(R.id.edit_profile_dob)).setTextColor(Color.GRAY);
        }
        // Gender, marital status and title arrive as server codes and are turned into display text
        // by GUtils before being shown.
        if (gUserData.getGender() != null)
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_gender), GUtils.getGenderValue(gUserData.getGender(), activityContext));
        if (gUserData.getReligion() != null)
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_religion), gUserData.getReligion());
        if (gUserData.getOccupation() != null)
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_occupation), gUserData.getOccupation());
        if (gUserData.getMaritalstatus() != null)
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_marital_status), GUtils.getMaritalStatus(gUserData.getMaritalstatus(), activityContext));
        if (gUserData.getAnnualincome() != null)
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_salary), gUserData.getAnnualincome());
        if (gUserData.getTitle() != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_title), GUtils.getTitleValue(gUserData.getTitle(), activityContext));
            ((TextView) fragmentView.findViewById(R.id.edit_profile_title)).setTextColor(Color.GRAY);
        }

        if (gUserData.getHomelandline() != null)
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_ph_land_line), gUserData.getHomelandline());
        if (gUserData.getAnnualincome() != null)
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_salary), gUserData.getAnnualincome());

        // The country fetch needs gUserData for popupWindowCity; an encoding failure while
        // building its body is only printed, leaving the city and country pickers unbuilt.
        try {
            fetchCountry(gUserData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes every registered tap. The city cases set userSelect first so setCity treats later
     * spinner picks as the user's own choice and stores the city id.
     */
    @Override

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_image_edit_profile:
                showAddPhotoDialog();
                break;
            case R.id.text_change_picture:
                showAddPhotoDialog();
                break;
            // The popup is anchored below the country text view, with no offset.
            case R.id.country_drop_down:
                // Until the countries have loaded there is no list to show.
                if (countryPopUp != null)
                    countryPopUp.showAsDropDown(fragmentView.findViewById(R.id.edit_profile_select_country), 0, 0);
                break;
            case R.id.edit_profile_email_change:
                showChangeEmailFragment();
                break;
            case R.id.edit_profile_mob_change:
                showChangeMobileFragment();
                break;
            // isDOB must be set before showDatePicker because onDate reads it later to choose the
            // target field.
            case R.id.edit_profile_anniversary:
                isDOB = false;
                showDatePicker();
                break;
            // The spinners themselves are not the visible targets; the text label and arrow open
            // them with performClick.
            case R.id.edit_profile_gender: {
                genderSpinner.performClick();
            }
            break;
            case R.id.edit_profile_gender_drop_down: {
                genderSpinner.performClick();
            }
            break;
            case R.id.edit_profile_city: {
                userSelect = true;
                citySpinner.performClick();
            }
            break;
            case R.id.edit_profile_city_drop_down: {
                userSelect = true;
                citySpinner.performClick();
            }
            break;
            case R.id.edit_profile_marital_status: {
                maritalStatusSpinner.performClick();
            }
            break;
            case R.id.edit_profile_marital_status_drop_down: {
                maritalStatusSpinner.performClick();
            }
            break;
            case R.id.edit_profile_change_password:
                showChangePasswordFragment();
                break;
            // The flag is set right after the request is built; the update response checks it and
            // leaves this screen only when it is true.
            case R.id.edit_profile_save:
                updateProfile();
                updateButtonClicked = true;
                break;
            default:
                break;
        }
    }

    /**
     * These three helpers add a sub-screen over this one in fragment_container, not replace it,
     * with a back-stack entry so Back returns here with the form state kept.
     */
    private void showChangePasswordFragment() {
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GChangePasswordFragment(), "changePasswordFragment")
                .addToBackStack("changePasswordFragment")
                .commit();
    }

    private void showChangeEmailFragment() {
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GEditEmailFragment(), "editEmailFragment")
                .addToBackStack("editEmailFragment")
                .commit();
    }

    private void showChangeMobileFragment() {
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GEditPhoneNumberFragment(), "editPhoneNumberFragment")
                .addToBackStack("editPhoneNumberFragment")
                .commit();
    }

    /**
     * Builds the photo source dialog sized from the screen, for example 1080 by 1920 pixels gives
     * 1060 by 1840. Its three buttons lead to the camera path, the gallery path or dismissal.
     */
    private void showAddPhotoDialog() {
        photoDialog = new Dialog(activityContext);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(R.layout.photo_pick_dialog);
        photoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = (size.x) - 20;
        int height = (size.y) - 80;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(photoDialog.getWindow().getAttributes());
        lp.width = width;
        lp.height = height;
        photoDialog.getWindow().setAttributes(lp);
        photoDialog.show();
        // The transparent background is set once more after show, as well as before it.
        photoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        photoDialog.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
            }
        });
        photoDialog.findViewById(R.id.choose_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery();
            }
        });
        photoDialog.findViewById(R.id.photo_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePhotoDialog();
            }
        });
    }

    /**
     * From Android M on, the camera path first runs checkCameraPermission, which chains to the
     * storage-write check before cameraIntent; earlier versions open the camera at once.
     */
    protected void dispatchTakePictureIntent() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            checkCameraPermission();
        } else {
            cameraIntent();
        }
    }

    /**
     * The English setting uses the system camera with result code TAKE_PICTURE. Other languages
     * use an in-app camera activity, the Camera2 one from Lollipop on, whose result goes through
     * cropping.
     */
    private void cameraIntent() {
        if ("english".equalsIgnoreCase(GUtils.getLanguageString(activityContext))) {
            takePicture();
        } else {
            Intent takePictureIntent;

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                takePictureIntent = new Intent(activityContext, GCamera2PickActivity.class);
            } else {
                takePictureIntent = new Intent(activityContext, GCameraPickActivity.class);
            }
            startActivityForResult(takePictureIntent, GConstants.REQUEST_TAKE_PHOTO);
        }
    }

    private Uri imageUri;
    private static final int TAKE_PICTURE = 1;


    /**
     * The system camera writes to a fixed file in external storage; imageUri keeps that file so
     * onActivityResult can upload it, since the result intent is not read for this request.
     */
    public void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photo = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        imageUri = Uri.fromFile(photo);
        startActivityForResult(intent, TAKE_PICTURE);
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick leaves the photo dialog open and does nothing
     * else. Results with other codes go to the superclass only when they are OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            closePhotoDialog();
            // In-app camera output is cropped to a square first; the crop result arrives later
            // under Crop.REQUEST_CROP.
            if (requestCode == GConstants.REQUEST_TAKE_PHOTO) {
                cropImage();
            } else if (requestCode == TAKE_PICTURE) {
                // System camera output is uploaded as captured, without the crop step.
                File imageFile = new File(imageUri.getPath());
                saveImage(imageFile);
            } else if (requestCode == GConstants.GALLERY_INTENT_CALLED) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == Crop.REQUEST_CROP) {
                // The cropped image sits in the app cache as "cropped"; each crop writes over the
                // previous one.
                File imageFile = new File(Crop.getOutput(data).getPath());
                saveImage(imageFile);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Reads the captured image from the URI that GUtils holds and writes a square crop into the
     * cache file; passing this fragment sends the result back to its onActivityResult.
     */
    private void cropImage() {
        Crop.of(GUtils.getCapturedBitmapUri(), Uri.fromFile(new File(activityContext.getCacheDir(), "cropped"))).asSquare().start(getContext(), this);
    }

    /**
     * First link of the camera chain: with the camera granted it goes on to the storage-write
     * check; otherwise it asks, and onRequestPermissionsResult resumes the chain.
     */
    private void checkCameraPermission() {
        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // When the platform says a reason should be shown, a custom dialog explains it and
            // asks again only if the user accepts; cancelling ends the chain.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                // A dialog already on screen is not stacked with a second one.
                if (permissionDialog == null || !permissionDialog.isShowing()) {

                    permissionDialog = GUtils.permissionDilaog(getActivity(), getString(R.string.access_camera_permission), new PermissionHandler() {
                        @Override
                        public void allowPermission() {
                            requestPermissions(new String[]{Manifest.permission.CAMERA},
                                    CAMERA_PERMISSION);
                        }

                        @Override
                        public void cancelPermission() {

                        }
                    });
                }
            } else
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        CAMERA_PERMISSION);
        } else
            checkStoragePermissionWrite();
    }

    /**
     * Gallery counterpart of the camera chain: with read access granted it opens the gallery,
     * otherwise it asks, with the same rationale dialog handling.
     */
    private void checkStoragePermissionRead() {
        if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {

                if (permissionDialog == null || !permissionDialog.isShowing()) {
                    permissionDialog = GUtils.permissionDilaog(getActivity(), getString(R.string.access_storage_permission), new PermissionHandler() {
                        @Override
                        public void allowPermission() {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    STORAGE_PERMISSION_READ);
                        }

                        @Override
                        public void cancelPermission() {

                        }
                    });
                }
            } else
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION_READ);
        } else
            galleryIntent();
    }

    /**
     * Second link of the camera chain, reached after the camera is granted; with write access it
     * opens the camera.
     */
    private void checkStoragePermissionWrite() {
        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                if (permissionDialog == null || !permissionDialog.isShowing()) {

                    permissionDialog = GUtils.permissionDilaog(getActivity(), getString(R.string.access_storage_permission), new PermissionHandler() {
                        @Override
                        public void allowPermission() {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    STORAGE_PERMISSION_WRITE);
                        }

                        @Override
                        public void cancelPermission() {

                        }
                    });
                }
            } else
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION_WRITE);
        } else
            cameraIntent();
    }

    /**
     * Resumes whichever chain asked, using the first result only; a denial or an empty result
     * array ends the flow silently, with nothing shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Permission has been granted
                    checkStoragePermissionWrite();
                }
                break;
            case STORAGE_PERMISSION_READ:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Permission has been granted
                    galleryIntent();
                }
                break;
            case STORAGE_PERMISSION_WRITE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Permission has been granted
                    cameraIntent();
                }
                break;
        }
    }

    /**
     * Safe to call when the dialog was never created or is already closed.
     */
    public void closePhotoDialog() {
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.dismiss();
        }
    }

    /**
     * Accepts both kinds of picker reply: an inline bitmap under "data", which is written to a
     * file first, or a content URI resolved to a file path.
     */
    public void onSelectFromGalleryResult(Intent data) {
        GLog.logInfo("pickFromGallery Result....");
        Bitmap photo = null;
        Bundle extras = data.getExtras();
        File file = null;
        if (extras != null) {
            photo = extras.getParcelable("data");
        }
        if (photo != null) {
            file = GUtils.saveImageBitmap(photo);
        } else {
            // With neither a bitmap nor a URI, the no-data toast is shown here and again below,
            // since file stays null.
            Uri selectedImageURI = data.getData();
            if (selectedImageURI != null) {
                file = new File(GUtils.getRealPathFromURI(activityContext, selectedImageURI));
            } else {
                GUtils.displayToast(activityContext, getString(R.string.no_data));
            }
        }
        if (file != null) {
            saveImage(file);
        } else {
            GUtils.displayToast(activityContext, getString(R.string.no_data));
        }
    }

    /**
     * Sends the image as multipart form data tagged with the card number and language. A success
     * code stores the returned URL in pictureUrl and goes on to loadImageUrl; other codes show the
     * status text.
     */
    private void saveImage(File imageFile) {
        try {
            GLog.logInfo("pickFromGallery upload....");
            requestDidStart();
            RequestParams params = new RequestParams();
            params.put("userId", GUtils.getCardNumber(activityContext));
            params.put("image", imageFile);
            params.put("language", GUtils.getLanguageString(activityContext));

            GNetworkManager.postImage(activityContext, "user/addimage", params, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    GEditProfileFragment.this.requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GPictureUploadResponse pictureUploadResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GPictureUploadResponse.class);
                        if (pictureUploadResponse != null) {
                            if (pictureUploadResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                pictureUrl = pictureUploadResponse.getData().getImage();
                                loadImageUrl();
                            } else
                                GEditProfileFragment.this.showToast(pictureUploadResponse.getStatus());
                        }
                    } else {
                        GEditProfileFragment.this.requestDidFinish();
                    }
                }
            });
        } catch (Exception e) {
            requestDidFinish();
            e.printStackTrace();
        }
    }

    /**
     * Shows the uploaded picture at once, then calls updateProfile so pictureUrl is saved with the
     * profile. updateButtonClicked is not set on this path, so the screen stays open after the
     * save unless the save button had set it.
     */
    private void loadImageUrl() {
        Glide.with(getActivity()).load(pictureUrl).skipMemoryCache(true).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                userImage.setBackgroundResource(R.drawable.profile_image_bg);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).into(userImage);
        updateProfile();
    }

    /**
     * Same version split as the camera path: Android M and later check read permission before
     * opening the gallery.
     */
    private void pickFromGallery() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            checkStoragePermissionRead();
        } else {
            galleryIntent();
        }
    }

    /**
     * Up to KitKat it asks any app for openable image content; later versions go straight to the
     * media store image picker. The crop and return-data extras ask the picker for a small inline
     * bitmap, which onSelectFromGalleryResult checks for first.
     */
    private void galleryIntent() {
        GLog.logInfo("pickFromGallery....");

        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        // Chooser of filesystem options.
        try {
            // A chooser lists every app that can answer; if none exists the exception is caught
            // and an error toast is shown on top.
            startActivityForResult(
                    Intent.createChooser(intent, "Complete action using"), GConstants.GALLERY_INTENT_CALLED);
        } catch (android.content.ActivityNotFoundException ex) {
            GUtils.showToastOnTop(activityContext, getString(R.string.error_message));
        }

    }

    /**
     * Set by the city taps in onClick; setCity uses it to tell a user pick from a set-up call.
     */
    boolean userSelect = false;
    /**
     * Marks that the save button started the update, so a successful response pops this screen;
     * the picture-driven save leaves it as it is.
     */
    private boolean updateButtonClicked = false;

    /**
     * Validates the birth date, builds the update request from the form fields and the picker-held
     * codes, and posts it. A non-null birth date whose GUtils.calculateAgeDifference result is
     * below 4745 stops here with an error toast, and no request is sent.
     */
    private void updateProfile() {
        if (GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_dob)) != null && GUtils.calculateAgeDifference(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_dob))) < 4745) {
            showToast(getResources().getString(R.string.edit_profile_date_birth_error));
        } else {
            try {
                requestDidStart();
                String cityId = null;
                GUpdateProfileRequest gUpdateProfileRequest = new GUpdateProfileRequest();
                gUpdateProfileRequest.setCardnumber(GUtils.getCardNumber(activityContext));
                gUpdateProfileRequest.setBrand("happyME");
                gUpdateProfileRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
                gUpdateProfileRequest.setSource("Mobile Device");
                gUpdateProfileRequest.setLanguage(GUtils.getLanguageString(activityContext));
                // Removes every plus, so "+123" goes out as "123", matching what initViewData
                // received.
                if (GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_mob)) != null)
                    gUpdateProfileRequest.setMobileno(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_mob)).replace("+", ""));
                gUpdateProfileRequest.setFname(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_first_name)));
                gUpdateProfileRequest.setLname(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_last_name)));
                gUpdateProfileRequest.setAddress1(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_address_1)));
                gUpdateProfileRequest.setAddress2(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_address_2)));
                gUpdateProfileRequest.setZipCode(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_po_box)));
                gUpdateProfileRequest.setNumberofchildren(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_no_children)));
                if (GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_dob)) != null)
                    gUpdateProfileRequest.setBirthdate((GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_dob))));
                if (GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_anniversary)) != null)
                    gUpdateProfileRequest.setAnniversary((GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_anniversary))));
                gUpdateProfileRequest.setGender(gender);
                gUpdateProfileRequest.setNationality(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_nationality)));
                gUpdateProfileRequest.setHomelandline(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_ph_land_line)));
                // The city id is found by matching the shown city name against cityList without
                // case; a later match overrides an earlier one. The placeholder has a null id, so
                // an unchosen city sends null, and with no city list the city is not set at all.
                if (cityList != null && cityList.size() > 0) {
                    for (int i = 0; i < cityList.size(); i++) {
                        if ((GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_city)) != null) && ((GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_city))).equalsIgnoreCase(cityList.get(i).getCityname()))) {
                            cityId = cityList.get(i).getCityid();
                        }
                    }
                    gUpdateProfileRequest.setCity(cityId);
                }
                gUpdateProfileRequest.setMaritalstatus(maritalStatus);
                gUpdateProfileRequest.setProfilerurl(pictureUrl);
                gUpdateProfileRequest.setReferralcode(null);
                gUpdateProfileRequest.setFacebookid(null);
                gUpdateProfileRequest.setPassword(null);

                // serializeNulls makes every empty field go out as explicit JSON null, including
                // the referral code, Facebook id and password set to null above.
                Gson gson = new GsonBuilder().serializeNulls().create();
                String profileUpdateRequest = gson.toJson(gUpdateProfileRequest);
                StringEntity entity = new StringEntity(profileUpdateRequest, "UTF-8");

                // requestDidFinish runs first on every response, so the progress closes before any
                // toast, logout or screen change.
                GNetworkManager.post(activityContext, "profile/UpdateProfile", entity, new GNetworkManager.NetworkInterface() {
                    @Override
                    public void onResponse(GApiResponseWrapper baseResponse) {
                        GEditProfileFragment.this.requestDidFinish();
                        if (baseResponse.isSuccess()) {
                            Gson gson = new Gson();
                            GUserDataResponse gUserDataResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GUserDataResponse.class);
                            if (gUserDataResponse != null) {

                                // Success updates the stored picture URL and first name and asks
                                // the home activity to refresh its header from them; the static
                                // flag records that the profile changed.
                                if (gUserDataResponse.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                                    ((GHomeActivity) activityContext).logout();
                                } else if (gUserDataResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                    GConstants.IS_PROFILE_UPDATED = true;
                                    GUtils.setProfilePic(activityContext, gUserDataResponse.getData().getProfilerurl());
                                    GUtils.setUserName(activityContext, gUserDataResponse.getData().getFname());
                                    ((GHomeActivity) activityContext).setProfilePic();
                                    ((GHomeActivity) activityContext).setName();
                                    if (updateButtonClicked) {
                                        updateButtonClicked = false;
                                        finishView();
                                    }
                                }
                                // The server status text is shown whenever present, on success as
                                // well as on other codes.
                                if (gUserDataResponse.getStatus() != null)
                                    showToast(gUserDataResponse.getStatus());
                            }
                        } else {
                            GEditProfileFragment.this.requestDidFinish();
                            GEditProfileFragment.this.showToast(baseResponse.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                requestDidFinish();
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves the edit screen by popping the top back-stack entry at once.
     */
    private void finishView() {
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fm.popBackStackImmediate();
        ft.commit();
    }

    /**
     * Picks the cities of the country whose id matches the stored country of residence, without
     * case; if none matches, cityList stays as it was and setCityAdapter still builds a
     * placeholder-only list. gUserData is not read here.
     */
    public void popupWindowCity(GUserDataResponse.GUserData gUserData, GFetchCountryResidenceResponse gFetchCountryResidenceResponse) {
        for (int i = 0; i < gFetchCountryResidenceResponse.getData().size(); i++) {
            if (PreferenceUtils.getCountryOfResidency(activityContext).equalsIgnoreCase(gFetchCountryResidenceResponse.getData().get(i).getCountryid())) {
                cityList = gFetchCountryResidenceResponse.getData().get(i).getCity();
            }
        }
        setCityAdapter();
    }

    /**
     * Lists the countries in a focusable popup 70 percent as wide as the visible window frame, for
     * example 756 pixels on a 1080-pixel frame, and only as tall as its rows need.
     */
    private PopupWindow popupWindowCountry(final List<GFetchCountryResidenceResponse.GCountry> gCountries) {
        PopupWindow popupWindow = new PopupWindow(activityContext);
        ListView listViewSort = new ListView(activityContext);
        listViewSort.setBackgroundColor(Color.WHITE);
        listViewSort.setAdapter(countryAdapter(gCountries));
        popupWindow.setFocusable(true);
        Rect displayRectangle = new Rect();
        Window window = activityContext.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        popupWindow.setWidth((int) (displayRectangle.width() * 0.7f));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listViewSort);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return popupWindow;
    }

    /**
     * A country without cities (or none matched) gets a list with only the placeholder. A
     * placeholder with a null id is put at index 0 only when it is not already there, so repeated
     * calls do not stack placeholders. The list from the response is changed in place.
     */
    private void setCityAdapter() {
        // The old adapter is detached before cityList is changed in place below.
        citySpinner.setAdapter(null);
        if (cityList == null)
            cityList = new ArrayList<>();
        if (cityList.isEmpty() || !(cityList.get(0).getCityname().equalsIgnoreCase(activityContext.getResources().getString(R.string.edit_profile_city)))) {
            GFetchCountryResidenceResponse fetchCountryResidenceResponse = new GFetchCountryResidenceResponse();
            GFetchCountryResidenceResponse.City city = fetchCountryResidenceResponse.new City();
            city.setCityname(activityContext.getResources().getString(R.string.edit_profile_city));
            city.setCityid(null);
            cityList.add(0, city);
        }
        gCityAdapter = new GCityAdapter(activityContext, R.layout.simple_spinner_list_item, cityList,this);
        citySpinner.setAdapter(gCityAdapter);
    }

    /**
     * Handles a city pick by position in cityList. After a country change, isNew makes the first
     * call show the placeholder text instead; otherwise a given name is shown as is unless a city
     * tap set userSelect.
     */
    public void setCity(String city, int position) {
        hideSpinnerDropDown(citySpinner);
        if (isNew) {
            isNew = false;
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_city), getResources().getString(R.string.edit_profile_city));
        } else if (city != null && !userSelect) {
            // Shows the given name without storing an id.
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_city), city);
        } else if (cityList.get(position).getCityid() != null) {
            // Only a real city stores its id and name; picking the null-id placeholder leaves the
            // field as it was.
            cityId = cityList.get(position).getCityid();

            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_city), cityList.get(position).getCityname());
        }

    }

    /**
     * Closes an open spinner list by calling Spinner's non-public onDetachedFromWindow through
     * reflection; if the call fails it is only printed and the list may stay open.
     */
    public static void hideSpinnerDropDown(Spinner spinner) {
        try {
            Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            method.setAccessible(true);
            method.invoke(spinner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each row shows a country name in one black line; tapping a row switches the city spinner to
     * that country's cities and shows the country name.
     */
    private ArrayAdapter<GFetchCountryResidenceResponse.GCountry> countryAdapter(final List<GFetchCountryResidenceResponse.GCountry> data) {
        return new ArrayAdapter<GFetchCountryResidenceResponse.GCountry>(activityContext, android.R.layout.simple_list_item_1, data) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final String item = getItem(position).getCountryname();
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_list_item, parent, false);
                TextView listItem = (TextView) itemView.findViewById(R.id.text_spinner);
                listItem.setText(item);
                listItem.setLines(1);
                listItem.setTextColor(Color.BLACK);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        countryPopUp.dismiss();
                        // The new country's list replaces cityList, and setCityAdapter then adds
                        // the placeholder to it, which is why isNew is set for the next setCity
                        // call.
                        cityList = data.get(position).getCity();
                        isNew = true;
                        setCityAdapter();
                        GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_select_country), data.get(position).getCountryname());
                    }
                });
                return listItem;
            }
        };
    }

    /**
     * The gender adapter receives this fragment so that it can reach setGender.
     */
    public void popupWindowGender() {
        GGenderAdapter gGenderAdapter = new GGenderAdapter(activityContext, R.layout.simple_spinner_list_item, popUpContentsGender, this);
        genderSpinner.setAdapter(gGenderAdapter);
    }

    /**
     * genderString is shown as given, while the stored code comes from GConstants.GENDER at the
     * same position, so both lists must share one order.
     */
    public void setGender(String genderString, int position) {
        hideSpinnerDropDown(genderSpinner);
        gender = GConstants.GENDER[position];
        GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_gender), genderString);
    }

    public void popupWindowMaritalStatus() {
        GMaritalStatusAdapter adapter = new GMaritalStatusAdapter(activityContext, R.layout.simple_spinner_list_item, popUpContentsMaritalStatus, this);
        maritalStatusSpinner.setAdapter(adapter);
    }

    /**
     * Takes only a position; the display label and the server code are both read at that index.
     */
    public void setMaritalStatus(int position) {
        hideSpinnerDropDown(maritalStatusSpinner);
        maritalStatus = GConstants.MARITAL_STATUS[position];
        GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_marital_status), popUpContentsMaritalStatus[position]);
    }
}
