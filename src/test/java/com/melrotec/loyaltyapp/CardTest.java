/*
 * Drives the app through the loyalty card screens and the warranty card photo flow under
 * Robolectric, checking both what the screens show and what the stub server stores. Time-limited
 * screens are tested by advancing the main looper's clock with idleFor, so countdowns and
 * automatic closes happen without real waiting. Barcodes are checked by decoding the shown bitmap
 * with ZXing in assertBarcode. Uploads are checked by comparing the image bytes the server stores,
 * found through warrantyImage, with the bytes the test supplied.
 */
package com.melrotec.loyaltyapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.melrotec.loyaltyapp.activity.GCardZoomActivity;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.activity.GLeafletActivity;
import com.melrotec.loyaltyapp.activity.GMyCardActivity;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.fragments.GAboutWarrantyFragment;
import com.melrotec.loyaltyapp.fragments.GHomeFragment;
import com.melrotec.loyaltyapp.fragments.GLeafletsGridFragment;
import com.melrotec.loyaltyapp.fragments.GMyCouponFragment;
import com.melrotec.loyaltyapp.fragments.GMyGCardFragment;
import com.melrotec.loyaltyapp.fragments.GMyTransactionFragment;
import com.melrotec.loyaltyapp.fragments.GVoucherCardFragment;
import com.melrotec.loyaltyapp.response.GMyWarrantyResponse;
import com.melrotec.loyaltyapp.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The loyalty card with its barcode, and the warranty card photo of a purchase.
 */
public class CardTest extends AppTestBase {

