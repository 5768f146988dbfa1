/*
 * Changes the support SearchView's keyboard submit handling by reflection on its private members.
 * setup runs in every constructor after the parent has built its views. It reads the private query
 * text view and the field holding the stock editor listener, then installs a wrapper listener. An
 * empty or whitespace-only query goes to submitEmptyQuery, which repeats the parent's submit steps
 * with an empty string; any other query is handed to the stock listener.
 */
package com.valvaza.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An updated version of support Search View.
 * Submits an empty query when the search button is pressed in the keyboard and the query is empty.
 */
public class SearchView extends android.support.v7.widget.SearchView {

    private static final String TAG = SearchView.class.getSimpleName();

    public SearchView(Context context) {
        super(context);
        setup();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
		try {
            final Field mOnEditorActionListenerField = android.support.v7.widget.SearchView.class.getDeclaredField("mOnEditorActionListener");
            mOnEditorActionListenerField.setAccessible(true);
            Field mQueryTextViewField = android.support.v7.widget.SearchView.class.getDeclaredField("mSearchSrcTextView");
            mQueryTextViewField.setAccessible(true);
			final SearchAutoComplete mQueryTextView = (SearchAutoComplete) mQueryTextViewField.get(this);

			mQueryTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // getTrimmedLength ignores whitespace, so a query of three spaces counts as
                    // empty and is still submitted.
                    CharSequence query = mQueryTextView.getText();
                    boolean result;
                    if (query == null || TextUtils.getTrimmedLength(query) == 0) {
                        submitEmptyQuery();
                        // True marks the editor action as consumed.
                        result = true;
                    } else {
                        try {
                            // The stock listener is read from the field on every action rather
                            // than cached, and it receives the same arguments.
                            result = ((TextView.OnEditorActionListener) mOnEditorActionListenerField
                                    .get(SearchView.this)).onEditorAction(v, actionId, event);
                        } catch (IllegalAccessException e) {
                            result = false;
                            Log.e(TAG, "Failed to launch empty query", e);
                        }
                    }
                    return result;
                }

            });
		} catch (NoSuchFieldException | IllegalAccessException e) {
			// Each of these exceptions is raised before the wrapper is installed, so the text view
			// keeps its stock listener.
			Log.e(TAG, "Failed to set up", e);
		}
	}

	private void submitEmptyQuery() {
		try {
			final Field mOnQueryChangeListenerField = android.support.v7.widget.SearchView.class.getDeclaredField("mOnQueryChangeListener");
			mOnQueryChangeListenerField.setAccessible(true);
            final Field mSearchableField = android.support.v7.widget.SearchView.class.getDeclaredField("mSearchable");
            mSearchableField.setAccessible(true);
			final Method launchQuerySearch = android.support.v7.widget.SearchView.class.getDeclaredMethod(
                    "launchQuerySearch", int.class, String.class,
					String.class);
			launchQuerySearch.setAccessible(true);
            final Method setImeVisibility = android.support.v7.widget.SearchView.class.getDeclaredMethod(
                    "setImeVisibility", boolean.class);
            setImeVisibility.setAccessible(true);
            final Method dismissSuggestions = android.support.v7.widget.SearchView.class.getDeclaredMethod("dismissSuggestions");
            dismissSuggestions.setAccessible(true);
			final OnQueryTextListener mOnQueryChangeListener = (OnQueryTextListener) mOnQueryChangeListenerField
					.get(this);
			// A listener that returns true has handled the submit itself, so the search launch,
			// keyboard hiding and suggestion dismissal are all skipped.
			if (mOnQueryChangeListener != null && mOnQueryChangeListener.onQueryTextSubmit("")) {
				return;
			}
            // A search is launched only when a searchable configuration is set; it passes
            // KEYCODE_UNKNOWN, no action message and the empty query.
            if (mSearchableField.get(this) != null) {
                launchQuerySearch.invoke(this, KeyEvent.KEYCODE_UNKNOWN, null, "");
            }
            // Hides the keyboard and the suggestions after a submit that no listener consumed.
            setImeVisibility.invoke(this, false);
            dismissSuggestions.invoke(this);
		} catch (NoSuchFieldException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			// Reflection failures here are logged and swallowed, while the wrapper has already
			// reported the action as handled.
			Log.e(TAG, "Failed to launch empty query", e);
		}
	}
}
