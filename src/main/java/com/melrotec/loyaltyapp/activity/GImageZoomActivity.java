/*
 * Shows one image, given by the "ImageUrl" extra, in a pinch-zoomable view, forced to landscape
 * when the "landscape" extra is true. Glide downloads the bitmap, and loadImage hands it to the
 * SubsamplingScaleImageView on the UI thread. A progress dialog held in _progressDialogue is shown
 * while the image loads and is dismissed on success, on failure or when the activity is destroyed.
 */
package com.melrotec.loyaltyapp.activity;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.utils.GUtils;

public class GImageZoomActivity extends AppCompatActivity{
    private SubsamplingScaleImageView imageView;
    public Dialog _progressDialogue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is requested before the layout is inflated. Without the extra, the default
        // is false and the system orientation applies.
        if(getIntent().getBooleanExtra("landscape", false))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.content_gimage_zoom);
        imageView = (SubsamplingScaleImageView) findViewById(R.id.imageView);
        String imageUrl = getIntent().getStringExtra("ImageUrl");
        // With no URL nothing loads and no dialog appears; only the close button works.
        if(imageUrl != null){
            requestDidStart();
            // Loading with this activity ties the request to its lifetime, so closing the screen
            // cancels it; onDestroy then dismisses the dialog.
            Glide.with(this).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                    loadImage(resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    requestDidFinish();
                }
            });
        }

        findViewById(R.id.zoom_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses any dialog still showing before the activity's window goes away, for example
        // when the user closes the screen mid-download.
        requestDidFinish();
        super.onDestroy();
    }

    private void loadImage(final Bitmap leafletBitmap){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestDidFinish();
                imageView.setImage(ImageSource.cachedBitmap(leafletBitmap));
                // A low minimum DPI allows zooming far past the image's native size, and
                // PAN_LIMIT_INSIDE keeps the image edges from being dragged inside the view
                // bounds.
                imageView.setMinimumDpi(10);
                imageView.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_INSIDE);
            }
        });
    }

    /**
     * Creates a dialog only when none is held. If one already exists it is left as it is, so
     * repeated calls never stack dialogs.
     */
    public void requestDidStart() {
        if (_progressDialogue != null) {
            if (_progressDialogue.isShowing()) {
            }
        } else {
            try {
                _progressDialogue = GUtils.showProgressDialog(this);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }


    /**
     * Dismisses and clears the reference only while the dialog is showing. A second call, such as
     * onDestroy after a successful load, does nothing.
     */
    public void requestDidFinish() {
        if (_progressDialogue != null) {
            if (_progressDialogue.isShowing()) {
                try {
                    _progressDialogue.dismiss();
                    _progressDialogue = null;
                } catch (Exception ignored) {
                   ignored.printStackTrace();
                }
            }
        }
    }
}
