/*
 * Shows the user's loyalty card with their name, card number, today's date, a looping card video
 * and a CODE_128 barcode of the card number, under a two-minute countdown that closes the screen
 * when it runs out. Tapping the card or the barcode pauses the video and opens GCardZoomActivity
 * with the barcode bitmap and the remaining milliseconds. The video position is kept in the static
 * fields GConstants.VIDEO_POSITION and GConstants.IS_ZOOMED. They are written on pause or zoom and
 * read back in onResume to seek and restart playback. The countdown is cancelled in onDestroy.
 */
package com.melrotec.loyaltyapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.utils.GBarcodeUtils;
import com.melrotec.loyaltyapp.utils.GLog;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GMyCardActivity extends GBaseActivity implements View.OnClickListener {

    private ImageView closeButton;
    private Bundle savedState = null;
    private boolean isFromLeaflets = false;
    private Bitmap cardImageBitmap;
    /**
     * Bitmap cache keyed by string and sized in kilobytes through sizeOf. It is created in
     * initViews, so each activity instance gets its own cache.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    private ImageView barCodeImage;
    private LinearLayout cardContainer;
    private TextView countdownTextView;
    private CountDownTimer countDownTimer;
    private VideoView cardVideo;

    /**
     * Last value reported by the countdown, passed to the zoom screen as TIME_EXTRA. It stays 0
     * until the first tick arrives.
     */
    private long milliSecondsRemaining;
    /**
     * Display parts rebuilt on every tick: seconds within the current minute, and whole minutes.
     */
    private int secondRemaining;
    private int minuteRemaining;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gcard);
        initViews();


    }


    /**
     * Binds views and click listeners, fills in user data and the date, then starts the video, the
     * zoom animation and the countdown. Last, it builds or reuses the barcode bitmap. The card
     * container, close button and barcode image all send their clicks to onClick.
     */
    private void initViews() {

        findViewById(R.id.card_container).setOnClickListener(this);
        barCodeImage = (ImageView) findViewById(R.id.barcode_voucher_image);
        cardContainer = (LinearLayout) findViewById(R.id.card_container);
        closeButton = (ImageView) findViewById(R.id.close_btn);
        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.barcode_voucher_image).setOnClickListener(this);
        countdownTextView = (TextView) findViewById(R.id.remaining_time);
        cardVideo = (VideoView) findViewById(R.id.card_video);

        GUtils.setValueToView(findViewById(R.id.card_user_name), GUtils.getUserName(GMyCardActivity.this));
        GUtils.setValueToView(findViewById(R.id.user_card_number), GUtils.getCardNumber(this));


        Calendar c = Calendar.getInstance();
        // Pattern gives the full weekday name, full month name and a two-digit day in the device
        // locale, with no year or time.
        SimpleDateFormat df = new SimpleDateFormat(
                "EEEE, MMMM dd", Locale.getDefault());
        String formattedDate = df.format(c.getTime());
        GUtils.setValueToView(findViewById(R.id.barcode_created_date), formattedDate);
        setVideo();

        final Animation zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        cardContainer.setAnimation(zoomAnimation);
        showCountDown();

        // Use 1/8 of the available memory for this memory cache
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // maxMemory() is in bytes, so dividing by 1024 gives kilobytes. With a 256 MB heap that is
        // 262144 KB, and the cache gets 32768 KB.
        final int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        try {
            // Looks up the barcode under the key BarCode and encodes a 500x300 CODE_128 image of
            // the card number only on a miss. An encoding failure is just printed, which leaves
            // the image view empty and cardImageBitmap null, and that null is what the zoom screen
            // then receives.
            if (getBitmapFromMemCache("BarCode") == null) {
                cardImageBitmap = GBarcodeUtils.encode(GUtils.getCardNumber(GMyCardActivity.this), BarcodeFormat.CODE_128, 500, 300);
                addBitmapToMemoryCache("BarCode", cardImageBitmap);
            } else {
                cardImageBitmap = getBitmapFromMemCache("BarCode");
            }
            barCodeImage.setImageBitmap(cardImageBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the bitmap only when the key is absent, so an existing entry is never replaced.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Returns null on a miss. A hit also moves the entry to most recently used in the LRU order.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Cancels the countdown so that its ticks, and the finish() in onFinish, do not run after the
     * activity is destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    private void showCountDown() {
        // Runs for 120000 ms with a 1000 ms interval, refreshing countdownTextView on each tick
        // and finishing the activity at zero.
        countDownTimer = new CountDownTimer(120000, 1000) {

            public void onTick(final long millisUntilFinished) {
                GLog.logInfo("" + millisUntilFinished);
                milliSecondsRemaining = millisUntilFinished;
                // Example: 95000 ms gives 95 seconds and 1 minute. 95 % 60 is 35, which is above
                // 10, so the seconds become 35 and the English text reads 01 : 35.
                secondRemaining = (int) (millisUntilFinished / 1000);
                minuteRemaining = (int) (millisUntilFinished / (1000 * 60));
                if ((secondRemaining % 60) > 10) {
                    secondRemaining = secondRemaining % 60;
                } else {
                    // At 10 or below, the value is padded with %02d and parsed back, so 65000 ms
                    // still ends as the int 5. The visible zero padding comes only from the %02d
                    // in the setText calls, giving 01 : 05.
                    secondRemaining = Integer.parseInt(
                            String.format(Locale.getDefault(), "%02d", secondRemaining % 60));
                }

                // Arabic puts the seconds first and the minutes second, for example 05 : 01 at
                // 65000 ms. Both branches prefix the minute with a literal 0.
                if (GUtils.getLanguageString(GMyCardActivity.this).equalsIgnoreCase("Arabic")) {
                    countdownTextView.setText(String.format(Locale.getDefault(), "%02d", secondRemaining) + " : 0" + minuteRemaining % 60);
                } else {
                    countdownTextView.setText("0" + minuteRemaining % 60 + " : " + String.format(Locale.getDefault(), "%02d", secondRemaining));
                }
            }

            public void onFinish() {
                finish();
            }
        }.start();
    }

    /**
     * If a pause or zoom left IS_ZOOMED set, this clears it and resumes the video from the stored
     * VIDEO_POSITION. It also reports the card_screen view to the app's tracking.
     */
    public void onResume() {
        super.onResume();
        if (GConstants.IS_ZOOMED) {
            GConstants.IS_ZOOMED = false;
            cardVideo.seekTo(GConstants.VIDEO_POSITION);
            cardVideo.start();
        }

        GApplication.getInstance().trackScreenView("card_screen");

    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the position and raises IS_ZOOMED before pausing. Because of this, any pause, not
        // only a zoom, makes onResume seek back to this point.
        GConstants.VIDEO_POSITION = cardVideo.getCurrentPosition();
        GConstants.IS_ZOOMED = true;
        cardVideo.pause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The pos key is written only while the video is playing, so the bundle lacks it when
        // playback is paused.
        if (cardVideo.isPlaying()) {
            savedInstanceState.putInt("pos", cardVideo.getCurrentPosition());
        }
    }

    private void setVideo() {
        // android.resource URI that points at the raw video bundled in this package.
        cardVideo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.new_card_animation));
        cardVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set here because the MediaPlayer is handed out only once the video is
                // prepared.
                mp.setLooping(true);
            }
        });
        // VideoView holds a start request made before preparation and begins playback once the
        // video is prepared.
        cardVideo.start();
    }

    public void clearVideoCache() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                break;
            case R.id.card_container:
                showCardImageZoom();
                break;
            case R.id.barcode_voucher_image:
                showCardImageZoom();
                break;
        }
    }

    private void showCardImageZoom() {
        // Records the position and IS_ZOOMED before the zoom screen starts. The onPause that
        // follows stores the same paused position again.
        GConstants.VIDEO_POSITION = cardVideo.getCurrentPosition();
        GConstants.IS_ZOOMED = true;
        cardVideo.pause();
        final Intent intent = new Intent(this, GCardZoomActivity.class);
        // The bitmap travels as a Parcelable extra and TIME_EXTRA carries the last ticked
        // remaining time. Request code 5000 tags the result of the zoom screen.
        intent.putExtra("CARD_IMAGE", cardImageBitmap);
        intent.putExtra("TIME_EXTRA", milliSecondsRemaining);
        startActivityForResult(intent, 5000);
    }

}
