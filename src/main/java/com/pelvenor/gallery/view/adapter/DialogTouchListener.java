/*
 * Touch listener that dismisses a dialog kept in a shared mutable reference once the touch ends.
 * Because it reads the reference on each event, the dialog can be created after the listener is
 * attached.
 */
package com.pelvenor.gallery.view.adapter;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Ref;

final class DialogTouchListener implements View.OnTouchListener {
    /**
     * Filled by the grid's long-press handler when it creates the preview dialog, and null until
     * then.
     */
    final Ref.ObjectRef dialogRef;


    DialogTouchListener(Ref.ObjectRef dialogRef) {
        this.dialogRef = dialogRef;
    }


    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Releasing or cancelling the touch closes the preview dialog
        if (event.getAction() == 1 || event.getAction() == 3) {
            Dialog dialog = (Dialog) this.dialogRef.element;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        // Returning false leaves the event unconsumed, so the view's own click and long-click
        // handling still runs.
        return false;

    }
}
