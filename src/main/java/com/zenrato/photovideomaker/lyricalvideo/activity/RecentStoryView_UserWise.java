/*
 * Shows a user's uploaded stories in one of two modes picked by AppState.viewMode: mode 0 is a
 * search screen with a category list and video-name suggestions, and mode 1 is a paged grid of one
 * category's stories. onCreate binds the views and then calls refreshContent, which checks the
 * network and runs loadCategories for mode 0 or loadStories for mode 1. Typing filters the name
 * suggestions, and picking one runs searchStories into AppState.searchStoryList. Both loaders
 * share the pageLoading flag and append each accepted page to a list in AppState, creating their
 * grid adapter on the first accepted page. A bottom-sheet radio group re-sorts whichever list
 * belongs to the current mode, and picking a category restarts the activity in mode 1.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.adapter.CategoryAdapter2;
import com.zenrato.photovideomaker.lyricalvideo.adapter.VideoGridAdapter;
import com.zenrato.photovideomaker.lyricalvideo.adapter.VideoListAdapter3;
import com.zenrato.photovideomaker.lyricalvideo.ads.AdManager;
import com.zenrato.photovideomaker.lyricalvideo.api.APIService;
import com.zenrato.photovideomaker.lyricalvideo.api.RetrofitClient;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ServerConfig;
import com.zenrato.photovideomaker.lyricalvideo.model.Statuses;
import com.zenrato.photovideomaker.lyricalvideo.model.jsonData;

import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecentStoryView_UserWise extends AppCompatActivity implements CategoryAdapter2.OnCategoryClickListener, VideoListAdapter3.OnItemClickListener {
    CategoryAdapter2 categoryAdapter;
    /**
     * Static list backing categoryAdapter; onCreate replaces it with a new empty list and
     * loadCategories appends AppState.categories into it.
     */
    public static ArrayList<jsonData> categoryList;
    /**
     * Static grid adapter for search results; searchStories builds it when it is null and
     * afterwards only hands it the grown list again.
     */
    public static VideoGridAdapter searchStoryAdapter;
    public ImageView searchButton;
    public ImageView closeSearchButton;
    /**
     * Grid adapter for the category stories, built by the first accepted loadStories response;
     * sortStories redraws through it.
     */
    public VideoGridAdapter storyAdapter;
    public EditText searchEdit;
    RecyclerView storiesRecycler;
    RecyclerView searchStoriesRecycler;
    FloatingActionButton scrollTopButton;
    ProgressBar progressBar;
    ProgressBar centerProgressBar;
    TextView noDataText;
    RelativeLayout favLayout;
    View noInternetLayout;
    CardView tryAgainCard;
    ImageView backButton;
    TextView titleText;
    ImageView closeSheetButton;
    ImageView sortButton;
    BottomSheetBehavior sortSheet;
    RadioGroup sortGroup;
    RelativeLayout searchSuggestionLayout;
    TextView categoryTitle;
    RelativeLayout searchLayout;
    FrameLayout adContainer;
    /**
     * Number of the next page to request for each grid; a loader raises its counter only after
     * accepting a response, and onItemClick puts both back to 1.
     */
    int storyPage = 1;
    int searchPage = 1;
    /** True while a page request is unanswered; a grid asks for its next page only when it is false. */
    boolean pageLoading;
    private RecyclerView categoryRecycler;
    private RecyclerView videoNameRecycler;

    private void hideSheet(View view) {
        sortSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

    }

    private void expandSheet(View view) {
        sortSheet.setState(BottomSheetBehavior.STATE_EXPANDED);

    }

    /**
     * Scrolls both grids, so the button works whichever grid is visible.
     */
    private void scrollToTop(int i, View view) {
        searchStoriesRecycler.smoothScrollToPosition(i);
        storiesRecycler.smoothScrollToPosition(i);
    }

    /**
     * Connectivity is read once per call, so the retry card goes through here to check it again.
     */
    private void refreshContent() {
        loadContent(AdManager.isNetworkAvailable());
    }

    /**
     * setText("") runs the onCreate watcher synchronously, which restores the category list for
     * empty text; the visibility changes that follow must come after it so they override the
     * watcher's choice of showing the close button.
     */
    private void clearSearch(View view) {
        searchEdit.setText("");
        closeSearchButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        searchSuggestionLayout.setVisibility(View.VISIBLE);
        favLayout.setVisibility(View.GONE);
    }

    /**
     * Registers a further watcher that filters the suggestions and keeps the close button visible
     * as text changes.
     */
    private void openSearch(View view) {
        closeSearchButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (videoNameAdapter != null) {
                    videoNameAdapter.getFilter().filter(charSequence);
                }
                closeSearchButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Requests the full list of video names for the suggestions; a failed call is ignored and
     * leaves the list as it was.
     */
    private void fetchVideoNames() {
        APIService service = RetrofitClient.getRetrofit().create(APIService.class);
        Call call = service.getSerachVideoNameList("/appsdata/zenraTo/ApiSerachVideoNameList.php");
        call.enqueue(new Callback<Statuses>() {

            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(Call<Statuses> call, Response<Statuses> response) {

                // A new list is made on every response, so a null body appends nothing.
                fetchedNames = new ArrayList<>();

                if (response.body() != null) {

                    for (int i = 0; i < response.body().getVideoList().size(); i++) {

                        // Only the id and the name are copied from each server item; the
                        // suggestion adapter needs nothing else.
                        jsonData model = new jsonData();
                        model.setVideoList_id(response.body().getVideoList().get(i).getVideoList_id());
                        model.setVideoList_Name(response.body().getVideoList().get(i).getVideoList_Name());

                        fetchedNames.add(model);
                    }

                }

                // videoNameList is the same object videoNameAdapter was built with in onCreate, so
                // the filter searches these names.
                videoNameList.addAll(fetchedNames);
            }

            @Override
            public void onFailure(Call<Statuses> call, Throwable t) {

            }
        });
    }

    /**
     * Uses categories already held in AppState rather than fetching them, then starts the name
     * request.
     */
    private void loadCategories() {
        categoryList.addAll(AppState.categories);
        categoryAdapter.notifyDataSetChanged();
        fetchVideoNames();
    }

    /**
     * The chosen id goes into both selectedCategoryId and categoryId, and loadStories reads
     * categoryId. Setting viewMode to 1 before relaunching makes the new instance open as a
     * category grid, and CLEAR_TOP together with finish leaves that new instance in place of this
     * one.
     */
    @Override
    public void onCategoryClick(jsonData model) {
        AppState.selectedCategoryId = model.getVidcat_id();
        AppState.categoryId = model.getVidcat_id();
        AppState.categoryName = model.getVidcat_name();
        AppState.viewMode = 1;
        Intent intent = new Intent(getApplicationContext(), RecentStoryView_UserWise.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Runs when a suggestion is picked. searchText is set before the field so the search request
     * uses the name; setText fires the watchers, which show the suggestion list and hide the sort
     * button, so the lines after it must undo that. Clearing searchStoryList and resetting both
     * pages makes the results start again from page 1.
     */
    @Override
    public void onItemClick(jsonData model) {
        AppState.selectedVideoId = model.getVideoList_id();
        AppState.searchText = String.valueOf(model.getVideoList_Name());
        searchEdit.setText(model.getVideoList_Name());
        searchSuggestionLayout.setVisibility(View.GONE);
        storiesRecycler.setVisibility(View.GONE);
        AppState.searchStoryList.clear();
        storyPage = 1;
        searchPage = 1;
        progressBar.setVisibility(View.VISIBLE);
        favLayout.setVisibility(View.VISIBLE);
        sortButton.setVisibility(View.VISIBLE);
        searchStories(searchPage);
    }


    private void onRetryClick(View view) {
        refreshContent();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        try {
            // Every n-th back press shows an interstitial, as set by the server config
            if (ServerConfig.helper != null && ServerConfig.helper.getAdOnBack().equals("1")) {
                // The counter comes from the AdManager singleton, so back presses on other screens
                // count too. For example, with an AdMob count of 3 and a Ggx count of 5, presses
                // 3, 6 and 9 show the first ad, 5 and 10 the second, 15 goes to the first check,
                // and every other press just finishes.
                long totalCounter = AdManager.getInstance().incrementAdCounter();
                if (totalCounter % ServerConfig.helper.getAdMobCount() == 0) {
                    AdManager.getInstance().showInterstitialAndFinish(RecentStoryView_UserWise.this);
                    return;
                }
                if (totalCounter % ServerConfig.helper.getGgxCount() == 0) {
                    AdManager.getInstance().showAdManagerInterstitialAndFinish(RecentStoryView_UserWise.this);
                    return;
                }
            }
            finish();
        } catch (Exception unused) {
            finish();
        }
    }

    /**
     * Filled fresh by each name response and then appended to videoNameList.
     */
    private ArrayList<jsonData> fetchedNames;
    private VideoListAdapter3 videoNameAdapter;
    /**
     * Static suggestion list shared with videoNameAdapter; onCreate replaces it with a new empty
     * list.
     */
    public static ArrayList<jsonData> videoNameList;

    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The watchers registered below use views such as categoryRecycler and sortButton that are
        // only found further down; this works because no text change happens before onCreate
        // returns.
        setContentView(R.layout.activity_recent_story_view__user_wise);
        searchEdit = findViewById(R.id.search_edittext_new);
        searchButton = findViewById(R.id.btn_search_new);
        closeSearchButton = findViewById(R.id.btn_close_new);
        categoryTitle = findViewById(R.id.txtcat);
        searchLayout = findViewById(R.id.search_layout);

        adContainer = findViewById(R.id.adrelative);
        // "1" loads one banner kind, "2" the ad-manager banner, and any other value or a null
        // helper hides the slot; an exception is only printed so the screen still opens.
        try {
            FrameLayout bannerLayout = findViewById(R.id.adViewAdaptiveBanner);

            if (ServerConfig.helper != null && ServerConfig.helper.getBannerOnRecentStoryView().equals("1")) {
                AdManager.getInstance().loadBannerAd(this, bannerLayout, AdManager.getInstance().getAdSize(this, bannerLayout));
                bannerLayout.setVisibility(View.VISIBLE);
            } else if (ServerConfig.helper != null && ServerConfig.helper.getBannerOnRecentStoryView().equals("2")) {
                AdManager.getInstance().loadAdManagerBannerAd(this, bannerLayout, AdManager.getInstance().getAdSize(this, bannerLayout));
                bannerLayout.setVisibility(View.VISIBLE);
            } else {
                bannerLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        closeSearchButton.setOnClickListener(view -> {
            clearSearch(view);
        });
        searchButton.setOnClickListener(view -> {
            openSearch(view);
        });

        // Any edit switches the lower panel from categories to the filtered name suggestions, and
        // afterTextChanged switches back once the text is empty.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (videoNameAdapter != null) {
                    videoNameAdapter.getFilter().filter(s);
                }
                searchButton.setVisibility(View.GONE);
                closeSearchButton.setVisibility(View.VISIBLE);
                // The search request reads this value, so it always holds the field's current
                // text.
                AppState.searchText = String.valueOf(s);
                categoryRecycler.setVisibility(View.GONE);
                categoryTitle.setText(R.string.VideoList);
                sortButton.setVisibility(View.GONE);
                videoNameRecycler.setVisibility(View.VISIBLE);
                if (videoNameList != null) {
                    videoNameAdapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                closeSearchButton.setVisibility(View.VISIBLE);
                AppState.searchText = s.toString();
                // An empty field hides the results area and shows categories again; for any other
                // text the suggestion list stays up.
                if (s.toString().equals("")) {
                    favLayout.setVisibility(View.GONE);
                    searchSuggestionLayout.setVisibility(View.VISIBLE);
                    categoryRecycler.setVisibility(View.VISIBLE);
                    videoNameRecycler.setVisibility(View.GONE);

                    categoryTitle.setText(R.string.Categories);

                }


            }
        });

        searchSuggestionLayout = findViewById(R.id.search_rellayout);
        categoryRecycler = findViewById(R.id.recycler_viewCat);
        videoNameRecycler = findViewById(R.id.recycler_viewVideoName);

        // The lists are created before the adapters so the adapters hold these same objects, which
        // the loaders later append to.
        categoryList = new ArrayList<>();
        videoNameList = new ArrayList<>();


        categoryAdapter = new CategoryAdapter2(this, categoryList, this);
        videoNameAdapter = new VideoListAdapter3(videoNameList, this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        categoryRecycler.setLayoutManager(mLayoutManager);
        categoryRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        categoryRecycler.setAdapter(categoryAdapter);

        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(getApplicationContext());
        videoNameRecycler.setLayoutManager(mLayoutManager2);
        videoNameRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        videoNameRecycler.setAdapter(videoNameAdapter);


        favLayout = findViewById(R.id.rel_fav_data);
        backButton = findViewById(R.id.btnback);
        titleText = findViewById(R.id.title_text);
        noInternetLayout = findViewById(R.id.layout_no_internet);
        tryAgainCard = noInternetLayout.findViewById(R.id.cv_try_again);
        // The sort bottom sheet; expandSheet and hideSheet only change its state.
        sortSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));

        sortSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View view, float v) {

            }

            @Override
            public void onStateChanged(View view, int i) {

            }
        });
        sortButton = findViewById(R.id.ic_slide_sort);
        closeSheetButton = findViewById(R.id.img_close);
        closeSheetButton.setOnClickListener(view -> hideSheet(view));
        sortButton.setOnClickListener(view -> expandSheet(view));
        // The task does no work in the background; its onPostExecute wires the radio group on the
        // main thread after onCreate has returned.
        new SortSheetTask().execute();

        titleText.setText(AppState.categoryName);
        progressBar = findViewById(R.id.progress_bar);
        centerProgressBar = findViewById(R.id.progresscenter);
        centerProgressBar.setVisibility(View.VISIBLE);
        noDataText = findViewById(R.id.txtno_data);
        scrollTopButton = findViewById(R.id.btntop);

        // Started empty on each creation so stories from an earlier category are not mixed in;
        // onResume reads its size.
        AppState.storyList = new ArrayList<>();
        storiesRecycler = findViewById(R.id.rv_allstories);
        searchStoriesRecycler = findViewById(R.id.rv_allstories_search);
        // Each grid gets its own two-column vertical staggered layout manager, because one layout
        // manager cannot serve two RecyclerViews.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        storiesRecycler.setLayoutManager(staggeredGridLayoutManager);
        StaggeredGridLayoutManager staggeredGridLayoutManager1 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        searchStoriesRecycler.setLayoutManager(staggeredGridLayoutManager1);
        // Either grid scrolled to its end (or showing it) asks its own loader for its next page.
        RecyclerView.OnScrollListener nextPage = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false when the grid is at its bottom or its content
                // does not fill it; pageLoading stops a second request for the same page while one
                // is still unanswered.
                if (!pageLoading && !recyclerView.canScrollVertically(1)) {
                    if (recyclerView == storiesRecycler) loadStories(storyPage);
                    else searchStories(searchPage);
                }
            }
        };
        storiesRecycler.addOnScrollListener(nextPage);
        searchStoriesRecycler.addOnScrollListener(nextPage);
        searchStoriesRecycler.scrollToPosition(0);
        storiesRecycler.scrollToPosition(0);
        staggeredGridLayoutManager.scrollToPositionWithOffset(0, 0);
        scrollTopButton.setOnClickListener(view -> scrollToTop(0, view));
        // Mode 0 shows the search bar and the suggestion area; mode 1 shows the category title and
        // the results area with the sort button hidden until stories arrive. Any other mode value
        // changes neither set of views.
        if (AppState.viewMode == 0) {
            titleText.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            searchSuggestionLayout.setVisibility(View.VISIBLE);
        }
        if (AppState.viewMode == 1) {
            searchLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            searchSuggestionLayout.setVisibility(View.GONE);
            favLayout.setVisibility(View.VISIBLE);
            sortButton.setVisibility(View.GONE);
        }

        // Called last because loadContent and the loaders touch views that are only bound above.
        refreshContent();

        tryAgainCard.setOnClickListener(view -> {
            onRetryClick(view);
        });
        backButton.setOnClickListener(view -> {
            onBackClick(view);
        });

    }


    @SuppressLint("RestrictedApi")
    @Override
    public void onResume() {
        super.onResume();
        AppState.currentScreen = "RecentStoryView_UserWise";
        // More than ten loaded stories shows the scroll-to-top button; nothing here hides it
        // again.
        if (AppState.storyList.size() > 10) {
            scrollTopButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Offline, the results area gives way to the no-internet layout and its retry card. Online, a
     * mode other than 0 or 1 loads nothing.
     */
    private void loadContent(boolean isConnected) {
        if (isConnected) {
            noInternetLayout.setVisibility(View.GONE);
            if (AppState.viewMode == 0) {
                loadCategories();
            } else if (AppState.viewMode == 1) {
                favLayout.setVisibility(View.VISIBLE);
                loadStories(storyPage);
            }
        } else {
            favLayout.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);

        }
    }

    @SuppressLint("LongLogTag")
    private void loadStories(int i) {
        // Set before the request and cleared in both callbacks; because a failure leaves storyPage
        // unchanged, the next scroll asks for the same page again.
        pageLoading = true;
        Call call = RetrofitClient.getRetrofit().create(APIService.class).getVideo_Uploaded_By_User(AppState.userId,
                AppState.categoryId, i);

        call.enqueue(new Callback<Statuses>() {
            @Override
            public void onFailure(Call<Statuses> call, Throwable th) {
                pageLoading = false;
                Toast.makeText(getApplicationContext(), th.getMessage(), Toast.LENGTH_LONG).show();
            }

            @SuppressLint({"LongLogTag", "RestrictedApi"})
            @Override
            public void onResponse(Call<Statuses> call, Response<Statuses> response) {
                pageLoading = false;


                if (response.body() != null) {
                    if (!response.body().getError()) {


                        // The first page is always accepted, even when empty, so the adapter gets
                        // built and the counter moves to 2. Later pages are accepted only when
                        // they hold items. For example, an empty page 3 leaves storyPage at 3 and
                        // shows the no-data text only if the list is still empty.
                        if (storyPage == 1 || response.body().getVideoList().size() != 0) {

                            storyPage++;
                            centerProgressBar.setVisibility(View.GONE);
                            // The first accepted page builds the adapter; later pages hand it the
                            // grown list again and notify it.
                            if (storyAdapter == null) {
                                progressBar.setVisibility(View.GONE);
                                storiesRecycler.setVisibility(View.VISIBLE);
                                AppState.storyList.addAll(response.body().getVideoList());


                                Log.w("===home_frgfav_finalarr=size=", "" + AppState.storyList.size());
                                storyAdapter = new VideoGridAdapter(RecentStoryView_UserWise.this);
                                storyAdapter.setData(AppState.storyList, RecentStoryView_UserWise.this);
                                storiesRecycler.setAdapter(storyAdapter);
                            } else {
                                AppState.storyList.addAll(response.body().getVideoList());
                                storyAdapter.setData(AppState.storyList, RecentStoryView_UserWise.this);
                                storiesRecycler.setAdapter(storyAdapter);
                                storyAdapter.notifyDataSetChanged();

                            }
                        } else {
                            if (AppState.storyList.size() != 0) {
                                noDataText.setVisibility(View.GONE);
                            } else {
                                noDataText.setVisibility(View.VISIBLE);
                                sortButton.setVisibility(View.GONE);
                            }
                            centerProgressBar.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }

                        // The sort button is shown only when there is something to sort.
                        if (AppState.storyList.size() > 0) {
                            sortButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A server error flag is taken as the end of the data; pageLoading is
                        // already cleared, so a later scroll asks again.
                        Toast.makeText(getApplicationContext(), "No More Stories Available", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @SuppressLint("LongLogTag")
    private void searchStories(int i) {
        pageLoading = true;
        // Search is scoped by user and search text, not by category, and pages with searchPage.
        Call call = RetrofitClient.getRetrofit().create(APIService.class).getVideo_Uploaded_By_User_Serach(AppState.userId, AppState.searchText, i);
        call.enqueue(new Callback<Statuses>() {
            @Override
            public void onFailure(Call<Statuses> call, Throwable th) {
                pageLoading = false;
                Toast.makeText(getApplicationContext(), th.getMessage(), Toast.LENGTH_LONG).show();
            }

            @SuppressLint({"LongLogTag", "RestrictedApi"})
            @Override
            public void onResponse(Call<Statuses> call, Response<Statuses> response) {
                pageLoading = false;

                if (response.body() != null) {
                    if (!response.body().getError()) {

                        // Same rule as loadStories: page 1 is always accepted, and later pages
                        // only when they hold items.
                        if (searchPage == 1 || response.body().getVideoList().size() != 0) {
                            searchPage++;
                            centerProgressBar.setVisibility(View.GONE);


                            Log.w("===home_frgfavsearch_finalarr=size=", "" + AppState.searchStoryList.size());
                            if (searchStoryAdapter == null) {


                                progressBar.setVisibility(View.GONE);
                                searchStoriesRecycler.setVisibility(View.VISIBLE);
                                centerProgressBar.setVisibility(View.GONE);
                                AppState.searchStoryList.addAll(response.body().getVideoList());
                                searchStoryAdapter = new VideoGridAdapter(RecentStoryView_UserWise.this);
                                searchStoryAdapter.setData(AppState.searchStoryList, RecentStoryView_UserWise.this);
                                searchStoriesRecycler.setAdapter(searchStoryAdapter);
                            } else {
                                AppState.searchStoryList.addAll(response.body().getVideoList());
                                searchStoryAdapter.setData(AppState.searchStoryList, RecentStoryView_UserWise.this);
                                searchStoriesRecycler.setAdapter(searchStoryAdapter);
                                searchStoriesRecycler.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                searchStoryAdapter.notifyDataSetChanged();

                            }
                        } else {
                            if (AppState.searchStoryList.size() != 0) {
                                noDataText.setVisibility(View.GONE);
                            } else {

                                noDataText.setVisibility(View.VISIBLE);
                                sortButton.setVisibility(View.GONE);
                            }
                            progressBar.setVisibility(View.GONE);
                            centerProgressBar.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    @SuppressLint("LongLogTag")
    public void sortStories(String criteria) {
        if (criteria.equalsIgnoreCase("oldest")) {
            Collections.sort(AppState.storyList, (t1, t2) -> t1.getVideoList_Date().compareTo(t2.getVideoList_Date()));
        } else if (criteria.equalsIgnoreCase("Popular")) {
            Collections.sort(AppState.storyList, (t1, t2) -> t1.getViews() - t2.getViews());
            Collections.reverse(AppState.storyList);
        } else if (criteria.equalsIgnoreCase("Random")) {
            Collections.sort(AppState.storyList, (t1, t2) -> t1.getVideoList_Date().compareTo(t2.getVideoList_Date()));
            Collections.shuffle(AppState.storyList);
        } else if (criteria.equalsIgnoreCase("Latest")) {
            Collections.sort(AppState.storyList, (t1, t2) -> t1.getVideoList_Date().compareTo(t2.getVideoList_Date()));
            Collections.reverse(AppState.storyList);
        }
        storyAdapter.notifyDataSetChanged();
    }

    @SuppressLint("LongLogTag")
    public void sortSearchStories(String criteria) {
        if (criteria.equalsIgnoreCase("oldest")) {
            Collections.sort(AppState.searchStoryList, (t1, t2) -> t1.getVideoList_Date().compareTo(t2.getVideoList_Date()));
        } else if (criteria.equalsIgnoreCase("Popular")) {
            Collections.sort(AppState.searchStoryList, (t1, t2) -> t1.getViews() - t2.getViews());
            Collections.reverse(AppState.searchStoryList);
        } else if (criteria.equalsIgnoreCase("Random")) {
            Collections.sort(AppState.searchStoryList, (t1, t2) -> t1.getVideoList_Date().compareTo(t2.getVideoList_Date()));
            Collections.shuffle(AppState.searchStoryList);
        } else if (criteria.equalsIgnoreCase("Latest")) {
            Collections.sort(AppState.searchStoryList, (t1, t2) -> t1.getVideoList_Date().compareTo(t2.getVideoList_Date()));
            Collections.reverse(AppState.searchStoryList);
        }
        // The sort button shows as the first search starts; its grid exists once results came.
        if (searchStoryAdapter != null) {
            searchStoryAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class SortSheetTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint({"LongLogTag", "WrongThread"})
        @Override
        public Void doInBackground(Void... voids) {

            return null;
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onPostExecute(Void result) {
            System.gc();

            // Finds the close button again and replaces the listener set in onCreate with one that
            // also hides the sheet.
            sortGroup = findViewById(R.id.radioGroup);
            closeSheetButton = findViewById(R.id.img_close);
            closeSheetButton.setOnClickListener(view -> closeSheet(view));

            sortGroup.setOnCheckedChangeListener((radioGroup, i) -> applySortOption(radioGroup, i));

        }

        private void closeSheet(View view) {
            sortSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }


        @SuppressLint("LongLogTag")
        private void applySortOption(RadioGroup radioGroup, int i) {
            RadioButton radio_Popular = radioGroup.findViewById(R.id.radio_Popular);
            RadioButton radio_Random = radioGroup.findViewById(R.id.radio_Random);
            RadioButton radio_Latest = radioGroup.findViewById(R.id.radio_Latest);
            RadioButton radio_oldest = radioGroup.findViewById(R.id.radio_oldest);
            if (i == R.id.radio_Popular) {
                radio_Popular.setChecked(true);
                radio_Random.setChecked(false);
                radio_Latest.setChecked(false);
                radio_oldest.setChecked(false);
                if (AppState.viewMode == 0) {
                    sortSearchStories(String.valueOf(radio_Popular.getText()) + "");
                } else {
                    if (AppState.viewMode == 1) {
                        sortStories(String.valueOf(radio_Popular.getText()) + "");
                    }
                }
            } else if (i == R.id.radio_Random) {
                radio_Popular.setChecked(false);
                radio_Random.setChecked(true);
                radio_Latest.setChecked(false);
                radio_oldest.setChecked(false);
                if (AppState.viewMode == 0) {
                    sortSearchStories(String.valueOf(radio_Random.getText()) + "");
                } else {
                    if (AppState.viewMode == 1) {
                        sortStories(String.valueOf(radio_Random.getText()) + "");
                    }
                }
            } else if (i == R.id.radio_Latest) {
                radio_Popular.setChecked(false);
                radio_Random.setChecked(false);
                radio_Latest.setChecked(true);
                radio_oldest.setChecked(false);
                if (AppState.viewMode == 0) {
                    sortSearchStories(String.valueOf(radio_Latest.getText()) + "");
                } else {
                    if (AppState.viewMode == 1) {
                        sortStories(String.valueOf(radio_Latest.getText()) + "");
                    }
                }
            } else if (i == R.id.radio_oldest) {
                radio_Popular.setChecked(false);
                radio_Random.setChecked(false);
                radio_Latest.setChecked(false);
                radio_oldest.setChecked(true);
                if (AppState.viewMode == 0) {
                    sortSearchStories(String.valueOf(radio_oldest.getText()) + "");
                } else {
                    if (AppState.viewMode == 1) {
                        sortStories(String.valueOf(radio_oldest.getText()) + "");
                    }
                }
            }
            sortSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

}
