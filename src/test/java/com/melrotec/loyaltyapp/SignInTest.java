package com.melrotec.loyaltyapp;

import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.utils.GUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SignInTest extends AppTestBase {

    @Test
    public void memberSignsInWithMobileAndPassword() {
        GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        assertEquals(DEMO_CARD, GUtils.getCardNumber(home));
    }
}
