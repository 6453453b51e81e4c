/*
 * Descriptor pairing a name, width and height with two JSONArrays called prefix and postfix.
 * Height and both arrays are final and set once in the constructor, while name and width can be
 * changed later.
 */
package com.zenrato.photovideomaker.lyricalvideo.model;

import org.json.JSONArray;

public class images {
    private String name;
    private final JSONArray prefix,postfix;
    private final int h;
    private int w;

    public images(String name, int w, int h, JSONArray prefix, JSONArray postfix) {
        this.name = name;
        this.w = w;
        this.h = h;
        this.prefix = prefix;
        this.postfix = postfix;
    }


    public int getH() {
        return h;
    }

    public String getName() {
        return name;
    }

    public JSONArray getPostfix() {
        return postfix;
    }

    public JSONArray getPrefix() {
        return prefix;
    }

    public int getW() {
        return w;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setW(int w) {
        this.w = w;
    }
}
