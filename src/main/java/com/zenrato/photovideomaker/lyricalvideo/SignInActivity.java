/*
 * Signs the user in with Facebook or Google and registers the resulting profile with the backend
 * through Retrofit. The Facebook path runs from the login button's callback through a Graph
 * request to onFacebookProfile. The Google path runs from signIn through onActivityResult and
 * handleGoogleSignInResult to onSignedIn. Both paths end in registerUser, where loginType decides
 * which fields to send. A successful reply is saved to preferences and AppState, and
 * AppState.loginSource then picks which pending like or favourite to replay through a static
 * adapter and which screen to return to.
 */
package com.zenrato.photovideomaker.lyricalvideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.activity.FavoriteActivity;
import com.zenrato.photovideomaker.lyricalvideo.activity.RecentStoryView_UserWise;
import com.zenrato.photovideomaker.lyricalvideo.activity.VideoMainActivity;
import com.zenrato.photovideomaker.lyricalvideo.adapter.StoryGridAdapter;
import com.zenrato.photovideomaker.lyricalvideo.adapter.VideoGridAdapter;
import com.zenrato.photovideomaker.lyricalvideo.adapter.VideoListAdapter2;
import com.zenrato.photovideomaker.lyricalvideo.api.APIService;
import com.zenrato.photovideomaker.lyricalvideo.api.RetrofitClient;
import com.zenrato.photovideomaker.lyricalvideo.model.Result;
import com.zenrato.photovideomaker.lyricalvideo.model.User;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInActivity extends AppCompatActivity {
    private RelativeLayout facebookLoginLayout;
    private RelativeLayout googleLoginLayout;
    private SignInButton googleSignInButton;
    /**
     * Created in setupFacebookLogin; it must exist before registerCallback in onCreate and before
     * onActivityResult forwards results to it, or those calls throw a NullPointerException.
     */
    LoginButton facebookLoginButton;
    CallbackManager callbackManager;
    private GoogleSignInClient googleSignInClient;
    private TextView skipLoginView;
    /**
     * Filled only by onFacebookProfile and read by registerUser when loginType is 0.
     */
    private String firstName;
    private String lastName;
    private String profilePicUrl;
    /**
     * Static, so these outlive this activity: the Google path writes userName, userEmail and
     * userPhotoUrl, the Facebook path writes facebookId, and a facebookId left from an earlier
     * Facebook login is still sent on a later Google registration.
     */
    public static String facebookId;
    public static String userName;
    public static String userEmail;
    public static String userPhotoUrl;
    /**
     * 0 means Facebook and 1 means Google; registerUser builds a different User for each and sends
     * no request for any other value.
     */
    int loginType = 0;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fb_login_new);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this::onBackClick);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Order matters: bindViews must run before setupClickListeners, which dereferences the
        // bound fields, and setupFacebookLogin must run before registerCallback below, which needs
        // callbackManager.
        bindViews();
        setupClickListeners();
        setupGoogleButton();
        setupFacebookLogin();
        setupGoogleClient();
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // Proceeds only when the SDK holds a current token; any exception thrown while
                // starting the profile request is swallowed, so the login then ends with no
                // feedback.
                if (AccessToken.getCurrentAccessToken() == null) {
                    return;
                } else {
                    try {
                        requestFacebookProfile(AccessToken.getCurrentAccessToken());
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setupFacebookLogin() {
        // onActivityResult hands every result to this manager, which is how the Facebook login
        // reports back to the callback registered in onCreate.
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton.setPermissions("email");

    }

    public void setupGoogleClient() {
        // Request the user's email address in addition to the default sign-in data.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Used by signIn and signOutGoogle, so both need this method to have run first.
        googleSignInClient = GoogleSignIn.getClient(this, signInOptions);
    }

    public void setupGoogleButton() {
        googleSignInButton = findViewById(R.id.sign_in_button_google);
        // The cast below assumes the button's first child is a TextView; it swaps the default
        // label for the app's own string.
        googleSignInButton.setSize(SignInButton.SIZE_STANDARD);
        ((TextView) googleSignInButton.getChildAt(0)).setText(getResources().getString(R.string.login_gg_text));
    }

    public void setupClickListeners() {
        facebookLoginLayout.setOnClickListener(this::onFacebookLoginClick);
        googleLoginLayout.setOnClickListener(this::onGoogleLoginClick);
        googleSignInButton.setOnClickListener(this::onGoogleSignInClick);
        // A view keeps only its last click listener, so this empty lambda is replaced by the next
        // line and the skip text ends up calling onSkipClick.
        skipLoginView.setOnClickListener(v -> {
        });
        skipLoginView.setOnClickListener(this::onSkipClick);
    }

    private void onSkipClick(View view) {
        finish();
    }

    private void onBackClick(View view) {
        finish();
    }

    public void bindViews() {
        facebookLoginLayout = findViewById(R.id.relative_layout_facebook_login);
        googleLoginLayout = findViewById(R.id.relative_layout_google_login);
        googleSignInButton = findViewById(R.id.sign_in_button_google);
        facebookLoginButton = findViewById(R.id.sign_in_button_facebook);
        skipLoginView = findViewById(R.id.text_view_skip_login);
    }

    /**
     * The custom Facebook row forwards its click to the SDK's LoginButton, so the callback
     * registered in onCreate handles the outcome.
     */
    private void onFacebookLoginClick(View view) {
        facebookLoginButton.performClick();
    }

    /**
     * Both Google views start the same flow.
     */
    private void onGoogleLoginClick(View view) {
        signIn();
    }

    private void onGoogleSignInClick(View view) {
        signIn();
    }

    /**
     * Logs out of Facebook, ignoring any error, then sets VideoMainActivity's login icon and text
     * from AppState: empty name and email show Login, both non-empty show Logout, and one empty
     * with the other set leaves the views unchanged.
     */
    public static void updateLoginButton() {
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {

        }
        // AppState.userName and userEmail must be non-null and VideoMainActivity's static views
        // must exist, or this throws.
        if (AppState.userName.equalsIgnoreCase("") && AppState.userEmail.equalsIgnoreCase("")) {
            VideoMainActivity.loginIcon.setImageResource(R.drawable.login);
            VideoMainActivity.loginText.setText(R.string.Login);
        } else if (!AppState.userName.equalsIgnoreCase("") && !AppState.userEmail.equalsIgnoreCase("")) {
            VideoMainActivity.loginIcon.setImageResource(R.drawable.logout);
            VideoMainActivity.loginText.setText(R.string.Logout);
        }
    }

    /**
     * The reply arrives later on the callback and goes to onFacebookProfile; only first_name,
     * last_name and id are requested.
     */
    private void requestFacebookProfile(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                (object, response) -> onFacebookProfile(object, response));

        Bundle parameters = new Bundle();
        parameters.putString("fields", "first_name,last_name,id");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * getResult throws ApiException when Google sign-in failed or was cancelled; that case is
     * caught at the end and nothing is shown.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                loginType = 1;
                // An account without a photo sends an empty string rather than null.
                String personPhotoUrl = "";
                if (account.getPhotoUrl() != null) {
                    personPhotoUrl = account.getPhotoUrl().toString();
                }
                String displayName = account.getDisplayName();
                String emailId = account.getEmail();
                userName = displayName;
                userEmail = emailId;
                userPhotoUrl = personPhotoUrl;
                onSignedIn();
            } else {

                try {
                    Toast.makeText(SignInActivity.this, "Something went wrong.Please try other option", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }
        } catch (ApiException e) {
            // Sign-in failed; nothing is shown to the user.
        }
    }

    /**
     * A missing field throws JSONException and a null object throws NullPointerException; both are
     * only printed, so registerUser is skipped and the user stays on this screen.
     */
    private void onFacebookProfile(JSONObject object, GraphResponse response) {
        loginType = 0;
        try {
            String first = object.getString("first_name");
            String last = object.getString("last_name");
            String id = object.getString("id");
            // The picture address is built by putting the Facebook id into the Graph picture path
            // with type=normal.
            final String PROFILE_PICTURE_URL = "https://graph.facebook.com/" +
                    id +
                    "/picture?type=normal";
            firstName = first;
            lastName = last;
            profilePicUrl = PROFILE_PICTURE_URL;
            facebookId = id;
            registerUser();
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("LongLogTag")
    public void registerUser() {
        APIService service = RetrofitClient.getRetrofit().create(APIService.class);
        User user = null;
        // For Facebook the name is first and last joined by a space, e.g. "Ana" and "Lee" give
        // "Ana Lee", with a fixed placeholder instead of an email and type 0.
        if (loginType == 0) {
            user = new User(
                    this.firstName + " " + this.lastName,
                    "Mail Not Used",
                    facebookId,
                    this.profilePicUrl,
                    0
            );
        } else if (loginType == 1) {
            // For Google the display name, email and photo come from the static fields, the
            // Facebook id falls back to a placeholder when null, and type is 1.
            user = new User(
                    this.userName,
                    this.userEmail,
                    facebookId != null ? facebookId : "FB Not Used",
                    this.userPhotoUrl,
                    1
            );
        }
        // call stays null when loginType was neither 0 nor 1, and then nothing is sent.
        Call<Result> call = null;
        // calling the api
        if (user != null) {
            call = service.createUser(user.getName(), user.getEmail(), user.getFbuserid(), user.getProfile(), user.getType());
        }
        // Enqueue the call
        if (call != null) {
            // The request runs asynchronously; Retrofit on Android delivers onResponse and
            // onFailure on the main thread, which the toasts and view updates rely on.
            call.enqueue(new Callback<Result>() {
                @Override
                public void onResponse(Call<Result> call, Response<Result> response) {

                    // Only a present body whose error flag is false counts as success; a missing
                    // body or an error reply both fall through to the toast at the end.
                    if (response.body() != null && !response.body().getError()) {
                        // The user returned by the server, not the values sent, is stored under
                        // userId, name, email and profile_img in a private preferences file.
                        AppState.preferences = getSharedPreferences("ymate_Pref", Context.MODE_PRIVATE);
                        AppState.editor = AppState.preferences.edit();
                        AppState.editor.putInt("userId", response.body().getUser().getId());
                        AppState.editor.putString("name", response.body().getUser().getName());
                        AppState.editor.putString("email", response.body().getUser().getEmail());
                        AppState.editor.putString("profile_img", response.body().getUser().getProfile());
                        AppState.editor.apply();
                        // apply writes to disk in the background but updates the in-memory
                        // preferences at once, so these reads already see the values just put.
                        AppState.userId = AppState.preferences.getInt("userId", 0);
                        AppState.userName = AppState.preferences.getString("name", "");
                        AppState.userEmail = AppState.preferences.getString("email", "");
                        AppState.profileImageUrl = AppState.preferences.getString("profile_img", "");
                        // loginSource names the screen that asked for login; it decides which
                        // pending action is replayed and where to go, and any other value leaves
                        // this activity open.
                        if (AppState.loginSource.equalsIgnoreCase("VideoMainActivity")) {
                            AppState.loginRefreshFlag = 1;
                            // Replays the like that triggered login: likedState "true" calls the
                            // id-specific variant with currentVideoId, "false" calls the plain
                            // one, and any other value sends nothing.
                            if (AppState.mainAction.equalsIgnoreCase("Like")) {
                                if (StoryGridAdapter.likedState.equalsIgnoreCase("true")) {
                                    StoryGridAdapter.postLikeForId(StoryGridAdapter.currentVideoId, StoryGridAdapter.likeValue);
                                } else if (StoryGridAdapter.likedState.equalsIgnoreCase("false")) {
                                    StoryGridAdapter.postLike(StoryGridAdapter.likeValue);
                                }
                            } else if (AppState.mainAction.equalsIgnoreCase("Fav")) {
                                // The favourite is replayed the same way, picked by favState.
                                if (StoryGridAdapter.favState.equalsIgnoreCase("true")) {
                                    StoryGridAdapter.postFavouriteSecond(StoryGridAdapter.favValue);
                                } else if (StoryGridAdapter.favState.equalsIgnoreCase("false")) {
                                    StoryGridAdapter.postFavourite(StoryGridAdapter.favValue);
                                }
                            }
                            // Cleared so a later login started from this screen does not replay
                            // the same action again.
                            AppState.mainAction = "";

                            Intent intent = new Intent(getApplicationContext(), VideoMainActivity.class);
                            // CLEAR_TOP removes any activities above an existing VideoMainActivity
                            // in the task, so the user lands back on it rather than on a further
                            // copy above this screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else if (AppState.loginSource.equalsIgnoreCase("ActivityVideoView")) {
                            // This source makes no request here; it only sets pendingLike or
                            // pendingFavourite to "true" and finishes, leaving the action to code
                            // that reads those fields.
                            if (AppState.videoViewAction.equalsIgnoreCase("Like")) {
                                AppState.pendingLike = "true";
                            } else if (AppState.videoViewAction.equalsIgnoreCase("Fav")) {
                                AppState.pendingFavourite = "true";
                            }
                            finish();
                        } else if (AppState.loginSource.equalsIgnoreCase("FavoriteActivity")) {
                            // Follows the VideoMainActivity branch's pattern with
                            // VideoListAdapter2's static state and favoriteAction, then returns to
                            // FavoriteActivity.
                            AppState.loginRefreshFlag = 1;
                            if (AppState.favoriteAction.equalsIgnoreCase("Like")) {
                                if (VideoListAdapter2.likedState.equalsIgnoreCase("true")) {
                                    VideoListAdapter2.sendLikeForId(VideoListAdapter2.currentVideoId, VideoListAdapter2.likeValue);
                                } else if (VideoListAdapter2.likedState.equalsIgnoreCase("false")) {
                                    VideoListAdapter2.sendLike(VideoListAdapter2.likeValue);
                                }
                            } else if (AppState.favoriteAction.equalsIgnoreCase("Fav")) {
                                if (VideoListAdapter2.favState.equalsIgnoreCase("true")) {
                                    VideoListAdapter2.syncFavourite(VideoListAdapter2.favValue);
                                } else if (VideoListAdapter2.favState.equalsIgnoreCase("false")) {
                                    VideoListAdapter2.sendFavourite(VideoListAdapter2.favValue);
                                }
                            }
                            Intent intent = new Intent(getApplicationContext(), FavoriteActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else if (AppState.loginSource.equalsIgnoreCase("RecentStoryView_UserWise")) {
                            // Same pattern with VideoGridAdapter's state and clickType; this
                            // branch does not set loginRefreshFlag.
                            if (AppState.clickType.equalsIgnoreCase("Like")) {
                                if (VideoGridAdapter.likedState.equalsIgnoreCase("true")) {
                                    VideoGridAdapter.sendLikeWithId(VideoGridAdapter.videoId, VideoGridAdapter.likeValue);
                                } else if (VideoGridAdapter.likedState.equalsIgnoreCase("false")) {
                                    VideoGridAdapter.sendLike(VideoGridAdapter.likeValue);
                                }
                            } else if (AppState.clickType.equalsIgnoreCase("Fav")) {
                                if (VideoGridAdapter.favState.equalsIgnoreCase("true")) {
                                    VideoGridAdapter.sendFavouriteAlt(VideoGridAdapter.favValue);
                                } else if (VideoGridAdapter.favState.equalsIgnoreCase("false")) {
                                    VideoGridAdapter.sendFavourite(VideoGridAdapter.favValue);
                                }
                            }
                            Intent intent = new Intent(getApplicationContext(), RecentStoryView_UserWise.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }

                        // Runs after every branch, even one that called finish(), and sets
                        // VideoMainActivity's login icon and text by the same rule as
                        // updateLoginButton; those static views must already exist.
                        if (AppState.userName.equalsIgnoreCase("") && AppState.userEmail.equalsIgnoreCase("")) {
                            VideoMainActivity.loginIcon.setImageResource(R.drawable.login);
                            VideoMainActivity.loginText.setText(R.string.Login);
                        } else if (!AppState.userName.equalsIgnoreCase("") && !AppState.userEmail.equalsIgnoreCase("")) {
                            VideoMainActivity.loginIcon.setImageResource(R.drawable.logout);
                            VideoMainActivity.loginText.setText(R.string.Logout);
                        }

                    } else {
                        // Shown when the body is missing or reports an error.
                        Toast.makeText(getApplicationContext(), "===", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<Result> call, Throwable t) {
                    //displaying the error as toast
                    Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Signing out first clears the previously chosen Google account, so the account picker appears
     * again; the result comes back to onActivityResult under RC_SIGN_IN.
     */
    public void signIn() {
        signOutGoogle();
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void signOutGoogle() {
        // Google sign out
        try {
            // signOut runs asynchronously and its listener, tied to this activity, only refreshes
            // VideoMainActivity's login views; an IllegalStateException from starting it is
            // ignored.
            googleSignInClient.signOut().addOnCompleteListener(this,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                            if (AppState.userName.equalsIgnoreCase("") && AppState.userEmail.equalsIgnoreCase("")) {
                                VideoMainActivity.loginIcon.setImageResource(R.drawable.login);
                                VideoMainActivity.loginText.setText(R.string.Login);
                            } else if (!AppState.userName.equalsIgnoreCase("") && !AppState.userEmail.equalsIgnoreCase("")) {
                                VideoMainActivity.loginIcon.setImageResource(R.drawable.logout);
                                VideoMainActivity.loginText.setText(R.string.Logout);
                            }
                        }
                    });
        } catch (IllegalStateException e) {

        }
    }

    /**
     * Request code that matches the Google sign-in result in onActivityResult to the intent
     * started by signIn.
     */
    public static final int RC_SIGN_IN = 9001;

    /**
     * Entry into registration for the Google path; loginType is already 1 and the static user
     * fields are set.
     */
    public void onSignedIn() {
        registerUser();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with RC_SIGN_IN are read as Google sign-in; every result, including that
        // one, is then passed to callbackManager so a Facebook login can finish.
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }

        // Pass the activity result to the Facebook callback manager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
