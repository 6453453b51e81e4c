/*
 * Either getter returns null when the response lacked that field, as nothing here sets a default.
 */
package com.zenrato.photovideomaker.lyricalvideo.model;

/**
 * Response of createUser and Profileupdate, filled by Gson: the error flag and the user record.
 */
public class Result {
    private Boolean error;
    private User user;

    public Boolean getError() {
        return error;
    }

    public User getUser() {
        return user;
    }
}
