/*
 * Gson target for a server reply that carries an error flag, a message and two jsonData lists, one
 * under "VideoCatList" and one under "VideoList". totalVideo has no @SerializedName, so Gson
 * matches it by its field name. Absent keys leave error, message and both lists null, and
 * totalVideo 0.
 */
package com.zenrato.photovideomaker.lyricalvideo.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Statuses {
    public int totalVideo;
    @SerializedName("error")
    public Boolean error;
    @SerializedName("message")
    public String message;

    @SerializedName("VideoCatList")
    public ArrayList<jsonData> VideoCatList;
    @SerializedName("VideoList")
    public ArrayList<jsonData> VideoList;

    public Boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public int getTotalVideo() {
        return totalVideo;
    }

    public ArrayList<jsonData> getVideoCatList() {
        return VideoCatList;
    }

    public ArrayList<jsonData> getVideoList() {
        return VideoList;
    }

    public void setError(Boolean error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTotalVideo(int totalVideo) {
        this.totalVideo = totalVideo;
    }

    public void setVideoCatList(ArrayList<jsonData> VideoCatList) {
        this.VideoCatList = VideoCatList;
    }

    public void setVideoList(ArrayList<jsonData> VideoList) {
        this.VideoList = VideoList;
    }
}
