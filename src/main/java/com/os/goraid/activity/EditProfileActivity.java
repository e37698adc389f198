/*
 * Screen for editing the signed-in user's first name, last name and profile photo. onCreate fills
 * the fields from intent extras, and tapping the photo checks runtime permissions before offering
 * a camera or gallery choice. A picked image comes back through onActivityResult, is compressed,
 * and its URI is kept in imageURI. Save validates both names, then callSetProfileAPI sends a JSON
 * part plus an optional image part. A successful response writes the returned names and image into
 * preferences and closes the screen.
 */
package com.os.goraid.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.os.goraid.R;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.constant.Constant;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.requestmodel.updateprofile.UpdateProfileRequest;
import com.os.goraid.responsemodel.updateprofile.UpdateProfileResponse;
import com.os.goraid.utils.Utils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText etFirstName;
    private EditText etLastName;
    /**
     * Set once in onCreate and read by the response handler in callSetProfileAPI to store the
     * updated profile.
     */
    PreferenceUserUtil preferenceUserUtil;
    private ImageView ivProfileImage;
    private ImageButton ibSave;

    /**
     * These three hold only the values passed in for prefilling; the request reads the edit fields
     * instead.
     */
    private String imageURL;
    private String firstName;
    private String lastName;
    /**
     * Request codes handed to EasyImage so it can recognise its own results in onActivityResult.
     */
    private static final int CAMERA_REQUEST = 2;
    private static final int GALARY_REQUEST = 3;

    /**
     * Stays null until onImagePicked runs. Its being null decides whether callSetProfileAPI
     * attaches an image part.
     */
    private Uri imageURI;
    ImageView backBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        preferenceUserUtil = PreferenceUserUtil.getObj(this);
        ivProfileImage = (ImageView) findViewById(R.id.profile_image_iv);
        etFirstName = (EditText) findViewById(R.id.first_name_et);
        etLastName = (EditText) findViewById(R.id.last_name_et);
        ibSave = (ImageButton) findViewById(R.id.save_bt);
        backBt = (ImageView) findViewById(R.id.activity_chat_iv_back);
        backBt.setOnClickListener(this);

        // Start as empty strings so the fields are non-null when the screen opens without extras.
        imageURL = new String();
        firstName = new String();
        lastName = new String();

        // Only the image extra is checked; its presence is taken to mean the name extras were sent
        // too.
        if(getIntent().hasExtra(Constant.PROFILE_IMAGE)){
            imageURL = getIntent().getStringExtra(Constant.PROFILE_IMAGE);
            firstName = getIntent().getStringExtra(Constant.FIRST_NAME);
            lastName = getIntent().getStringExtra(Constant.LAST_NAME);

            etFirstName.setText(firstName);
            etLastName.setText(lastName);

            ImageLoader.getInstance().displayImage(imageURL, ivProfileImage, GoRaidApplication.getInstance().options);
        }

        ivProfileImage.setOnClickListener(this);
        ibSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (ivProfileImage.getId()==view.getId()){
            // On API 23 and above, missing any one of the three permissions requests all three
            // again. Older versions skip straight to the picker.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

                // The order read, write, camera must match the indexes checked in
                // onRequestPermissionsResult.
                requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, 10);

            } else {
                selectImage();
            }

        }else if(ibSave.getId()==view.getId()){
            String fname = etFirstName.getText().toString();
            String lname = etLastName.getText().toString();
            // Only an empty string fails. A name of two spaces has length 2 and passes to the API.
            if (fname.length() == 0) {
                Utils.getInstance().showToast(this, getString(R.string.first_name_validation));
            } else if (lname.length() == 0) {
                Utils.getInstance().showToast(this, getString(R.string.last_name_validation));
            } else {
                // callSetProfileAPI reads the edit fields again instead of using fname and lname.
                callSetProfileAPI();
                Utils.getInstance().hideSoftInput(this);
            }
        }else if(backBt.getId()==view.getId()){
            Utils.getInstance().hideSoftInput(EditProfileActivity.this);
            EditProfileActivity.this.finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // EasyImage matches the result against the camera or gallery request it started. It then
        // calls back with the chosen file; other results are left to it.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {

                // The compressed copy, not the original, is shown and later uploaded, because
                // imageURI points at it. Picking again replaces the earlier choice.
                String imagePath = Utils.getInstance().getCompressImagePath(Uri.fromFile(imageFile),EditProfileActivity.this);
                File file = new File(imagePath);
                imageURI = Uri.fromFile(file);
                ivProfileImage.setImageURI(imageURI);

            }

            // On a picker error nothing changes, so any earlier imageURI is kept.
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
            }
        });


    }

    void callSetProfileAPI() {
        try {
            // The dialog is dismissed in onError or onNext. onCompleted only logs.
            GoRaidProgressDialog.getProgressDialog(EditProfileActivity.this).showDialog1();
            String userId = PreferenceUserUtil.getObj(EditProfileActivity.this).
                    getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID);
            String accessToken = PreferenceUserUtil.getObj(EditProfileActivity.this).
                    getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN);

            // The user id and access token come from preferences, and the names are taken from the
            // fields at the moment of saving.
            final UpdateProfileRequest updateProfileRequest = new UpdateProfileRequest(
                    userId,
                    etFirstName.getText().toString(),
                    etLastName.getText().toString(),
                    accessToken);

            // Gson serialises the request object to JSON, which is sent as its own body part next
            // to the optional file part.
            RequestBody body = RequestBody.create
                    (MediaType.parse("application/json"), new Gson().toJson(updateProfileRequest));
            MyApiEndpointInterface apiService = GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);

            Observable<UpdateProfileResponse> updateProfileObservable;
            // With no photo picked this session, null is passed in place of the image part.
            if (imageURI != null){
                updateProfileObservable = apiService.updateProfile(body, prepareFilePart("image", imageURI));
            }else{
                updateProfileObservable = apiService.updateProfile(body, null);
            }
            // The network call runs on a new thread. observeOn moves the callbacks to the main
            // thread so they can dismiss the dialog, show toasts and finish the activity.
            updateProfileObservable
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Subscriber<UpdateProfileResponse>() {
                                @Override
                                public void onCompleted() {
                                    Log.e("response", "COMPLETE");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    GoRaidProgressDialog.getProgressDialog(EditProfileActivity.this).dismissDialog1();
                                    Log.e("response", "ERROR");
                                }

                                @Override
                                public void onNext(UpdateProfileResponse updateProfileResponse) {
                                    Log.e("response", "NEXT");
                                    GoRaidProgressDialog.getProgressDialog(EditProfileActivity.this).dismissDialog1();
                                    // A status of 1 counts as success. The values stored come from
                                    // the response data, so preferences match what the server
                                    // returned rather than what was typed.
                                    if (updateProfileResponse.getResponse().getStatus() == 1) {
                                        preferenceUserUtil.setPreferenceStringData(PreferenceUserUtil.KEY_FIRST_NAME,
                                                updateProfileResponse.getResponse().getData().getFirst_name());
                                        preferenceUserUtil.setPreferenceStringData(PreferenceUserUtil.KEY_LAST_NAME,
                                                updateProfileResponse.getResponse().getData().getLast_name());
                                        preferenceUserUtil.setPreferenceStringData(PreferenceUserUtil.KEY_USER_IMAGE,
                                                updateProfileResponse.getResponse().getData().getImage());
                                        finish();
                                    }
                                    // This runs for every response, success or not, and the server
                                    // message is shown as a toast even after finish() on success.
                                    GoRaidApplication.getInstance().
                                            logoutWhenInvalidAccessToken(updateProfileResponse.getResponse().getMessage());
                                    Utils.getInstance().showToast(EditProfileActivity.this, updateProfileResponse.getResponse().getMessage());
                                }
                            }
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the file behind a file-scheme URI as a multipart form field, e.g. part "image" with
     * the compressed file's own name.
     */
    private MultipartBody.Part prepareFilePart(String partName, Uri fileUri) {

        // getPath works here because imageURI is always built with Uri.fromFile in onImagePicked.
        File file = new File(fileUri.getPath());

        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("image/*"),
                        file
                );

        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    /**
     * Answers the one permission request made in onClick; requestCode 10 is not compared, so only
     * the length and grant values decide.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                // three permissions are requested: storage read, storage write, camera
                if (grantResults.length ==3){

                    // All three must be granted, in the order requested, or no picker opens and
                    // the tap does nothing.
                    if (grantResults[0]==PackageManager.PERMISSION_GRANTED
                            && grantResults[1]==PackageManager.PERMISSION_GRANTED
                            && grantResults[2]==PackageManager.PERMISSION_GRANTED
                            ){
                        selectImage();
                    }
                }

    }

    /**
     * Each dialog row is mapped back to its action by comparing its label with the same literals.
     * Renaming a label in the array without changing the matching check would make that row do
     * nothing.
     */
    private void selectImage() {

        final CharSequence[] items = {"Take Photo",
                "Choose from Gallery",
                "Cancel"
        };
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Add Photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Take Photo")) {
                            cameraIntent();
                        } else if (items[item].equals("Choose from Gallery")) {
                            galleryIntent();
                        } else if (items[item].equals("Cancel")) {
                            // Dismissing by back press or touching outside skips this listener
                            // entirely and leaves the state unchanged.
                            dialog.dismiss();
                        }
                    }
                }
        );
        builder.show();
    }

    private void cameraIntent() {
        // The captured photo returns through onActivityResult and is passed to EasyImage there.
        EasyImage.openCamera(EditProfileActivity.this, CAMERA_REQUEST);

    }

    private void galleryIntent() {
        // The gallery pick returns through the same onActivityResult path as the camera, told
        // apart by request code 3.
        EasyImage.openGallery(EditProfileActivity.this, GALARY_REQUEST);

    }

}
