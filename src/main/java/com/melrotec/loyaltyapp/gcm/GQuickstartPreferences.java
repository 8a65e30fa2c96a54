/*
 * Key names shared by registration code: preference flag, broadcast action.
 */
package com.melrotec.loyaltyapp.gcm;

public class GQuickstartPreferences {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
