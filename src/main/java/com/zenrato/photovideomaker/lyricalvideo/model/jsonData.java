/*
 * Flat record that holds fields for video categories, videos, music tracks, music categories,
 * likes and payments side by side, with no field marking which kind a given instance holds. It is
 * Serializable, and the transient Bitmap is left out of serialization. Fields without
 * @SerializedName are matched by Gson on their exact names, so renaming a field changes which JSON
 * key it reads.
 */
package com.zenrato.photovideomaker.lyricalvideo.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class jsonData implements Serializable {
    /**
     * Each is 0 when its JSON key is absent, so 0 cannot be told apart from a missing id.
     */
    private int videoList_id, vidcat_id, musicList_id, music_cat_id;
    int duration, views, amount, userId;

    public int useridLikes_sel, isLikeUser_sel;
    int totalVideo, videoList_Type, likes;

    /**
     * favourites and liked are Strings, yet their getters are named isFavourites and isLiked, so
     * callers compare text instead of testing a boolean.
     */
    String name, videoList_ThumbnailImg, favourites, Payment_dateTime, transaction_Id, liked;
    private String vidcat_image, vidcat_name, musicList_Name, musicList_Url, music_cat_name, videoList_Name, videoList_Url;
    private String videoList_zipurl;

    /**
     * These are public and also have getters and setters, so writes can bypass the setters.
     */
    public int height , width;
    public boolean error;
    public String music_chk, message;

    /**
     * Bitmap is not Serializable and not server data, so serialization and Gson skip it.
     */
    private transient Bitmap picture;
    /**
     * The date is kept as raw text; nothing here parses it.
     */
    private String videoList_Date;
    /**
     * This field has no annotation and is not transient, so Gson still fills it if a response has
     * a "playPause" key; otherwise it starts false.
     */
    private boolean playPause;
    /**
     * Gson reads this from a JSON key spelled exactly "Payment_satus".
     */
    int Payment_satus;

    /**
     * Gson uses this no-arg constructor when it is present; every field keeps its default value.
     */
    public jsonData() {

    }
    /**
     * Builds a like record from a user id, a video id and a liked string; every other field keeps
     * its default.
     */
    public jsonData(int userId, int videoList_id, String liked) {
        this.userId = userId;
        this.videoList_id = videoList_id;
        this.liked = liked;
    }
    public int getAmount() {
        return amount;
    }

    public int getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public int getIsLikeUser_sel() {
        return isLikeUser_sel;
    }

    public int getLikes() {
        return likes;
    }

    public String getMessage() {
        return message;
    }

    public String getMusicList_Name() {
        return musicList_Name;
    }

    public String getMusicList_Url() {
        return musicList_Url;
    }

    public int getMusicList_id() {
        return musicList_id;
    }

    public int getMusic_cat_id() {
        return music_cat_id;
    }

    public String getMusic_cat_name() {
        return music_cat_name;
    }

    public String getName() {
        return name;
    }

    public String getPayment_dateTime() {
        return Payment_dateTime;
    }

    public int getPayment_satus() {
        return Payment_satus;
    }

    /**
     * Returns null after deserialization or a Gson parse, because the field is transient.
     */
    public Bitmap getPicture() {
        return picture;
    }

    public int getTotalVideo() {
        return totalVideo;
    }

    public String getTransaction_Id() {
        return transaction_Id;
    }

    public int getUserId() {
        return userId;
    }

    public int getUseridLikes_sel() {
        return useridLikes_sel;
    }

    public int getVidcat_id() {
        return vidcat_id;
    }

    public String getVidcat_image() {
        return vidcat_image;
    }

    public String getVidcat_name() {
        return vidcat_name;
    }

    public String getVideoList_Date() {
        return videoList_Date;
    }

    public String getVideoList_Name() {
        return videoList_Name;
    }

    public String getVideoList_ThumbnailImg() {
        return videoList_ThumbnailImg;
    }

    public int getVideoList_Type() {
        return videoList_Type;
    }

    public String getVideoList_Url() {
        return videoList_Url;
    }

    public int getVideoList_id() {
        return videoList_id;
    }

    public String getVideoList_zipurl() {
        return videoList_zipurl;
    }

    public int getViews() {
        return views;
    }

    public int getWidth() {
        return width;
    }


    /**
     * This is a primitive boolean, unlike Statuses.error, so a missing "error" key reads as false
     * rather than null.
     */
    public boolean isError() {
        return error;
    }

    public String isFavourites() {
        return favourites;
    }

    public String isLiked() {
        return liked;
    }

    /**
     * Returns the raw text of music_chk, not a boolean.
     */
    public String isMusic_chk() {
        return music_chk;
    }

    public boolean isPlayPause() {
        return playPause;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setFavourites(String favourites) {
        this.favourites = favourites;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIsLikeUser_sel(int isLikeUser_sel) {
        this.isLikeUser_sel = isLikeUser_sel;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMusicList_Name(String musicList_Name) {
        this.musicList_Name = musicList_Name;
    }

    public void setMusicList_Url(String musicList_Url) {
        this.musicList_Url = musicList_Url;
    }

    public void setMusicList_id(int musicList_id) {
        this.musicList_id = musicList_id;
    }

    public void setMusic_cat_id(int music_cat_id) {
        this.music_cat_id = music_cat_id;
    }

    public void setMusic_cat_name(String music_cat_name) {
        this.music_cat_name = music_cat_name;
    }

    public void setMusic_chk(String music_chk) {
        this.music_chk = music_chk;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPayment_dateTime(String payment_dateTime) {
        Payment_dateTime = payment_dateTime;
    }

    public void setPayment_satus(int payment_satus) {
        Payment_satus = payment_satus;
    }

    /**
     * The bitmap is not carried across serialization, so a deserialized copy must have it set
     * again.
     */
    public void setPicture(Bitmap picture) {
        this.picture = picture;
    }

    public void setPlayPause(boolean playPause) {
        this.playPause = playPause;
    }

    public void setTotalVideo(int totalVideo) {
        this.totalVideo = totalVideo;
    }

    public void setTransaction_Id(String transaction_Id) {
        this.transaction_Id = transaction_Id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUseridLikes_sel(int useridLikes_sel) {
        this.useridLikes_sel = useridLikes_sel;
    }

    public void setVidcat_id(int vidcat_id) {
        this.vidcat_id = vidcat_id;
    }

    public void setVidcat_image(String vidcat_image) {
        this.vidcat_image = vidcat_image;
    }

    public void setVidcat_name(String vidcat_name) {
        this.vidcat_name = vidcat_name;
    }

    public void setVideoList_Date(String videoList_Date) {
        this.videoList_Date = videoList_Date;
    }

    public void setVideoList_Name(String videoList_Name) {
        this.videoList_Name = videoList_Name;
    }

    public void setVideoList_ThumbnailImg(String videoList_ThumbnailImg) {
        this.videoList_ThumbnailImg = videoList_ThumbnailImg;
    }

    public void setVideoList_Type(int videoList_Type) {
        this.videoList_Type = videoList_Type;
    }

    public void setVideoList_Url(String videoList_Url) {
        this.videoList_Url = videoList_Url;
    }

    public void setVideoList_id(int videoList_id) {
        this.videoList_id = videoList_id;
    }

    public void setVideoList_zipurl(String videoList_zipurl) {
        this.videoList_zipurl = videoList_zipurl;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
