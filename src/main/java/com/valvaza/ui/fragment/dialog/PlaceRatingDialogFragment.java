/*
 * Dialog that asks for a star rating and a yes/no answer for one place and, on accept, posts both
 * on the default EventBus. newInstance passes the place id and an optional preselected yes through
 * the arguments. onCreateDialog inflates the layout, binds the views, and then calls
 * initUiComponents, which installs listeners before prefilling from the place's stored rating. Two
 * flags, one per input, gate the accept button, which stays disabled and faded until both are set.
 */
package com.valvaza.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.valvaza.R;
import com.valvaza.events.OnRatingsEnteredEvent;
import com.valvaza.model.Place;
import com.valvaza.model.PlaceUserRating;
import com.valvaza.services.PlaceManager;

import de.greenrobot.event.EventBus;

public class PlaceRatingDialogFragment extends BaseDialogFragment {
	@SuppressWarnings("unused")
	public static final String TAG = PlaceRatingDialogFragment.class.getSimpleName();

	private static final String KEY_PLACE_ID = "place_id";
	/**
	 * This key is stored only when yes should be preselected; newInstance never stores false under
	 * it.
	 */
	private static final String KEY_IGB_YES = "igb_yes";

	@InjectView(R.id.rating_stars) RatingBar mRatingBar;
	@InjectView(R.id.rating_radio_group) RadioGroup mButtonGroup;
	@InjectView(R.id.rating_radio_yes) RadioButton mYesButton;
	@InjectView(R.id.rating_radio_no) RadioButton mNoButton;
	@InjectView(R.id.accept) TextView mAcceptButton;

	/**
	 * Set while either radio is checked; together with mRatingGiven it decides whether accept is
	 * enabled.
	 */
	boolean mValvaZaSelected = false;
	boolean mRatingGiven = false;

	public static PlaceRatingDialogFragment newInstance(String placeId, boolean igb) {
		PlaceRatingDialogFragment dialog = new PlaceRatingDialogFragment();
		Bundle args = new Bundle();
		args.putString(KEY_PLACE_ID, placeId);
		if (igb) {
			args.putBoolean(KEY_IGB_YES, true);
		}
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View ratingView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_rating, null);
		// Binding has to come before initUiComponents, which dereferences the injected fields.
		ButterKnife.inject(this, ratingView);

		Dialog dialog = new AlertDialog.Builder(getActivity())
				.setView(ratingView)
				.create();

		initUiComponents();

		return dialog;
	}

	@OnClick(R.id.cancel)
	public void cancelDialog() {
		dismiss();
	}

	@OnClick(R.id.accept)
	public void acceptRating() {
		// Accept is enabled only once a radio is checked, so a false isChecked here means no was
		// chosen.
		EventBus.getDefault().post(new OnRatingsEnteredEvent(
				mRatingBar.getRating(), mYesButton.isChecked()));
		dismiss();
	}

	/**
	 * Set up the UI components (rating, radio buttons, etc.)
	 */
	private void initUiComponents() {
		mButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is -1 when the group is cleared, which turns the flag and the accept
				// button back off.
				mValvaZaSelected = checkedId != -1;
				updateAcceptButton();
			}
		});
		mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Any change counts as a rating, including a programmatic setRating, because
				// fromUser is not checked.
				mRatingGiven = true;
				updateAcceptButton();
			}
		});

		String placeId = getArguments().getString(KEY_PLACE_ID);
		Place place = PlaceManager.getPlace(placeId);
		// When the place is unknown, both flags stay false and updateAcceptButton is not called
		// here.
		if (place != null) {
			updateUiFromRating(place.getPlaceRating());
		}

		// This runs after the prefill, so a passed yes overrides a stored no; check also fires the
		// group listener, which refreshes the accept button.
		if (getArguments().containsKey(KEY_IGB_YES) && getArguments().getBoolean(KEY_IGB_YES)) {
			mValvaZaSelected = true;
			mButtonGroup.check(mYesButton.getId());
		}
	}

	private void updateAcceptButton() {
		boolean isEnabled = mRatingGiven && mValvaZaSelected;
		mAcceptButton.setEnabled(isEnabled);
		// Example: with stars set but no radio checked, isEnabled is false, so the button is
		// disabled and drawn at 0.3 alpha.
		mAcceptButton.setAlpha(isEnabled? 1.0f: .3f);
	}

	private void updateUiFromRating(PlaceUserRating rating) {
		if (rating != null && rating.isUserRated()) {
			// These setters also fire the listeners installed just before, which refresh the
			// accept button along the way.
			mRatingBar.setRating((float) rating.getUserRating());
			mYesButton.setChecked(rating.isWouldGoBack());
			mNoButton.setChecked(!rating.isWouldGoBack());

			mValvaZaSelected = true;
			mRatingGiven = true;
		}
		updateAcceptButton();
	}
}
