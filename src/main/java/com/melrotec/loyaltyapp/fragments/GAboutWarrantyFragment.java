/*
 * Shows one warranty record, which must be handed in through setgMyWarrantyData before the view is
 * created, with its dates reformatted and any stored warranty-card image loaded from its URL. The
 * user can open the terms, zoom the image, or supply a new card image from a camera or the
 * gallery; on API 23 and later the needed runtime permissions are asked for first, and
 * onRequestPermissionsResult resumes the same chain. Every accepted image ends in saveImage, which
 * uploads the file; the URL the server returns replaces pictureUrl, and updateWarrantyImage then
 * links that URL to the warranty's invoice and line number.
 */
package com.melrotec.loyaltyapp.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrotec.loyaltyapp.R;
import com.melrotec.loyaltyapp.activity.GCamera2PickActivity;
import com.melrotec.loyaltyapp.activity.GCameraPickActivity;
import com.melrotec.loyaltyapp.activity.GHomeActivity;
import com.melrotec.loyaltyapp.app.GApplication;
import com.melrotec.loyaltyapp.app.GConstants;
import com.melrotec.loyaltyapp.app.PermissionHandler;
import com.melrotec.loyaltyapp.managers.GApiResponseWrapper;
import com.melrotec.loyaltyapp.managers.GNetworkConstants;
import com.melrotec.loyaltyapp.managers.GNetworkManager;
import com.melrotec.loyaltyapp.request.GUpdateWarrantyImageRequest;
import com.melrotec.loyaltyapp.response.GBaseResponseBean;
import com.melrotec.loyaltyapp.response.GMyWarrantyResponse;
import com.melrotec.loyaltyapp.response.GPictureUploadResponse;
import com.melrotec.loyaltyapp.utils.GExifUtils;
import com.melrotec.loyaltyapp.utils.GLog;
import com.melrotec.loyaltyapp.utils.GUtils;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.soundcloud.android.crop.Crop;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GAboutWarrantyFragment extends GBaseFragment implements View.OnClickListener {

    /**
     * Request code for the system camera capture; onActivityResult uploads the file at imageUri
     * when a result arrives under this code.
     */
    private final static int TAKE_PICTURE = 1;
    /**
     * Warranty record read by initViews and updateWarrantyImage; it is null until
     * setgMyWarrantyData is called.
     */
    private GMyWarrantyResponse.GMyWarrantyData gMyWarrantyData;
    private ImageView warrantyImageView;
    private Dialog warrantyImageDialog;
    /**
     * URL of the current warranty image. It starts from the record, is replaced by the upload
     * response, and is used both for zooming and for the update request.
     */
    private String pictureUrl = null;
    /**
     * Last gallery image after downsampling and EXIF rotation.
     */
    private Bitmap warrantyImage = null;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Permission request codes; onRequestPermissionsResult dispatches on the camera, read and
     * write values to continue the right chain.
     */
    private static final int STORAGE_PERMISSION = 186;
    private static final int STORAGE_PERMISSION_READ = 178;
    private static final int STORAGE_PERMISSION_WRITE = 186;
    private static final int CAMERA_PERMISSION = 123;
    /**
     * One rationale dialog shared by all three permission checks, so a second one is not opened
     * while one is already showing.
     */
    private Dialog permissionDialog;

    /**
     * Seeding pictureUrl here lets a tap on the image zoom the stored image before any new upload.
     */
    public void setgMyWarrantyData(GMyWarrantyResponse.GMyWarrantyData gMyWarrantyData) {
        this.gMyWarrantyData = gMyWarrantyData;
        pictureUrl = gMyWarrantyData.getWarrantyimageurl();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragmentView is the base-class field that every later lookup uses, so it must be
        // assigned before initViews and setOnClickListener run.
        fragmentView = inflater.inflate(R.layout.fragment_about_warranty, container, false);
        initViews();
        setOnClickListener();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen view on every resume, not only on first creation.
        GApplication.getInstance().trackScreenView("warranty_detail");
    }

    private void initViews() {
        // Only ParseException is caught, so a malformed date ends the method early and the item
        // name and image steps after it are skipped.
        try {
            GApplication.getInstance().trackEvent("Transactions", "Warranty detail", "");
            warrantyImageView = (ImageView) fragmentView.findViewById(R.id.warranty_image);
            GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
            GUtils.setValueToView(fragmentView.findViewById(R.id.about_warranty_invoice_no), gMyWarrantyData.getInvoiceid());
            GUtils.setValueToView(fragmentView.findViewById(R.id.about_warranty_amount), gMyWarrantyData.getAmount());
            GUtils.setValueToView(fragmentView.findViewById(R.id.about_warranty_item_code), gMyWarrantyData.getItemcode());
            GUtils.setValueToView(fragmentView.findViewById(R.id.about_warranty_serial_no), gMyWarrantyData.getItemserialnumber());
            // The stored text is read as day/month/four-digit year and shown as day, full month
            // name and two-digit year in the device locale.
            String transactionDate = gMyWarrantyData.getInvoicedate();
            if (transactionDate != null && transactionDate.length() > 0) {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                Date newDate = format.parse(transactionDate);
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yy", Locale.getDefault());
                String dateText = formatter.format(newDate);
                GUtils.setValueToView(fragmentView.findViewById(R.id.about_warranty_date_purchased), dateText);
            }

            // Expiry date gets the same conversion as the purchase date.
            String expireDate = gMyWarrantyData.getWarrantyexpirydate();
            if (expireDate != null && expireDate.length() > 0) {
                Date newDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(expireDate);
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yy", Locale.getDefault());
                String dateExpireText = formatter.format(newDate);
                GUtils.setValueToView(fragmentView.findViewById(R.id.about_warranty_expire_date), dateExpireText);
            }

            GUtils.setValueToView(fragmentView.findViewById(R.id.about_warranty_item), gMyWarrantyData.getItemname());
            // With a stored URL the button label switches to the re-take text and the image is
            // loaded with both memory and disk caching off, so every load goes to the network.
            if (gMyWarrantyData.getWarrantyimageurl() != null) {
                GUtils.setValueToView(fragmentView.findViewById(R.id.about_warranty_take_warranty_card), activityContext.getString(R.string.about_warranty_re_take_warranty_card));
                Glide.with(activityContext)
                        .load(gMyWarrantyData.getWarrantyimageurl())
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                // On a failed load the label falls back to the take text and the
                                // whole image area is hidden; returning false leaves Glide's own
                                // failure handling in place.
                                GUtils.setValueToView(fragmentView.findViewById(R.id.about_warranty_take_warranty_card),
                                        activityContext.getString(R.string.about_warranty_take_warranty_card));
                                warrantyImageView.setVisibility(View.GONE);
                                fragmentView.findViewById(R.id.warranty_image_layout).setVisibility(View.GONE);
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // Returning false lets Glide put the drawable into the view
                                // itself.
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true).into(warrantyImageView);
            } else {
                // No stored image: the image and its container stay hidden until an upload shows
                // them.
                warrantyImageView.setVisibility(View.GONE);
                fragmentView.findViewById(R.id.warranty_image_layout).setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void setOnClickListener() {
        // All three views route to this fragment's onClick.
        fragmentView.findViewById(R.id.about_warranty_take_warranty_card).setOnClickListener(this);
        fragmentView.findViewById(R.id.waranty_terms_conditions).setOnClickListener(this);
        fragmentView.findViewById(R.id.warranty_image).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_warranty_take_warranty_card:
                showAddPhotoDialog();
                break;
            case R.id.waranty_terms_conditions:
                showTermsCondition();
                break;
            case R.id.warranty_image:
                // After an upload this is the server URL of the new image rather than the record's
                // original URL.
                GUtils.showZoomedImage(activityContext, pictureUrl, false);
                break;
        }
    }

    private void showTermsCondition() {
        // Marks the terms screen as opened from a warranty.
        GTermsAndConditionFragment gTermsAndConditionFragment = new GTermsAndConditionFragment();
        gTermsAndConditionFragment.setFromWarranty(true);
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The terms fragment is added on top of this one, not swapped in, and pushed to the back
        // stack so Back returns here.
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, gTermsAndConditionFragment, "termsConditionFragment")
                .addToBackStack("termsConditionFragment").commit();
    }

    private void showAddPhotoDialog() {
        // A new dialog is built on every tap; the field keeps the latest one so closePhotoDialog
        // can dismiss it.
        warrantyImageDialog = new Dialog(activityContext);
        warrantyImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        warrantyImageDialog.setContentView(R.layout.photo_pick_dialog);
        warrantyImageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Dialog size is the screen size less 20 px wide and 80 px high; on a 1080x1920 screen
        // that gives 1060x1840.
        int width = size.x - 20;
        int height = size.y - 80;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // copyFrom keeps the dialog's existing window attributes so only width and height are
        // overridden.
        lp.copyFrom(warrantyImageDialog.getWindow().getAttributes());
        lp.width = width;
        lp.height = height;
        warrantyImageDialog.getWindow().setAttributes(lp);
        warrantyImageDialog.show();
        warrantyImageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        warrantyImageDialog.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open through the permission and capture steps; onActivityResult
                // closes it on success.
                dispatchTakePictureIntent();
            }
        });
        warrantyImageDialog.findViewById(R.id.choose_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery();
            }
        });
        warrantyImageDialog.findViewById(R.id.photo_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warrantyImageDialog.dismiss();
            }
        });
    }

    /**
     * Below API 23 permissions are granted at install time, so the picker opens directly.
     */
    private void pickFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkStoragePermissionRead();
        else
            galleryIntent();
    }

    /**
     * Called on every successful activity result so the picker dialog does not stay open over the
     * new image.
     */
    public void closePhotoDialog() {
        if (warrantyImageDialog != null) {
            if (warrantyImageDialog.isShowing()) {
                warrantyImageDialog.dismiss();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkStoragePermissionRead() {
        // Granted opens the gallery; if a rationale is due, a custom dialog whose allow button
        // makes the request is shown unless one is already up; otherwise the request goes out
        // directly. The answer arrives under STORAGE_PERMISSION_READ.
        if ((getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (permissionDialog == null || !permissionDialog.isShowing()) {
                    permissionDialog = GUtils.permissionDilaog(getActivity(), getString(R.string.access_storage_permission), new PermissionHandler() {
                        @Override
                        public void allowPermission() {
                            requestPermissions(new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_READ);
                        }

                        // Cancelling does nothing, so the chain stops and the picker dialog stays
                        // open.
                        @Override
                        public void cancelPermission() {

                        }
                    });
                }
            } else {
                requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_READ);
            }

        } else {
            galleryIntent();
        }
    }

    private void galleryIntent() {
        GLog.logInfo("pickFromGallery....");

        Intent intent = new Intent();

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // Crop extras ask the picker to crop and return the bitmap inline; the result can still
        // come back as just a uri, which onSelectFromGalleryResult handles.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        intent.putExtra("outputX", GUtils.getDeviceWidth(activityContext));
        intent.putExtra("outputY", GUtils.getDeviceHeight(activityContext));

        intent.putExtra("return-data", true);
        // If no app can handle the chooser, the exception is swallowed and nothing happens.
        try {
            startActivityForResult(
                    Intent.createChooser(intent,
                            "Complete action using"), GConstants.GALLERY_INTENT_CALLED);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * The camera path needs camera permission first and then write-storage permission, in that
     * order, before cameraIntent runs.
     */
    protected void dispatchTakePictureIntent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkCameraPermission();
        else
            cameraIntent();
    }

    private void cameraIntent() {
        // With the language set to English the system camera is used and writes to a fixed file;
        // other languages use in-app camera screens, the Camera2 one from Lollipop on.
        if ("english".equalsIgnoreCase(GUtils.getLanguageString(activityContext))) {
            takePicture();
        } else {
            Intent takePictureIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                takePictureIntent = new Intent(activityContext, GCamera2PickActivity.class);
            } else {
                takePictureIntent = new Intent(activityContext, GCameraPickActivity.class);
            }
            // A result under this code is sent to cropImage, not uploaded directly.
            startActivityForResult(takePictureIntent, GConstants.REQUEST_TAKE_PHOTO);
        }
    }

    /**
     * Kept in a field so the capture result, which comes in a later callback, can find the written
     * file.
     */
    private Uri imageUri;

    public void takePicture() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // Fixed file name in the external storage root, overwritten on each capture.
        File photo = new File(Environment.getExternalStorageDirectory(), "Pic.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        imageUri = Uri.fromFile(photo);
        startActivityForResult(intent, TAKE_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored: the dialog stays open and super is not called.
        if (resultCode == Activity.RESULT_OK) {
            closePhotoDialog();
            // Routing: in-app camera goes to crop, and the crop result is shown and uploaded; the
            // system camera file is uploaded without being shown here; a gallery result is shown
            // and uploaded.
            if (requestCode == GConstants.REQUEST_TAKE_PHOTO) {
                cropImage();
            } else if (requestCode == TAKE_PICTURE) {
                saveImage(new File(imageUri.getPath()));
            } else if (requestCode == GConstants.GALLERY_INTENT_CALLED) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == Crop.REQUEST_CROP) {
                // Crop output is the cached file named cropped; it is shown first and then the
                // same file is uploaded.
                setBitmap(new File(Crop.getOutput(data).getPath()));
                saveImage(new File(Crop.getOutput(data).getPath()));
            } else super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Decodes at full size with no sampling, at four bytes per pixel in ARGB_8888; the crop step
     * caps the size to the screen.
     */
    private void setBitmap(File bitmapFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath(), options);

        fragmentView.findViewById(R.id.warranty_image_layout).setVisibility(View.VISIBLE);
        warrantyImageView.setVisibility(View.VISIBLE);
        warrantyImageView.setImageBitmap(bitmap);
    }

    private void cropImage() {
        // Crops the uri from GUtils.getCapturedBitmapUri to a square no larger than the screen;
        // the result returns to this fragment under Crop.REQUEST_CROP.
        Crop.of(GUtils.getCapturedBitmapUri(), Uri.fromFile(new File(activityContext.getCacheDir(), "cropped")))
                .withMaxSize((int) GUtils.getDeviceWidth(activityContext), (int) GUtils.getDeviceHeight(activityContext))
                .asSquare().start(getContext(), this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkCameraPermission() {
        // Same pattern as the read check, but a grant moves on to the write-storage check instead
        // of opening the picker.
        if ((getActivity().checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED)) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                if (permissionDialog == null || !permissionDialog.isShowing()) {
                    permissionDialog = GUtils.permissionDilaog(getActivity(), getString(R.string.access_camera_permission), new PermissionHandler() {
                        @Override
                        public void allowPermission() {
                            requestPermissions(new String[]{
                                    Manifest.permission.CAMERA}, CAMERA_PERMISSION);
                        }

                        @Override
                        public void cancelPermission() {

                        }
                    });
                }
            } else {
                requestPermissions(new String[]{
                        Manifest.permission.CAMERA}, CAMERA_PERMISSION);
            }
        } else {
            checkStoragePermission();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkStoragePermission() {
        // A grant here completes the camera chain and opens the camera.
        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (permissionDialog == null || !permissionDialog.isShowing()) {
                    permissionDialog = GUtils.permissionDilaog(getActivity(), getString(R.string.access_storage_permission), new PermissionHandler() {
                        @Override
                        public void allowPermission() {
                            requestPermissions(new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_WRITE);
                        }

                        @Override
                        public void cancelPermission() {

                        }
                    });
                }
            } else {
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_WRITE);
            }
        } else {
            cameraIntent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The chain resumes only if the first result is a grant; a denial or an empty result from
        // an interrupted request stops it silently.
        switch (requestCode) {
            case CAMERA_PERMISSION:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    checkStoragePermission();
                break;
            case STORAGE_PERMISSION_WRITE:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    cameraIntent();
                break;
            case STORAGE_PERMISSION_READ:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    galleryIntent();
                break;
            default:
                break;
        }
    }

    /**
     * Gallery result: the bitmap in the "data" extra is written to a file; without one, the file
     * behind the returned uri is used. The file is shown downsampled and uploaded.
     */
    public void onSelectFromGalleryResult(Intent data) {
        Bitmap photo = null;
        Bundle extras = data.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
        }

        // An inline bitmap is written to a file through GUtils; otherwise the returned uri is
        // resolved to a file path.
        File file = photo != null ? GUtils.saveImageBitmap(photo) : new File(GUtils.getRealPathFromURI(activityContext, data.getData()));

        String selectedImagePath = file.getAbsolutePath();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the image size without allocating pixels.
        options.inJustDecodeBounds = true;
        final int REQUIRED_SIZE = 200;
        int scale = 1;
        BitmapFactory.decodeFile(selectedImagePath, options);
        // Doubles the sample size while halving keeps both sides at least 200. For 3000x4000:
        // scale 2, 4 and 8 pass, then 3000/8/2 = 187 fails, so the image decodes at 375x500.
        while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                && options.outHeight / scale / 2 >= REQUIRED_SIZE)
            scale *= 2;
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        Bitmap bm = BitmapFactory.decodeFile(selectedImagePath, options);
        // Rotates the bitmap by the EXIF orientation read from the same file.
        warrantyImage = GExifUtils.rotateBitmap(selectedImagePath, bm);
        fragmentView.findViewById(R.id.warranty_image_layout).setVisibility(View.VISIBLE);
        warrantyImageView.setVisibility(View.VISIBLE);

        warrantyImageView.setImageBitmap(warrantyImage);

        GUtils.setValueToView(fragmentView.findViewById(R.id.about_warranty_take_warranty_card),
                activityContext.getString(R.string.about_warranty_re_take_warranty_card));

        // Uploads the full file, not the downsampled bitmap.
        saveImage(file);
    }

    private void updateWarrantyImage() {
        // Nothing is sent without an uploaded image URL.
        if (pictureUrl != null && !TextUtils.isEmpty(pictureUrl)) {
            try {
                // requestDidStart is matched by requestDidFinish both in the response callback and
                // in the catch block.
                requestDidStart();
                GUpdateWarrantyImageRequest gUpdateWarrantyImageRequest = new GUpdateWarrantyImageRequest();
                // Fixed brand and source strings plus language, session id and card number
                // describe the caller; invoice id and line number pick the warranty line to
                // update.
                gUpdateWarrantyImageRequest.setBrand("happyME");
                gUpdateWarrantyImageRequest.setSource("Mobile Device");
                gUpdateWarrantyImageRequest.setLanguage(GUtils.getLanguageString(activityContext));
                gUpdateWarrantyImageRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
                gUpdateWarrantyImageRequest.setInvoiceid(gMyWarrantyData.getInvoiceid());
                gUpdateWarrantyImageRequest.setLineno(gMyWarrantyData.getLineno());
                gUpdateWarrantyImageRequest.setCardnumber(GUtils.getCardNumber(activityContext));
                gUpdateWarrantyImageRequest.setImageurl(pictureUrl);
                Gson gson = new Gson();
                String transactionReq = gson.toJson(gUpdateWarrantyImageRequest);
                // The request travels as a JSON string body.
                StringEntity entity = new StringEntity(transactionReq);
                GNetworkManager.post(activityContext, "profile/UpdateWarrantyImage", entity, new GNetworkManager.NetworkInterface() {
                    @Override
                    public void onResponse(GApiResponseWrapper baseResponse) {
                        requestDidFinish();
                        Gson gson = new Gson();
                        // On a successful call the status text is toasted; a success code sets the
                        // global IS_WARRANTY_UPDATED flag, and a session-expiry code logs out
                        // through the host, which must be a GHomeActivity for the cast to hold.
                        if (baseResponse.isSuccess()) {
                            GBaseResponseBean gBaseResponseBean = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                            if (gBaseResponseBean != null) {
                                showToast(gBaseResponseBean.getStatus());
                                if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                    GConstants.IS_WARRANTY_UPDATED = true;
                                    GLog.log(gBaseResponseBean.getStatus());
                                } else if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                                    ((GHomeActivity) activityContext).logout();
                                }
                            }
                        } else {
                            // When the call itself fails, the wrapper's message is shown instead.
                            showToast(baseResponse.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                // An exception while building or sending the request still ends the progress
                // state.
                requestDidFinish();
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the file and the language as a multipart post. On a success status the returned image
     * URL replaces pictureUrl and updateWarrantyImage links it to the warranty; other status codes
     * end the chain without a message.
     */
    public void saveImage(File imageFile) {

        try {
            requestDidStart();
            RequestParams params = new RequestParams();
            params.put("image", imageFile);
            params.put("language", GUtils.getLanguageString(activityContext));
            GNetworkManager.postImage(activityContext, "warranty/addimage", params, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper baseResponse) {
                    requestDidFinish();
                    if (baseResponse.isSuccess()) {
                        Gson gson = new Gson();
                        GPictureUploadResponse pictureUploadResponse = gson.fromJson(baseResponse.getJsonObjectResponse().toString(), GPictureUploadResponse.class);
                        if (pictureUploadResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            pictureUrl = pictureUploadResponse.getData().getImage();
                            updateWarrantyImage();
                        }
                    } else {
                        showToast(baseResponse.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            requestDidFinish();
            e.printStackTrace();
        }

    }
}
