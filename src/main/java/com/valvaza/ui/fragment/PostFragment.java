/*
 * Runs the screen for composing a post. The user attaches images from the camera or gallery, picks
 * a nearby place from a spinner and types text, and the post button is enabled only once a place
 * is selected and there is text or an image. onCreateContentView restores state from the saved
 * bundle or, when there is none, from the arguments built by newInstance. Places come either from
 * that bundle or from a background search whose result returns through a sticky EventBus event to
 * placesLoaded. Posting stores a pending entry with Data and starts PostService, either at once
 * or, when social sharing is on, after every counted share has reported back to
 * SocialSharePostingListener.
 */
package com.valvaza.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.SocialNetworkManager;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnPostingCompleteListener;
import com.github.gorbin.asne.facebook.FacebookSocialNetwork;
import com.github.gorbin.asne.googleplus.GooglePlusSocialNetwork;
import com.github.gorbin.asne.linkedin.LinkedInSocialNetwork;
import com.github.gorbin.asne.twitter.TwitterSocialNetwork;
import com.google.android.gms.maps.model.LatLng;
import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.valvaza.R;
import com.valvaza.app.ValvaZaApp;
import com.valvaza.app.Kinvey;
import com.valvaza.app.service.PostService;
import com.valvaza.events.OnPlaceSearchResultsForPostReturnedEvent;
import com.valvaza.model.Place;
import com.valvaza.model.Post;
import com.valvaza.model.persist.PendingPostEntry;
import com.valvaza.services.Data;
import com.valvaza.services.PlaceManager;
import com.valvaza.ui.view.AbsolutePopupView;
import com.valvaza.ui.view.AddImagesImageView;
import com.valvaza.ui.view.SocialShareView;
import com.valvaza.ui.view.tutorial.TutorialItem;
import com.valvaza.utils.FileUtils;
import com.valvaza.utils.ImageUtils;
import com.valvaza.utils.LocationUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fragment for creating new posts
 */
