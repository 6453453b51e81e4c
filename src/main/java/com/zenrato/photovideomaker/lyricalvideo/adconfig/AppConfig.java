/*
 * Holds the app's remote ad and feature settings, filled by Gson from JSON, with each private
 * field mapped from the key named in its @SerializedName annotation. Only getters are exposed, so
 * the values come from deserialization and are only read afterwards. Flag types are mixed: some
 * are Strings and some are ints, so callers must compare each one in the type its getter returns.
 * Implementing Serializable lets the whole object be passed as a single serialized value.
 */
package com.zenrato.photovideomaker.lyricalvideo.adconfig;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppConfig implements Serializable
{
    /**
     * Gson matches on the annotated key, not on the field name, so renaming a field keeps it
     * working but changing the key string stops that value from being read.
     */
    @SerializedName("isadon_back")
    private String adOnBack;

    /**
     * Both counts are primitive longs, so a key missing from the JSON leaves them at 0.
     */
    @SerializedName("adMobCount")
    private long adMobCount;

    @SerializedName("ggxCount")
    private long ggxCount;

    @SerializedName("update_dialouge_text")
    private String updateDialogText;
    @SerializedName("isbanner_on_create_button")
    private String bannerOnCreateButton;

    @SerializedName("amb_banner_id")
    private String ambBannerId;

    @SerializedName("amb_inter_id")
    private String ambInterId;

    @SerializedName("amb_native_id")
    private String ambNativeId;

    @SerializedName("ggx_banner_id")
    private String ggxBannerId;

    @SerializedName("ggx_inter_id")
    private String ggxInterId;

    @SerializedName("ggx_native_id")
    private String ggxNativeId;

    /**
     * The other isbanner flags here are Strings, but this one and the final-video-preview flag are
     * ints, so their on/off values are numbers and an absent key gives 0.
     */
    @SerializedName("isbanner_on_edit_video")
    private int bannerOnEditVideo;

    @SerializedName("isbanner_on_favourite_activity")
    private String bannerOnFavouriteActivity;

    @SerializedName("isbanner_on_final_video_preview")
    private int bannerOnFinalVideoPreview;

    @SerializedName("isbanner_on_home_bottom")
    private String bannerOnHomeBottom;

    @SerializedName("isbanner_on_recent_story_view")
    private String bannerOnRecentStoryView;

    @SerializedName("isbanner_on_saved_story_view")
    private String bannerOnSavedStoryView;

    /**
     * The JSON key must stay exactly as spelled here; Gson leaves the field null if the server
     * sends a key spelled any other way.
     */
    @SerializedName("isnative_on_canecl_dialogue")
    private String nativeOnCancelDialogue;

    @SerializedName("isnative_on_download_dialogue")
    private String nativeOnDownloadDialogue;

    /**
     * This flag and the position below are ints, so both read as 0 when their keys are absent.
     */
    @SerializedName("isnative_on_homevideolist")
    private int nativeOnHomeVideoList;

    @SerializedName("isnative_on_homevideolist_position")
    private int nativeOnHomeVideoListPosition;

    @SerializedName("extra_app_link")
    private String extraAppLink;

    @SerializedName("live_status")
    private String liveStatus;

    @SerializedName("show_amb_load")
    private String showAmbLoad;
    /**
     * Each getter returns the parsed field as is; the String getters return null when their key
     * was missing from the JSON.
     */
    public long getAdMobCount() {
        return adMobCount;
    }

    public String getAmbBannerId() {
        return ambBannerId;
    }

    public String getAmbInterId() {
        return ambInterId;
    }

    public String getAmbNativeId() {
        return ambNativeId;
    }

    public String getExtraAppLink() {
        return extraAppLink;
    }

    public long getGgxCount() {
        return ggxCount;
    }

    public String getGgxBannerId() {
        return ggxBannerId;
    }

    public String getGgxInterId() {
        return ggxInterId;
    }

    public String getGgxNativeId() {
        return ggxNativeId;
    }

    public String getAdOnBack() {
        return adOnBack;
    }

    public String getBannerOnCreateButton() {
        return bannerOnCreateButton;
    }

    public int getBannerOnEditVideo() {
        return bannerOnEditVideo;
    }

    public String getBannerOnFavouriteActivity() {
        return bannerOnFavouriteActivity;
    }

    public int getBannerOnFinalVideoPreview() {
        return bannerOnFinalVideoPreview;
    }

    public String getBannerOnHomeBottom() {
        return bannerOnHomeBottom;
    }

    public String getBannerOnRecentStoryView() {
        return bannerOnRecentStoryView;
    }

    public String getBannerOnSavedStoryView() {
        return bannerOnSavedStoryView;
    }

    public String getNativeOnCancelDialogue() {
        return nativeOnCancelDialogue;
    }

    public String getNativeOnDownloadDialogue() {
        return nativeOnDownloadDialogue;
    }

    public int getNativeOnHomeVideoList() {
        return nativeOnHomeVideoList;
    }

    public int getNativeOnHomeVideoListPosition() {
        return nativeOnHomeVideoListPosition;
    }

    public String getLiveStatus() {
        return liveStatus;
    }

    public String getShowAmbLoad() {
        return showAmbLoad;
    }

    public String getUpdateDialogText() {
        return updateDialogText;
    }
}
