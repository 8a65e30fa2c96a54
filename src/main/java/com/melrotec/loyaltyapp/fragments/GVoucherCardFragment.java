/*
 * Shows a voucher or coupon screen for a fixed two-minute window. initViews fills in the title,
 * the card and voucher numbers and today's date, then starts a countdown that pops the fragment
 * when it ends. onViewCreated then draws CODE_128 barcodes for the voucher number and the user's
 * card number, reusing bitmaps cached in GLruCache under those same strings, and starts a rotate
 * animation and a looping raw video. Tapping either barcode opens a full-screen dialog whose own
 * timer starts five seconds below the main timer's last remaining time. Closing, pausing or going
 * back cancels the dialog and its timer.
 */
package com.melrotec.loyaltyapp.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.cache.GLruCache;
import com.melrotec.loyaltyapp.utils.GBarcodeUtils;
import com.melrotec.loyaltyapp.utils.GLog;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * @description create a code to show details of voucher i.e. countdown timer and barcodeimage along with zoomed barcode images.
 */
public class GVoucherCardFragment extends GBaseFragment implements View.OnClickListener {
    private ImageView barCodeVoucherImage;
    private ImageView barcodeUserCardImage;
    /**
     * Drives the on-screen countdown and ends the screen in onFinish; onPause cancels it so that
     * onFinish cannot pop again after the screen has left.
     */
    private CountDownTimer countDownTimer;
    /**
     * Replaced on each call to showZoomedImageDialog, so closeDialogOnBack can only reach the
     * timer of the most recent zoom dialog.
     */
    public CountDownTimer countDownTimerDialog;
    private TextView countdownTextView;
    private LinearLayout cardContainer;
    private ImageView closeButton;
    /**
     * Like countDownTimerDialog, this holds only the latest zoom dialog; earlier ones are no
     * longer referenced here.
     */
    private Dialog zoomDialog;
    private Bitmap cardImageBitmap;
    private Bitmap voucherImageBitmap;
    /**
     * Last millisUntilFinished seen by the main timer, 0 until its first tick; it is the starting
     * point handed to every zoom dialog.
     */
    private long milliSecondsRemaining;
    private Bundle savedState = null;
    /**
     * secondRemaining and minuteRemaining are recomputed from scratch on each tick, so their
     * values between ticks carry no meaning.
     */
    private int secondRemaining;
    private int minuteRemaining;
    private boolean isFromLeaflets = false;
    private String title;
    private boolean popNeeded = true;
    private TextView voucherCardNumberTextView;
    /**
     * Read once in initViews and again in onViewCreated as the voucher text, the barcode content
     * and the cache key, so it must be set before the view is created.
     */
    public String barcodeVoucherNumber = "";
    private VideoView cardVideo;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Compared with coupon to pick the header and dialog title; any other value, null included,
     * selects the voucher strings.
     */
    private String type;


    /**
     * Must be called before onCreateView, because initViews reads title only once.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setBarcodeVoucherNumber(String barcodeVoucherNumber) {
        this.barcodeVoucherNumber = barcodeVoucherNumber;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_vouchers_card, container, false);
        initViews();
        return fragmentView;
    }

    /**
     * initialize all views here
     */
    private void initViews() {
        GUtils.setValueToView(fragmentView.findViewById(R.id.title_my_gcard), title);
        fragmentView.findViewById(R.id.card_container).setOnClickListener(this);
        cardContainer = (LinearLayout) fragmentView.findViewById(R.id.card_container);
        closeButton = (ImageView) fragmentView.findViewById(R.id.close_btn);
         fragmentView.findViewById(R.id.close_btn).setOnClickListener(this);
         fragmentView.findViewById(R.id.barcode_voucher_image).setOnClickListener(this);
        countdownTextView = (TextView) fragmentView.findViewById(R.id.remaining_time);
        barCodeVoucherImage = (ImageView)fragmentView.findViewById(R.id.barcode_voucher_image);
        barcodeUserCardImage = (ImageView)fragmentView.findViewById(R.id.barcode_image_user_card);
        cardVideo = (VideoView) fragmentView.findViewById(R.id.card_video);
         // The card number comes from GUtils on each use rather than from a field, and the barcode
         // and cache code below read it the same way.
         GUtils.setValueToView(fragmentView.findViewById(R.id.user_card_number),  GUtils.getCardNumber(activityContext));
         GUtils.setValueToView(fragmentView.findViewById(R.id.voucher_card_number),  barcodeVoucherNumber);
        // Today's date is written in the device locale as the full weekday name, the full month
        // name and a two-digit day.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());
        String formattedDate = df.format(c.getTime());

        GUtils.setValueToView(fragmentView.findViewById(R.id.barcode_created_date),  formattedDate);
        // The two minutes start while the view is being inflated, before onViewCreated draws the
        // barcodes and starts the video.
        showCountDown();
        fragmentView.findViewById(R.id.barcode_image_user_card).setOnClickListener(this);
        fragmentView.findViewById(R.id.barcode_voucher_image).setOnClickListener(this);
        // The header uses the same coupon test as onClick, so the header and the zoom dialog title
        // always name the same kind.
        if ("coupon".equals(getType()))
            GUtils.setValueToView(fragmentView.findViewById(R.id.type_header), getString(R.string.my_coupon));
        else
            GUtils.setValueToView(fragmentView.findViewById(R.id.type_header), getString(R.string.my_voucher));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is saved under the key pos only while the video is playing when state is
        // saved.
        if (cardVideo.isPlaying()) {
            outState.putInt("pos", cardVideo.getCurrentPosition());
        }
    }

