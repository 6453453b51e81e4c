/*
 * Lets a signed-in user change the display name and profile picture, then sends both to the server
 * in one multipart request. onCreate copies the stored user fields from AppState.preferences into
 * AppState, fills the form, and shows either a picture loaded with Glide or a round initial.
 * Tapping the picture area runs the storage-permission check, which opens the gallery either
 * directly or through onRequestPermissionsResult. onActivityResult keeps the picked Uri in
 * selectedImageUri and stores it under profile_img. The update button copies the typed name into
 * AppState.userName and, when online, uploads it with the email and any picked image; a successful
 * reply overwrites the stored user fields and returns to VideoMainActivity.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.MediaUtils;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.adconfig.AppConfig;
import com.zenrato.photovideomaker.lyricalvideo.ads.AdManager;
import com.zenrato.photovideomaker.lyricalvideo.api.APIService;
import com.zenrato.photovideomaker.lyricalvideo.api.RetrofitClient;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ServerConfig;
import com.zenrato.photovideomaker.lyricalvideo.model.Result;
import com.zenrato.photovideomaker.lyricalvideo.widget.CircleImageView;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the form views and the picked image for one edit session. The user values themselves live
 * in the static AppState fields and its preferences, so they outlive this screen.
 */
public class EditProfileActivity extends AppCompatActivity
{
    public Context context;
    CircleImageView profileImage;
    /**
     * Request code for the gallery pick; onActivityResult acts only on results that carry it.
     */
    public   static  int pickImageRequestCode = 1;
    EditText editUsername,editEmail;
    CardView tryAgainCard;
    RelativeLayout editProfileLayout,nameLayout,emailLayout;
    /**
     * Request code for the storage permission dialog, matched in onRequestPermissionsResult. The
     * settings page launched from openAppSettings also uses 0, and its result is ignored because 0
     * never equals pickImageRequestCode.
     */
    public int permissionRequestCode =0;
    /**
     * Last rationale answer from onRequestPermissionsResult; because it is a field, it keeps its
     * value from one loop pass to the next.
     */
    boolean permissionRationale ;
    ImageView backButton,updateButton;
    RequestOptions requestOptions;
    TextView titleText;
    /**
     * Uri.EMPTY marks that no new picture was picked in this session; uploadProfile compares
     * against that same instance to decide whether to send a file part.
     */
    public Uri selectedImageUri = Uri.EMPTY;
    View noInternetLayout;
    RelativeLayout contentLayout;

    @Override
    @SuppressLint({"LongLogTag"})
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        context = EditProfileActivity.this;
        titleText = findViewById(R.id.title_text);
        backButton = findViewById(R.id.btnback_profile);
        backButton = findViewById(R.id.btnback_profile);
        titleText.setText(R.string.Profile);
        noInternetLayout = findViewById(R.id.layout_no_internet);
        contentLayout = findViewById(R.id.rel_layout);
        tryAgainCard = noInternetLayout.findViewById(R.id.cv_try_again);

