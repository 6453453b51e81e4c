/*
 * Runs the app's home screen. When there is no server config, or its live status is "1", it builds
 * a navigation drawer, a horizontal category strip, a two-column paged story grid, a sort bottom
 * sheet and a profile header; otherwise it shows a blocking dialog with the server's update text.
 * Data flows from refreshContent's network check to loadCategories, whose success loads the first
 * story page into AppState.videoList; reaching the grid's end requests later pages, guarded by
 * pageNumber and pageLoading. Screen state is shared through static fields in AppState, this class
 * and AdContainerFragment. Drawer entries open other screens through startActivityWithAd, and the
 * update entry runs the Play flexible in-app update flow.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.infideap.drawerbehavior.AdvanceDrawerLayout;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.SignInActivity;
import com.zenrato.photovideomaker.lyricalvideo.ads.AdManager;
import com.zenrato.photovideomaker.lyricalvideo.adapter.CategoryAdapter;
import com.zenrato.photovideomaker.lyricalvideo.adapter.StoryGridAdapter;
import com.zenrato.photovideomaker.lyricalvideo.api.APIService;
import com.zenrato.photovideomaker.lyricalvideo.api.RetrofitClient;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ServerConfig;
import com.zenrato.photovideomaker.lyricalvideo.model.Statuses;
import com.zenrato.photovideomaker.lyricalvideo.fragment.AdContainerFragment;
import com.zenrato.photovideomaker.lyricalvideo.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The public static view and adapter fields are reassigned by every live onCreate, so they always
 * point at the newest home's views; other classes can reach them through the class without holding
 * an instance.
 */