    @Test
    public void loyaltyCardShowsTheBarcodeForTwoMinutes() throws Exception {
        GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        // The opening moment is taken before the click, so the later idle can aim at a fixed
        // offset from it whatever time the screen changes used up.
        long opened = SystemClock.elapsedRealtime();
        home.findViewById(R.id.home_happy_card).performClick();
        waitForScreen(home, GMyGCardFragment.class);
        assertBarcode(home.findViewById(R.id.barcode_voucher_image));
        // The created date is today in the default locale's full weekday and month names, so the
        // expected text is built at run time.
        assertEquals(new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault()).format(new Date()),
                text(home, R.id.barcode_created_date));
        // its screen animations take some time too: 65.5 s after opening
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(opened + 65500 - SystemClock.elapsedRealtime()));
        // Idling for that difference lands exactly on 65.5 s. With a two-minute card, 120 − 65.5 =
        // 54.5 s remain and the label shows 00 : 54, so partial seconds are dropped.
        assertEquals("00 : 54", text(home, R.id.remaining_time));
        // the zoomed card closes five seconds before the card
        home.findViewById(R.id.barcode_voucher_image).performClick();
        // The zoom opens as a dialog, so it is fetched through ShadowDialog and not from the
        // activity's views.
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertEquals(DEMO_CARD, ((TextView) zoom.findViewById(R.id.user_card_number)).getText().toString());
        assertBarcode(zoom.findViewById(R.id.barcode_voucher_image));
        // Another 51 s brings the clock to 116.5 s after opening. That is past the zoom's close at
        // 115 s but before the card's at 120 s, so the dialog is gone while the card screen is
        // still active.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertFalse(zoom.isShowing());
        assertTrue(home.getActiveFragment() instanceof GMyGCardFragment);
        // Five more seconds reach 121.5 s, past the card's two-minute limit, and the home screen
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(home.getActiveFragment() instanceof GHomeFragment);

        // the card screen that the host starts
        GMyCardActivity card = Robolectric.buildActivity(GMyCardActivity.class).setup().get();
        assertEquals(DEMO_CARD, text(card, R.id.user_card_number));
        assertBarcode(card.findViewById(R.id.barcode_voucher_image));
        card.findViewById(R.id.card_container).performClick();
        // Tapping the card container is what starts the zoom activity.
        GCardZoomActivity zoomed = openNext(card, GCardZoomActivity.class);
        assertBarcode(zoomed.findViewById(R.id.barcode_voucher_image));
        // After two minutes both screens are finishing, the zoom and the card behind it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(zoomed.isFinishing() && card.isFinishing());
    }

    @Test
    public void cardOverALeafletClosesByItsButtonAfterTwoMinutesAndWhenLeft() {
        // The country of residency is stored before sign-in, so the screens built afterwards read
        // it.
        PreferenceUtils.setCountryOfResidency(RuntimeEnvironment.getApplication(), GConstants.DEFAULT_COUNTRY_ID);
        GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        openMenuItem(home, R.id.slider_leaflets);
        waitForScreen(home, GLeafletsGridFragment.class);
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.leaflets_grid_view);
        // Polls until the grid has laid out its single cover.
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.viewContainer).performClick();
        // The leaflet activity is built from the intent that the grid click started and is kept
        // under its controller, so the test can pause it later.
        ActivityController<GLeafletActivity> controller = Robolectric.buildActivity(GLeafletActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        GLeafletActivity leaflet = controller.get();
        View cardButton = leaflet.findViewById(R.id.home_card);

        // Three ways of closing the card overlay follow, each after a fresh tap: its close button,
        // the two-minute timeout and pausing the activity. While the card shows, the card button
        // is hidden.
        cardButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, cardButton.getVisibility());
        leaflet.getActiveFragment().getView().findViewById(R.id.close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null active fragment means the card overlay has been removed.
        assertNull(leaflet.getActiveFragment());
        assertEquals(View.VISIBLE, cardButton.getVisibility());

        cardButton.performClick();
        // Two minutes of idle time close the overlay with no tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNull(leaflet.getActiveFragment());
        assertEquals(View.VISIBLE, cardButton.getVisibility());

        cardButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing, as when the user leaves the leaflet, removes the card as well and brings the
        // button back.
        controller.pause();
        assertNull(leaflet.getActiveFragment());
        assertEquals(View.VISIBLE, cardButton.getVisibility());
    }

    @Test
    public void leavingTheAppClosesTheLoyaltyCardAndACouponCard() {
        // The activity from signIn is not used; a fresh home activity is built under a controller
        // so the test can pause and resume it.
        signIn(DEMO_MOBILE, DEMO_PASSWORD);
        // With the choreographer paused, frame callbacks don't run on their own while the looper
        // idles.
        ShadowChoreographer.setPaused(true);
        ActivityController<GHomeActivity> controller = Robolectric.buildActivity(GHomeActivity.class).setup();
        GHomeActivity home = controller.get();
        home.findViewById(R.id.home_happy_card).performClick();
        screen(home, GMyGCardFragment.class);
        // Pausing while the loyalty card is shown drops back to the home screen.
        controller.pause();
        assertTrue(activeScreen(home) instanceof GHomeFragment);

        controller.resume();
        openMenuItem(home, R.id.slider_my_coupons);
        View coupons = screen(home, GMyCouponFragment.class).getView();
        // The list gets its adapter only once coupons have loaded, so the test waits frame by
        // frame until it is set.
        waitFrames(() -> ((ListView) coupons.findViewById(R.id.my_coupon_list)).getAdapter() != null);
        row(coupons, R.id.my_coupon_list, 0).findViewById(R.id.coupon_image).performClick();
        screen(home, GVoucherCardFragment.class);
        // Leaving with a coupon card open returns to the coupon list, not to home.
        controller.pause();
        assertTrue(activeScreen(home) instanceof GMyCouponFragment);
    }

    @Test
    public void warrantyCardPhotoIsCroppedUploadedAndListed() {
        // The language is stored before sign-in, so the app starts with it.
        PreferenceUtils.setLanguage(RuntimeEnvironment.getApplication(), "arabic");
        GHomeActivity home = signIn(DEMO_MOBILE, DEMO_PASSWORD);
        home.findViewById(R.id.home_my_transaction).performClick();
        waitForScreen(home, GMyTransactionFragment.class);
        home.findViewById(R.id.my_transaction_warranty).performClick();
        ListView list = (ListView) home.findViewById(R.id.my_warranty_list);
        waitFor(() -> list.getAdapter() != null);
        // getView builds the first row outside the list's own layout, and clicking it fires that
        // row's listener.
        list.getAdapter().getView(0, null, list).performClick();
        waitForScreen(home, GAboutWarrantyFragment.class);
        // The five detail fields are joined with spaces, so one assertion checks them all and a
        // mismatch shows every field.
        assertEquals("Electric kettle INV-1001 170.00 EK-200 SN-EK-558201", text(home, R.id.about_warranty_item)
                + " " + text(home, R.id.about_warranty_invoice_no) + " " + text(home, R.id.about_warranty_amount)
                + " " + text(home, R.id.about_warranty_item_code) + " " + text(home, R.id.about_warranty_serial_no));
        SimpleDateFormat shown = new SimpleDateFormat("dd MMMM yy", Locale.getDefault());
        // The deprecated Date constructor counts years from 1900 and months from zero. The expiry
        // is two years after the purchase, and both dates are formatted with the screen's pattern.
        assertEquals(shown.format(new Date(124, 0, 5)), text(home, R.id.about_warranty_date_purchased));
        assertEquals(shown.format(new Date(126, 0, 5)), text(home, R.id.about_warranty_expire_date));

        home.findViewById(R.id.about_warranty_take_warranty_card).performClick();
        // The cropped bytes are kept to compare with what the server stores.
        byte[] cropped = takeCroppedPhoto(home);
        // the server holds the image, then the app hears it (and reloads the list on Back)
        waitFor(() -> warrantyImage() != null && GConstants.IS_WARRANTY_UPDATED);
        // The server stores the image under the last path segment of its URL, which is how the
        // lookup below finds it.
        String url = warrantyImage();
        assertArrayEquals(cropped, server.data().images.get(url.substring(url.lastIndexOf('/') + 1)));
        // The image count is kept to prove that the cancelled camera below uploads nothing.
        int images = server.data().images.size();
        // a cancelled camera changes nothing
        home.findViewById(R.id.about_warranty_take_warranty_card).performClick();
        Dialog photo = ShadowDialog.getLatestDialog();
        photo.findViewById(R.id.take_photo).performClick();
        // A cancelled camera result with no data leaves the photo dialog open for another choice.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(photo.isShowing());
        assertEquals(images, server.data().images.size());
        // The dialog is closed by its cancel button before the screen is left.
        photo.findViewById(R.id.photo_cancel).performClick();

        home.findViewById(R.id.slider_back_btn).performClick();
        // Back returns to the warranty list, which reloads. The wait ends once the first row
        // carries the uploaded URL.
        waitFor(() -> url.equals(((GMyWarrantyResponse.GMyWarrantyData) list.getAdapter().getItem(0)).getWarrantyimageurl()));
        list.getAdapter().getView(0, null, list).performClick();
        waitForScreen(home, GAboutWarrantyFragment.class);
        // With an image on record, the button offers to retake the card instead of taking it.
        assertEquals(home.getString(R.string.about_warranty_re_take_warranty_card), text(home, R.id.about_warranty_take_warranty_card));

        // a picture from the gallery, which answers with its uri
        home.findViewById(R.id.about_warranty_take_warranty_card).performClick();
        // The permission is granted before the gallery choice, which reads a file from external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
        // The picked file is in the app's external files directory, and the gallery result hands
        // back its file uri as intent data.
        Uri picked = Uri.fromFile(new File(home.getExternalFilesDir(null), "gallery.jpg"));
        byte[] picture = writePicture(picked, 48);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        // A new URL shows that the second upload replaced the first.
        waitFor(() -> !url.equals(warrantyImage()));
        // The gallery picture reaches the server with exactly the bytes written to the file.
        assertArrayEquals(picture, server.data().images.get(warrantyImage().substring(warrantyImage().lastIndexOf('/') + 1)));
    }

    /** The warranty card image of the kettle bought with INV-1001, as the server holds it. */
    private String warrantyImage() {
        // Walks the member's JSON: the first entry of the outer transactions array, then the third
        // item, index 2, of that entry's own transactions array.
        return Store.text(server.data().member(DEMO_CARD).getAsJsonArray("transactions").get(0).getAsJsonObject()
                .getAsJsonArray("transactions").get(2).getAsJsonObject(), "warrantyimageurl");
    }

    /** The image is the card number's CODE_128 barcode. */
    private static void assertBarcode(View view) throws Exception {
        // The view must be an ImageView holding a BitmapDrawable, or the casts throw.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels fills the array row by row with ARGB ints, using the width as stride, which is
        // the layout RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white, and MultiFormatReader tries each
        // format it supports, throwing NotFoundException when none decodes.
        Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
        // Text and format are compared as one string, so a failure shows both, for example the
        // right number in the wrong symbology.
        assertEquals(DEMO_CARD + " " + BarcodeFormat.CODE_128, result.getText() + " " + result.getBarcodeFormat());
    }
}