    /**
     * show timer according to voucher
     */
    private void showCountDown() {
         // 2 * 60 * 1000 = 120000 ms in total, with one tick every 1000 ms.
         countDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                    GLog.logInfo("" + millisUntilFinished);
                    // Stored so that a zoom dialog opened later continues from this point.
                    milliSecondsRemaining = millisUntilFinished;
                    secondRemaining = (int) (millisUntilFinished / 1000);
                    // The division truncates, so 119000 ms gives 1 minute and 59000 ms gives 0.
                    minuteRemaining = (int) (millisUntilFinished / (60 * 1000));
                    // Worked example: at 83000 ms, secondRemaining is 83 and minuteRemaining is 1.
                    // 83 % 60 = 23, so the text reads "01 : 23"; 5 seconds read "00 : 05".
                    if (secondRemaining % 60 > 10) {
                        secondRemaining = secondRemaining % 60;
                    } else {
                        secondRemaining = Integer.parseInt(String.format(Locale.getDefault(), "%02d", (secondRemaining % 60)));
                    }
                    // In Arabic the seconds come first and the minutes second, so 83000 ms reads
                    // 23 : 01. The single 0 prefix always gives two digits because minuteRemaining
                    // never exceeds 2 for a 120000 ms timer.
                    if (GUtils.getLanguageString(activityContext).equalsIgnoreCase("Arabic")) {
                        countdownTextView.setText(String.format(Locale.getDefault(), "%02d", secondRemaining) + " : 0" + (minuteRemaining % 60));
                    } else {
                        countdownTextView.setText("0" + (minuteRemaining % 60) + " : " + String.format(Locale.getDefault(), "%02d", secondRemaining));
                    }
            }

