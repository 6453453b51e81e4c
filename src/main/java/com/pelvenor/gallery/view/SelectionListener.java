/*
 * Callback interface for handing over a list of media items and for clearing a selection.
 */
package com.pelvenor.gallery.view;

import java.util.ArrayList;

import media.picker.data.model.MediaItem;

public interface SelectionListener {
    void updateImages(ArrayList<MediaItem> imageList);

    void clearSelection();
}
