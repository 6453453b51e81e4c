/*
 * Holder of a video path, a name and prefix and postfix JSONArrays. The constructor's second
 * argument, imageName, is stored as videoName. videoName has a getter but no setter, so it is
 * fixed after construction, while the path and both arrays can be replaced.
 */
package com.zenrato.photovideomaker.lyricalvideo.model;

import org.json.JSONArray;

public class static_inputs {
    private String videoName,vid_path;
    private JSONArray postfix,prefix;
    public static_inputs(String vid_path,String imageName, JSONArray prefix, JSONArray postfix ) {
        this.vid_path=vid_path;
        this.videoName = imageName;
        this.prefix=prefix;
        this.postfix=postfix;
    }

    public JSONArray getPostfix() {
        return postfix;
    }

    public JSONArray getPrefix() {
        return prefix;
    }

    public String getVid_path() {
        return vid_path;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setPostfix(JSONArray postfix) {
        this.postfix = postfix;
    }

    public void setPrefix(JSONArray prefix) {
        this.prefix = prefix;
    }

    public void setVid_path(String vid_path) {
        this.vid_path = vid_path;
    }
}
