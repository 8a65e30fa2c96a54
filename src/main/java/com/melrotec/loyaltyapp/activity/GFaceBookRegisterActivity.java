package com.melrotec.loyaltyapp.activity;

import android.os.Bundle;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.model.GFaceBookUserData;
import com.melrotec.loyaltyapp.utils.GUtils;

/**
 * This is used to display face book register screen
 */

public class GFaceBookRegisterActivity extends GBaseActivity  {
    private GFaceBookUserData gFaceBookUserData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_register);
        gFaceBookUserData= getUserData();
        initViews();

    }

    /**
     * The first name is set unconditionally. Email and last name are set only when non-null, so
     * the layout defaults remain otherwise. A missing "FACE_BOOK_VALUES" extra makes getUserData
     * return null.
     */
    private void initViews() {
        // setting up first name of the user
        GUtils.setValueToView(findViewById(R.id.first_name),getUserData().getName());
        if(getUserData().getEmail()!=null){
            // setting up email of the user
            GUtils.setValueToView(findViewById(R.id.email_id),getUserData().getEmail());

        }
        if(getUserData().getLastName()!=null){
            // setting up last name of user
            GUtils.setValueToView(findViewById(R.id.last_name),getUserData().getLastName());

        }

    }

    /**
     * Reads the extra on every call. The extra must be a GFaceBookUserData, or the cast throws
     * ClassCastException.
     */
    private GFaceBookUserData getUserData(){
      return  (GFaceBookUserData)getIntent().getSerializableExtra("FACE_BOOK_VALUES");

    }
}
