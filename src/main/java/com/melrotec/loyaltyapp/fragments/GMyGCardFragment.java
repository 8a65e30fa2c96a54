/*
 * Shows the user's loyalty card for a limited time: name, card number, today's date and a CODE_128
 * barcode of the card number, with a looping background video that starts as the card zooms in. A
 * two-minute CountDownTimer, started while the view is built, drives an on-screen minutes and
 * seconds readout. When it ends, it closes any zoomed dialog and pops the fragment from whichever
 * host activity isFromLeaflets names. Tapping the card or barcode opens a full-screen dialog with
 * its own shorter countdown, seeded from the main timer's last tick. popNeeded keeps onPause from
 * popping again after the close button or the timer has already removed the card.
 */
package com.melrotec.loyaltyapp.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.melrotec.loyaltyapp.activity.GLeafletActivity;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.cache.GLruCache;
import com.melrotec.loyaltyapp.utils.GBarcodeUtils;
import com.melrotec.loyaltyapp.utils.GLog;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GMyGCardFragment extends GBaseFragment implements View.OnClickListener {


    private ImageView barCodeImage;
    private LinearLayout cardContainer;
    private ImageView closeButton;
    private Bitmap cardImageBitmap;
    private CountDownTimer countDownTimer;
    private TextView countdownTextView;
    /**
     * Last millisUntilFinished reported by the main timer; the zoom dialog starts its countdown
     * from it. It stays 0 until the first tick arrives.
     */
    private long milliSecondsRemaining;
    /**
     * Rewritten on every tick of the main timer; after the split it holds the seconds within the
     * current minute, from 0 to 59.
     */
    private int secondRemaining;
    private int minuteRemaining;
    private VideoView cardVideo;
    private Bundle savedState = null;
    /**
     * Chooses which host activity every pop path casts activityContext to, GLeafletActivity when
     * true and GHomeActivity otherwise, so it must match the real host.
     */
    private boolean isFromLeaflets = false;

    /**
     * When true, onPause removes this fragment, so leaving the screen always closes the card. The
     * close button and the timer clear it before their own pop so that it does not pop twice.
     */
    private boolean popNeeded = true;

    public void setPopNeeded(boolean popNeeded) {
        this.popNeeded = popNeeded;
    }

    /**
     * Must be set before the fragment is shown inside GLeafletActivity, otherwise the pop paths
     * cast the host to GHomeActivity.
     */
    public void setFromLeaflets(boolean fromLeaflets) {
        isFromLeaflets = fromLeaflets;
    }

    /**
     * Timer of the zoom dialog, replaced on each showZoomedImageDialog call; closeDialogOnBack
     * cancels the current one.
     */
    public CountDownTimer countDownTimerDialog;
    private Dialog zoomDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_my_gcard,container, false);
        // initViews also starts the two-minute timer, so each new view creation begins a fresh
        // full countdown.
        initViews();
        return fragmentView;
    }

    private void initViews() {

        // The container, the close button and the barcode all route their taps to onClick.
        fragmentView.findViewById(R.id.card_container).setOnClickListener(this);
        barCodeImage  = (ImageView) fragmentView.findViewById(R.id.barcode_voucher_image);
        cardContainer = (LinearLayout)fragmentView.findViewById(R.id.card_container);
        closeButton = (ImageView)fragmentView.findViewById(R.id.close_btn);
        fragmentView.findViewById(R.id.close_btn).setOnClickListener(this);
        fragmentView.findViewById(R.id.barcode_voucher_image).setOnClickListener(this);
        countdownTextView = (TextView) fragmentView.findViewById(R.id.remaining_time);
        cardVideo = (VideoView)fragmentView.findViewById(R.id.card_video);
        GUtils.setValueToView(fragmentView.findViewById(R.id.card_user_name),GUtils.getUserName(activityContext));
        GUtils.setValueToView(fragmentView.findViewById(R.id.user_card_number),GUtils.getCardNumber(activityContext));

        Calendar c = Calendar.getInstance();
       // Formats today in the device locale as the full weekday, full month name and two-digit day
       // of the month.
       SimpleDateFormat df= new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());
        String formattedDate = df.format(c.getTime());

        GUtils.setValueToView(fragmentView.findViewById(R.id.barcode_created_date),formattedDate);


        // Started last, after countdownTextView is bound, because onTick writes to that view.
        showCountDown();

    }

    private void showCountDown() {

        // Card stays visible for two minutes
        countDownTimer = new CountDownTimer(120000L, 1000) {

            // Splits the remaining time into minutes and seconds within the minute. For 95000 ms,
            // secondRemaining is 95 and minuteRemaining is 1, then 95 % 60 = 35, shown as "01 :
            // 35". For 65000 ms the seconds come out as 5, padded to "05", giving "01 : 05".
            public void onTick(long millisUntilFinished) {
                GLog.logInfo(millisUntilFinished + "");
                milliSecondsRemaining = millisUntilFinished;
                secondRemaining = (int) (millisUntilFinished / 1000);
                minuteRemaining = (int) (millisUntilFinished / (60 * 1000));
                if (secondRemaining % 60 > 10) {
                    secondRemaining = (secondRemaining % 60);
                } else {
                    secondRemaining = Integer.parseInt(String.format(Locale.getDefault(),"%02d", (secondRemaining % 60)));
                }
                String seconds = String.format(Locale.US, "%02d", secondRemaining);
                // When the stored language is Arabic the seconds come first, for example "35 :
                // 01"; in both orders the minute is written after a literal 0.
                if (GUtils.getLanguageString(activityContext).equalsIgnoreCase("Arabic"))
                    countdownTextView.setText(seconds + " : 0" + (minuteRemaining % 60));
                else
                    countdownTextView.setText("0" + (minuteRemaining % 60) + " : " + seconds);
            }

            public void onFinish() {
                // The zoomed dialog is closed before the fragment is removed, so it does not
                // outlive the card. This pop is the card's only one, so onPause must not pop again.
                setPopNeeded(false);
                closeDialogOnBack();
                if(isFromLeaflets) {
                    ((GLeafletActivity) activityContext).showCardButton();
                    FragmentManager fm = activityContext.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // popBackStackImmediate runs the pop at once inside the timer callback, unlike
                    // the queued pop in onPause.
                    fm.popBackStackImmediate();
                    ft.commit();
                } else
                ((GHomeActivity)activityContext).popFragment();
            }
        }.start();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports the card screen view to the application's tracking each time the fragment
        // resumes.
        GApplication.getInstance().
                trackScreenView("card_screen");
    }

    @Override
    public void onPause() {
        super.onPause();
        if(countDownTimer!=null){
            // Cancelling here stops the main timer from running onFinish, and its pop, after the
            // fragment has left the screen.
            countDownTimer.cancel();
        }
        // The zoom dialog and its timer are closed as well, since they belong to the same card
        // session.
        closeDialogOnBack();

        // The pop is queued, not immediate: the fragment manager is still pausing its fragments
        // here, and runs the pop right after.
        if(popNeeded) {
            if (isFromLeaflets) {
                ((GLeafletActivity) activityContext).showCardButton();
                FragmentManager fm = activityContext.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                fm.popBackStack();
                ft.commit();
            } else
                activityContext.getSupportFragmentManager().popBackStack();
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a playing video's position is stored, under the key "pos".
        if (cardVideo.isPlaying()) {
            outState.putInt("pos", cardVideo.getCurrentPosition());
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        try {

            // The value from getDeviceWidth is passed through dpToPx; the barcode is 70% of that
            // and its height 80% of the barcode width, so 1000 gives a 700 by 560 barcode.
            int deviceWidthInDp = GUtils.dpToPx((int) GUtils.getDeviceWidth(activityContext));
            int barcodeWidth = (int) (deviceWidthInDp * 0.7);
            int barcodeHight = (int) (barcodeWidth * 0.8);

            // Bitmaps are cached by card number, so the barcode is encoded only when no cached
            // bitmap exists for the current number.
            if(GLruCache.getBitmapFromMemCache(GUtils.getCardNumber(activityContext)) == null) {
                GUtils.log("",">>>>Card image  null");
                cardImageBitmap = GBarcodeUtils.encode(GUtils.getCardNumber(activityContext), BarcodeFormat.CODE_128, barcodeWidth, barcodeHight);
                GLruCache.addBitmapToMemoryCache(GUtils.getCardNumber(activityContext), cardImageBitmap);
            } else {
                cardImageBitmap = GLruCache.getBitmapFromMemCache(GUtils.getCardNumber(activityContext));
                GUtils.log("",">>>>Card image  is  not null ");
            }
        } catch (WriterException e) {
            // If encoding fails, the stack trace is printed and the image view below gets whatever
            // cardImageBitmap holds.
            e.printStackTrace();
        }
        barCodeImage.setImageBitmap(cardImageBitmap);


        // The zoom_in animation is attached to the container, and its start calls setVideo, so the
        // video begins together with the card's entrance.
        Animation zoomAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
        cardContainer.setAnimation(zoomAnimation);
        zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVideo();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void setVideo() {

        // Plays the bundled raw resource stars through an android.resource URI built from the
        // package name and the resource id.
        cardVideo.setVideoURI(Uri.parse("android.resource://" + activityContext.getPackageName() + "/" + R.raw.stars));
        cardVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // The rendering-start event is reported as handled; every other info event
                        // returns false.
                        if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                            return true;

                        }
                        return false;
                    }
                });

                // Looping is set on the prepared MediaPlayer, so the video repeats for as long as
                // the card is shown.
                mp.setLooping(true);
            }
        });
        // start may be called before preparation completes; VideoView begins playback once the
        // video is prepared.
        cardVideo.start();

    }

    public void clearVideoCache() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.close_btn :
                removeGCardFragment();
                break;

            // The card container and the barcode both open the same zoomed view.
            case R.id.card_container :
                showCardImageZoom();
                break;

            case R.id.barcode_voucher_image :
                showCardImageZoom();
                break;
        }

    }


    private void removeGCardFragment() {

        if(isFromLeaflets) {
            setPopNeeded(false);
            ((GLeafletActivity) activityContext).showCardButton();
            FragmentManager fm = activityContext.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The leaflet host is popped immediately here, while the home host does its own
            // removal through popFragment.
            fm.popBackStackImmediate();
            ft.commit();
        } else {
            setPopNeeded(false);
            ((GHomeActivity)activityContext).popFragment();

        }
        // Closes any zoom dialog still open over the card, together with its timer.
        closeDialogOnBack();


    }


    private void showCardImageZoom() {
        // Passes the last value recorded by the main timer's onTick, so the dialog's countdown
        // continues from where the card's countdown stands.
        showZoomedImageDialog(cardImageBitmap, milliSecondsRemaining);
    }




    public void showZoomedImageDialog(Bitmap cardImageBitmap,long milliSecondsRemain) {

        // A new dialog and timer are created on each call, replacing the fields that
        // closeDialogOnBack later cancels.
        zoomDialog = new Dialog(activityContext, R.style.full_screen_dialog);
        zoomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        zoomDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        zoomDialog.setContentView(R.layout.card_zoom_layout_land);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(zoomDialog.getWindow().
                getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The window attributes are applied after show, using a copy of the current ones with
        // width and height set to MATCH_PARENT.
        zoomDialog.show();
        zoomDialog.getWindow().setAttributes(lp);
        final TextView countDownText;
        countDownText = (TextView) zoomDialog.findViewById(R.id.remaining_time);
        ImageView barcodeImageView = (ImageView) zoomDialog.findViewById(R.id.barcode_voucher_image);
        zoomDialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the dialog also cancels its timer, so the timer's onFinish does not
                // later cancel it a second time.
                zoomDialog.cancel();
                countDownTimerDialog.cancel();
            }
        });

        barcodeImageView.setImageBitmap(cardImageBitmap);
        GUtils.setValueToView(zoomDialog.findViewById(R.id.user_card_number), GUtils.getCardNumber(activityContext));
        // Zoomed card closes a little before the main countdown ends
        countDownTimerDialog = new CountDownTimer(milliSecondsRemain - 5000, 1000) {

            // Uses the same minute and second split as the main timer: 60000 ms reads "01 : 00"
            // and 59000 ms reads "00 : 59".
            public void onTick(long millisUntilFinished) {
                {


                    int secondRemain = (int) (millisUntilFinished / 1000);
                    int minuteRemain = (int) (millisUntilFinished / (60 * 1000));
                    if (secondRemain % 60 > 10) {
                        secondRemain = (secondRemain % 60);
                    } else {
                        secondRemain = Integer.parseInt(String.format("%02d", (secondRemain % 60)));
                    }
                    String seconds = String.format(Locale.US, "%02d", secondRemain);
                    if (GUtils.getLanguageString(activityContext).equalsIgnoreCase("Arabic"))
                        countDownText.setText(seconds + " : 0" + (minuteRemain % 60));
                    else
                        countDownText.setText("0" + (minuteRemain % 60) + " : " + seconds);
                }
            }

            // When this shorter countdown ends, only the dialog closes; the card stays on screen
            // until the main timer finishes.
            public void onFinish() {
                zoomDialog.cancel();
            }
        }.start();
    }



    /**
     * The null checks let this run before any dialog was opened. It is called from onPause, from
     * the main timer's end and from the close-button path.
     */
    public void closeDialogOnBack(){
        if(countDownTimerDialog!=null){
            countDownTimerDialog.cancel();
        }
        if(zoomDialog!=null){
            zoomDialog.dismiss();
        }
    }




}
