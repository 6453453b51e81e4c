/*
 * Parcelable record of a folder name, a video name, a pixel width and height, and a checked flag,
 * so it can be passed between Android components. The Parcel constructor must read fields in the
 * order writeToParcel writes them: folder, video name, width, height, then the flag. The flag is
 * written and read only on API 29 (Q) and above, where Parcel.writeBoolean exists; below that it
 * stays false after unparceling.
 */
package com.zenrato.photovideomaker.lyricalvideo.model;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class ModelImages implements Parcelable {
    boolean al_image_checked;
    String str_folder;
    String str_videoname;
    int width,height;

    /**
     * The framework rebuilds instances through this creator; newArray returns an array whose slots
     * are all null.
     */
    public static final Parcelable.Creator<ModelImages> CREATOR = new Parcelable.Creator<ModelImages>() {
        @Override
        public ModelImages createFromParcel(Parcel parcel) {
            return new ModelImages(parcel);
        }

        @Override
        public ModelImages[] newArray(int i) {
            return new ModelImages[i];
        }
    };

    public ModelImages() {
    }

    public ModelImages(Parcel parcel) {
        this.str_folder = parcel.readString();
        this.str_videoname = parcel.readString();
        this.width=parcel.readInt();
        this.height=parcel.readInt();
        // This is the same SDK check as in writeToParcel, so both sides agree on whether a
        // trailing boolean is present.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            this.al_image_checked = parcel.readBoolean();
        }
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.str_folder);
        parcel.writeString(this.str_videoname);
        parcel.writeInt(width);
        parcel.writeInt(height);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            parcel.writeBoolean(this.al_image_checked);
        }

    }

    public boolean getAl_image_checked() {
        return al_image_checked;
    }

    public int getHeight() {
        return height;
    }

    public String getStr_folder() {
        return str_folder;
    }

    public String getStr_videoname() {
        return str_videoname;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Returns the new value, so a caller can set and test it in one expression.
     */
    public boolean setAl_image_checked(boolean al_image_checked) {
        this.al_image_checked = al_image_checked;
        return al_image_checked;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String setStr_folder(String str) {
        this.str_folder = str;
        return str;
    }

    public void setStr_videoname(String videoname) {
        this.str_videoname = videoname;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
