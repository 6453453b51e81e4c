/*
 * Shows the signed-in user's favourite videos in a two-column staggered grid, fetched from the
 * server by user id, the filter value "true" and a page number. onCreate sets up an optional
 * banner ad from the server config and binds the static adapter to a new AppState.favoriteStories.
 * It then requests the first page, both directly and, when online, through FetchFavoritesTask.
 * Each reply with videos replaces AppState.favoriteStories, advances pageNumber and refreshes the
 * adapter, while an empty, error or failed reply hides the spinners. Back presses may show an
 * interstitial ad, chosen by AdManager's back-press counter, before the screen closes.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.adapter.VideoListAdapter2;
import com.zenrato.photovideomaker.lyricalvideo.adconfig.AppConfig;
import com.zenrato.photovideomaker.lyricalvideo.ads.AdManager;
import com.zenrato.photovideomaker.lyricalvideo.api.APIService;
import com.zenrato.photovideomaker.lyricalvideo.api.RetrofitClient;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ServerConfig;
import com.zenrato.photovideomaker.lyricalvideo.model.Statuses;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteActivity extends AppCompatActivity
{
    RecyclerView recyclerView;
    ProgressBar progressBar;
    ImageView backButton;
    /**
     * Public and static, so it holds the adapter of the most recently created FavoriteActivity,
     * bound to that activity.
     */
    @SuppressLint("StaticFieldLeak")
    public static VideoListAdapter2 adapter;
    FloatingActionButton scrollTopButton;
    TextView noDataText;
    CardView tryAgainCard;
    View noInternetLayout;
    ProgressBar mainProgress;
    RelativeLayout dataLayout;

    /**
     * Page number sent with the next request; it starts at 1 and advances only after a reply that
     * contains videos.
     */
    int pageNumber=1;
    /**
     * Passed unchanged as the Filter argument of every favourites request.
     */
    String filterValue ="true";

    @Override
    @SuppressLint({"LongLogTag", "WrongConstant"})
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        try
        {
            // Banner choice from the server config: "1" uses loadBannerAd, "2" uses
            // loadAdManagerBannerAd, and any other value or a missing config hides the container.
            // Exceptions are printed and the screen carries on.
            FrameLayout adContainerView = findViewById(R.id.adViewAdaptiveBanner);
            AppConfig appConfig = ServerConfig.helper;

            if (appConfig != null && appConfig.getBannerOnFavouriteActivity().equals("1")) {
                AdManager.getInstance().loadBannerAd(this, adContainerView, AdManager.getInstance().getAdSize(this, adContainerView));
                adContainerView.setVisibility(View.VISIBLE);
            } else {
                if (appConfig != null && appConfig.getBannerOnFavouriteActivity().equals("2")) {
                    AdManager.getInstance().loadAdManagerBannerAd(this, adContainerView, AdManager.getInstance().getAdSize(this, adContainerView));
                    adContainerView.setVisibility(View.VISIBLE);
                } else {
                    adContainerView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e)
        { e.printStackTrace(); }

        dataLayout = findViewById(R.id.rel_fav_data);
        backButton = findViewById(R.id.btnback);
        noInternetLayout = findViewById(R.id.layout_no_internet);
        tryAgainCard = noInternetLayout.findViewById(R.id.cv_try_again);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        mainProgress = findViewById(R.id.main_progress);
        noDataText = findViewById(R.id.txtno_data);
        scrollTopButton =  findViewById(R.id.btntop);
        // A fresh empty list on each creation, so the adapter and onResume's size check start from
        // zero until the first reply.
        AppState.favoriteStories = new ArrayList<>();
        recyclerView = findViewById(R.id.rv_allstories);
        recyclerView.setHasFixedSize(true);

        // 2 spans.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // Starts at the top; on the still-empty list this only sets the position for when items
        // arrive.
        recyclerView.scrollToPosition(0);
        manager.scrollToPositionWithOffset(0, 0 );

        scrollTopButton.setOnClickListener(v -> {
            scrollToTop(v);
        });

        // The adapter receives the list that AppState holds. A reply with videos builds a new
        // list, so that list is handed over again through updateList.
        adapter = new VideoListAdapter2(this);
        adapter.updateList(AppState.favoriteStories, this);
        recyclerView.setAdapter(adapter);

        checkConnectionAndLoad();

        tryAgainCard.setOnClickListener(v -> {
            retryLoad(v);
        });

        backButton.setOnClickListener(v -> {
            onBackClick(v);
        });

        mainProgress.setVisibility(View.VISIBLE);
        // This direct fetch runs whether or not the device is online, in addition to the one
        // FetchFavoritesTask starts when checkConnectionAndLoad finds a connection.
        startFetch();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onResume()
    {
        super.onResume();
        AppState.currentScreen = "FavoriteActivity";

        // The scroll-to-top button appears once more than 10 favourites are loaded at resume time;
        // nothing here hides it again.
        if(AppState.favoriteStories.size()>10)
        {
            scrollTopButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * startFetch only enqueues a Retrofit call, so doInBackground returns after its 500 ms pause
     * without waiting for the reply. onPreExecute runs first on the UI thread and shows the data
     * layout.
     */
    class FetchFavoritesTask extends AsyncTask<Void, Integer, ArrayList<String>> {

        @Override
        @SuppressLint({"LongLogTag"})
        protected ArrayList<String> doInBackground(Void... params)
        {
            startFetch();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        @SuppressLint({"LongLogTag"})
        protected void onPostExecute(ArrayList<String> aVoid) {
            super.onPostExecute(aVoid);

        }

        @Override
        @SuppressLint({"LongLogTag"})
        protected void onPreExecute()
        {
            super.onPreExecute();
            dataLayout.setVisibility(View.VISIBLE);
        }

    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Offline hides the data layout and shows the no-internet panel, whose try-again card leads
     * back here through retryLoad.
     */
    private void loadWhenConnected(boolean isConnected) {
        if (isConnected) {
            noInternetLayout.setVisibility(View.GONE);
            new FetchFavoritesTask().execute();
        } else {
            dataLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint({"LongLogTag"})
    private void fetchFavoriteVideos(final int userId, String Filter, int pageNumber)
    {
        // The userId parameter is only logged; the request itself reads AppState.userId.
        Log.w("==FetchFavVideoList==",userId+":"+Filter+":"+pageNumber);
        APIService request = RetrofitClient.getRetrofit().create(APIService.class);

        Call<Statuses> call = request.getVideo_favVideo_By_User(AppState.userId,Filter,pageNumber);
        call.enqueue(new Callback<Statuses>()
        {
            @SuppressLint({"LongLogTag", "RestrictedApi"})
            @Override
            public void onResponse(Call<Statuses> call, Response<Statuses> response)
            {
                // Each page with videos replaces the list, so it holds only the latest page's videos.
                if(response.body()!=null)
                {
                    if (!response.body().getError())
                    {
                        if(response.body().getVideoList().size()==0) {

                            // An empty page keeps the list shown; the no-data text appears only when
                            // nothing was loaded.
                            if (AppState.favoriteStories.size() != 0) {
                                noDataText.setVisibility(View.GONE);
                            } else {
                                noDataText.setVisibility(View.VISIBLE);
                            }
                            progressBar.setVisibility(View.GONE);
                            mainProgress.setVisibility(View.GONE);
                        } else {
                            mainProgress.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            AppState.favoriteStories = new ArrayList<>();
                            AppState.favoriteStories.addAll(response.body().getVideoList());
                            // This is the only place pageNumber advances, so the next startFetch
                            // asks for the following page.
                            FavoriteActivity.this.pageNumber++;
                            adapter.updateList(AppState.favoriteStories, FavoriteActivity.this);
                            adapter.notifyDataSetChanged();
                            progressBar.setVisibility(View.GONE);
                        }

                    } else {
                        // An error flag from the server is reported as no more stories and clears
                        // both spinners; the list keeps what it showed.
                        Toast.makeText(getApplicationContext(), "No More Stories Available",
                                Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        mainProgress.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<Statuses> call, Throwable t) {
                // A network or parsing failure shows the exception's message and clears both
                // spinners, leaving the list as it was.
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
                mainProgress.setVisibility(View.GONE);
            }
        });

    }

    private void checkConnectionAndLoad()
    {
        boolean isConnected = AdManager.isNetworkAvailable();
        loadWhenConnected(isConnected);

    }

    @SuppressLint({"LongLogTag"})
    private void startFetch()
    {
        fetchFavoriteVideos(AppState.userId,filterValue,pageNumber);
    }

    private void scrollToTop(View v)
    {
        recyclerView.smoothScrollToPosition(0);
    }

    private void retryLoad(View v) {
        checkConnectionAndLoad();
    }

    @Override
    public void onBackPressed()
    {
        try
        {
            AppConfig appConfig = ServerConfig.helper;
            // Shows an interstitial ad on every n-th back press when enabled in the config
            if (appConfig != null && appConfig.getAdOnBack().equals("1")) {
                long count = AdManager.getInstance().incrementAdCounter();

                // Uses the same rule as the profile screen. A multiple of getAdMobCount shows the
                // first interstitial; otherwise a multiple of getGgxCount shows the other, and any
                // other count just closes. A zero count throws, and the catch then closes the
                // screen.
                if (count % ServerConfig.helper.getAdMobCount() == 0) {
                    AdManager.getInstance().showInterstitialAndFinish(FavoriteActivity.this);
                } else if (count % ServerConfig.helper.getGgxCount() == 0) {
                    AdManager.getInstance().showAdManagerInterstitialAndFinish(FavoriteActivity.this);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }
}
