/*
 * Runs on the UI thread once a cut is written, posted through the activity's handler by
 * CutAudioThread. A cut shorter than AppState.minDuration seconds is refused with a message.
 * Otherwise the file is added to the media store and its path is stored in AppState and
 * sdcardMusicActivity.resultPath as the selected music. The song list controls are then restored
 * and the activity closes.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import android.annotation.SuppressLint;
import android.view.View;

import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;

import java.io.File;

class CutAudioDone implements Runnable {
    final String path;
    final File file;
    final int duration;
    final CutAudioThread cutThread;

    CutAudioDone(CutAudioThread cut, String outPath, File outFile, int duration) {
        cutThread = cut;
        path = outPath;
        file = outFile;
        this.duration = duration;
    }

    @SuppressLint("LongLogTag")
    public void run() {
        // Both values are whole seconds, because trimAndSave rounds the length of the selection:
        // 2.4 s becomes 2 and 2.5 s becomes 3.
        if (cutThread.duration < AppState.minDuration) {
            cutThread.activity.progressDialog.dismiss();
            cutThread.activity.showMessage("Duration should be more than " + AppState.minDuration + " sec");
            return;
        }
        cutThread.activity.insertAudioIntoMediaStore(cutThread.title, path, file, duration);
        cutThread.activity.progressDialog.dismiss();
        // insertAudioIntoMediaStore deletes files of 512 bytes or less and shows its own failure
        // dialog, so nothing more happens here in that case.
        if (!file.exists()) return;
        String outpath = file.getAbsolutePath();
        if(outpath.equalsIgnoreCase("")){
            cutThread.activity.showMessage("Not able to save the file");
            return;
        }

        AppState.musicPath = file.getAbsolutePath();
        AppState.customMusicSelected = true;
        AppState.defaultMusicSelected = false;

            sdcardMusicActivity.resultPath = file.getAbsolutePath();
            cutThread.activity.changeMusicView.setClickable(true);
            cutThread.activity.backButton.setClickable(true);
            cutThread.activity.songsLayout.setVisibility(View.VISIBLE);
            // onBackPressed runs after finish() and may still go through the ad counter in
            // sdcardMusicActivity.
            cutThread.activity.finish();
        cutThread.activity.onBackPressed();

    }
}