        // Shows the form when online and the no-internet panel otherwise; isNetworkAvailable has
        // already set the same visibilities through updateConnectionView.
        if (isNetworkAvailable()) {
            contentLayout.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(v -> {
            goToHome(v);
        });
        profileImage = findViewById(R.id.cir_edit_img);

        editUsername = findViewById(R.id.edit_username);
        editEmail = findViewById(R.id.edit_useremail);
        editProfileLayout = findViewById(R.id.rel_edit_profile);
        nameLayout = findViewById(R.id.rel_edit_name);
        emailLayout = findViewById(R.id.rel_edit_email);
        updateButton = findViewById(R.id.btnupdate);

        // Missing keys give 0 and empty strings. After a gallery pick, profile_img holds the local
        // content Uri string, so until an upload succeeds Glide loads the picture from the device.
        AppState.userId = AppState.preferences.getInt("userId",0);
        AppState.userName = AppState.preferences.getString("name","");
        AppState.userEmail = AppState.preferences.getString("email","");
        AppState.profileImageUrl = AppState.preferences.getString("profile_img","");

        editUsername.setText(AppState.userName);
        editEmail.setText(AppState.userEmail);

        // An account stored without an email hides the email field entirely.
        if(AppState.userEmail.equalsIgnoreCase("")){
            editEmail.setVisibility(View.GONE);
        }

        // An empty name makes charAt(0) throw, and the empty catch then leaves the image view with
        // whatever the layout gave it.
        try {
            if(AppState.profileImageUrl.equalsIgnoreCase(""))
            {
                // No picture yet: show the first letter of the name in a coloured circle
                int color = ColorGenerator.MATERIAL.getColor(AppState.userName);
                // Builds a 112 by 112 round drawable with the uppercased first letter.
                // ColorGenerator.MATERIAL derives the colour from the name, so one name keeps one
                // colour.
                TextDrawable drawable = TextDrawable.builder().beginConfig()
                        .useFont(Typeface.DEFAULT_BOLD)
                        .fontSize(60)
                        .height(112)
                        .width(112)
                        .endConfig()
                        .buildRound(Character.toString(AppState.userName.charAt(0)).toUpperCase(), color);
                profileImage.setImageDrawable(drawable);

            } else{
                requestOptions = new RequestOptions();
                requestOptions = requestOptions.circleCrop();
                // circleCrop matches the round initial; Glide.with on this activity ties the load
                // to its lifecycle.
                Glide.with(context).load(AppState.profileImageUrl).apply(requestOptions).into(profileImage);
            }
        } catch (Exception e)
        {
        }

        // Email stays read-only and tapping its row only shows a toast. The name is editable from
        // the start, so enableNameEdit just sets the same state again.
        editEmail.setEnabled(false);
        editUsername.setEnabled(true);


        nameLayout.setOnClickListener(v -> {
            enableNameEdit(v);
        });

        updateButton.setOnClickListener(v -> {
            updateProfile(v);
        });

        emailLayout.setOnClickListener(v -> {
            showEmailChangeMessage(v);
        });
        editProfileLayout.setOnClickListener(v -> {
            onImageClick(v);
        });

        tryAgainCard.setOnClickListener(v -> {
            retryConnection(v);
        });
    }

