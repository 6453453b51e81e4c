/*
 * Shows a grid of videos, each cell sized to half the screen width, with native-ad rows at every
 * nonzero multiple of a server-set interval; each adapter position maps to a data index by
 * subtracting the ad rows before it. Rows are bound from the static videoList, which setData fills
 * and the filter replaces, while data keeps the unfiltered list that the filter searches. Like and
 * favourite taps flip string flags on the item, redraw the icon and post the new value through the
 * static Retrofit helpers, which read the static currentVideoId the tap sets. Thumbnail taps copy
 * the item into AppState and open the player, with the shared ad counter deciding whether an
 * interstitial comes first.
 */
package com.zenrato.photovideomaker.lyricalvideo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.SignInActivity;
import com.zenrato.photovideomaker.lyricalvideo.activity.ActivityVideoView;
import com.zenrato.photovideomaker.lyricalvideo.ads.AdManager;
import com.zenrato.photovideomaker.lyricalvideo.api.APIService;
import com.zenrato.photovideomaker.lyricalvideo.api.RetrofitClient;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ServerConfig;
import com.zenrato.photovideomaker.lyricalvideo.model.jsonData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoryGridAdapter extends RecyclerView.Adapter<StoryGridAdapter.VideoViewHolder> implements Filterable {
    /**
     * Unfiltered list that the filter searches; setData points it at the same list as videoList.
     */
    ArrayList<jsonData> data;
    int likeCount;
    String videoUrl;
    @SuppressLint("StaticFieldLeak")
    public static Activity mContext;
    /**
     * These click fields are shared by every holder and every instance: each like or favourite tap
     * overwrites them, and the static post methods read currentVideoId when they run.
     */
    public static int currentVideoId;
    public static String likedState;
    public static String favState;
    public static String likeValue;
    public static String favValue;
    public static int selectedPosition;
    /**
     * Read once when the class initializes, so ServerConfig.helper must be set before the adapter
     * is first used, and later changes to the setting are not seen.
     */
    private static final int AD_INTERVAL_CUSTOM = ServerConfig.helper.getNativeOnHomeVideoListPosition();

    /**
     * Only stores the activity in the static field; videoList keeps whatever list was last
     * assigned until setData replaces it.
     */
    public StoryGridAdapter(Activity mContext) {
        StoryGridAdapter.mContext = mContext;
    }

    /**
     * Subtracts the ad rows at or before the position. With an interval of 5, rows 0 to 4 map to
     * items 0 to 4, row 6 maps to item 5 and row 11 to item 9. Ad positions also map to an index,
     * but no shown code reads the item there. An interval of zero makes the division throw.
     */
    private int getDataPosition(int position) {
        if (position > 0 && ServerConfig.helper != null && ServerConfig.helper.getNativeOnHomeVideoList() != 0) {
            int adOffset = position / AD_INTERVAL_CUSTOM;
            return position - adOffset;
        } else {
            return position;
        }
    }
    /**
     * Holds both the video views and the ad container of one shared layout; the click listeners
     * are attached once here, so they look up their item through getAdapterPosition at tap time.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        TextView txt_Name, txt_like, txt_view;
        ImageView likeButton;
        ImageView favButton;
        ImageView thumbnailView;
        CardView cardView;
        TextView cardTv;
        RelativeLayout relativeLayout;
        RelativeLayout relativeAds;
        FrameLayout gooogleadViewNative;
        @SuppressLint("LongLogTag")
        public VideoViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.video_type);
            cardTv = itemView.findViewById(R.id.tv_video_type);
            txt_Name =  itemView.findViewById(R.id.txt_Video_title);
            txt_like =  itemView.findViewById(R.id.txt_like);
            txt_view =  itemView.findViewById(R.id.txt_view);
            likeButton=  itemView.findViewById(R.id.img_like);
            favButton =  itemView.findViewById(R.id.img_fav);
            thumbnailView =  itemView.findViewById(R.id.image_thumbnail);
            relativeLayout = itemView.findViewById(R.id.relativeitem);
            relativeAds = itemView.findViewById(R.id.rel_ads);
            gooogleadViewNative = itemView.findViewById(R.id.gooogleadViewNative);

            likeButton.setOnClickListener(this::onLikeClicked);
            favButton.setOnClickListener(this::onFavClicked);
        }

        /**
         * Reads the item at the tap-time data index and records the toggled value in likeValue
         * before any login check. When both user name and email are empty it opens sign-in and
         * changes nothing else; when both are set it flips the item's flag, icon and count and
         * posts the new value. A flag that is neither true nor false leaves the item and icon
         * unchanged.
         */
        private void onLikeClicked(View view) {
            AppState.mainAction = "Like";
            jsonData story = videoList.get(getDataPosition(getAdapterPosition()));
            currentVideoId = story.getVideoList_id();
            selectedPosition = getDataPosition(getAdapterPosition());
            likedState = videoList.get(selectedPosition).isLiked();
            if (likedState.equalsIgnoreCase("true")) {
                likeValue = "false";
            } else if (likedState.equalsIgnoreCase("false")) {
                likeValue = "true";
            }
            // Stored as the adapter position, which counts ad rows, not as the data index.
            AppState.adapterPosition = getAdapterPosition();

            // When only one of name and email is empty, neither branch runs.
            if (AppState.userName.equalsIgnoreCase("") && AppState.userEmail.equalsIgnoreCase("")) {
                AppState.loginSource = "VideoMainActivity";
                Intent intent = new Intent(mContext, SignInActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
            }
            if (!AppState.userName.equalsIgnoreCase("") && !AppState.userEmail.equalsIgnoreCase("")) {
                if (likedState.equalsIgnoreCase("true")) {
                    // The item's flag is updated as well as this holder's icon, so the icon shows
                    // the change at once and later binds of the same item agree with it.
                    videoList.get(selectedPosition).setLiked("false");
                    likeButton.setImageResource(R.drawable.ic_unlike);
                    likeValue = "false";

                    // The count never goes below zero
                    likeCount = (story.getLikes() == 0) ? story.getLikes() : (story.getLikes() - 1);
                    story.setLikes(likeCount);
                    txt_like.setText(formatCount(likeCount));

                    // This path passes the id explicitly, while the like path lets postLike read
                    // currentVideoId; both send the value just set on the item.
                    postLikeForId(currentVideoId, likeValue);
                } else if (likedState.equalsIgnoreCase("false")) {
                    videoList.get(selectedPosition).setLiked("true");
                    likeButton.setImageResource(R.drawable.ic_like);
                    likeButton.invalidate();
                    likeValue = "true";

                    // For example, 41 likes become 42 and show as 42, and 1299 likes become 1300
                    // and show as 1.3k.
                    likeCount = story.getLikes() + 1;
                    story.setLikes(likeCount);
                    txt_like.setText(formatCount(likeCount));

                    postLike(likeValue);
                }
            }


        }

        /**
         * Follows the same flow as liking, without a count: sign-in when name and email are both
         * empty, nothing when only one is empty, and otherwise the favourite flag and icon flip.
         * postFavouriteSecond sends false and postFavourite sends true, and both go through
         * favStories.
         */
        private void onFavClicked(View view) {

            AppState.mainAction = "Fav";
            currentVideoId = videoList.get(getDataPosition(getAdapterPosition())).getVideoList_id();
            selectedPosition = getDataPosition(getAdapterPosition());
            favState = videoList.get(selectedPosition).isFavourites();
            AppState.adapterPosition = getAdapterPosition();
            if (favState.equalsIgnoreCase("true")) {
                favValue = "false";
            } else if (favState.equalsIgnoreCase("false")) {
                favValue = "true";
            }
            if (AppState.userName.equalsIgnoreCase("") && AppState.userEmail.equalsIgnoreCase("")) {
                AppState.loginSource = "VideoMainActivity";
                Intent intent = new Intent(mContext, SignInActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intent);
            } else {
                if (!AppState.userName.equalsIgnoreCase("") && !AppState.userEmail.equalsIgnoreCase("")) {
                    if (favState.equalsIgnoreCase("true")) {
                        videoList.get(selectedPosition).setFavourites("false");
                        favButton.setImageResource(R.drawable.ic_unfav);
                        favButton.invalidate();
                        favValue = "false";
                        postFavouriteSecond(favValue);
                    } else if (favState.equalsIgnoreCase("false")) {
                        videoList.get(selectedPosition).setFavourites("true");
                        favButton.setImageResource(R.drawable.ic_fav);
                        favButton.invalidate();
                        favValue = "true";
                        postFavourite(favValue);
                    }
                }
            }
        }
    }

    /**
     * Copies the item's fields into AppState before the activity starts. position is the value
     * captured at bind time and is mapped to a data index, and so is the holder's current position
     * that selectedIndex takes.
     */
    private void openVideo(VideoViewHolder holder, int position, View view) {
        AppState.selectedIndex = getDataPosition(holder.getAdapterPosition());
        AppState.likeStatus = videoList.get(getDataPosition(position)).isLiked();
        AppState.favStatus = videoList.get(getDataPosition(position)).isFavourites();
        AppState.videoListId = videoList.get(getDataPosition(position)).getVideoList_id();
        videoUrl = videoList.get(getDataPosition(position)).getVideoList_Url();
        AppState.videoListName = videoList.get(getDataPosition(position)).getVideoList_Name();
        AppState.videoAssert = videoList.get(getDataPosition(position)).getVideoList_zipurl();
        AppState.duration = videoList.get(getDataPosition(position)).getDuration();
        AppState.newWidth = videoList.get(getDataPosition(position)).getWidth();
        AppState.newHeight = videoList.get(getDataPosition(position)).getHeight();
        Intent intent = new Intent(mContext, ActivityVideoView.class);
        // Only the video URL is put in the intent; the other fields of the item are left in
        // AppState.
        intent.putExtra("videoUrlOnline", videoUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            showAdAndStart(mContext, intent);
        } catch (Exception e) {
        }
    }

    /**
     * Every call advances the shared counter. When both counts divide it, the AdMob count wins.
     * For example, with counts 3 and 2, calls 2 and 4 take the Ad Manager path and calls 3 and 6
     * take the AdMob path. A zero count makes the modulo throw, and the intent is then started
     * without an ad, as it is with a null helper.
     */
    private void showAdAndStart(Activity mContext, Intent intent) {

        if (ServerConfig.helper != null) {
            try {
                long counter = AdManager.getInstance().incrementAdCounter();

                if (counter % ServerConfig.helper.getAdMobCount() == 0) {
                    AdManager.getInstance().showInterstitialAndStart(mContext, intent);
                } else if (counter % ServerConfig.helper.getGgxCount() == 0) {
                    AdManager.getInstance().showAdManagerInterstitialAndStart(mContext, intent);
                } else {
                    mContext.startActivity(intent);
                }

            } catch (Exception e) {
                mContext.startActivity(intent);
            }
        } else {
            mContext.startActivity(intent);
        }
    }
    /**
     * Sends the given favourite value for currentVideoId and AppState.userId as they stand at call
     * time. The response is not read. A failure shows its message in a toast on the static mContext.
     */
    public static void postFavourite(String fav) {
        APIService apiService = RetrofitClient.getRetrofit().create(APIService.class);
        jsonData favourite = new jsonData();
        favourite.setUserId(AppState.userId);
        favourite.setVideoList_id(currentVideoId);
        favourite.setFavourites(fav);
        Call<jsonData> callfavourite = apiService.favStories(favourite.getUserId(), favourite.getVideoList_id(), favourite.isFavourites());
        callfavourite.enqueue(new Callback<jsonData>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(Call<jsonData> call, Response<jsonData> response) {

            }

            @Override
            public void onFailure(Call<jsonData> call, Throwable t) {
                Toast.makeText(mContext, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same as postFavourite, but for the like flag. currentVideoId is read at call time.
     */
    public static void postLike(String liked) {
        APIService apiService = RetrofitClient.getRetrofit().create(APIService.class);
        jsonData like = new jsonData(AppState.userId, currentVideoId, liked);
        Call<jsonData> callLike = apiService.likeStories(like.getUserId(), like.getVideoList_id(), like.isLiked());
        callLike.enqueue(new Callback<jsonData>() {
            @Override
            public void onResponse(Call<jsonData> call, Response<jsonData> response) {
            }

            @Override
            public void onFailure(Call<jsonData> call, Throwable t) {
                Toast.makeText(mContext, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Sends the same request as postFavourite, built the same way through favStories; the
     * favourite tap uses this one when clearing the flag.
     */
    public static void postFavouriteSecond(String fav) {
        APIService apiService = RetrofitClient.getRetrofit().create(APIService.class);
        jsonData dislikefavourite = new jsonData();
        dislikefavourite.setUserId(AppState.userId);
        dislikefavourite.setVideoList_id(currentVideoId);
        dislikefavourite.setFavourites(fav);
        Call<jsonData> calldislikefav = apiService.favStories(dislikefavourite.getUserId(), dislikefavourite.getVideoList_id(), dislikefavourite.isFavourites());
        calldislikefav.enqueue(new Callback<jsonData>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(Call<jsonData> call, Response<jsonData> response) {
            }

            @Override
            public void onFailure(Call<jsonData> call, Throwable t) {
                Toast.makeText(mContext, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Like postLike, but takes the id as a parameter instead of reading currentVideoId.
     */
    public static void postLikeForId(int id, String liked) {
        APIService apiService = RetrofitClient.getRetrofit().create(APIService.class);
        jsonData dislikelike = new jsonData(AppState.userId, id, liked);
        Call<jsonData> calldislikelike = apiService.likeStories(dislikelike.getUserId(), dislikelike.getVideoList_id(), dislikelike.isLiked());
        calldislikelike.enqueue(new Callback<jsonData>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(Call<jsonData> call, Response<jsonData> response) {
            }

            @Override
            public void onFailure(Call<jsonData> call, Throwable t) {
                Toast.makeText(mContext, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The list the grid shows and the one the click handlers and openVideo index. Being static, it
     * is shared by every instance, and both setData and publishResults replace it.
     */
    public static ArrayList<jsonData> videoList;

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both row types use this one layout; binding shows either its video part or its ad part.
        View v = LayoutInflater.from(AppState.appContext).inflate(R.layout.language_wize_row_video_grid, parent, false);
        return new VideoViewHolder(v);
    }

    /**
     * Scales by thousands using the base-10 exponent: 1234 has magnitude 3 and suffix index 1,
     * giving 1.234, which formats as 1.2k, and 2500000 gives 2.5M. Values below 1000 come back as
     * plain digits. For zero, log10 gives negative infinity, which casts to a very negative
     * magnitude, so zero prints as 0. A negative value gives NaN, which casts to 0, so it also
     * prints as plain digits.
     */
    public String formatCount(Number n) {
        char[] suffixes = new char[]{' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long value = n.longValue();
        int magnitude = (int) Math.floor(Math.log10(value));
        int suffixIndex = magnitude / 3;
        try {
            return (magnitude < 3 || suffixIndex >= suffixes.length) ? String.valueOf(value) :
                    new StringBuilder()
                            .append(new DecimalFormat("#0.0").format(value / Math.pow(10, 3 * suffixIndex)))
                            .append(suffixes[suffixIndex])
                            .toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint({"LongLogTag", "MissingPermission", "CheckResult", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(StoryGridAdapter.VideoViewHolder holder, int position) {
        // View type 0 is a video row and type 1 an ad row; each branch shows its own part of the
        // shared layout and hides the other.
        if (getItemViewType(position) == 0) {
            holder.relativeLayout.setVisibility(View.VISIBLE);
            holder.relativeAds.setVisibility(View.GONE);
            holder.gooogleadViewNative.setVisibility(View.GONE);
            int dataPosition = getDataPosition(position);
            AppState.pendingAction = 3;
            // List type 0 hides the badge, 1 shows a hot badge and 2 a new badge; any other value
            // leaves the badge as this holder last had it.
            if (videoList.get(dataPosition).getVideoList_Type() == 0) {
                holder.cardView.setVisibility(View.GONE);
            } else if (videoList.get(dataPosition).getVideoList_Type() == 1) {
                holder.cardView.setVisibility(View.VISIBLE);
                holder.cardView.setBackgroundResource(R.color.fourmain);
                holder.cardTv.setText(R.string.hot);
            } else if (videoList.get(dataPosition).getVideoList_Type() == 2) {
                holder.cardView.setVisibility(View.VISIBLE);
                holder.cardView.setBackgroundResource(R.color.colorPrimaryDark);
                holder.cardTv.setText(R.string.newtext);
            }

            int spacing_width = (int) (AppState.appContext.getResources().getDimension(R.dimen.spacing_width_adpter));
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            int width1 = (displayMetrics.widthPixels / 2) - spacing_width;
            // The height keeps the video's aspect ratio at the column width. On a 1080-pixel-wide
            // display with a spacing of 20, width1 is 520, and a 1080 by 1920 video gets 1920 *
            // 520 / 1080 = 924 after integer division. Multiplying before dividing keeps
            // precision. A width of zero makes the division throw. Resources.getSystem() gives the
            // whole display's metrics, so the width follows the screen rather than the window.
            int height1 = ((videoList.get(dataPosition).getHeight() * width1) / videoList.get(dataPosition).getWidth());
            // Random background picked from the drawable list
            Random random = new Random();
            holder.relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(width1, height1));
            List<Integer> drawableIds = AppState.placeholderBackgrounds;
            holder.relativeLayout.setBackground(AppState.appContext.getResources().getDrawable(drawableIds.get(random.nextInt(drawableIds.size()))));
            // thumbnail(0.5f) makes Glide first show a half-size load of the same image while the
            // full one loads.
            Glide.with(mContext).load(videoList.get(dataPosition).getVideoList_ThumbnailImg()).thumbnail(0.5f).into(holder.thumbnailView);

            holder.thumbnailView.setOnClickListener(view -> openVideo(holder, position, view));
            // Icons are reset to the unset state first, so a recycled holder whose flags are
            // neither true nor false does not keep the previous item's icons.
            holder.likeButton.setImageResource(R.drawable.ic_unlike);
            holder.favButton.setImageResource(R.drawable.ic_unfav);
            if (videoList.get(dataPosition).isLiked().equalsIgnoreCase("true")) {
                holder.likeButton.setImageResource(R.drawable.ic_like);
                holder.likeButton.invalidate();
            } else if (videoList.get(dataPosition).isLiked().equalsIgnoreCase("false")) {
                holder.likeButton.setImageResource(R.drawable.ic_unlike);
                holder.likeButton.invalidate();
            }

            if (videoList.get(dataPosition).isFavourites().equalsIgnoreCase("true")) {
                holder.favButton.setImageResource(R.drawable.ic_fav);
                holder.favButton.invalidate();
            } else if (videoList.get(dataPosition).isFavourites().equalsIgnoreCase("false")) {
                holder.favButton.setImageResource(R.drawable.ic_unfav);
                holder.favButton.invalidate();
            }
            holder.txt_Name.setText(videoList.get(dataPosition).getVideoList_Name());
            holder.txt_like.setText(String.format("%s", formatCount(videoList.get(dataPosition).getLikes())));
            holder.txt_view.setText(String.format("%s", formatCount(videoList.get(dataPosition).getViews())));
        } else {
            holder.relativeLayout.setVisibility(View.GONE);
            holder.relativeAds.setVisibility(View.VISIBLE);
            // Each bind of an ad row issues a new request, so an ad row scrolled back into view
            // loads a fresh ad. Setting 1 needs a non-empty AdMob native id, setting 2 uses the
            // Ggx id, and any other setting hides the container.
            try {

                AdLoader imageAdLoader;
                AdRequest adManagerRequest;

                if ((ServerConfig.helper.getNativeOnHomeVideoList() == 1) && (ServerConfig.helper.getAmbNativeId() != null && !ServerConfig.helper.getAmbNativeId().isEmpty())) {
                    imageAdLoader = new AdLoader.Builder(mContext, ServerConfig.helper.getAmbNativeId())
                            .forNativeAd(unifiedNativeAd -> {
                                try {
                                    // The ad arrives asynchronously; if the activity was destroyed
                                    // meanwhile, the ad is destroyed instead of being inflated
                                    // into a closed screen.
                                    if (mContext.isDestroyed()) {
                                        unifiedNativeAd.destroy();
                                        return;
                                    }
                                    NativeAdView adView = (NativeAdView) LayoutInflater.from(mContext)
                                            .inflate(R.layout.ad_unifiedvideolist, null);
                                    AdManager.getInstance().populateNativeAd(unifiedNativeAd, adView, holder.gooogleadViewNative);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            })
                            .withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    try {
                                        // Only the native container is hidden; the ad row itself
                                        // stays in the list, so the positions keep matching
                                        // getDataPosition.
                                        holder.gooogleadViewNative.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .withNativeAdOptions(new NativeAdOptions.Builder().build())
                            .build();
                    adManagerRequest = new AdRequest.Builder().build();
                    imageAdLoader.loadAd(adManagerRequest);
                } else if (ServerConfig.helper.getNativeOnHomeVideoList() == 2) {

                    imageAdLoader = new AdLoader.Builder(mContext, ServerConfig.helper.getGgxNativeId())
                            .forNativeAd(unifiedNativeAd -> {
                                try {
                                    if (mContext.isDestroyed()) {
                                        unifiedNativeAd.destroy();
                                        return;
                                    }
                                    NativeAdView adView = (NativeAdView) LayoutInflater.from(mContext)
                                            .inflate(R.layout.ad_unifiedvideolist, null);
                                    AdManager.getInstance().populateNativeAd(unifiedNativeAd, adView, holder.gooogleadViewNative);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            })
                            .withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    try {
                                        holder.gooogleadViewNative.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .withNativeAdOptions(new NativeAdOptions.Builder().build())
                            .build();

                    adManagerRequest = new AdRequest.Builder()
                            .build();

                    imageAdLoader.loadAd(adManagerRequest);
                } else {
                    holder.gooogleadViewNative.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("LongLogTag")
    public void setData(ArrayList<jsonData> stories, Activity mContext) {
        StoryGridAdapter.mContext = mContext;
        data = stories;
        videoList = stories;
    }

    @Override
    public int getItemCount() {
        int nativeAdCount = 0;
        // Ads are counted only when there are more videos than the interval: one after the first
        // interval videos, then one after every interval - 1 more, each with a video after it.
        // With an interval of 5 and 12 videos, there are 2 ad slots at positions 5 and 10, giving
        // 14 rows in all; 14 videos take 3 ad slots, at 5, 10 and 15.
        if (videoList.size() > 0 && AD_INTERVAL_CUSTOM > 1 && videoList.size() > AD_INTERVAL_CUSTOM && ServerConfig.helper != null && ServerConfig.helper.getNativeOnHomeVideoList() != 0) {
            nativeAdCount = (videoList.size() - 2) / (AD_INTERVAL_CUSTOM - 1);
        }
        return videoList.size() + nativeAdCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Ad rows fall on every nonzero multiple of the interval, the same rows whose offsets
        // getDataPosition subtracts; with an interval of 5 these are 5, 10 and 15.
        if (position > 0 && ServerConfig.helper != null && ServerConfig.helper.getNativeOnHomeVideoList() != 0
                && position % AD_INTERVAL_CUSTOM == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on a worker thread and always builds its result from data, never
        // from videoList, so each query searches the full set. An empty query returns data itself,
        // which restores the unfiltered list. Matching is a case-insensitive substring test on the
        // video name.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();

                if (charString.isEmpty()) {
                    filterResults.values = data;
                } else {
                    ArrayList<jsonData> filterdNames = new ArrayList<>();
                    for (jsonData itemsModel : data) {
                        if (itemsModel.getVideoList_Name().toLowerCase().contains(charString.toLowerCase())) {
                            filterdNames.add(itemsModel);
                        } else if (itemsModel.getVideoList_Name().toLowerCase().contains(charString.toLowerCase())) {
                            filterdNames.add(itemsModel);
                        }
                    }

                    filterResults.values = filterdNames;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The shown list is swapped here, on the main thread that binds it.
                videoList = (ArrayList<jsonData>) filterResults.values;
                try {
                    // Rebinds every row; the row count and the ad slots are then computed from the
                    // filtered list, so a filtered grid gets its own ad rows.
                    notifyDataSetChanged();
                } catch (Exception e) {

                }
            }
        };
    }
}
