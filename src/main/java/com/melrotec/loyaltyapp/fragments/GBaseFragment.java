/*
 * Base for the app's fragments, giving them shared state and helpers. It caches the host activity
 * when attached and holds the inflated root view for subclasses to assign. It also shows toasts,
 * starts the country-selection screen on logout, and manages a single progress dialog.
 * requestDidStart and requestDidFinish are meant to bracket a network call, so that the dialog
 * opens before the request and closes in its callback.
 */
package com.melrotec.loyaltyapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrotec.loyaltyapp.activity.GCountrySelectionActivity;
import com.melrotec.loyaltyapp.utils.GUtils;

/**
 * Class to contain common functionalities for all fragments
 *
 */
public class GBaseFragment extends Fragment {

    /**
     * Set in onAttach and null before then. The cast means every host activity must be a
     * FragmentActivity.
     */
    protected FragmentActivity activityContext;
    protected View fragmentView;
    /**
     * Non-null while a dialog created by requestDidStart is tracked. requestDidFinish sets it back
     * to null so the next start creates a new one.
     */
    public Dialog _progressDialogue;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activityContext = (FragmentActivity) context;

    }

    public void logout(boolean isGuestLogin) {
        Intent loginIntent = new Intent(activityContext, GCountrySelectionActivity.class);
        // The guest flag travels to the country-selection screen under the "IS_GUEST" extra. The
        // current activity is not finished here.
        loginIntent.putExtra("IS_GUEST", isGuestLogin);
        startActivity(loginIntent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Show toast message on Screen
     */
    protected void showToast(String message) {
        GUtils.showToastOnTop(activityContext, message);
    }


    /**
     * Request is starting.. display progress dialog
     */
    public void requestDidStart() {
        // When a dialog is already tracked, no second one is created, so overlapping requests
        // share one dialog.
        if (_progressDialogue != null) {

            if (_progressDialogue.isShowing()) {

            }
        } else {
            try {
                _progressDialogue = GUtils.showProgressDialog(activityContext);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancel progress dialog
     */
    public void requestDidFinish() {
        // Only a showing dialog is dismissed and forgotten. A tracked dialog that is no longer
        // showing stays referenced, so requestDidStart will not replace it.
        if (_progressDialogue != null && _progressDialogue.isShowing()) {
            try {
                _progressDialogue.dismiss();
                _progressDialogue = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
