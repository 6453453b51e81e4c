/*
 * Fragment with two static RelativeLayout fields, top and bottom, that other code can set and
 * reuse as ad containers.
 */
package com.zenrato.photovideomaker.lyricalvideo.fragment;

import android.annotation.SuppressLint;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

@SuppressLint("StaticFieldLeak")
public class AdContainerFragment extends Fragment {
    public static RelativeLayout bottomAdContainer;
    public static RelativeLayout topAdContainer;
}
