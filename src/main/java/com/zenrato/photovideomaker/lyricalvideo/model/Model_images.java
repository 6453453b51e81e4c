/*
 * Mutable holder for one media entry: a path, a folder title, a duration kept as text, a content
 * Uri and a playing flag. isPlaying starts false; the other fields stay null until they are set.
 */
package com.zenrato.photovideomaker.lyricalvideo.model;

import android.net.Uri;

public class Model_images {
    String al_imagepath, folder_name_title,duration;
    Uri uri;
    boolean isPlaying=false;

    public Model_images() {

    }
    public boolean isPlaying() {
        return isPlaying;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getAl_imagepath() {
        return al_imagepath;
    }

    public void setAl_imagepath(String al_imagepath) {
        this.al_imagepath = al_imagepath;
    }

    public String getFolder_name_title() {
        return folder_name_title;
    }

    public void setFolder_name_title(String folder_name_title) {
        this.folder_name_title = folder_name_title;
    }

}