    /**
     * saveUsername runs first so AppState.userName holds the typed name. An empty field keeps the
     * previous name and shows a toast, and the upload still goes ahead.
     */
    private void updateProfile(View v) {
        saveUsername();
        if (isNetworkAvailable()) {
            contentLayout.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
            uploadProfile(AppState.userName, selectedImageUri, AppState.userEmail);
        } else {
            contentLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showEmailChangeMessage(View v) {
        Toast.makeText(getApplicationContext(),"You could't change email",Toast.LENGTH_SHORT).show();
    }

    private void onImageClick(View view) {
        checkStoragePermission();
    }


    /**
     * Sends the same upload as the update button but skips saveUsername, so it uses whatever
     * AppState.userName already holds rather than the field's text.
     */
    private void retryConnection(View v) {
        if (isNetworkAvailable()) {
            contentLayout.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
            uploadProfile(AppState.userName, selectedImageUri, AppState.userEmail);
        } else {
            contentLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens this app's system details page so storage access can be granted by hand; its result
     * returns with request code 0 and is not handled.
     */
    private void openAppSettings(DialogInterface dialog, int which)
    {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
        startActivityForResult(i, 0);
    }

    private void saveUsername()
    {
        String enteredName = editUsername.getText().toString();
        // Only an exactly empty string is rejected; a name made of spaces is accepted and sent.
        if (enteredName.equalsIgnoreCase("")) {
            Toast.makeText(this, "Please Enter Username",
                    Toast.LENGTH_LONG).show();
        } else {
            AppState.userName = enteredName;
        }
    }

    private void updateConnectionView(boolean isConnected)
    {
        if (isConnected) {
            contentLayout.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The server call takes AppState.userId, plain-text name and email parts, and an optional file
     * part. With no picked image that part stays null and is passed to Profileupdate as null.
     */
    private void uploadProfile(final String username, Uri fileUri, String email)
    {
        MultipartBody.Part body = null;
        if(fileUri!=Uri.EMPTY) {
            // MediaUtils.getPathFromUri turns the content Uri into a file path so OkHttp can read
            // the file. The part's form name is Profile and its filename is the file's own name.
            File originalFile = new File(MediaUtils.getPathFromUri(getApplicationContext(),fileUri));
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), originalFile);
            body = MultipartBody.Part.createFormData("Profile", originalFile.getName(), requestFile);
        }
        RequestBody renameBody = RequestBody.create(MediaType.parse("text/plain"),username);
        RequestBody emailBody=RequestBody.create(MediaType.parse("text/plain"),email);

        APIService request = RetrofitClient.getRetrofit().create(APIService.class);
        Call<Result> call = request.Profileupdate(AppState.userId,renameBody,body,emailBody);

        call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response)
            {
                // A null body or an error flag leaves the screen unchanged with no message, and
                // onFailure does nothing either.
                if(response.body()!=null)
                {
                    if (!response.body().getError()) {
                        // The server's copy of the user replaces the stored values, including its
                        // profile URL in place of any local Uri. commit writes synchronously
                        // before navigation.
                        AppState.editor.putInt("userId",response.body().getUser().getId());
                        AppState.editor.putString("name",response.body().getUser().getName());
                        AppState.editor.putString("email",response.body().getUser().getEmail());
                        AppState.editor.putString("profile_img",response.body().getUser().getProfile());
                        AppState.editor.commit();
                        Intent intent = new Intent(getApplicationContext(), VideoMainActivity.class);
                        // CLEAR_TOP brings back an existing VideoMainActivity and removes the
                        // activities above it; finish closes this screen too.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t)
            {

            }
        });
    }

    /**
     * Also switches the visible panel, so every caller changes the layouts as a side effect.
     */
    private boolean isNetworkAvailable()
    {
        boolean connected = AdManager.isNetworkAvailable();

        updateConnectionView(connected);
        return connected;
    }

    private void checkStoragePermission()
    {
        // Both storage permissions must be granted before the gallery opens; below API 23 no
        // request is made here.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        }
    }

    private void openGallery()
    {
        // ACTION_PICK on the external images collection returns the chosen image to
        // onActivityResult as a content Uri.
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent,pickImageRequestCode);
    }

    private void goToHome(View v)
    {
        Intent intent = new Intent(getApplicationContext(),
                VideoMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void enableNameEdit(View view)
    {
        editUsername.setEnabled(true);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode)
        {
            // Index 0 is WRITE and index 1 is READ, matching the order requested in
            // checkStoragePermission. An interrupted request delivers none.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED)
            {
                try
                {
                    openGallery();
                }
                catch (Exception e){}
            }
            else
            {
                // For each denied permission, the whole request is made again if the system would
                // still show a rationale. Otherwise a dialog offers the settings page, and the
                // loop stops after it.
                for (int i = 0; i < permissions.length; i++)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        permissionRationale = shouldShowRequestPermissionRationale(permissions[i]);
                    }

                    if (permissionRationale)
                    {
                        try {
                            checkStoragePermission();
                        } catch (Exception e) {}
                    } else
                        {
                        // user has clicked "Never ask again" Checkbox while trying to get permission
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Permission Denied");
                        builder.setMessage("Without permission you can't access this App. By click ok you redirect to get permission\"");
                        // The dialog is not cancelable, so the user must press Ok or Cancel;
                        // Cancel only closes it and leaves the picture unchanged.
                        builder.setCancelable(false);

                        builder.setPositiveButton("Ok", (dialog, which) -> openAppSettings(dialog, which)).setNegativeButton("Cancel", (dialog, which) -> { });
                        builder.show();
                        break;
                    }
                }
            }
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        try {
            AppConfig appConfig = ServerConfig.helper;
            // Shows an interstitial ad on every n-th back press when enabled in the config
            if (appConfig != null && appConfig.getAdOnBack().equals("1")) {
                long count = AdManager.getInstance().incrementAdCounter();

                // A zero count throws, and the screen then finishes without an ad. Example with
                // AdMobCount 3 and GgxCount 2: count 3 shows the AdMob interstitial, counts 2 and 4
                // show the other one, count 6 shows AdMob because it is checked first, and counts
                // 1 and 5 just finish.
                if (count % ServerConfig.helper.getAdMobCount() == 0) {
                    AdManager.getInstance().showInterstitialAndFinish(EditProfileActivity.this);
                } else if (count % ServerConfig.helper.getGgxCount() == 0) {
                    AdManager.getInstance().showAdManagerInterstitialAndFinish(EditProfileActivity.this);
                } else {
                    finish();
                }
            } else {
                // With back-press ads off or no config loaded, the screen closes at once.
                finish();
            }
        } catch (Exception e){
            finish();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed pick with data is handled. The Uri is stored as profile_img and shown
        // at once, before any upload, and selectedImageUri makes the next upload attach the file.
        if (requestCode == pickImageRequestCode && resultCode == RESULT_OK && null != data)
        {
            selectedImageUri = data.getData();
            AppState.editor.putString("profile_img", "" + selectedImageUri);
            AppState.editor.commit();
            profileImage.setImageURI(selectedImageUri);
        }
    }


}
