/*
 * Callback contract with two no-argument outcomes, one to proceed and one to cancel.
 */
package com.melrotec.loyaltyapp.app;

public interface PermissionHandler {
    void allowPermission();
    void cancelPermission();

}
