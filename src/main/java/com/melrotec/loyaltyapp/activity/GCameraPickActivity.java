package com.melrotec.loyaltyapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.melrotec.loyaltyapp.utils.GUtils;

/**
 * Takes one picture with the device camera and leaves it at GUtils.getCapturedBitmapUri(). Answers
 * RESULT_OK when a picture was taken, RESULT_CANCELED otherwise.
 */
public class GCameraPickActivity extends AppCompatActivity {

    private static final int TAKE_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restart the camera is already open, so it is not asked again.
        if (savedInstanceState == null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, GUtils.getCapturedBitmapUri());
            startActivityForResult(intent, TAKE_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_PICTURE) {
            setResult(resultCode == RESULT_OK ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }
}
