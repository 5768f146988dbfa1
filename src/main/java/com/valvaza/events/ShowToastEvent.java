/*
 * Event that carries either a literal message or a string resource ID, plus a short/long flag, and
 * shows it as an Android Toast once showToast is given a Context.
 */
package com.valvaza.events;

import android.content.Context;
import android.widget.Toast;

import com.google.common.base.Strings;

public class ShowToastEvent {
    private String mToast = null;
    /**
     * -1 marks that no resource ID was given; showToast only uses an ID that is zero or greater.
     */
    private int mToastId = -1;
    private boolean mLongToast = false;
    public ShowToastEvent(final String toast) {
        this(toast, false);
    }
    public ShowToastEvent(final int toastId) {
        this(toastId, false);
    }
    public ShowToastEvent(final String toast, final boolean longToast) {
        mToast = toast;
        mLongToast = longToast;
    }
    public ShowToastEvent(final int toastId, final boolean longToast) {
        mToastId = toastId;
        mLongToast = longToast;
    }

    public void showToast(final Context ctx) {
        // A non-empty literal message takes precedence over the resource ID; with null or empty
        // text and an ID of -1, nothing is shown.
        if(!Strings.isNullOrEmpty(mToast)) {
            Toast.makeText(ctx, mToast, mLongToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        } else if(mToastId >= 0) {
            Toast.makeText(ctx, mToastId, mLongToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }
}
