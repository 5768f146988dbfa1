/*
 * Base dialog fragment that gives subclasses one-call helpers to show a toast, from a string
 * resource or literal text, against the hosting activity.
 */
package com.valvaza.ui.fragment.dialog;

import android.support.v4.app.DialogFragment;
import android.widget.Toast;

public class BaseDialogFragment extends DialogFragment {

	protected void showToast(int resId, int duration) {
		Toast.makeText(getActivity(), resId, duration).show();
	}
	protected void showToast(String text, int duration) {
		Toast.makeText(getActivity(), text, duration).show();
	}

}