public class PostFragment extends LoadingContentFragment
        implements TextWatcher, SocialNetworkManager.OnInitializationCompleteListener, OnLoginCompleteListener {
    private static final String TAG = PostFragment.class.getSimpleName();

    private static final int PICK_IMAGE = 147;
    private static final int CAPTURE_IMAGE = 146;
    private static final int BASE_REQUEST_CODE = 145;

    /**
     * Public list of the two request codes that onActivityResult turns into images.
     */
    public static final Integer[] POST_REQUEST_CODES = {CAPTURE_IMAGE, PICK_IMAGE};

    /**
     * Each key is read from whichever bundle onCreateContentView uses, so newInstance arguments
     * and saved state share the same layout.
     */
    private static final String KEY_IMAGE_URIS = "KEY_IMAGE_URIS";
    private static final String KEY_PLACES = "KEY_PLACES";
    private static final String KEY_LOC_FROM_IMAGE = "KEY_LOC_FROM_IMAGE";
    private static final String KEY_IMAGES_TO_IMPORT = "KEY_IMAGES_TO_IMPORT";

    @InjectView(R.id.add_images_image_view)
    AddImagesImageView mAddImagesImageView;

    @InjectView(R.id.select_place)
    Spinner mPlacePicker;

    /**
     * Set by placesLoaded, including to null or an empty list just before the activity finishes,
     * and saved as place ids in onSaveInstanceState.
     */
    ArrayList<Place> mPlaces;

    @InjectView(R.id.post_text)
    EditText mPostText;

    @InjectView(R.id.post_post_button)
    ImageButton mPostButton;

    /**
     * Prepared jpg files in the image cache directory, one per attached image, in the order they
     * were attached. The first entry is what Facebook and the link posts share as the picture.
     */
    ArrayList<File> mImageFiles = new ArrayList<File>();
    /**
     * Fixed file in the cache directory that the camera intent writes into and that
     * onActivityResult reads back after a capture.
     */
    Uri mCameraSaveUri;
    boolean mLocationFromImage;

    private ProgressDialog mProgressDialog;

    @InjectView(R.id.share_gplus)
    SocialShareView mPlusShareView;
    @InjectView(R.id.share_facebook)
    SocialShareView mFacebookShareView;
    @InjectView(R.id.share_twitter)
    SocialShareView mTwitterShareView;
    @InjectView(R.id.share_linkedin)
    SocialShareView mLinkedinShareView;

    SocialNetworkManager mSocialNetworkManager;
    public static final String SOCIAL_NETWORK_TAG = "SOCIAL_NETWORK_TAG";

    /**
     * Ids used with getSocialNetwork in onSocialClicked and matched against callback ids in
     * updateSocialUi.
     */
    public static final int TWITTER = 1;
    public static final int LINKEDIN = 2;
    public static final int GOOGLE_PLUS = 3;
    public static final int FACEBOOK = 4;

    /**
     * Twitter limit inputs: the text length plus fixed costs for each image and for the place link
     * must stay within 140.
     */
    private static final int TWITTER_IMAGE_CHARACTER_COST = 23;
    private static final int TWITTER_URL_CHARACTER_COST = 22;
    private static final int TWITTER_MAX_CHAR_COUNT = 140;

    /**
     * A non-empty placeId becomes a one-element id list under KEY_PLACES, which makes
     * onCreateContentView skip the nearby search. Images are stored only when the list has at
     * least one entry, so an empty list and null both import nothing.
     */
    public static PostFragment newInstance(String placeId, ArrayList<Uri> importedImages, boolean locationFromImage) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_LOC_FROM_IMAGE, locationFromImage);
        if (!Strings.isNullOrEmpty(placeId)) {
            args.putStringArrayList(KEY_PLACES, PlaceManager.getIds(Lists.newArrayList(PlaceManager.getPlace(placeId))));
        }
        if (importedImages != null && importedImages.size() > 0) {
            args.putParcelableArrayList(KEY_IMAGES_TO_IMPORT, importedImages);
        }
        PostFragment frag = new PostFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected Queue<TutorialItem> getTutorial() {
        Queue<TutorialItem> items = new LinkedList<TutorialItem>();
        items.add(new TutorialItem(R.string.tutorial_post, AbsolutePopupView.PopupDirection.CENTER, mAddImagesImageView, true));
        return items;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Images are saved as file uri strings. onCreateContentView parses them back into Files
        // and re-adds them to the picker without preparing them again.
        outState.putBoolean(KEY_LOC_FROM_IMAGE, mLocationFromImage);
        outState.putStringArrayList(KEY_PLACES, PlaceManager.getIds(mPlaces));
        ArrayList<String> fileUris = new ArrayList<String>();
        for (File file : mImageFiles) {
            fileUris.add(Uri.fromFile(file).toString());
        }
        outState.putStringArrayList(KEY_IMAGE_URIS, fileUris);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.post_layout_fragment, container, false);

        // Use ButterKnife to load the references to the views
        ButterKnife.inject(this, rootView);

        initSocial();

        // With no saved state, the newInstance arguments are read in its place, so every
        // containsKey check below works on a single bundle.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        // The button starts disabled and dimmed to 153 of 255 (60% opacity) until updateUi decides
        // otherwise. The text watcher makes each edit re-run that check.
        mPostButton.setEnabled(false);
        mPostButton.setAlpha(153);
        mPostText.addTextChangedListener(this);

        mAddImagesImageView.setOnCameraImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Take a picture
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // mCameraSaveUri is assigned later in this method, before the view can receive a
                // click, so the camera always writes into the temp cache file.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraSaveUri);
                startActivityForResult(Intent.createChooser(cameraIntent,
                        getString(R.string.capture_image_intent_title)), CAPTURE_IMAGE);
            }
        });

        mAddImagesImageView.setOnGalleryImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent,
                        getString(R.string.pick_image_intent_title)), PICK_IMAGE);
            }
        });

        mAddImagesImageView.setOnRemoveImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing an image deletes its list entry, by path equality, and the prepared
                // file on disk, then rechecks readiness because an empty list may disable posting.
                Uri currImage = mAddImagesImageView.getCurrentImage();
                if (currImage != null) {
                    File file = new File(currImage.getPath());
                    mImageFiles.remove(file);
                    file.delete();
                    mAddImagesImageView.deleteImage(currImage);
                    updateUi();
                }
            }
        });

        if (savedInstanceState.containsKey(KEY_IMAGE_URIS)) {
            ArrayList<String> imageUris = savedInstanceState.getStringArrayList(KEY_IMAGE_URIS);
            // Restored uris point at files that were already prepared, so they skip saveImage and
            // go straight into both the list and the view.
            for (String uriString : imageUris) {
                Uri uri = Uri.parse(uriString);
                mImageFiles.add(new File(uri.getPath()));
                mAddImagesImageView.addImage(uri);
            }
        }

        if (savedInstanceState.containsKey(KEY_LOC_FROM_IMAGE)) {
            mLocationFromImage = getArguments().getBoolean(KEY_LOC_FROM_IMAGE);
        }

        // A single temp file named tempCameraImport is reused for every capture. It is made
        // readable and writable by all, so the camera app can write into it through the file uri.
        File dir = getActivity().getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "tempCameraImport");
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        file.setReadable(true, false);
        file.setWritable(true, false);
        mCameraSaveUri = Uri.fromFile(file);

        // Known places fill the spinner at once and the tutorial waits for the first draw. Without
        // places, the nearby search runs and the loading view stays up until its event arrives.
        if (savedInstanceState.containsKey(KEY_PLACES)) {
            ArrayList<Place> places = PlaceManager.getPlaces(
                    savedInstanceState.getStringArrayList(KEY_PLACES));
            placesLoaded(places);
            rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    showTutorial(getString(R.string.pref_key_tutorial_post));
                    return true;
                }
            });
        } else {
            new SearchAsyncTask().execute(LocationUtils.getLastKnownLocation());
            showLoadingView();
        }

        // This class never writes KEY_IMAGES_TO_IMPORT into saved state, so imports run only from
        // the newInstance arguments and not again after recreation.
        if (savedInstanceState.containsKey(KEY_IMAGES_TO_IMPORT)) {
            ArrayList<Uri> images = savedInstanceState.getParcelableArrayList(KEY_IMAGES_TO_IMPORT);
            for (Uri uri : images) {
                saveImage(uri);
            }
        }

        // The dialog cannot be cancelled, so it stays up until hideDialog runs after a login or
        // share callback.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        return rootView;
    }

    /**
     * Called with the saved or searched places. A null or empty list shows a toast and finishes
     * the activity; otherwise the spinner is filled and the button state refreshed.
     */
    private void placesLoaded(ArrayList<Place> places) {
        // No search result closes the screen, because a post cannot be made without a place.
        if (places == null || places.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.failed_no_places), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            PlaceSelectorAdaptor adaptor = new PlaceSelectorAdaptor(getActivity(), places);
            adaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mPlacePicker.setAdapter(adaptor);
            updateUi();
            showContentView();

        }
        mPlaces = places;
    }

    @Override
    public void showContentView() {
        final View v = getView();
        if (v != null) {
            v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    v.getViewTreeObserver().removeOnPreDrawListener(this);
                    showTutorial(getString(R.string.pref_key_tutorial_post));
                    return true;
                }
            });
        }
        super.showContentView();
    }

    private void updateUi() {
        // Example: with a place selected and the text "  " (trimmed empty) but one image,
        // readyToPost is true; with no selected place it is false whatever the text or images.
        String placeId = mPlacePicker.getSelectedItem() == null ? null : ((Place) mPlacePicker.getSelectedItem()).getId();
        // Enable the post button once a place is selected and there is text or an image
        boolean readyToPost = !Strings.isNullOrEmpty(placeId) &&
                (hasText() || mImageFiles.size() > 0);
        refreshSocialComponents();
        mPostButton.setEnabled(readyToPost);
        mPostButton.setAlpha(readyToPost ? 255 : 153);
    }

    /**
     * Example: 100 trimmed characters and one image cost 100 + 23 + 22 = 145 > 140, so the result
     * is true. With no image the cost is 100 + 22 = 122, so the result is false.
     */
    private boolean isPastTwitterCharLimit(int charCount, int imageCount) {
        int urlAndImageCost = imageCount * TWITTER_IMAGE_CHARACTER_COST + TWITTER_URL_CHARACTER_COST;
        return charCount + urlAndImageCost > TWITTER_MAX_CHAR_COUNT;
    }

    private void refreshSocialComponents() {
        // Google+ and LinkedIn are offered only for text without images, and Facebook for text or
        // images. Twitter is also offered for text or images, but at most one image is counted
        // against its limit.
        int charCount = mPostText.getText().toString().trim().length();
        boolean hasText = charCount > 0;
        boolean hasImages = !mImageFiles.isEmpty();
        mPlusShareView.setEnabled(hasText && !hasImages);
        mFacebookShareView.setEnabled(hasText || hasImages);
        mTwitterShareView.setEnabled((hasText || hasImages) && !isPastTwitterCharLimit(charCount, hasImages ? 1 : 0));
        mLinkedinShareView.setEnabled(hasText && !hasImages);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery pick is accepted whenever data carries a uri, whatever the result code. A
        // capture needs RESULT_OK and reads the fixed temp file. Every other case leaves uri null,
        // which saveImage ignores.
        Uri uri = null;

        if (requestCode == PICK_IMAGE && data != null && data.getData() != null) {
            uri = data.getData();
        } else if (requestCode == CAPTURE_IMAGE && resultCode == Activity.RESULT_OK) {
            uri = mCameraSaveUri;
        }

        saveImage(uri);

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Copies the source into a temporary .img file, prepares an upload jpg named after the current
     * user's id and timestamps, and deletes the temporary file. It then adds the jpg to the view
     * and the list and refreshes readiness.
     */
    private void saveImage(Uri uri) {
        if (uri != null) {
            File cacheDir = FileUtils.getImageCacheDir(getActivity());

            File source = new File(cacheDir, System.currentTimeMillis() + ".img");
            FileUtils.saveFile(getActivity(), uri, source);

            File imageFile = new File(cacheDir, Kinvey.client().user().getId() + "."
                    + System.currentTimeMillis() + System.currentTimeMillis() + ".jpg");
            ImageUtils.prepForUpload(source, imageFile);
            source.delete();

            mAddImagesImageView.addImage(Uri.fromFile(imageFile));
            mImageFiles.add(imageFile);
            updateUi();
        }
    }

    @OnClick(R.id.post_post_button)
    public void postPost() {
        // The click can only arrive while updateUi keeps the button enabled, so a place is
        // selected at this point.
        String placeId = ((Place) mPlacePicker.getSelectedItem()).getId();
        Post post = new Post();
        post.setPlaceId(placeId);

        String postText = mPostText.getText().toString();
        // Empty text is stored as null, so an image-only post carries no text.
        if (Strings.isNullOrEmpty(postText)) {
            postText = null;
        }
        post.setText(postText);

        post.setAuthor(Kinvey.client().user().getId());

        PendingPostEntry entry = new PendingPostEntry();
        entry.setPayload(post);
        // The prepared image files are not deleted here; they stay on disk for the upload service
        // to use.
        entry.setOtherData(mImageFiles);
        Data.put(entry);
        // With sharing enabled, finishing the activity and starting PostService are left to
        // SocialSharePostingListener.cleanUp once the shares have reported.
        if (hasSocialShare()) {
            postSocialMedia();
        } else {
            // Start a service to upload the pending post
            getActivity().startService(new Intent(getActivity(), PostService.class));
            getActivity().finish();
        }
    }

    @OnClick(R.id.delete_post_button)
    public void cancelPost() {
        getActivity().finish();

        for (File file : mImageFiles) {
            file.delete();
        }
    }

    @OnClick({R.id.share_gplus, R.id.share_facebook, R.id.share_twitter, R.id.share_linkedin})
    public void onSocialClicked(SocialShareView ssv) {
        // Maps the clicked view to a network id, with 0 for an unknown view. A login is requested
        // only when the toggle is unchecked and the network is not yet connected. The result
        // arrives in onLoginSuccess or onError, which set the toggle and hide the dialog.
        int networkId = 0;
        switch (ssv.getId()) {
            case R.id.share_gplus:
                networkId = GOOGLE_PLUS;
                break;
            case R.id.share_facebook:
                networkId = FACEBOOK;
                break;
            case R.id.share_twitter:
                networkId = TWITTER;
                break;
            case R.id.share_linkedin:
                networkId = LINKEDIN;
                break;
        }

        SocialNetwork socialNetwork = mSocialNetworkManager.getSocialNetwork(networkId);
        if (!ssv.isChecked() && !socialNetwork.isConnected()) {
            if (networkId != 0) {
                // For a current Google user signing in to Google+, no progress dialog is shown
                // before the login request.
                if (networkId != GOOGLE_PLUS || !isGoogleUserCurrentlyLoggedIn()) {
                    showDialog(R.string.progress_dialog_logging_in_text);
                }
                socialNetwork.requestLogin(this);
            } else {
                showToast("Wrong networkId");
            }

        }
    }

    private boolean isGoogleUserCurrentlyLoggedIn() {
        return Kinvey.getCurrentUser() != null && Kinvey.getCurrentUser().isGoogleUser();
    }

    private void initSocial() {
        // Reuse an existing SocialNetworkManager fragment if there is one
        mSocialNetworkManager = (SocialNetworkManager) getSupportFragmentManager().findFragmentByTag(SOCIAL_NETWORK_TAG);
        if (mSocialNetworkManager == null) {
            mSocialNetworkManager = new SocialNetworkManager();

            String twitterKey = getActivity().getString(R.string.consumer_key_twitter);
            String twitterSecret = getActivity().getString(R.string.consumer_secret_twitter);
            String linkedinKey = getActivity().getString(R.string.consumer_key_linkedin);
            String linkedinSecret = getActivity().getString(R.string.consumer_secret_linkedin);
            String redirectUrl = getActivity().getString(R.string.redirect_url);
            ArrayList<String> fbScope = new ArrayList<String>();
            fbScope.addAll(Arrays.asList("public_profile, email, user_friends, publish_actions"));
            String linkedInScope = "r_basicprofile+rw_nus";

            GooglePlusSocialNetwork gpNetwork = new GooglePlusSocialNetwork(this);
            mSocialNetworkManager.addSocialNetwork(gpNetwork);
            mPlusShareView.setSocialNetwork(gpNetwork);

            FacebookSocialNetwork fbNetwork = new FacebookSocialNetwork(this, fbScope);
            mSocialNetworkManager.addSocialNetwork(fbNetwork);
            mFacebookShareView.setSocialNetwork(fbNetwork);

            TwitterSocialNetwork twNetwork = new TwitterSocialNetwork(this, twitterKey, twitterSecret, redirectUrl);
            mSocialNetworkManager.addSocialNetwork(twNetwork);
            mTwitterShareView.setSocialNetwork(twNetwork);

            LinkedInSocialNetwork liNetwork = new LinkedInSocialNetwork(this, linkedinKey, linkedinSecret, redirectUrl, linkedInScope);
            mSocialNetworkManager.addSocialNetwork(liNetwork);
            mLinkedinShareView.setSocialNetwork(liNetwork);

            getFragmentManager().beginTransaction().add(mSocialNetworkManager, SOCIAL_NETWORK_TAG).commit();
            mSocialNetworkManager.setOnInitializationCompleteListener(this);
        }
    }

    @Override
    public void onSocialNetworkManagerInitialized() {
        for (SocialNetwork socialNetwork : mSocialNetworkManager.getInitializedSocialNetworks()) {
            socialNetwork.setOnLoginCompleteListener(this);
        }
    }

    @Override
    public void onLoginSuccess(int socialNetworkID) {
        updateSocialUi(socialNetworkID, true);
    }

    @Override
    public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
        showToast(R.string.log_in_error_generic);
        updateSocialUi(socialNetworkID, false);
    }

    private void updateSocialUi(SocialNetwork socialNetwork) {
        updateSocialUi(socialNetwork.getID(), socialNetwork.isConnected());
    }

    /**
     * An id outside the four networks changes no toggle but still hides the progress dialog.
     */
    private void updateSocialUi(int networkId, boolean connected) {
        switch (networkId) {
            case GOOGLE_PLUS:
                mPlusShareView.setChecked(connected);
                break;
            case FACEBOOK:
                mFacebookShareView.setChecked(connected);
                break;
            case TWITTER:
                mTwitterShareView.setChecked(connected);
                break;
            case LINKEDIN:
                mLinkedinShareView.setChecked(connected);
                break;
        }
        hideDialog();
    }

    private void showDialog(int messageId) {
        // If the dialog is already showing, the new message is ignored and the first one stays.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(getString(messageId));
            mProgressDialog.show();
        }
    }

    private void hideDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * EventBus delivers on the main thread because of the method name. Since the search posts the
     * event sticky, the last result is kept for a subscriber that registers after it was posted.
     */
    public void onEventMainThread(OnPlaceSearchResultsForPostReturnedEvent event) {
        placesLoaded(event.places);
    }

    private boolean hasImage() {
        return !mImageFiles.isEmpty();
    }

    private boolean hasText() {
        return mPostText.getText().toString().trim().length() > 0;
    }

    private boolean hasSocialShare() {
        return isReadyToShare(mPlusShareView) || isReadyToShare(mFacebookShareView)
                || isReadyToShare(mTwitterShareView) || isReadyToShare(mLinkedinShareView);
    }

    /**
     * A toggle counts only when it is both enabled, meaning the content suits the network, and
     * checked.
     */
    private boolean isReadyToShare(SocialShareView ssv) {
        return ssv.isEnabled() && ssv.isChecked();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Re-runs the readiness and share-availability checks on every edit.
        updateUi();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void postSocialMedia() {
        showDialog(R.string.progress_dialog_wait_text);
        // Only Facebook, Twitter and LinkedIn report back to the listener, so only they are
        // counted; Google+ opens a dialog that reports nothing. Example: Twitter and Facebook
        // checked gives a count of 2, and cleanUp runs after both callbacks.
        int shareCount = getShareCount(mFacebookShareView, mTwitterShareView, mLinkedinShareView);
        SocialSharePostingListener listener = new SocialSharePostingListener(shareCount);
        postToSocialNetwork(mLinkedinShareView, listener);
        postToSocialNetwork(mTwitterShareView, listener);
        if (isReadyToShare(mFacebookShareView)) {
            String text = mPostText.getText().toString().trim();
            // Facebook gets a photo post with the first image and the text when an image exists,
            // and otherwise a plain message.
            if (hasImage()) {
                mFacebookShareView.getSocialNetwork().requestPostPhoto(mImageFiles.get(0), text, listener);
            } else if (hasText()) {
                mFacebookShareView.getSocialNetwork().requestPostMessage(text, listener);
            }
        }

        if (isReadyToShare(mPlusShareView)) {
            String text = mPostText.getText().toString().trim();
            if (hasImage()) {
                // Posts with images are not shared to Google+
            } else if (hasText()) {
                // The Google+ share goes through requestPostDialog with the text and place link,
                // and nothing is counted for it.
                GooglePlusSocialNetwork socialNetwork = (GooglePlusSocialNetwork) mPlusShareView.getSocialNetwork();
                Bundle params = new Bundle();
                params.putString("message", text);
                params.putString("link", getPlaceUrl());
                socialNetwork.requestPostDialog(params);
            }
        }
    }

    private String getPlaceUrl() {
        // Builds a share link from a fixed base with the place name and id as query parameters.
        // Example: name "Cafe" and id "p1" give the query name=Cafe&place=p1.
        Place place = (Place) mPlacePicker.getSelectedItem();
        return Uri.parse("http://share.example/")
                .buildUpon()
                .appendQueryParameter("name", place.getName())
                .appendQueryParameter("place", place.getId())
                .build()
                .toString();
    }

    private String getPlaceName() {
        return ((Place) mPlacePicker.getSelectedItem()).getName();
    }

    private void postToSocialNetwork(SocialShareView ssv, OnPostingCompleteListener listener) {
        // Each ready network gets a link post with the place link and name, plus the first image
        // path as "picture" when there is one. An exception is passed to listener.onError, so the
        // share count still drops.
        try {
            if (isReadyToShare(ssv)) {
                String text = mPostText.getText().toString().trim();

                Bundle bundle = new Bundle();
                bundle.putString("link", getPlaceUrl());
                bundle.putString("name", getPlaceName());
                if (hasImage()) {
                    bundle.putString("picture", mImageFiles.get(0).getAbsolutePath());
                }

                ssv.getSocialNetwork().requestPostLink(bundle, text, listener);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Social share exception: " + ssv.getId(), ex);
            listener.onError(ssv.getSocialNetwork().getID(), "0", ex.getMessage(), null);
        }
    }

    /**
     * Counts the given views that are ready to share. Example: Facebook ready, Twitter disabled
     * and LinkedIn unchecked give 1.
     */
    private int getShareCount(SocialShareView... views) {
        int count = 0;
        for (SocialShareView ssv : views) {
            if (isReadyToShare(ssv)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts down from the number of shares. Success and failure both decrement, so cleanUp runs
     * once the count reaches zero however the shares end. AtomicInteger keeps each decrement
     * consistent whichever thread delivers the callback.
     */
    private class SocialSharePostingListener implements OnPostingCompleteListener {
        AtomicInteger mAtomicInteger;

        private SocialSharePostingListener(int overallCount) {
            mAtomicInteger = new AtomicInteger(overallCount);
        }

        @Override
        public void onPostSuccessfully(int socialNetworkID) {
            if (mAtomicInteger.decrementAndGet() <= 0) {
                cleanUp();
            }
        }

        @Override
        public void onError(int socialNetworkID, String requestID, String errorMessage, Object data) {
            Log.e(TAG, "Social share fail id-" + socialNetworkID + " : " + errorMessage);
            if (mAtomicInteger.decrementAndGet() <= 0) {
                cleanUp();
            }
        }

        /**
         * Hides the dialog, finishes the activity and starts PostService through the application
         * instance. Any exception from these steps is logged rather than thrown.
         */
        private void cleanUp() {
            hideDialog();
            try {
                getActivity().finish();
                ValvaZaApp.getInstance().startService(new Intent(getActivity(), PostService.class));
            } catch (Exception e) {
                Log.e(TAG, "Failed to finish activity", e);
            }
        }
    }

    /**
     * Async task for searching for nearby places
     */
    private class SearchAsyncTask extends AsyncTask<LatLng, Void, ArrayList<Place>> {
        /**
         * Searches around the last known location and sends the result as a sticky event instead
         * of calling placesLoaded directly.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingView();
        }

        @Override
        protected ArrayList<Place> doInBackground(LatLng... params) {
            LatLng location = params[0];
            int radius = 100;

            ArrayList<Place> places = null;
            // A null location skips the search and returns null, which placesLoaded treats as no
            // places and finishes the screen.
            if (location != null) {
                places = PlaceManager.search(null, location, radius);
            }
            if (places != null && places.size() > 0) {
                // Results are sorted with Place.PlaceDistanceComparator, so the spinner's first
                // entry is the one that comparator places first.
                Collections.sort(places, new Place.PlaceDistanceComparator());
            }
            return places;
        }

        @Override
        protected void onPostExecute(ArrayList<Place> places) {
            super.onPostExecute(places);
            EventBus.getDefault().postSticky(new OnPlaceSearchResultsForPostReturnedEvent(places));
        }
    }

    /**
     * Custom array adapter for the spinner selecting the place
     */
    private class PlaceSelectorAdaptor extends ArrayAdapter<Place> {

        /**
         * The layout resource passed to the superclass is 0 because both view methods inflate
         * their own layouts. Each method reuses convertView as a TextView and shows only the place
         * name.
         */
        private final LayoutInflater mInflater;

        public PlaceSelectorAdaptor(Context context, List<Place> data) {
            super(context, 0, data);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Place place = getItem(position);

            TextView name;

            if (convertView == null) {
                name = (TextView) mInflater.inflate(
                        android.R.layout.simple_spinner_item, parent, false);
            } else {
                name = (TextView) convertView;
            }

            name.setText(place.getName());

            return name;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            Place place = getItem(position);

            TextView name;

            if (convertView == null) {
                name = (TextView) mInflater.inflate(
                        android.R.layout.simple_spinner_dropdown_item, parent, false);
            } else {
                name = (TextView) convertView;
            }

            name.setText(place.getName());

            return name;
        }
    }
}
