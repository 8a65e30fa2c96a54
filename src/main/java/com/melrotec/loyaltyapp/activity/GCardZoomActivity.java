/*
 * Shows a card image passed in the launching intent, along with the user's card number and a
 * countdown, and closes itself when the countdown ends or the close button is tapped. onCreate
 * reads the extras before building the views, because initViews displays the bitmap and setTime
 * starts the timer from the stored duration. The timer ticks once a second and rewrites the
 * remaining-time label on each tick.
 */
package com.melrotec.loyaltyapp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.utils.GUtils;

import java.util.Locale;

public class GCardZoomActivity extends GBaseActivity implements View.OnClickListener {
    private TextView countDownText;
    private Bitmap cardImageBitmap;
    private ImageView barcodeImageView;
    private long milliSecondsRemain;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
        setContentView(R.layout.card_zoom_layout);
        initViews();
        setOnClickListener();

    }

    private void initViews() {
        countDownText = (TextView) findViewById(R.id.remaining_time);
        barcodeImageView = (ImageView) findViewById(R.id.barcode_voucher_image);
        barcodeImageView.setImageBitmap(cardImageBitmap);
        GUtils.setValueToView(findViewById(R.id.user_card_number), GUtils.getCardNumber(this));
        setTime();
    }

    private void setOnClickListener() {
        findViewById(R.id.close_btn).setOnClickListener(this);
    }

    private void getData() {
        cardImageBitmap = (Bitmap) getIntent().getParcelableExtra("CARD_IMAGE");
        // Defaults to 0 when the extra is missing, in which case the timer finishes at once and
        // the screen closes.
        milliSecondsRemain = getIntent().getLongExtra("TIME_EXTRA", 0);
    }

    private void setTime() {

        countDownTimer = new CountDownTimer(milliSecondsRemain, 1000) {
            public void onTick(long millisUntilFinished) {
                // Example: with 125000 ms left, seconds is (125 % 60) = "05" and minutes is 2, so
                // the label shows "02 : 05", or "05 : 02" when the language is Arabic.
                String seconds = String.format(Locale.ENGLISH, "%02d", (millisUntilFinished / 1000) % 60);
                int minutes = (int) (millisUntilFinished / (60 * 1000));
                if (GUtils.getLanguageString(GCardZoomActivity.this).equalsIgnoreCase("Arabic")) {
                    countDownText.setText(seconds + " : 0" + minutes%60);
                } else {
                    countDownText.setText("0" + minutes%60+ " : " + seconds);
                }


            }

            public void onFinish() {
                finish();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any further ticks and the onFinish call once the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                finish();
                break;
        }
    }
}
