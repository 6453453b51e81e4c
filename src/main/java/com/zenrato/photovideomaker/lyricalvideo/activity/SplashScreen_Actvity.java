/*
 * Startup screen. onCreate fills the shared AppState (screen size, density, user fields from
 * preferences), sets ServerConfig.helper to a default AppConfig, and calls fetchAppConfig.
 * fetchAppConfig builds a request URL from ApiSettings, ServerConfig and AppInfo pieces and sends
 * it with Retrofit. On success the body is turned into plain text, parsed with Gson into AppConfig
 * to replace ServerConfig.helper, and the Mobile Ads SDK is initialized. loadInterstitialAd then
 * branches on getShowAmbLoad: "1" loads and shows one interstitial type, "2" the other, and any
 * other value preloads both and moves on. Each branch calls launchMainActivity once its ad is
 * dismissed, fails, or is skipped. A failed request only shows a toast and leaves the splash open.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.adconfig.AppConfig;
import com.zenrato.photovideomaker.lyricalvideo.ads.AdManager;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ApiSettings;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.AppInfo;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ServerConfig;
import com.zenrato.photovideomaker.lyricalvideo.api.APIService;
import com.zenrato.photovideomaker.lyricalvideo.api.RetrofitClient;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreen_Actvity extends AppCompatActivity {

    /**
     * The URL is the endpoint (base URL + data path + ".php") followed by a query string. The
     * query is built from ServerConfig separator pieces joined around three key/value pairs: key
     * param with AppInfo's decrypted key, extra tag with ServerConfig's decrypted key, and package
     * param with the package name. enqueue is asynchronous, and on Android Retrofit runs these
     * callbacks on the main thread.
     */
    private void fetchAppConfig() {
        try {

            APIService apiInterface = RetrofitClient.getRetrofit()
                    .create(APIService.class);


            String endpoint = ApiSettings.getInstance().getBaseUrl() + ServerConfig.getInstance().getDataPath() + ".php";
            String params = ServerConfig.getInstance().getQueryStart() + ApiSettings.getInstance().getKeyParam() +
                    ServerConfig.getInstance().getQueryAssign() + AppInfo.getInstance().getDecryptedKey() +
                    ServerConfig.getInstance().getQueryJoin() + ServerConfig.getInstance().getExtraTag() +
                    ServerConfig.getInstance().getQueryAssign() + ServerConfig.getInstance().getDecryptedKey() +
                    ServerConfig.getInstance().getQueryJoin() + ApiSettings.getInstance().getPackageParam() +
                    ServerConfig.getInstance().getQueryAssign() + AppInfo.getInstance().getPackageName();

            // The whole URL is passed as a single string argument.
            apiInterface.getAppStructure(endpoint + params).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport failure: a toast only. There is no retry or navigation, so the
                    // user stays on the splash.
                    Toast.makeText(SplashScreen_Actvity.this, R.string.error_retry, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.body() != null) {
                            // string() consumes the body, so it can be read only once.
                            // Html.fromHtml strips tags and decodes entities so Gson gets the
                            // plain text.
                            String body = Html.fromHtml(response.body().string()).toString();
                            // Replaces the default AppConfig from onCreate. A parse error jumps to
                            // the catch, shows a toast, and keeps the earlier helper without
                            // starting ads.
                            ServerConfig.helper = new com.google.gson.Gson().fromJson(body, AppConfig.class);
                            initializeAds();
                        } else {
                            Toast.makeText(SplashScreen_Actvity.this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(SplashScreen_Actvity.this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                    }
                }

            });
        } catch (Exception e) {
            Toast.makeText(this, R.string.error_retry, Toast.LENGTH_LONG).show();
        }
    }



    /**
     * CLEAR_TOP is set, and the zoom transition must follow startActivity. Finishing the splash
     * keeps back navigation from returning to it.
     */
    private void launchMainActivity() {

        Intent intent = new Intent(getApplicationContext(), VideoMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        finish();

    }

    /**
     * Mode "1" uses InterstitialAd callbacks and mode "2" the AdManagerInterstitialAd ones. In
     * both, navigation happens only from the load, show or dismissal callbacks, never right after
     * the load call.
     */
    private void loadInterstitialAd(InitializationStatus initializationStatus) {
        if (ServerConfig.helper.getShowAmbLoad().equals("1")) {

            InterstitialAdLoadCallback callback = new InterstitialAdLoadCallback() {

                @Override
                public void onAdLoaded(@NonNull InterstitialAd mAdMobInterstitial) {

                    try {
                        // The content callback is attached before show(), so dismissal and show
                        // failure are caught.
                        mAdMobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                try {

                                    // After dismissal, a new interstitial load starts with no
                                    // callback, for later screens, then the app moves on.
                                    AdManager.getInstance().loadInterstitialAd(SplashScreen_Actvity.this, null);
                                    launchMainActivity();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    launchMainActivity();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                try {
                                    AdManager.getInstance().loadInterstitialAd(SplashScreen_Actvity.this, null);
                                    launchMainActivity();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    launchMainActivity();
                                }
                            }

                            // Nothing happens on show: navigation waits for dismissal, so the main
                            // screen does not open behind a visible ad.
                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                        mAdMobInterstitial.show(SplashScreen_Actvity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                        launchMainActivity();
                    }
                }

                // If the ad fails to load, another load is still started for later and the app
                // moves on without showing anything.
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    try {
                        AdManager.getInstance().loadInterstitialAd(SplashScreen_Actvity.this, null);
                        launchMainActivity();
                    } catch (Exception e) {
                        e.printStackTrace();
                        launchMainActivity();
                    }

                }
            };

            // Only starts the load; the callback above decides what happens next.
            AdManager.getInstance().loadInterstitialAd(SplashScreen_Actvity.this, callback);

        } else if (ServerConfig.helper.getShowAmbLoad().equals("2")) {


            // Same flow as mode "1", but with the AdManager interstitial load, show and reload
            // calls.
            AdManagerInterstitialAdLoadCallback adManagerInterstitialAdLoadCallback = new AdManagerInterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull AdManagerInterstitialAd mGoogleAdManagerAd) {
                    try {
                        mGoogleAdManagerAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                try {
                                    AdManager.getInstance().loadAdManagerInterstitialAd(SplashScreen_Actvity.this, null);
                                    launchMainActivity();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    launchMainActivity();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                try {

                                    AdManager.getInstance().loadAdManagerInterstitialAd(SplashScreen_Actvity.this, null);
                                    launchMainActivity();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    launchMainActivity();
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                        mGoogleAdManagerAd.show(SplashScreen_Actvity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                        launchMainActivity();
                    }


                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    try {

                        AdManager.getInstance().loadAdManagerInterstitialAd(SplashScreen_Actvity.this, null);
                        launchMainActivity();
                    } catch (Exception e) {
                        e.printStackTrace();
                        launchMainActivity();
                    }


                }
            };

            AdManager.getInstance().loadAdManagerInterstitialAd(SplashScreen_Actvity.this, adManagerInterstitialAdLoadCallback);


        } else {

            // No splash ad: both interstitial kinds are preloaded for later screens and the main
            // screen opens at once.
            try {


                AdManager.getInstance().loadInterstitialAd(SplashScreen_Actvity.this, null);
                AdManager.getInstance().loadAdManagerInterstitialAd(SplashScreen_Actvity.this, null);

                launchMainActivity();
            } catch (Exception e) {
                e.printStackTrace();
                launchMainActivity();
            }

        }
    }


    /**
     * The ad decision waits for the MobileAds initialization listener. Only errors thrown by the
     * initialize call itself reach this catch, which skips ads and opens the main screen.
     */
    private void initializeAds() {
        try {
            MobileAds.initialize(SplashScreen_Actvity.this, initializationStatus -> {
                loadInterstitialAd(initializationStatus);
            });
        } catch (Exception e) {
            e.printStackTrace();
            launchMainActivity();
        }
    }

    /**
     * AppState.activity must be set before its window manager is used below. The default AppConfig
     * gives config readers a non-null helper until the fetch replaces it.
     */
    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // FEATURE_NO_TITLE has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen__actvity);
        ServerConfig.helper = new AppConfig();
        AppState.activity = this;
        AppState.screenWidth = AppState.getScreenWidth();
        AppState.screenHeight = AppState.getScreenHeight();
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        AppState.activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        AppState.density = getResources().getDisplayMetrics().density;
        AppState.preferences = getSharedPreferences("ymate_Pref", MODE_PRIVATE);
        AppState.editor = AppState.preferences.edit();
        AppState.userId = AppState.preferences.getInt("userId", 0);
        AppState.userName = AppState.preferences.getString("name", "");
        AppState.userEmail = AppState.preferences.getString("email", "");
        AppState.profileImageUrl = AppState.preferences.getString("profile_img", "");
        // Counts as logged out only when neither a stored name nor an email exists; both default
        // to empty.
        AppState.isLoggedOut = (AppState.userName.equalsIgnoreCase("")
                && AppState.userEmail.equalsIgnoreCase(""));

        if (AppState.isLoggedOut) {
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the read two lines down already sees 0.
            AppState.editor.putInt("userId", 0);
            AppState.editor.apply();
        }
        AppState.userId = AppState.preferences.getInt("userId", 0);
        // The config fetch starts last, after AppState is fully set.
        fetchAppConfig();
    }

}
