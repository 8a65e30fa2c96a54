/*
 * Handles an incoming GCM push by setting or clearing the launcher badge, building an intent to
 * the home activity and always posting a notification with the pushed message through
 * GUtils.sendNotification. Extras are added only when the optional "custom" JSON parses, holds all
 * four expected keys and has the member message type. Otherwise the notification still opens the
 * home activity, with no extras.
 */
package com.melrotec.loyaltyapp.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.google.android.gms.gcm.GcmListenerService;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class GGcmListenerService extends GcmListenerService {
    private static final String TAG = "GGcmListenerService";
    @Override
    public void onMessageReceived(String from, Bundle data) {
        final String message = data.getString("message");
        // A missing "badge" counts as 0, and "3" gives a badge of 3.
        int badgeCount = data.getString("badge") != null ? Integer.parseInt(data.getString("badge")) : 0;
        // Zero, which includes a missing badge, removes the badge instead of showing a count.
        if(badgeCount!=0) {
            ShortcutBadger.applyCount(this, badgeCount);
        } else {
            ShortcutBadger.removeCount(this);
        }
        final String custom = data.getString("custom");// JSON (adminCard, messageId, cardNumber, messageType)
        Intent intent = new Intent(this, GHomeActivity.class);
        if(custom!=null && custom.length()>0){
            try {
                JSONObject jsonObj = new JSONObject(custom);
                // getString throws JSONException when a key is absent, so one missing key skips
                // every extra below.
                String adminCardNumber = jsonObj.getString("adminCard");
                String messageId = jsonObj.getString("messageId");
                String memberCardNumber = jsonObj.getString("cardNumber");
                String messageType = jsonObj.getString("messageType");
                if(messageType!=null && messageType.equals(GConstants.TYPE_NOTIFICATION_MEMBER)) {
                    intent.putExtra(GConstants.MEMBER_CARD_NUMBER, memberCardNumber);
                    intent.putExtra(GConstants.MESSAGE_TYPE, messageType);
                    // The message text comes from the top-level bundle, not from the custom JSON.
                    intent.putExtra(GConstants.MESSAGE, message);
                    intent.putExtra(GConstants.MESSAGE_ID, messageId);
                    intent.putExtra(GConstants.ADMIN_CARD_NUMBER,adminCardNumber);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GUtils.sendNotification(this, message,intent);
    }
}