@SuppressLint("StaticFieldLeak")
public class VideoMainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The header views below are looked up from the navigation header in onCreate;
     * refreshProfileUi and the logout path rewrite them from AppState.
     */
    public static CircleImageView profileImage;
    public static ImageView profileEditIcon;
    public static TextView nameText;
    public static TextView emailText;
    /**
     * Null means the story grid has not been built yet. The first accepted page builds it, and
     * onCreateOptionsMenu shows search and sort only once it is non-null.
     */
    public static StoryGridAdapter storiesAdapter;
    @SuppressLint("StaticFieldLeak")
    public static TextView loginText;
    @SuppressLint("StaticFieldLeak")
    public static ImageView loginIcon;
    @SuppressLint("StaticFieldLeak")
    public static VideoMainActivity instance;
    /**
     * The four sort radio fields stay null until onSortOptionChecked looks them up on the first
     * sort change.
     */
    private RadioButton radioOldest;
    BottomSheetBehavior sortSheetBehavior;
    RadioGroup sortRadioGroup;
    RelativeLayout contentLayout;
    RecyclerView categoryRecycler;
    View noInternetLayout;
    CardView tryAgainCard;
    RelativeLayout tabLayout;
    CategoryAdapter categoryAdapter;
    RecyclerView allStoriesRecycler;
    FloatingActionButton scrollTopButton;
    ProgressBar progressBar;
    ProgressBar mainProgressBar;
    TextView noDataText;
    ImageView sortCloseIcon;
    private AdvanceDrawerLayout drawerLayout;
    FrameLayout adContainer;

    /**
     * Null until checkForAppUpdate runs; onDestroy, onUpdateInstallClicked and
     * onInstallStateChanged check for null before using it.
     */
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installListener;

    private MenuItem searchItem;
    private MenuItem sortingItem;

    private RadioButton popularRadio;
    private RadioButton randomRadio;
    private RadioButton latestRadio;
    /**
     * Next page number to request from the server. It starts at 1 and is incremented only when a
     * page is accepted, so a rejected empty page is asked for again on the next scroll to the end.
     */
    int pageNumber = 1;
    /** True while a page request is unanswered; the grid asks for the next page only when it is false. */
    boolean pageLoading;

    /**
     * Never reset. The first back press with the drawer closed shows the rating dialog, and every
     * later one ends the app.
     */
    private boolean exitPromptShown = false;

    /**
     * Opens the terms screen on every start until "app_conditions" is true in the
     * "zenraTo" prefs file.
     */
    private void checkTermsAccepted() {
        SharedPreferences prefs = getSharedPreferences("zenraTo", Context.MODE_PRIVATE);
        // A missing key reads as false, so a fresh install always sees the terms screen.
        if (!prefs.getBoolean("app_conditions", false)) {
            startActivity(new Intent(this, TermsActivity.class));
        }
    }

    /**
     * Receives every install state from installListener. DOWNLOADED offers the install snackbar,
     * INSTALLED stops listening, and other states change nothing on screen.
     */
    private void onInstallStateChanged(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
        } else if (state.installStatus() == InstallStatus.INSTALLED) {
            if (appUpdateManager != null) {
                appUpdateManager.unregisterListener(installListener);
            }
        } else {
            new StringBuilder().append("InstallStateUpdatedListener: state: ").append(state.installStatus());
        }
    }

    /**
     * Answers the update-info request made in checkForAppUpdate. A flexible update that is
     * available starts the Play flow with request code 999, which onActivityResult checks. An
     * update that is not offered but is already downloaded gets the install snackbar instead.
     */
    private void onUpdateInfoReceived(Object info) {
        AppUpdateInfo appUpdateInfo = (AppUpdateInfo) info;
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, 999);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
        }
    }

    /**
     * Positive button of the blocking non-live dialog. That dialog is shown only when
     * ServerConfig.helper is non-null, so the link lookup has a config to read.
     */
    private void openStoreLink(View view) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(ServerConfig.helper.getExtraAppLink())));
    }

    /**
     * Makes the same decision as onUpdateInfoReceived for the info fetched again by
     * onActivityResult after the update flow returns without RESULT_OK.
     */
    private void onUpdateInfoRetrieved(Object info) {
        AppUpdateInfo appUpdateInfo = (AppUpdateInfo) info;
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, 999);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
        }
    }

    /**
     * Used by the back-press rating dialog. Ratings under 4.5 open an email compose with an empty
     * subject, and 4.5 and above open this package's store page. For example, 4 stars sends the
     * user to email and 5 stars to the store.
     */
    private void openRatingLink(RatingBar dialogRating, DialogInterface dialogInterface, int i) {
        Intent intent;
        if (dialogRating.getRating() < 4.5d) {
            intent = new Intent("android.intent.action.VIEW", Uri.parse("mailto:support@mail.example"));
            intent.putExtra("android.intent.extra.SUBJECT", "");
        } else {
            intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        }
        startActivity(intent);
    }

    /**
     * Replacing the positive button's listener after the dialog is shown stops the button from
     * dismissing it. Together with setCancelable(false), the dialog stays open and each tap opens
     * the link again.
     */
    private void wireDialogPositiveButton(AlertDialog alertDialog, DialogInterface dialogInterface) {
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this::openStoreLink);
    }

    private void onTryAgainClicked(View view) {
        refreshContent();
    }

    /**
     * Bound to the scroll-to-top button with position 0; the view parameter only matches the click
     * listener's shape.
     */
    private void scrollAllStoriesTo(int position, View view) {
        allStoriesRecycler.smoothScrollToPosition(position);
    }

    private void closeSortSheet(View view) {
        sortSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * The radios are looked up from the group on each call so that uncheckSortOptions has them.
     * Every option is cleared and the chosen one re-checked. Its label is then passed to
     * sortStories, so the labels must match that method's keys ignoring case.
     */
    private void onSortOptionChecked(RadioGroup group, int checkedId) {
        popularRadio = group.findViewById(R.id.radio_Popular);
        randomRadio = group.findViewById(R.id.radio_Random);
        latestRadio = group.findViewById(R.id.radio_Latest);
        radioOldest = group.findViewById(R.id.radio_oldest);
        if (checkedId == R.id.radio_Popular) {
            uncheckSortOptions();
            popularRadio.setChecked(true);
            sortStories(popularRadio.getText()+"");
        } else if (checkedId == R.id.radio_Random) {
            uncheckSortOptions();
            randomRadio.setChecked(true);
            sortStories(randomRadio.getText()+"");
        } else if (checkedId == R.id.radio_Latest) {
            uncheckSortOptions();
            latestRadio.setChecked(true);
            sortStories(latestRadio.getText()+"");
        } else if (checkedId == R.id.radio_oldest) {
            uncheckSortOptions();
            radioOldest.setChecked(true);
            sortStories(radioOldest.getText()+"");
        }
        // The sheet hides after any change, including an id that matches none of the four.
        sortSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * CLEAR_TOP reuses an existing edit-profile screen in the task rather than stacking a second
     * one.
     */
    private void openEditProfile(View view) {
        Intent intent = new Intent(getApplicationContext(), EditProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Three cases follow from the stored name and email. Both empty opens sign-in, one empty does
     * nothing, and both set logs out.
     */
    private void onLoginLogoutClicked(View view) {
        if (AppState.userName.equalsIgnoreCase("")
                && AppState.userEmail.equalsIgnoreCase("")) {
            // loginSource and mainAction are set in AppState before SignInActivity starts.
            AppState.loginSource = "VideoMainActivity";
            AppState.mainAction = "";
            Intent intent = new Intent(this, SignInActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }
        if (AppState.userName.equalsIgnoreCase("")
                || AppState.userEmail.equalsIgnoreCase("")) {
            return;
        }
        SignInActivity.updateLoginButton();
        drawerLayout.closeDrawer(GravityCompat.START);
        // Removes the four session keys, then reads them back so that AppState takes the defaults:
        // userId 0 and empty strings.
        AppState.preferences.edit().remove("userId").apply();
        AppState.preferences.edit().remove("name").apply();
        AppState.preferences.edit().remove("email").apply();
        AppState.preferences.edit().remove("profile_img").apply();
        AppState.userId = AppState.preferences.getInt("userId", 0);
        AppState.userName = AppState.preferences.getString("name", "");
        AppState.userEmail = AppState.preferences.getString("email", "");
        AppState.profileImageUrl = AppState.preferences.getString("profile_img", "");
        Glide.with(this).load(AppState.profileImageUrl).into(profileImage);
        // After logout the email is empty rather than "Mail Not Used", so the field is set to
        // empty text and keeps its visibility.
        if (!AppState.userEmail.equalsIgnoreCase("Mail Not Used")) {
            emailText.setText(AppState.userEmail);
        } else {
            emailText.setText("");
            emailText.setVisibility(View.GONE);
        }
        nameText.setText(AppState.userName);
        profileEditIcon.setVisibility(View.GONE);
        // Restores the logged-out header layout, the reverse of what refreshProfileUi does for a
        // complete profile.
        AdContainerFragment.bottomAdContainer.setVisibility(View.GONE);
        AdContainerFragment.topAdContainer.setVisibility(View.VISIBLE);
        // Paging restarts from scratch. Both counters go back to 1, and a null adapter makes the
        // next accepted page rebuild the grid. The reload runs with userId now 0.
        AppState.activePage = 1;
        pageNumber = 1;
        storiesAdapter = null;
        loadUploadedStories(AppState.selectedCategory, 1);
        Toast.makeText(getApplicationContext(), R.string.Logout, Toast.LENGTH_SHORT).show();
        loginText.setText(R.string.Login);
        loginIcon.setImageResource(R.drawable.login);
    }

    private void openRatingLinkFromMenu(RatingBar dialogRating, DialogInterface dialogInterface, int i) {
        Intent intent;
        if (dialogRating.getRating() < 4.5d) {
            intent = new Intent("android.intent.action.VIEW", Uri.parse("mailto:support@mail.example"));
            intent.putExtra("android.intent.extra.SUBJECT", "");
        } else {
            intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        }
        startActivity(intent);
    }

    private void onUpdateInstallClicked(View view) {
        if (appUpdateManager != null) {
            appUpdateManager.completeUpdate();
            appUpdateManager.unregisterListener(installListener);
        }
    }

    // Shows an interstitial on every n-th launch, otherwise starts the activity directly
    private void startActivityWithAd(Activity activity, Intent intent) {
        // Without a server config no ad decision can be made, so the intent is started without an
        // ad.
        if (ServerConfig.helper == null) {
            activity.startActivity(intent);
            return;
        }
        try {
            long count = AdManager.getInstance().incrementAdCounter();
            // AdMob is checked first, so a count that is a multiple of both goes to it. With an
            // AdMob count of 3 and a Ggx count of 5, counts 3, 6, 9 and 12 show the AdMob
            // interstitial, 5 and 10 the Ad Manager one, 15 the AdMob one, and the rest start
            // directly. A count of 0 makes the modulo throw, and the intent is then started
            // without an ad.
            if (count % ServerConfig.helper.getAdMobCount() == 0) {
                AdManager.getInstance().showInterstitialAndStart(activity, intent);
            } else if (count % ServerConfig.helper.getGgxCount() == 0) {
                AdManager.getInstance().showAdManagerInterstitialAndStart(activity, intent);
            } else {
                activity.startActivity(intent);
            }
        } catch (Exception ignored) {
            activity.startActivity(intent);
        }
    }

    /**
     * Reloads the session from preferences and redraws the header from it. An empty image URL
     * draws a round tile with the name's first letter, upper-cased, in a colour derived from the
     * name. With an empty name, charAt(0) throws and the empty catch leaves the picture as it was.
     */
    private void refreshProfileUi() {
        AppState.userId = AppState.preferences.getInt("userId", 0);
        AppState.userName = AppState.preferences.getString("name", "");
        AppState.userEmail = AppState.preferences.getString("email", "");
        AppState.profileImageUrl = AppState.preferences.getString("profile_img", "");
        if (AppState.profileImageUrl != null) {
            try {
                if (AppState.profileImageUrl.equalsIgnoreCase("")) {
                    int tileColor = ColorGenerator.MATERIAL.getColor(AppState.userName);
                    TextDrawable textDrawable = TextDrawable.builder().beginConfig().useFont(Typeface.DEFAULT_BOLD).fontSize(60).height(112).width(112).endConfig().buildRound(Character.toString(AppState.userName.charAt(0)).toUpperCase(), tileColor);
                    profileImage.setImageDrawable(textDrawable);
                } else {
                    Glide.with(this).load(AppState.profileImageUrl).into(profileImage);
                }
            } catch (Exception ignored) {
            }
        }
        // "Mail Not Used" is a stored email value that is hidden instead of shown.
        if (!AppState.userEmail.equalsIgnoreCase("Mail Not Used")) {
            emailText.setText(AppState.userEmail);
        } else {
            emailText.setText("");
            emailText.setVisibility(View.GONE);
        }
        nameText.setText(AppState.userName);
        // A header with both an email and an image URL hides the top container and shows the
        // bottom one and both texts. Anything else shows the top container and hides the bottom
        // one.
        if (!AppState.userEmail.equalsIgnoreCase("")
                && !AppState.profileImageUrl.equalsIgnoreCase("")) {
            AdContainerFragment.topAdContainer.setVisibility(View.GONE);
            AdContainerFragment.bottomAdContainer.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            emailText.setVisibility(View.VISIBLE);
            return;
        }
        AdContainerFragment.bottomAdContainer.setVisibility(View.GONE);
        AdContainerFragment.topAdContainer.setVisibility(View.VISIBLE);
    }

    /**
     * True starts loadCategories, which reveals the content only when categories arrive. False
     * hides the content and tab bar and shows the no-internet view.
     */
    private void updateContentVisibility(boolean connected) {
        if (connected) {
            loadCategories();
        } else {
            contentLayout.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("LongLogTag")
    private void loadCategories() {
        // A new list on each call keeps retries from adding categories twice.
        AppState.categories = new ArrayList<>();
        RetrofitClient.getRetrofit().create(APIService.class).getVideo_CatList("/appsdata/zenraTo/ApiVideoCat.php").enqueue(new Callback<Statuses>() {
            // A failure after the connectivity check, or a server error, shows the no-internet
            // view, whose Try again loads the categories again.
            @Override
            public void onFailure(Call<Statuses> call, Throwable th) {
                updateContentVisibility(false);
            }

            @Override
            @SuppressLint("LongLogTag")
            public void onResponse(Call<Statuses> call, Response<Statuses> response) {
                AppState.appVersion = AppState.preferences.getString("AppVersion", "");
                if (response.body() != null) {
                    // The category adapter is rebuilt on each successful response, and the layout
                    // is switched from the no-internet view back to content.
                    AppState.categories.addAll(response.body().getVideoCatList());
                    categoryAdapter = new CategoryAdapter(AppState.categories, VideoMainActivity.this);
                    categoryRecycler.setAdapter(categoryAdapter);
                    contentLayout.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                    // Loads the grid with the current pageNumber, which is 1 on a first launch.
                    loadUploadedStories(AppState.selectedCategory, pageNumber);
                } else {
                    updateContentVisibility(false);
                }
            }
        });
    }

    /**
     * pageLoading is raised before the request and cleared in both callbacks, so the scroll
     * listener cannot start a second request for the same page while one is open.
     */
    @SuppressLint("LongLogTag")
    private void loadUploadedStories(int selCategory, int mPage) {
        pageLoading = true;
        RetrofitClient.getRetrofit().create(APIService.class).getVideo_Uploaded_By_User(AppState.userId, selCategory, mPage).enqueue(new Callback<Statuses>() {
            @Override
            public void onFailure(Call<Statuses> call, Throwable th) {
                pageLoading = false;
                // On failure, pageNumber stays the same, so the same page is asked for again on
                // the next scroll to the end.
                Toast.makeText(getApplicationContext(), th.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            @SuppressLint("LongLogTag")
            public void onResponse(Call<Statuses> call, Response<Statuses> response) {
                pageLoading = false;
                // A page that answers a home already closing is dropped: the grid is the new home's.
                if (isFinishing()) return;
                if (response.body() != null) {
                    if (!response.body().getError()) {
                        // Page 1 is accepted even when empty; a later page is accepted only if it
                        // has stories. For example, page 3 with 0 items is not accepted:
                        // pageNumber stays 3 and the end-of-list branch below runs. Page 1 with 0
                        // items builds an empty grid and moves pageNumber to 2.
                        if (pageNumber == 1 || response.body().getVideoList().size() != 0) {
                            pageNumber++;
                            mainProgressBar.setVisibility(View.GONE);
                            // storiesAdapter is static; onCreate and logout set it back to
                            // null. Only the first accepted page while it is null builds the grid
                            // and reveals search and sort; later pages are appended to
                            // AppState.videoList.
                            if (storiesAdapter == null) {
                                noDataText.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                allStoriesRecycler.setVisibility(View.VISIBLE);
                                AppState.videoList.clear();
                                AppState.videoList.addAll(response.body().getVideoList());
                                // invalidateOptionsMenu makes onCreateOptionsMenu run again now
                                // that storiesAdapter is non-null, revealing search and sort.
                                storiesAdapter = new StoryGridAdapter(VideoMainActivity.this);
                                storiesAdapter.setData(AppState.videoList, VideoMainActivity.this);
                                allStoriesRecycler.setAdapter(storiesAdapter);
                                invalidateOptionsMenu();
                                return;
                            }
                            // Later pages grow the shared list; the adapter is given the list
                            // again and told to redraw all items.
                            AppState.videoList.addAll(response.body().getVideoList());
                            storiesAdapter.setData(AppState.videoList, VideoMainActivity.this);
                            storiesAdapter.notifyDataSetChanged();
                            return;
                        }
                        // End of the list. With stories shown, the scroll-to-top button appears;
                        // with none, the no-data text appears. Both spinners are hidden either
                        // way.
                        if (AppState.videoList.size() != 0) {
                            noDataText.setVisibility(View.GONE);
                            scrollTopButton.setVisibility(View.VISIBLE);
                        } else {
                            noDataText.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                        mainProgressBar.setVisibility(View.GONE);
                        return;
                    }
                    // The server's error flag yields a toast. A null body changes nothing beyond
                    // clearing pageLoading.
                    Toast.makeText(getApplicationContext(), "No More Stories Available", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void refreshContent() {
        // The network check picks which view updateContentVisibility shows.
        updateContentVisibility(AdManager.isNetworkAvailable());
    }

    @SuppressLint("InflateParams")
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Every item, handled or not, closes the drawer and reports the selection as handled.
        int itemId = menuItem.getItemId();
        Intent intent;
        if (itemId == R.id.howtouse) {
            intent = new Intent(getApplicationContext(), WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The ad flow is hosted by AppState.mainActivity, the home that onCreate records.
            startActivityWithAd(AppState.mainActivity, intent);
        } else if (itemId == R.id.mycreation) {
            intent = new Intent(getApplicationContext(), Saved_StoryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityWithAd(AppState.mainActivity, intent);
        } else if (itemId == R.id.favourite) {
            intent = new Intent(getApplicationContext(), FavoriteActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityWithAd(AppState.mainActivity, intent);
        } else if (itemId == R.id.share) {
            try {
                // The share text carries this package's store link. Any failure, such as no app to
                // receive it, is caught and only printed.
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.app_name));
                shareIntent.putExtra("android.intent.extra.TEXT", "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(shareIntent, "choose one"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (itemId == R.id.rateus) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The rating layout is inflated without a parent because the dialog becomes its
            // container through setView.
            View ratingView = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.ratingbar, null);
            RatingBar dialogRating = ratingView.findViewById(R.id.dialog_ratingbar);
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setMessage("Thank you for rating us , it will help us to provide you the best service.");
            builder.setPositiveButton("Rate", (di, i) -> openRatingLinkFromMenu(dialogRating, di, i));
            builder.setNegativeButton("No,Thanks", (di, i) -> di.dismiss());
            builder.setCancelable(true);
            builder.setView(ratingView);
            builder.show();
        } else if (itemId == R.id.policy) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://developer.example/zenrato/privacy-policy.html")));
        } else if (itemId == R.id.feedback) {
            try {
                intent = new Intent("android.intent.action.VIEW", Uri.parse("mailto:support@mail.example"));
                intent.putExtra("android.intent.extra.SUBJECT", "");
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        } else if (itemId == R.id.update) {
            // Starts a fresh Play update check each time the item is chosen.
            checkForAppUpdate();
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The Install action completes the downloaded update through onUpdateInstallClicked, which
     * also stops listening for install states.
     */
    public void showUpdateSnackbar() {
        try {
            // The offer stays until acted on. If R.id.container is absent, make() throws and the
            // catch drops the offer.
            Snackbar snackbar = Snackbar.make(findViewById(R.id.container), "New update is ready!", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Install", this::onUpdateInstallClicked);
            snackbar.setActionTextColor(getResources().getColor(R.color.white));
            snackbar.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Needs the four radio fields that onSortOptionChecked looks up; before the first sort change
     * they are null.
     */
    public void uncheckSortOptions() {
        popularRadio.setChecked(false);
        randomRadio.setChecked(false);
        latestRadio.setChecked(false);
        radioOldest.setChecked(false);
    }

    /**
     * Reorders AppState.videoList in place, then redraws the grid if it exists. Keys are matched
     * ignoring case. An unknown key leaves the order unchanged but still redraws. Any exception
     * while comparing is caught and printed.
     */
    @SuppressLint("LongLogTag")
    public void sortStories(String sortType) {
        try {
            if (sortType.equalsIgnoreCase("oldest")) {
                Collections.sort(AppState.videoList, (a, b) -> a.getVideoList_Date().compareTo(b.getVideoList_Date()));
            } else if (sortType.equalsIgnoreCase("Popular")) {
                // Ascending by views, then reversed, so the most viewed come first. For example,
                // views 5, 20, 12 sort to 5, 12, 20 and end as 20, 12, 5.
                Collections.sort(AppState.videoList, (a, b) -> a.getViews() - b.getViews());
                Collections.reverse(AppState.videoList);
            } else if (sortType.equalsIgnoreCase("Random")) {
                // Sorted by date first, then shuffled, so the final order is random.
                Collections.sort(AppState.videoList, (a, b) -> a.getVideoList_Date().compareTo(b.getVideoList_Date()));
                Collections.shuffle(AppState.videoList);
            } else if (sortType.equalsIgnoreCase("Latest")) {
                // Ascending by date, then reversed, giving newest first.
                Collections.sort(AppState.videoList, (a, b) -> a.getVideoList_Date().compareTo(b.getVideoList_Date()));
                Collections.reverse(AppState.videoList);
            }
            if (storiesAdapter != null) {
                storiesAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 is the request code passed to startUpdateFlowForResult. Any result other than
        // RESULT_OK, such as the user declining, fetches the update info again and restarts the
        // flow if a flexible update is still available.
        if (requestCode == 999 && resultCode != RESULT_OK) {
            try {
                appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> onUpdateInfoRetrieved(info));
            } catch (Exception ignored) {
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first and only closes.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (!exitPromptShown) {
            exitPromptShown = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View ratingView = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.ratingbar, null);
            RatingBar dialogRating = ratingView.findViewById(R.id.dialog_ratingbar);
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setMessage("Thank you for rating us , it will help us to provide you the best service.");
            builder.setPositiveButton("Rate", (di, i) -> openRatingLink(dialogRating, di, i));
            builder.setNegativeButton("No,Thanks", (di, i) -> di.dismiss());
            builder.setCancelable(true);
            builder.setView(ratingView);
            builder.show();
            return;
        }
        // The task is moved to the back and the process ends without returning to any earlier
        // screen.
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
        finish();
    }

    @Override
    @SuppressLint({"LongLogTag", "CommitPrefEdits"})
    protected void onCreate(Bundle savedInstanceState) {
        // FEATURE_NO_TITLE must be requested before setContentView; the soft keyboard stays
        // hidden on entry.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maindrawer);
        instance = this;
        // The live gate. No config, or a live status of "1", builds the full home. Any other
        // status shows only the blocking dialog at the end, leaves sortSheetBehavior null, and
        // makes onResume return early.
        if (ServerConfig.helper == null || ServerConfig.helper.getLiveStatus().equals("1")) {
            AppState.selectedCategory = 0;
            adContainer = findViewById(R.id.adrelative);
            try {
                FrameLayout adContainer = findViewById(R.id.adViewAdaptiveBanner);
                // Banner setting "1" loads an AdMob adaptive banner, "2" an Ad Manager banner, and
                // any other value hides the slot. The local adContainer holds the
                // adViewAdaptiveBanner view, separate from the field set from adrelative.
                if (ServerConfig.helper != null && ServerConfig.helper.getBannerOnHomeBottom().equals("1")) {
                    AdManager.getInstance().loadBannerAd(this, adContainer, AdManager.getInstance().getAdSize(this, adContainer));
                    adContainer.setVisibility(View.VISIBLE);
                } else if (ServerConfig.helper != null && ServerConfig.helper.getBannerOnHomeBottom().equals("2")) {
                    AdManager.getInstance().loadAdManagerBannerAd(this, adContainer, AdManager.getInstance().getAdSize(this, adContainer));
                    adContainer.setVisibility(View.VISIBLE);
                } else {
                    adContainer.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            scrollTopButton = findViewById(R.id.btntop);
            progressBar = findViewById(R.id.progress_bar);
            mainProgressBar = findViewById(R.id.main_progress);
            noInternetLayout = findViewById(R.id.layout_no_internet);
            tryAgainCard = noInternetLayout.findViewById(R.id.cv_try_again);
            contentLayout = findViewById(R.id.frameLayout);
            sortCloseIcon = findViewById(R.id.ic_slide_sort);
            tabLayout = findViewById(R.id.rel_tab);
            ImageView logoutIcon = findViewById(R.id.img_login_logout);
            TextView logoutText = findViewById(R.id.txt_login_logout);
            LinearLayout logoutLayout = findViewById(R.id.layout_login_logout);
            categoryRecycler = findViewById(R.id.rv);
            Toolbar toolbar = findViewById(R.id.toolbar);
            View bottomSheet = findViewById(R.id.bottom_sheet);
            noDataText = findViewById(R.id.txtno_data);
            allStoriesRecycler = findViewById(R.id.rv_allstories);
            drawerLayout = findViewById(R.id.drawer_layout);
            NavigationView navigationView = findViewById(R.id.nav_view);
            AppState.densityDpi = getResources().getDisplayMetrics().densityDpi;
            // The preferences and session values must be in AppState before refreshContent:
            // loadCategories' response reads AppState.preferences, and the story request sends
            // AppState.userId.
            AppState.preferences = getSharedPreferences("ymate_Pref", Context.MODE_PRIVATE);
            AppState.editor = AppState.preferences.edit();
            AppState.userId = AppState.preferences.getInt("userId", 0);
            AppState.userName = AppState.preferences.getString("name", "");
            AppState.userEmail = AppState.preferences.getString("email", "");
            AppState.profileImageUrl = AppState.preferences.getString("profile_img", "");
            // Retrofit delivers its callbacks asynchronously, after onCreate returns, so the views
            // wired below are ready by the time the results arrive.
            refreshContent();
            tryAgainCard.setOnClickListener(this::onTryAgainClicked);
            LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
            categoryRecycler.setLayoutManager(llm);
            // Recorded as the host that the drawer's ad-gated navigation uses.
            AppState.mainActivity = this;
            AppState.homeActivity = this;
            setSupportActionBar(toolbar);
            Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
            // A new list and a null adapter make the first accepted page build the grid anew.
            AppState.videoList = new ArrayList<>();
            storiesAdapter = null;
            // Two columns.
            StaggeredGridLayoutManager layoutManager2 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            allStoriesRecycler.setLayoutManager(layoutManager2);
            // The grid scrolled to its end (or showing it) asks for the next page.
            allStoriesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (!pageLoading && !recyclerView.canScrollVertically(1)) {
                        loadUploadedStories(AppState.selectedCategory, pageNumber);
                    }
                }
            });
            // Starts the grid at its top.
            layoutManager2.scrollToPositionWithOffset(0, 0);
            scrollTopButton.setOnClickListener(v -> scrollAllStoriesTo(0, v));
            // The toggle syncs the toolbar's drawer icon with the drawer's open state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(toggle);
            toggle.syncState();
            navigationView.setNavigationItemSelectedListener(this);
            View headerView = navigationView.getHeaderView(0);
            loginText = headerView.findViewById(R.id.login);
            loginIcon = headerView.findViewById(R.id.loginimg);
            profileImage = headerView.findViewById(R.id.img_profile);
            profileEditIcon = headerView.findViewById(R.id.img_profile_edit);
            nameText = headerView.findViewById(R.id.txtname);
            emailText = headerView.findViewById(R.id.txtemail);
            // AdContainerFragment's static containers are pointed at this header's views;
            // refreshProfileUi and logout swap their visibility.
            AdContainerFragment.topAdContainer = headerView.findViewById(R.id.rel_edit_profile_img);
            AdContainerFragment.bottomAdContainer = headerView.findViewById(R.id.rel_edit_profile);
            sortSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            sortRadioGroup = findViewById(R.id.radioGroup);
            sortCloseIcon = findViewById(R.id.img_close);
            sortCloseIcon.setOnClickListener(this::closeSortSheet);
            // Both name and email empty show Login; both set show Logout. A mix of one set and one
            // empty keeps the layout's default label and icon.
            if (AppState.userName.equalsIgnoreCase("")
                    && AppState.userEmail.equalsIgnoreCase("")) {
                loginIcon.setImageResource(R.drawable.login);
                loginText.setText(R.string.Login);
            } else if (!AppState.userName.equalsIgnoreCase("")
                    && !AppState.userEmail.equalsIgnoreCase("")) {
                loginIcon.setImageResource(R.drawable.logout);
                loginText.setText(R.string.Logout);
            }
            sortRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onSortOptionChecked(group, checkedId));
            profileEditIcon.setOnClickListener(this::openEditProfile);
            loginText.setOnClickListener(this::onLoginLogoutClicked);
            // Sets how the content looks beside the open start drawer: scaled to 0.9, with corner
            // radius 35 and elevation 20.
            drawerLayout.setViewScale(GravityCompat.START, 0.9f);
            drawerLayout.setRadius(GravityCompat.START, 35.0f);
            drawerLayout.setViewElevation(GravityCompat.START, 20.0f);
            // Runs last, so the terms screen opens on top of the finished home.
            checkTermsAccepted();
            return;
        }
        // The non-live branch is reached only with a non-null config whose live status is not "1",
        // so the update text can be read. The dialog cannot be cancelled, and its button is
        // rewired on show.
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        builder2.setPositiveButton("ok", null);
        builder2.setTitle(getResources().getString(R.string.app_name));
        builder2.setMessage((ServerConfig.helper).getUpdateDialogText());
        AlertDialog alertDialog2 = builder2.create();
        alertDialog2.setOnShowListener(dialogInterface -> wireDialogPositiveButton(alertDialog2, dialogInterface));
        alertDialog2.setCancelable(false);
        alertDialog2.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated again on every invalidateOptionsMenu call, so the item fields
        // always refer to the current menu.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        searchItem = menu.findItem(R.id.search);
        sortingItem = menu.findItem(R.id.sorting);
        // Hidden until the first page of stories has built the grid (loadUploadedStories asks for
        // the menu again then, as it may come before the menu exists), so search and sort are not
        // offered on an empty grid.
        searchItem.setVisible(storiesAdapter != null);
        sortingItem.setVisible(storiesAdapter != null);
        return true;
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregisters the install listener only if checkForAppUpdate ran; any failure is
            // ignored so destruction continues.
            if (appUpdateManager != null) {
                appUpdateManager.unregisterListener(installListener);
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Search sets viewMode 0 and opens the user-wise story view, possibly after an
        // interstitial, hosted by this activity.
        if (itemId == R.id.search) {
            AppState.viewMode = 0;
            Intent intent = new Intent(getApplicationContext(), RecentStoryView_UserWise.class);
            try {
                startActivityWithAd(this, intent);
            } catch (Exception ignored) {
            }
            return true;
        } else if (itemId != R.id.sorting) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            // Sorting records this home as the main activity and expands the sort sheet; the
            // choice is handled by onSortOptionChecked.
            AppState.mainActivity = this;
            sortSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onPause() {
        super.onPause();
        // Keeps AppState pointing at this home while another screen is in front.
        AppState.mainActivity = this;
        AppState.homeActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // sortSheetBehavior is set only in the live branch of onCreate; without it there are no
        // views to refresh. The sort sheet always starts hidden on return.
        if (sortSheetBehavior != null) {
            sortSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            return;
        }
        AppState.currentScreen = "VideoMainActivity";
        AppState.mainActivity = this;
        AppState.homeActivity = this;
        // Logged out shows Login without reading preferences. Otherwise the session is reloaded
        // first, since another screen may have changed it, and the label shows Logout.
        if (AppState.userName.equalsIgnoreCase("")
                && AppState.userEmail.equalsIgnoreCase("")) {
            loginIcon.setImageResource(R.drawable.login);
            loginText.setText(R.string.Login);
        } else {
            AppState.userId = AppState.preferences.getInt("userId", 0);
            AppState.userName = AppState.preferences.getString("name", "");
            AppState.userEmail = AppState.preferences.getString("email", "");
            AppState.profileImageUrl = AppState.preferences.getString("profile_img", "");
            loginIcon.setImageResource(R.drawable.logout);
            loginText.setText(R.string.Logout);
        }
        // Redraws the header from preferences on every resume.
        refreshProfileUi();
        super.onResume();
    }

    /**
     * Each call unregisters the earlier installListener and replaces appUpdateManager and
     * installListener, which onDestroy and onUpdateInstallClicked later unregister.
     */
    public void checkForAppUpdate() {
        try {
            // Only one install listener is registered at a time.
            if (this.appUpdateManager != null) {
                this.appUpdateManager.unregisterListener(installListener);
            }
            this.appUpdateManager = AppUpdateManagerFactory.create(this);
            this.installListener = state -> onInstallStateChanged(state);
            this.appUpdateManager.registerListener(installListener);
            // The info arrives asynchronously, and onUpdateInfoReceived decides between starting
            // the flow and offering the install snackbar. Any exception while setting up is
            // swallowed.
            Task<AppUpdateInfo> infoTask = this.appUpdateManager.getAppUpdateInfo();
            infoTask.addOnSuccessListener(info -> onUpdateInfoReceived(info));
        } catch (Exception ignored) {
        }
    }
}