            // When the time runs out, the screen is removed through GHomeActivity, which assumes
            // activityContext is that activity.
            public void onFinish() {
                ((GHomeActivity) activityContext).popFragment();

            }
        }.start();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // The voucher bitmap is 500 by 300 and cached under the voucher number, so reopening
            // the same voucher reuses it without encoding again.
            if (GLruCache.getBitmapFromMemCache(barcodeVoucherNumber) == null) {
                voucherImageBitmap = GBarcodeUtils.encode(barcodeVoucherNumber, BarcodeFormat.CODE_128, 500, 300);
                GLruCache.addBitmapToMemoryCache(barcodeVoucherNumber, voucherImageBitmap);
            } else voucherImageBitmap = GLruCache.getBitmapFromMemCache(barcodeVoucherNumber);
            barCodeVoucherImage.setImageBitmap(voucherImageBitmap);
            // The card barcode is 300 by 300 and is cached under the card number in the same
            // cache.
            if (GLruCache.getBitmapFromMemCache( GUtils.getCardNumber(activityContext)) == null) {
                cardImageBitmap = GBarcodeUtils.encode( GUtils.getCardNumber(activityContext), BarcodeFormat.CODE_128, 300, 300);
                GLruCache.addBitmapToMemoryCache( GUtils.getCardNumber(activityContext), cardImageBitmap);
            } else
                cardImageBitmap = GLruCache.getBitmapFromMemCache( GUtils.getCardNumber(activityContext));
            barcodeUserCardImage.setImageBitmap(cardImageBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // The rotate animation runs on the whole card container each time the view is created.
        Animation animRotate = AnimationUtils.loadAnimation(activityContext, R.anim.rotate_anim);
        cardContainer.startAnimation(animRotate);
        setVideo();
    }

    /**
     * Builds an android.resource URI from the package name and the raw resource id, then starts
     * playback. Looping is switched on only in onPrepared, once the player exists.
     */
    private void setVideo() {

        // looping card video from the raw resources, referenced by its resource id
        cardVideo.setVideoURI(Uri.parse("android.resource://" + activityContext.getPackageName() + "/" + R.raw.voucher_animation));
        cardVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Only the rendering-start info event is reported as handled; every other info
                // event returns false.
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener()
                {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra)
                    {
                        return what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
                    }
                });
                mp.setLooping(true);
            }
        });
        cardVideo.start();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                removeGCardFragment();
                break;
            case R.id.barcode_voucher_image: {

                // The dialog title follows the same coupon test as the header in initViews.
                if ("coupon".equals(getType()))
                    showZoomedImageDialog(voucherImageBitmap, milliSecondsRemaining, barcodeVoucherNumber, getString(R.string.my_coupon));
                else
                    showZoomedImageDialog(voucherImageBitmap, milliSecondsRemaining, barcodeVoucherNumber, getString(R.string.my_voucher));
            }
            break;
            case R.id.barcode_image_user_card:
                // The card barcode dialog shares the voucher's remaining time, so both dialogs
                // close on the same schedule.
                showZoomedImageDialog(cardImageBitmap, milliSecondsRemaining,  GUtils.getCardNumber(activityContext), getString(R.string.my_card));
                break;
        }
    }

    /**
     * popup zoomed image for card and voucher
     *
     * @param cardImageBitmap    image bitmap
     * @param milliSecondsRemain remaining time in millisecond
     * @param cardNumber         card number
     * @param title              dialog title
     */
    public void showZoomedImageDialog(Bitmap cardImageBitmap, long milliSecondsRemain, String cardNumber, String title) {
        // Each call builds a new dialog and a new timer and stores them in zoomDialog and
        // countDownTimerDialog.
        zoomDialog = new Dialog(activityContext, R.style.full_screen_dialog);

        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        zoomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        zoomDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        zoomDialog.setContentView(R.layout.card_zoom_layout_land);
        // The window attributes are copied, widened to fill the screen and applied after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(zoomDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        zoomDialog.show();
        zoomDialog.getWindow().setAttributes(lp);
        final TextView countDownText = (TextView) zoomDialog.findViewById(R.id.remaining_time);
        final ImageView barcodeImageView = (ImageView) zoomDialog.findViewById(R.id.barcode_voucher_image);
        // The close button cancels both the dialog and its timer, so the timer cannot later try to
        // cancel a dialog that is already gone.
        zoomDialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomDialog.cancel();
                countDownTimerDialog.cancel();
            }
        });

        barcodeImageView.setImageBitmap(cardImageBitmap);
        GUtils.setValueToView(zoomDialog.findViewById(R.id.user_card_number), cardNumber);
        GUtils.setValueToView(zoomDialog.findViewById(R.id.happy_card_title), title);

        // For example, opening the dialog at 83000 ms gives a 78000 ms timer, so the dialog closes
        // about five seconds before the main screen does.
        countDownTimerDialog = new CountDownTimer(milliSecondsRemain - 5000, 1000) {
            public void onTick(long millisUntilFinished) {

                // Uses the same minute and second layout as the main timer, including the Arabic
                // order.
                int secondRemaining = (int) (millisUntilFinished / 1000);
                int minuteRemaining = (int) (millisUntilFinished / (60 * 1000));
                if (secondRemaining % 60 > 10) {
                    secondRemaining = secondRemaining % 60;
                } else {
                    secondRemaining = Integer.parseInt(String.format("%02d", (secondRemaining % 60)));
                }
                if (GUtils.getLanguageString(activityContext).equalsIgnoreCase("Arabic")) {
                    countDownText.setText(String.format("%02d", secondRemaining) + " : 0" + (minuteRemaining % 60));
                } else {
                    countDownText.setText("0" + (minuteRemaining % 60) + " : " + String.format("%02d", secondRemaining));
                }
            }

            // When this timer ends, only the dialog closes; the main screen keeps counting.
            public void onFinish() {
                zoomDialog.cancel();
            }
        }.start();
    }

    /**
     * Does nothing when no zoom dialog has been opened; otherwise it stops only the latest dialog
     * and its timer.
     */
    public void closeDialogOnBack() {
        if (countDownTimerDialog != null)
            countDownTimerDialog.cancel();
        if (zoomDialog != null)
            zoomDialog.dismiss();
    }


    /**
     * remove and pop the fragment from navigation
     */
    private void removeGCardFragment() {

        ((GHomeActivity) activityContext).popFragment();

        // After the pop, the zoom dialog and its timer are closed as well, so neither is left
        // running over the next screen.
        closeDialogOnBack();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Without this cancel, the main timer's onFinish could call popFragment after the screen
        // is paused.
        if (countDownTimer != null)
            countDownTimer.cancel();
        closeDialogOnBack();
        // The fragment is popped only while it is still the active one. Leaving the screen
        // therefore ends the voucher display instead of resuming it later. The pop is queued: the
        // fragment manager is still pausing its fragments here, and runs it right after.
        if (((GHomeActivity) activityContext).getActiveFragment() instanceof GVoucherCardFragment) {
            activityContext.getSupportFragmentManager().popBackStack();
        }
    }
}
