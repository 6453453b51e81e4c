/*
 * Account record built from a name, email, social-login user id, profile string and type code. The
 * constructor does not set error, message or userId. userId comes only through setId, and error
 * and message have getters but no setters.
 */
package com.zenrato.photovideomaker.lyricalvideo.model;

public class User {
    Boolean error;
    String message;


    private int userId;

    private String name, email, fbuserid, Profile;
    private int type;


    public String getEmail() {
        return email;
    }

    public Boolean getError() {
        return error;
    }

    public String getFbuserid() {
        return fbuserid;
    }

    public int getId() {
        return userId;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getProfile() {
        return Profile;
    }

    public int getType() {
        return type;
    }


    public void setId(int userId) {
        this.userId = userId;
    }


    public User(String name, String email, String fbuserid, String profile, int type) {

        this.name = name;
        this.email = email;
        this.fbuserid = fbuserid;
        Profile = profile;
        this.type = type;


    }
}
