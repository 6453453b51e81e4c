package com.zenrato.photovideomaker.lyricalvideo;

/**
 * View ids the gallery picker looks up, each the R.id of its view in the picker's layouts.
 */
public final class ViewIds {
    public static final int cameraFab = R.id.cameraFab;
    public static final int gridImage = R.id.gridImage;
    public static final int gridCheckbox = R.id.gridCheckbox;
    public static final int gridSquare = R.id.gridSquare;
    public static final int gridDurationFrame = R.id.gridDurationFrame;
    public static final int gridDurationLabel = R.id.gridDurationLabel;
    public static final int detailImage = R.id.detailImage;
}
