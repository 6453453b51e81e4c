/*
 * Shows a grid of videos with thumbnails, titles, like and view counts, and like and favourite
 * toggles, over two lists: allVideos, the full set, and visibleVideos, the rows on screen. A like
 * or favourite tap flips the item's state, mirrors it into the entry with the same id in
 * AppState.videoList, updates the icon and count, and sends the new value through a Retrofit call
 * whose response is ignored. When both user name and email are empty, the tap opens SignInActivity
 * instead. A thumbnail tap copies the video's fields into AppState and opens ActivityVideoView.
 * updateList sets or diffs in new data, and getFilter narrows the rows by name.
 */
package com.zenrato.photovideomaker.lyricalvideo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.SignInActivity;
import com.zenrato.photovideomaker.lyricalvideo.activity.ActivityVideoView;
import com.zenrato.photovideomaker.lyricalvideo.api.APIService;
import com.zenrato.photovideomaker.lyricalvideo.api.RetrofitClient;
import com.zenrato.photovideomaker.lyricalvideo.model.jsonData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoListAdapter2 extends RecyclerView.Adapter<VideoListAdapter2.VideoViewHolder> implements Filterable {

    /**
     * These are static, so each click overwrites them for every instance, and the static network
     * methods read them. likedState and favState hold the item's state from before the click, as
     * the strings "true" or "false".
     */
    public static String likedState = "", favState = "";
    /**
     * The id of the last clicked video. sendLike, sendFavourite and syncFavourite send this id, so
     * it must be set before they are called.
     */
    public static int currentVideoId;
    public static String likeValue;
    public static String favValue;
    public static int likeCount;
    public static int selectedPosition = 0;

    /**
     * visibleVideos is what binding and counting read, and allVideos is the source for filtering.
     * After updateList both point to the same list object, so removing a row from one also removes
     * it from the other.
     */
    public List<jsonData> allVideos, visibleVideos;
    public Activity activity;


    String currentVideoUrl;

    /**
     * visibleVideos stays null until updateList runs, and getItemCount reports 0 until then.
     */
    public VideoListAdapter2(Activity activity) {
        this.activity = activity;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        TextView titleView, likeCountView,viewCountView;
        ImageView likeButton, favButton,thumbnailView;

        @SuppressLint("LongLogTag")
        public VideoViewHolder(View itemView) {
            super(itemView);

            itemLayout  = itemView.findViewById(R.id.relativeitem);

            titleView = itemView.findViewById(R.id.txt_Video_title);
            likeCountView = itemView.findViewById(R.id.txt_like);
            viewCountView = itemView.findViewById(R.id.txt_view);


            likeButton = itemView.findViewById(R.id.img_like);
            favButton = itemView.findViewById(R.id.img_fav);
            thumbnailView = itemView.findViewById(R.id.image_thumbnail);

            likeButton.setOnClickListener(this::onLikeClick);
            favButton.setOnClickListener(this::onFavClick);
        }

        private void onLikeClick(View view) {
              AppState.favoriteAction = "Like";

            likedState = visibleVideos.get(getAdapterPosition()).isLiked();


            jsonData MyVideo = visibleVideos.get(getAdapterPosition());
            currentVideoId = MyVideo.getVideoList_id();

            selectedPosition = getAdapterPosition();


            // States are compared ignoring case. A value that is neither "true" nor "false" leaves
            // likeValue as the previous click left it, and the branches below do nothing.
            if (likedState.equalsIgnoreCase("true")) {
                likeValue = "false";
            } else if (likedState.equalsIgnoreCase("false")) {
                likeValue = "true";
            }


            // When exactly one of name and email is empty, neither this branch nor the next one
            // runs, and the click only records state.
            if (AppState.userName.equalsIgnoreCase("") && AppState.userEmail.equalsIgnoreCase("")) {
                AppState.loginSource = "FavoriteActivity";
                Intent i = new Intent(activity, SignInActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(i);
            }

            if (!AppState.userName.equalsIgnoreCase("") && !AppState.userEmail.equalsIgnoreCase("")) {

                if (likedState.equalsIgnoreCase("true")) {

                    visibleVideos.get(getAdapterPosition()).setLiked("false");

                    // Finds the first AppState.videoList entry with the same id and copies the new
                    // state into it, so screens that read that list see the change.
                    for (int i = 0; i < AppState.videoList.size(); i++) {
                        if (AppState.videoList.get(i).getVideoList_id() == currentVideoId) {
                            AppState.videoList.get(i).setLiked("false");
                            break;
                        }
                    }

                    likeButton.setImageResource(R.drawable.ic_unlike);
                    likeValue = "false";

                    // The count never goes below zero: 0 stays 0, and 5 becomes 4.
                    likeCount = MyVideo.getLikes() == 0 ? MyVideo.getLikes() : MyVideo.getLikes() - 1;

                    MyVideo.setLikes(likeCount);
                    likeCountView.setText(formatCount(likeCount));
                        // Both branches send the same kind of like request. This one passes the id
                        // directly, while sendLike reads currentVideoId.
                        sendLikeForId(currentVideoId, likeValue);

                    }  else if (likedState.equalsIgnoreCase("false")) {

                    visibleVideos.get(getAdapterPosition()).setLiked("true");

                    for (int i = 0; i < AppState.videoList.size(); i++) {
                        if (AppState.videoList.get(i).getVideoList_id() == currentVideoId) {
                            AppState.videoList.get(i).setLiked("true");
                            break;
                        }
                    }

                    likeButton.setImageResource(R.drawable.ic_like);
                    likeButton.invalidate();

                    likeValue = "true";

                    // For example, 999 becomes 1000, which shows as "1.0k".
                    likeCount = MyVideo.getLikes() + 1;
                    MyVideo.setLikes(likeCount);
                    likeCountView.setText(formatCount(likeCount));

                    sendLike(likeValue);
                }
            }
        }

        private void onFavClick(View view) {
            AppState.favoriteAction = "Fav";
            favState = visibleVideos.get(getAdapterPosition()).isFavourites();
            jsonData MyVideo = visibleVideos.get(getAdapterPosition());
            currentVideoId = MyVideo.getVideoList_id();
            selectedPosition = getAdapterPosition();

            if (favState.equalsIgnoreCase("true")) {
                favValue = "false";
            } else if (favState.equalsIgnoreCase("false")) {
                favValue = "true";
            }
            if (AppState.userName.equalsIgnoreCase("") && AppState.userEmail.equalsIgnoreCase("")) {
                AppState.loginSource = "FavoriteActivity";
                Intent i = new Intent(activity, SignInActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(i);
            } else if (!AppState.userName.equalsIgnoreCase("") && !AppState.userEmail.equalsIgnoreCase("")) {
                if (favState.equalsIgnoreCase("true")) {
                    visibleVideos.get(getAdapterPosition()).setFavourites("false");
                    for (int i = 0; i < AppState.videoList.size(); i++) {
                        if (AppState.videoList.get(i).getVideoList_id() == currentVideoId) {
                            AppState.videoList.get(i).setFavourites("false");
                            break;
                        }
                    }

                    favButton.setImageResource(R.drawable.ic_unfav);
                    favButton.invalidate();
                    favValue = "false";
                    // Removing the favourite removes the row from the shown list.
                    // notifyDataSetChanged then rebinds every row, because the positions after it
                    // shift down.
                    visibleVideos.remove(getAdapterPosition());

                    notifyDataSetChanged();
                    // syncFavourite and sendFavourite build the same request, and both read
                    // currentVideoId as set above.
                    syncFavourite(favValue);

                } else if (favState.equalsIgnoreCase("false")) {
                    visibleVideos.get(getAdapterPosition()).setFavourites("true");
                    for (int i = 0; i < AppState.videoList.size(); i++) {
                        if (AppState.videoList.get(i).getVideoList_id() == currentVideoId) {
                            AppState.videoList.get(i).setFavourites("true");
                            break;
                        }
                    }


                    favButton.setImageResource(R.drawable.ic_fav);
                    favButton.invalidate();
                    favValue = "true";

                    // Adding a favourite keeps the row where it is. Only the icon changes.
                    sendFavourite(favValue);

                }
            }
        }
    }

    private void openVideoActivity(VideoViewHolder holder,int i,View view) {

        try {
            // Copies the item's state and media fields into AppState, where the player screen
            // reads them along with the URL extra. A position of -1, from a holder no longer
            // bound, throws on get, and the catch means no screen opens.
            AppState.selectedIndex = holder.getAdapterPosition();

            AppState.likeStatus = visibleVideos.get(i).isLiked();
            AppState.favStatus = visibleVideos.get(i).isFavourites();
            AppState.videoListId = visibleVideos.get(i).getVideoList_id();

            currentVideoUrl = visibleVideos.get(i).getVideoList_Url();
            AppState.selectedVideoName = visibleVideos.get(i).getVideoList_Name();
            AppState.videoAssert = visibleVideos.get(i).getVideoList_zipurl();
            AppState.selectedVideoDuration = visibleVideos.get(i).getDuration();

            AppState.newWidth = visibleVideos.get(i).getWidth();
            AppState.newHeight = visibleVideos.get(i).getHeight();

            Intent intent = new Intent(activity, ActivityVideoView.class);
            intent.putExtra("videoUrlOnline", currentVideoUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the favourite value for currentVideoId with AppState.userId. Both callbacks are empty,
     * so a failed request leaves the local state already changed and no error is shown.
     */
    public static void sendFavourite(String favValue) {
        APIService apiService = RetrofitClient.getRetrofit().create(APIService.class);
        jsonData MyVideo = new jsonData();
        MyVideo.setUserId(AppState.userId);
        MyVideo.setVideoList_id(currentVideoId);
        MyVideo.setFavourites(favValue);

        apiService.favStories(MyVideo.getUserId(), MyVideo.getVideoList_id(), MyVideo.isFavourites()).enqueue(new Callback<jsonData>() {
            @Override
            public void onResponse(Call<jsonData> call, Response<jsonData> response) {
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onFailure(Call<jsonData> call, Throwable t) {
            }
        });
    }

    /**
     * Sends the like value for currentVideoId with AppState.userId. The same empty callbacks mean
     * a failure is not reported.
     */
    public static void sendLike(String s) {
        APIService apiService = RetrofitClient.getRetrofit().create(APIService.class);
        jsonData jsonData = new jsonData(AppState.userId, currentVideoId, s);
        apiService.likeStories(jsonData.getUserId(), jsonData.getVideoList_id(), jsonData.isLiked()).enqueue(new Callback<jsonData>() {
            @Override
            public void onResponse(Call<jsonData> call, Response<jsonData> response) {
            }@Override public void onFailure(Call<jsonData> call, Throwable t) {

            }
        });
    }

    public static void syncFavourite(String favValue) {
        APIService apiService = RetrofitClient.getRetrofit().create(APIService.class);
        jsonData MyVideo = new jsonData();
        MyVideo.setUserId(AppState.userId);
        MyVideo.setVideoList_id(currentVideoId);
        MyVideo.setFavourites(favValue);

        apiService.favStories(MyVideo.getUserId(), MyVideo.getVideoList_id(), MyVideo.isFavourites()).enqueue(new Callback<jsonData>() {
            @Override
            public void onResponse(Call<jsonData> call, Response<jsonData> response) {
            }@SuppressLint("LongLogTag")
            @Override public void onFailure(Call<jsonData> call, Throwable t) {

            }
        });
    }

    /**
     * Unlike sendLike, this takes the video id as an argument. The parameter named favValue
     * carries the like value.
     */
    public static void sendLikeForId(int videoId, String favValue) {
        APIService apiService = RetrofitClient.getRetrofit().create(APIService.class);
        jsonData MyVideo = new jsonData(AppState.userId, videoId, favValue);

        apiService.likeStories(MyVideo.getUserId(), MyVideo.getVideoList_id(), MyVideo.isLiked()).enqueue(new Callback<jsonData>() {
            @Override
            public void onResponse(Call<jsonData> call, Response<jsonData> response) {
            }@SuppressLint("LongLogTag")
            @Override public void onFailure(Call<jsonData> call, Throwable t) {

            }
        });
    }

    @SuppressLint({"LongLogTag", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int i) {
        try {

            // Each cell is half the screen width minus the spacing, and its height keeps the
            // video's aspect ratio. A 1080 px screen with 20 px spacing gives width 520, and a
            // 720x1280 video then gives height 520*1280/720 = 924 after integer division. A stored
            // width of 0 throws ArithmeticException, and the catch leaves the rest of the row
            // unbound.
            int spaceInPixel = (int) activity.getResources().getDimension(R.dimen.spacing_width_adpter);

            int width = (Resources.getSystem().getDisplayMetrics().widthPixels / 2) - spaceInPixel;
            holder.itemLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, (width * visibleVideos.get(i).getHeight()) / visibleVideos.get(i).getWidth()));

            // A random placeholder background is picked on every bind and shows behind the
            // thumbnail while it loads, so a rebind can change the colour.
            Random random = new Random();
            holder.itemLayout.setBackground(activity.getResources().getDrawable(AppState.placeholderBackgrounds.get(random.nextInt(AppState.placeholderBackgrounds.size()))));


            // thumbnail(0.5f) shows a half-size version of the image until the full one loads.
            Glide.with(activity).load(visibleVideos.get(i).getVideoList_ThumbnailImg()).thumbnail(0.5f).into(holder.thumbnailView);

            // The listener reads the holder's position at click time, as rows move without a rebind.
            holder.thumbnailView.setOnClickListener(view -> openVideoActivity(holder,holder.getAdapterPosition(),view));

            // Both icons are reset first, so a recycled holder does not keep the previous row's
            // icons when the stored value is neither "true" nor "false".
            holder.likeButton.setImageResource(R.drawable.ic_unlike);
            holder.favButton.setImageResource(R.drawable.ic_unfav);

            if (visibleVideos.get(i).isLiked().equalsIgnoreCase("true")) {
                holder.likeButton.setImageResource(R.drawable.ic_like);
                holder.likeButton.invalidate();
            } else if (visibleVideos.get(i).isLiked().equalsIgnoreCase("false")) {
                holder.likeButton.setImageResource(R.drawable.ic_unlike);
                holder.likeButton.invalidate();
            }

            if (visibleVideos.get(i).isFavourites().equalsIgnoreCase("true")) {
                holder.favButton.setImageResource(R.drawable.ic_fav);
                holder.favButton.invalidate();
            } else if (visibleVideos.get(i).isFavourites().equalsIgnoreCase("false")) {
                holder.favButton.setImageResource(R.drawable.ic_unfav);
                holder.favButton.invalidate();
            }
            holder.titleView.setText(visibleVideos.get(i).getVideoList_Name());

            holder.likeCountView.setText(String.format("%s", formatCount(visibleVideos.get(i).getLikes())));
            holder.viewCountView.setText(String.format("%s", formatCount(visibleVideos.get(i).getViews())));


        } catch (Exception ignored) {
        }
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_wize_row_video_grid, parent, false);
        return new VideoViewHolder(view);
    }

    // Shortens large counts with a k/M/B/T/P/E suffix, e.g. 1500 -> "1.5k".
    public String formatCount(Number count) {
        // The suffix index is the number of thousand groups, and floor(log10) is the digit count
        // minus one. For 1500, index is 3 and thousand is 1, so 1500/10^3 = 1.5 gives "1.5k". For
        // 999, index is 2, so it prints "999". For 0, log10 is -Infinity and the int cast is very
        // negative, so it prints "0". A negative value gives NaN, which casts to 0, so the number
        // prints unchanged.
        char[] suffix = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long value = count.longValue();
        int index = (int) Math.floor(Math.log10(value));
        int thousand = index / 3;
        try {
            if (index >= 3 && thousand < suffix.length) {
                return new DecimalFormat("#0.0").format(value / Math.pow(10, thousand * 3)) + suffix[thousand];
            } else {
                return String.valueOf(value);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * The first call adopts the list and reports every row as inserted. Later calls diff the new
     * list against the rows on screen.
     */
    public void updateList(final List<jsonData> list, Activity activity) {
        this.activity = activity;
        if (allVideos == null) {
            allVideos = list;
            visibleVideos = list;
            notifyItemRangeInserted(0, list.size());
        } else {
            // Identity is compared by name, against the rows shown. Content also compares likes,
            // favourites and counts, so a changed item is bound again.
            final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return  visibleVideos.size();
                }

                @Override
                public int getNewListSize() {
                    return list.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    jsonData myVideosOld = visibleVideos.get(oldItemPosition);
                    jsonData myVideosNew = list.get(newItemPosition);
                    return myVideosOld.getVideoList_Name().equals(myVideosNew.getVideoList_Name());
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    jsonData old = visibleVideos.get(oldItemPosition), now = list.get(newItemPosition);
                    return old.getVideoList_Name().equals(now.getVideoList_Name()) && old.getLikes() == now.getLikes()
                            && old.getViews() == now.getViews() && Objects.equals(old.isLiked(), now.isLiked())
                            && Objects.equals(old.isFavourites(), now.isFavourites());
                }
            });
            // The diff reads visibleVideos during calculateDiff, so the swap must come after it and
            // before dispatching. Any active filter is dropped.
            allVideos = list;
            visibleVideos = list;
            result.dispatchUpdatesTo(this);
        }
    }

    @Override
    public int getItemCount() {
        // Covers calls made before updateList has supplied a list.
        if (visibleVideos != null) {
            return visibleVideos.size();
        } else {
            return 0;
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();
                // An empty query restores the full set. Any other query builds a new list on the
                // filter's worker thread by scanning allVideos.
                if (charString.isEmpty()) {
                    // visibleVideos is replaced in publishResults, on the main thread that binds it.
                    filterResults.values = allVideos;
                } else {
                    List<jsonData> filteredList = new ArrayList<>();

                    for (jsonData iLoveMyvideosModel : allVideos) {

                        // Matches when the name contains the query, ignoring case, so "love"
                        // matches "My Love Song".
                        if (iLoveMyvideosModel.getVideoList_Name().toLowerCase().contains(charString.toLowerCase()) || iLoveMyvideosModel.getVideoList_Name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(iLoveMyvideosModel);
                        }

                    }
                    filterResults.values = filteredList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // A non-empty query puts a new list here, so a removed favourite during filtering
                // changes only this list and leaves allVideos intact. An empty query puts
                // allVideos itself back.
                visibleVideos = (List<jsonData>) filterResults.values;
                try {
                    notifyDataSetChanged();
                } catch (Exception ignored) {

                }
            }

        };
    }
}
