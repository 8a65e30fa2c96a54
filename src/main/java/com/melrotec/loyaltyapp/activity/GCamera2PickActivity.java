package com.melrotec.loyaltyapp.activity;

/**
 * The camera screen started from Lollipop on; it takes the picture the same way.
 */
public class GCamera2PickActivity extends GCameraPickActivity {
}
