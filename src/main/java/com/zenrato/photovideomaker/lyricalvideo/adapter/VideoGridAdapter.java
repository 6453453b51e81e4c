/*
 * Shows a two-column grid of video cards and mixes native ad slots in at fixed positions, so every
 * list access first turns an adapter position into a data index. Binding sizes each card from the
 * video's own aspect ratio, loads its thumbnail with Glide, and shows the like and favourite state
 * held in the model strings. Clicks write static fields and AppState values that other screens
 * read, send like or favourite changes through Retrofit, and open the player, sometimes after an
 * interstitial. The video list is static and shared by every instance; setData must run before the
 * RecyclerView asks for a count, and the filter replaces the list later.
 */
package com.zenrato.photovideomaker.lyricalvideo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.SignInActivity;
import com.zenrato.photovideomaker.lyricalvideo.activity.ActivityVideoView;
import com.zenrato.photovideomaker.lyricalvideo.api.APIService;
import com.zenrato.photovideomaker.lyricalvideo.api.RetrofitClient;
import com.zenrato.photovideomaker.lyricalvideo.appconfig.ServerConfig;
import com.zenrato.photovideomaker.lyricalvideo.model.jsonData;
import com.zenrato.photovideomaker.lyricalvideo.adconfig.AppConfig;
import com.zenrato.photovideomaker.lyricalvideo.ads.AdManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.GridViewHolder> implements Filterable {

    /**
     * Static, so every adapter instance and every holder's click handler read the same list.
     * setData sets it, publishResults replaces it with a filtered list, and openVideo hands the
     * same reference to AppState.recentStories.
     */
    public static ArrayList<jsonData> currentVideos;   // Current videos in the grid
    ArrayList<jsonData> items;                        // Original list of video items
    public Activity activity;                             // Reference to the context
    int likeCount;                                       // Like count for the video
    String videoUrl;                                     // URL of the video
    /**
     * Set by the like and favourite handlers just before a request goes out; sendLike and
     * sendFavourite read it from here instead of taking it as an argument.
     */
    public static int videoId;                                         // ID of the video
    public static String likeValue;                           // Value indicating whether the video is liked
    public static String favValue;                            // Value indicating whether the video is favorited
    public static String likedState;                          // Current liked state of the selected video
    public static String favState;                             // Current favorite state of the selected video
    public static int selectedPosition;                   // Position of the selected video in the list

    /**
     * Read once, when the class is initialised, so a later change to the server config does not
     * move the ad slots for this process.
     */
    private static final int adInterval =ServerConfig.helper.getNativeOnHomeVideoListPosition(); // Interval for showing ads

    /**
     * The constructor takes no list. setData must be called before the adapter is attached,
     * because getItemCount reads currentVideos.size().
     */
    public VideoGridAdapter(Activity activity) {
        this.activity = activity; // Constructor for the adapter
    }

    /**
     * Maps a RecyclerView position (which includes ad slots) to the actual data index.
     * Ads occupy the positions adInterval, 2*adInterval, … so we subtract the ad count
     * that precedes the requested position.
     */
    private int toDataPosition(int recyclePosition) {
        // With an interval of 5, positions 5, 10, 15 are ads. Position 7 has one ad before it (7 /
        // 5 = 1), so it maps to data index 6. Position 11 has two, so it maps to index 9. Position
        // 0 and every position with ads turned off map to themselves.
        int adsBeforePosition = 0;
        if (recyclePosition > 0 && ServerConfig.helper != null
                && ServerConfig.helper.getNativeOnHomeVideoList() != 0) {
            adsBeforePosition = recyclePosition / adInterval;
        }
        return recyclePosition - adsBeforePosition;
    }

    @SuppressLint({"UseCompatLoadingForDrawables", "LongLogTag"})
    @Override
    public void onBindViewHolder(GridViewHolder holder, final int position) {

        // View type 0 is a video card and 1 is an ad slot. Both use the same inflated row, so each
        // branch sets the visibility of both parts: a recycled holder may last have shown the
        // other kind.
        if (getItemViewType(position) == 0){
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.adsLayout.setVisibility(View.GONE);
            holder.nativeAdLayout.setVisibility(View.GONE);

            // map recycler position to actual data index
            final int dataIndex = toDataPosition(position);

            // Set on every bind of a video card, so the value stays in place for any screen opened
            // from this grid.
            AppState.openFrom = 3;

            // Determine video type and set appropriate tag
            if (currentVideos.get(dataIndex).getVideoList_Type() == 0) {
                // Type 0 hides the tag. Types 1 and 2 show a coloured tag with its text. Any other
                // type leaves the tag as this recycled holder last showed it.
                holder.typeCard.setVisibility(View.GONE);
            } else {
                if (currentVideos.get(dataIndex).getVideoList_Type() == 1) {
                    holder.typeCard.setVisibility(View.VISIBLE);
                    holder.typeCard.setBackgroundResource(R.color.fourmain);
                    holder.typeText.setText(R.string.hot);
                } else if (currentVideos.get(dataIndex).getVideoList_Type() == 2) {
                    holder.typeCard.setVisibility(View.VISIBLE);
                    holder.typeCard.setBackgroundResource(R.color.colorPrimaryDark);
                    holder.typeText.setText(R.string.newtext);
                }
            }


            // Card width is half the screen width minus the adapter spacing. Height keeps the
            // video's aspect ratio, using integer maths with the multiply done first. With a 1080
            // px screen, 16 px spacing and a 720×1280 video: width 524, height 1280 * 524 / 720 =
            // 931. A stored width of 0 throws ArithmeticException.
            int paddingAdpter = (int) AppState.appContext.getResources().getDimension(R.dimen.spacing_width_adpter);
            int currentWidth = (Resources.getSystem().getDisplayMetrics().widthPixels / 2) - paddingAdpter;

            int widthWithPadding = currentWidth;
            int currentheightCardView = currentVideos.get(dataIndex).getHeight() * currentWidth / currentVideos.get(dataIndex).getWidth();

            holder.itemLayout.setLayoutParams(new RelativeLayout.LayoutParams(widthWithPadding, currentheightCardView));
            // A random drawable from AppState.placeholderBackgrounds is chosen on each bind, so a
            // card's background can change when it is rebound. The list must not be empty, because
            // nextInt(0) throws.
            Random r = new Random();
            holder.itemLayout.setBackground(
                    AppState.appContext.getResources().getDrawable(
                            AppState.placeholderBackgrounds.get(r.nextInt(AppState.placeholderBackgrounds.size()))));

            // thumbnail(0.5f) makes Glide show a half-size version first while the full image
            // loads.
            Glide.with(activity).load(currentVideos.get(dataIndex).getVideoList_ThumbnailImg()).thumbnail(0.5f).into(holder.thumbnail);

            // Passes the position this holder was bound at. openVideo also reads the holder's
            // current adapter position, and the two differ only if items moved after binding.
            holder.thumbnail.setOnClickListener(view -> openVideo(holder, position, view));

            // Both icons are reset first, so a liked or favourite value other than "true" or
            // "false" (in any case) shows as not liked or not favourite.
            holder.likeImage.setImageResource(R.drawable.ic_unlike);
            holder.favImage.setImageResource(R.drawable.ic_unfav);

            if (currentVideos.get(dataIndex).isLiked().equalsIgnoreCase("true")) {
                holder.likeImage.setImageResource(R.drawable.ic_like);
                holder.likeImage.invalidate();
            } else if (currentVideos.get(dataIndex).isLiked().equalsIgnoreCase("false")) {
                holder.likeImage.setImageResource(R.drawable.ic_unlike);
                holder.likeImage.invalidate();
            }


            if (currentVideos.get(dataIndex).isFavourites().equalsIgnoreCase("true")) {
                holder.favImage.setImageResource(R.drawable.ic_fav);
                holder.favImage.invalidate();
            } else if (currentVideos.get(dataIndex).isFavourites().equalsIgnoreCase("false")) {
                holder.favImage.setImageResource(R.drawable.ic_unfav);
                holder.favImage.invalidate();
            }


            holder.titleText.setText(currentVideos.get(dataIndex).getVideoList_Name());
            // Likes and views go through formatCount, so 1234 shows as "1.2k" and 999 as "999".
            holder.likeText.setText(formatCount(currentVideos.get(dataIndex).getLikes()));
            holder.viewText.setText(formatCount(currentVideos.get(dataIndex).getViews()));
        } else {
            // Ad slot. A new AdLoader and AdRequest are built every time this position is bound,
            // so scrolling an ad slot back into view asks for a new ad.
            holder.itemLayout.setVisibility(View.GONE);
            holder.adsLayout.setVisibility(View.VISIBLE);
            try {
                AdLoader adLoader;
                // Mode 1 needs a non-empty ad unit id from getAmbNativeId and fills the slot with
                // showNativeAd. Mode 2 uses getGgxNativeId with no such check and showNativeAdAlt.
                // Any other mode, or mode 1 without an id, hides the ad frame.
                if (ServerConfig.helper.getNativeOnHomeVideoList()==1 && ServerConfig.helper.getAmbNativeId()!=null && !ServerConfig.helper.getAmbNativeId().isEmpty()) {
                    adLoader = new AdLoader.Builder(activity, ServerConfig.helper.getAmbNativeId())
                            .forNativeAd(ad -> {

                                // Runs when the ad arrives, which may be after the holder has been
                                // recycled for another position. The ad then goes into whatever
                                // frame this holder has at that time.
                                showNativeAd(holder, ad);

                            }).withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    // On a failed load only the ad frame is hidden; adsLayout
                                    // stays visible and keeps its space in the grid.
                                    try {
                                        holder.nativeAdLayout.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).withNativeAdOptions(new NativeAdOptions.Builder()

                                    .build()).build();
                    adLoader.loadAd(new AdRequest.Builder().build());
                } else if (ServerConfig.helper.getNativeOnHomeVideoList()==2) {
                    adLoader = new AdLoader.Builder(activity, ServerConfig.helper.getGgxNativeId())
                            .forNativeAd(ad -> {

                                showNativeAdAlt(holder, ad);

                            }).withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    try {
                                        holder.nativeAdLayout.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).withNativeAdOptions(new NativeAdOptions.Builder()
                                    .build()).build();

                    adLoader.loadAd(new AdRequest.Builder().build());
                } else {
                    holder.nativeAdLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any exception from the config or the builder is only printed, and the slot stays
                // visible without an ad.
                e.printStackTrace();
            }
        }
    }

    /**
     * If the activity is already destroyed, the ad is destroyed to release it and nothing is
     * inflated. Otherwise a new NativeAdView is inflated with no parent and handed to AdManager,
     * which fills it and puts it into the holder's frame.
     */
    private void showNativeAd(GridViewHolder holder, NativeAd ad) {
        try {
            boolean isDestroyed = activity.isDestroyed();
            if (isDestroyed) {
                ad.destroy();
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(activity);

            NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.ad_unifiedvideolist, null);
            AdManager.getInstance().populateNativeAd(ad, adView, holder.nativeAdLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles mode 2 ads with the same steps and layout as showNativeAd.
     */
    private void showNativeAdAlt(GridViewHolder holder, NativeAd ad) {
        try {
            boolean isDestroyed = activity.isDestroyed();
            if (isDestroyed) {
                ad.destroy();
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(activity);

            NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.ad_unifiedvideolist, null);
            AdManager.getInstance().populateNativeAd(ad, adView, holder.nativeAdLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves both view types, so viewType is not read. Inflation uses
        // AppState.appContext rather than the parent's context.
        View view = LayoutInflater.from(AppState.appContext)
                .inflate(R.layout.language_wize_row_video_grid, parent, false);
        return new GridViewHolder(view);
    }

    /**
     * Finds every child view once. It attaches the like and favourite listeners here, so they read
     * the holder's adapter position at click time, not at bind time.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView likeText;
        TextView viewText;
        TextView typeText;
        ImageView thumbnail;
        ImageView likeImage;
        ImageView favImage;
        CardView typeCard;
        RelativeLayout itemLayout;
        RelativeLayout adsLayout;
        FrameLayout nativeAdLayout;

        @SuppressLint("LongLogTag")
        public GridViewHolder(View itemView) {
            super(itemView);

            typeCard = itemView.findViewById(R.id.video_type);
            typeText = itemView.findViewById(R.id.tv_video_type);
            adsLayout = itemView.findViewById(R.id.rel_ads);
            titleText = itemView.findViewById(R.id.txt_Video_title);
            likeText = itemView.findViewById(R.id.txt_like);
            viewText = itemView.findViewById(R.id.txt_view);
            likeImage = itemView.findViewById(R.id.img_like);
            favImage = itemView.findViewById(R.id.img_fav);
            thumbnail = itemView.findViewById(R.id.image_thumbnail);
            itemLayout = itemView.findViewById(R.id.relativeitem);
            nativeAdLayout = itemView.findViewById(R.id.gooogleadViewNative);

            likeImage.setOnClickListener(view -> onLikeClick(view));

            favImage.setOnClickListener(view -> onFavClick(view));
        }

        /**
         * Records the target in static fields (videoId, selectedPosition, likedState, likeValue)
         * and stores the raw adapter position, ads included, in AppState.clickedPosition. A
         * signed-out user (empty name and email) is sent to SignInActivity. A signed-in user gets
         * the toggle on screen and in the model, and the request is sent. If only one of name and
         * email is empty, neither branch runs.
         */
        private void onLikeClick(View v) {
            AppState.clickType = "Like";
            jsonData Item = currentVideos.get(toDataPosition(getAdapterPosition()));
            videoId = Item.getVideoList_id();
            selectedPosition = toDataPosition(getAdapterPosition());
            likedState = currentVideos.get(selectedPosition).isLiked();


            if (likedState.equalsIgnoreCase("true")) {
                likeValue = "false";
            } else if (likedState.equalsIgnoreCase("false")) {
                likeValue = "true";
            }

            AppState.clickedPosition=getAdapterPosition();


            if (AppState.userName.equalsIgnoreCase("") && AppState.userEmail.equalsIgnoreCase("")) {
                AppState.loginSource = "RecentStoryView_UserWise";
                Intent intent = new Intent(activity, SignInActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
            if (!AppState.userName.equalsIgnoreCase("") && !AppState.userEmail.equalsIgnoreCase("")) {
                if (likedState.equalsIgnoreCase("true")) {

                    // Item and currentVideos.get(selectedPosition) are the same object, so the new
                    // liked flag and count stay in the model and survive a rebind.
                    currentVideos.get(selectedPosition).setLiked("false");
                    likeImage.setImageResource(R.drawable.ic_unlike);
                    likeValue = "false";
                    // The count never goes below zero: 0 stays 0, and 7 becomes 6.
                    likeCount = (Item.getLikes() == 0) ? Item.getLikes() : Item.getLikes() - 1;
                    Item.setLikes(likeCount);
                    likeText.setText(formatCount(likeCount));
                    // Unliking passes the id explicitly. Liking below uses sendLike, which reads
                    // the same static videoId, so both send the same fields.
                    sendLikeWithId(videoId, likeValue);

                } else if (likedState.equalsIgnoreCase("false")) {
                    currentVideos.get(selectedPosition).setLiked("true");
                    likeImage.setImageResource(R.drawable.ic_like);
                    likeImage.invalidate();
                    likeValue = "true";
                    likeCount = Item.getLikes() + 1;
                    Item.setLikes(likeCount);
                    likeText.setText(formatCount(likeCount));
                    sendLike(likeValue);
                }
            }
        }

        /**
         * Follows the same steps as onLikeClick but changes only the favourite flag and icon, with
         * no count. Sign-in and toggling are exclusive here through else-if, so a signed-out user
         * never changes the flag.
         */
        private void onFavClick(View v) {
            AppState.clickType = "Fav";
            jsonData Item = currentVideos.get(toDataPosition(getAdapterPosition()));
            videoId = Item.getVideoList_id();
            selectedPosition = toDataPosition(getAdapterPosition());
            favState = currentVideos.get(selectedPosition).isFavourites();

            AppState.clickedPosition=getAdapterPosition();


            if (favState.equalsIgnoreCase("true")) {
                favValue = "false";
            } else if (favState.equalsIgnoreCase("false")) {
                favValue = "true";
            }

            if (AppState.userName.equalsIgnoreCase("") && AppState.userEmail.equalsIgnoreCase("")) {
                AppState.loginSource = "RecentStoryView_UserWise";
                Intent intent = new Intent(activity, SignInActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } else if (!AppState.userName.equalsIgnoreCase("") && !AppState.userEmail.equalsIgnoreCase("")) {
                if (favState.equalsIgnoreCase("true")) {
                    currentVideos.get(selectedPosition).setFavourites("false");
                    favImage.setImageResource(R.drawable.ic_unfav);
                    favImage.invalidate();
                    favValue = "false";
                    // Removing a favourite goes through sendFavouriteAlt and adding one through
                    // sendFavourite. Both build and send the same favStories request.
                    sendFavouriteAlt(favValue);
                } else if (favState.equalsIgnoreCase("false")) {
                    currentVideos.get(selectedPosition).setFavourites("true");
                    favImage.setImageResource(R.drawable.ic_fav);
                    favImage.invalidate();
                    favValue = "true";
                    sendFavourite(favValue);
                }

            }
        }

    }

    private void openVideo(GridViewHolder holder, int position, View v) {

        // Logs AppState.favStatus before it is overwritten below, so the value shown is from the
        // previously opened video.
        Log.w("==image_thumbnail=videoIsFav===", "" + AppState.favStatus);
        // The adapter position counts ad slots, so selectedIndex and the fields below use the data
        // index.
        AppState.selectedIndex = toDataPosition(holder.getAdapterPosition());

        // Every detail of the bound video is copied into AppState for ActivityVideoView to read.
        // Only the URL travels as an intent extra.
        int dataIndex = toDataPosition(position);
        AppState.likeStatus = currentVideos.get(dataIndex).isLiked();
        AppState.favStatus = currentVideos.get(dataIndex).isFavourites();
        AppState.videoListId = currentVideos.get(dataIndex).getVideoList_id();
        videoUrl = currentVideos.get(dataIndex).getVideoList_Url();
        AppState.videoName = currentVideos.get(dataIndex).getVideoList_Name();
        AppState.videoAssert = currentVideos.get(dataIndex).getVideoList_zipurl();
        AppState.videoDuration = currentVideos.get(dataIndex).getDuration();
        AppState.newWidth = currentVideos.get(dataIndex).getWidth();
        AppState.newHeight = currentVideos.get(dataIndex).getHeight();
        // Shares the current list reference. After a filter it is the filtered list, so
        // AppState.selectedIndex indexes that list.
        AppState.recentStories = currentVideos;
        // Any exception while building or starting the intent is swallowed, so the tap does
        // nothing.
        try {
            Intent intent = new Intent(activity, ActivityVideoView.class);
            intent.putExtra("videoUrlOnline", videoUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startWithAd(activity, intent);

        } catch (Exception e) {

        }

    }

    /**
     * Digit count comes from floor(log10). 1234 gives magnitude 3 and suffix index 1, so 1234 /
     * 1000 = 1.234 formats as "1.2k". 1,500,000 gives magnitude 6 and prints "1.5M". Below 1000
     * the plain number is returned. Zero gives log10 = -Infinity, which casts to Integer.MIN_VALUE
     * and also returns "0". DecimalFormat follows the default locale and rounds half-even, so the
     * separator may be a comma.
     */
    public String formatCount(Number num) {
        char[] suffixes = new char[]{' ', 'k', 'M', 'B', 'T', 'P', 'E'};

        long number = num.longValue();
        double doubleNumber = (double) number;

        int magnitude = (int) Math.floor(Math.log10(doubleNumber));
        int suffixIndex = magnitude / 3;

        try {

            if (magnitude < 3 || suffixIndex >= suffixes.length) {
                return String.valueOf(number);
            } else {
                DecimalFormat df = new DecimalFormat("#0.0");
                double divisor = Math.pow(10, suffixIndex * 3);
                return df.format(doubleNumber / divisor) +
                        suffixes[suffixIndex];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when formatting throws; callers then pass null to setText.
        return null;
    }


    @SuppressLint({"LongLogTag"})
    public void setData(ArrayList<jsonData> videos, Activity activity) {
        // items and currentVideos point at the same list until a filter replaces currentVideos.
        // The static field is written through this, so a second adapter's call changes what the
        // first one shows.
        this.activity = activity; // Set the activity context
        this.items = videos; // Store the list of videos
        this.currentVideos = videos; // Initialize current videos with the provided list
    }

    @Override
    public int getItemCount() {
        // Initialize total count
        int totalCount = 0;
        // Check if there are current videos
        if (currentVideos.size() > 0) {
            totalCount = currentVideos.size(); // Set total count to current videos size
            // Check if ads should be added based on configuration
            if (adInterval > 1 && currentVideos.size() > adInterval && ServerConfig.helper != null
                    && ServerConfig.helper.getNativeOnHomeVideoList() != 0) {
                // One ad after the first adInterval videos, then one after every adInterval - 1
                // more, each with a video after it: 24 videos at interval 5 take 5 ads.
                totalCount += (currentVideos.size() - 2) / (adInterval - 1);
            }
        }
        return totalCount; // Return the total count of items
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 (ad) for every positive multiple of adInterval while native ads are enabled.
        // With interval 5 that is positions 5, 10, 15 and so on; position 0 is always a video.
        if(position > 0 && ServerConfig.helper != null
                && ServerConfig.helper.getNativeOnHomeVideoList() != 0 && position % adInterval == 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String str = constraint.toString();
                // The match is a case-insensitive substring test on the name, and an empty query
                // restores the original list object. currentVideos is replaced in publishResults,
                // on the main thread that binds it.
                FilterResults filterResults = new FilterResults();
                filterResults.values = str.isEmpty() ? items : filterVideos(str);
                return filterResults;
            }

            // Builds a new list of matches each time, keeping the order of items and leaving items
            // itself unchanged.
            private ArrayList<jsonData> filterVideos(String query) {
                ArrayList<jsonData> filteredList = new ArrayList<>();
                for (jsonData video : items) {
                    if (video.getVideoList_Name().toLowerCase().contains(query.toLowerCase())
                            || video.getVideoList_Name().toLowerCase().contains(query.toLowerCase())) {
                        filteredList.add(video);
                    }
                }
                return filteredList;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // From here on, toDataPosition results, click handlers and openVideo index the
                // filtered list, because they all read this static field.
                currentVideos = (ArrayList<jsonData>) results.values;
                try {
                    notifyDataSetChanged(); // Notify adapter of data change
                } catch (Exception ignored) {
                }
            }
        };
    }

    /**
     * Starts the activity, showing an interstitial first when the ad counter
     * hits one of the configured intervals.
     */
    private void startWithAd(Activity activity, Intent intent){
        // A snapshot of the shared config; it is checked for null once before the interval checks
        // below use it.
        AppConfig helper = ServerConfig.helper;

        // Without a config, the intent is started without an ad.
        if (helper == null){
            activity.startActivity(intent);
            return;
        }

        try {

            // With AdMobCount 3 and GgxCount 5, counters 3 and 6 show the first interstitial and 5
            // and 10 the second. At 15 the first one wins, since it is checked first. Both counts
            // must be nonzero: a zero divisor throws, and the intent is then started without an ad.
            long counter = AdManager.getInstance().incrementAdCounter();

            if (counter % helper.getAdMobCount() == 0) {
                // AdManager is given the intent and starts it itself, so nothing starts it here.
                AdManager.getInstance().showInterstitialAndStart(activity, intent);
            } else if (counter % helper.getGgxCount() == 0) {
                AdManager.getInstance().showAdManagerInterstitialAndStart(activity, intent);
            } else {
                // default start
                activity.startActivity(intent);
            }
        } catch (Exception e){
            // Any failure while counting or showing an interstitial still opens the target screen,
            // only without the ad.
            activity.startActivity(intent);
        }
    }

    /**
     * Sends the user id, the static videoId and the new favourite value to favStories
     * asynchronously. The response and failure callbacks are empty, so the local toggle done by
     * onFavClick stays even when the server call fails.
     */
    public static void sendFavourite(String favValue) {
        APIService api = RetrofitClient.getRetrofit().create(APIService.class);
        jsonData jsonData = new jsonData();
        jsonData.setUserId(AppState.userId);
        jsonData.setVideoList_id(videoId);
        jsonData.setFavourites(favValue);

        Call<jsonData> call2 = api.favStories(jsonData.getUserId(), jsonData.getVideoList_id(), jsonData.isFavourites());

        call2.enqueue(new Callback<jsonData>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(Call<jsonData> call, Response<jsonData> response) {


            }

            @Override
            public void onFailure(Call<jsonData> call, Throwable t) {

            }
        });

    }

    /**
     * Uses the static videoId written by onLikeClick just before. The call is enqueued and both
     * callbacks ignore the result, so the count shown and the server can differ after a failure.
     */
    public static void sendLike(String likeValue) {
        APIService apiInterface = RetrofitClient.getRetrofit().create(APIService.class);

        jsonData likeJson = new jsonData(AppState.userId, videoId, likeValue);

        Call<jsonData> call = apiInterface.likeStories(likeJson.getUserId(), likeJson.getVideoList_id(), likeJson.isLiked());

        call.enqueue(new Callback<jsonData>() {
            @Override
            public void onResponse(Call<jsonData> call, Response<jsonData> response) {

            }

            @Override
            public void onFailure(Call<jsonData> call, Throwable t) {
            }
        });

    }

    /**
     * Builds and sends the same favStories request as sendFavourite, with empty callbacks.
     */
    public static void sendFavouriteAlt(String favValue) {
        APIService api = RetrofitClient.getRetrofit().create(APIService.class);
        jsonData jsonData = new jsonData();
        jsonData.setUserId(AppState.userId);
        jsonData.setVideoList_id(videoId);
        jsonData.setFavourites(favValue);

        Call<jsonData> call2 = api.favStories(jsonData.getUserId(), jsonData.getVideoList_id(), jsonData.isFavourites());

        call2.enqueue(new Callback<jsonData>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(Call<jsonData> call, Response<jsonData> response) {

            }

            @Override
            public void onFailure(Call<jsonData> call, Throwable t) {

            }
        });

    }

    /**
     * Takes the video id as an argument instead of reading the static videoId, and otherwise sends
     * the same likeStories request as sendLike.
     */
    public static void sendLikeWithId(int Id, String likeValue) {
        APIService apiInterface = RetrofitClient.getRetrofit().create(APIService.class);

        jsonData likeJson = new jsonData(AppState.userId, Id, likeValue);

        Call<jsonData> call = apiInterface.likeStories(likeJson.getUserId(), likeJson.getVideoList_id(), likeJson.isLiked());

        call.enqueue(new Callback<jsonData>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(Call<jsonData> call, Response<jsonData> response) {
            }

            @Override
            public void onFailure(Call<jsonData> call, Throwable t) {
            }
        });

    }

}
