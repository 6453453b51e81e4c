/*
 * Background worker that writes the frames from startPos up to endPos of the activity's loaded
 * SoundFile to outPath. It then hands the result to CutAudioDone on the UI thread through the
 * activity's handler. The written file is read again with SoundFile.create, and the result is
 * discarded. An exception from either step dismisses the progress dialog and posts an error, with
 * the out-of-space text chosen when the exception message matches.
 */
package com.zenrato.photovideomaker.lyricalvideo.activity;

import com.zenrato.photovideomaker.lyricalvideo.R;

import media.audio.soundfile.SoundFile;

import java.io.File;

class CutAudioThread extends Thread {
    final String path;
    final int startPos;
    final int endPos;
    final int duration;
    final CharSequence title;
    final sdcardMusicActivity activity;

    CutAudioThread(sdcardMusicActivity act, String outPath, int start, int end, int dur, CharSequence t) {
        super();
        activity = act;
        path = outPath;
        startPos = start;
        endPos = end;
        duration = dur;
        title = t;
    }
    public void run() {
        File outFile = new File(path);
        try {
            // writeFile takes a start frame and a frame count, so the end frame is turned into a
            // length here.
            activity.soundFile.writeFile(outFile, startPos, endPos - startPos);

            SoundFile.create(path, new SoundFile.ProgressListener() {
                public boolean reportProgress(double fractionComplete) {
                    return true;
                }
            });
            activity.progressDialog.dismiss();
            activity.handler.post(new CutAudioDone(this, path, outFile, duration));
            return;
        } catch (Exception e) {
            activity.progressDialog.dismiss();
            CharSequence errorMessage;
            if ("No space left on device".equals(e.getMessage())) {
                errorMessage = activity.getResources().getText(R.string.no_space_error);
            } else {
                errorMessage = activity.getResources().getText(R.string.write_error);
            }
            activity.handler.post(() -> activity.showMessage(errorMessage.toString()));
        }
    }
}
