/*
 * Shows one feed post and its comments in a single list, with the post as a header row, comments
 * from the adapter and the comment box in a footer row. On first creation a background task loads
 * the post, its comments and each commenter's user, then posts OnFeedItemRetrievedEvent; the
 * main-thread handler fills the list or closes the activity on failure. After a state save, the
 * post is reread from Data by id and the comments from JSON in the bundle, with no reload. A
 * comment save shows a modal dialog until OnCommentEnteredEvent arrives.
 */
package com.valvaza.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.api.client.repackaged.com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.valvaza.R;
import com.valvaza.app.Kinvey;
import com.valvaza.events.OnCommentEnteredEvent;
import com.valvaza.events.OnFeedItemRetrievedEvent;
import com.valvaza.model.Comment;
import com.valvaza.model.persist.FeedEntry;
import com.valvaza.model.query.LikePost;
import com.valvaza.model.query.ReportPost;
import com.valvaza.services.Data;
import com.valvaza.services.KinveyRequestFactory;
import com.valvaza.services.ResultCallback;
import com.valvaza.ui.activity.PlaceDetailsActivity;
import com.valvaza.ui.activity.UserPageActivity;
import com.valvaza.ui.adapter.CommentAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Also serves as the comment box's text watcher, the popup menu listener for reporting, and the
 * listener for clicks in the header row.
 */
public class FeedItemFragment extends LoadingContentFragment
        implements TextWatcher, PopupMenu.OnMenuItemClickListener,
        FeedEntry.OnFeedEntryClickedListener {

    private static final String TAG = FeedItemFragment.class.getSimpleName();
    private static final String KEY_FEED_ITEM_ID = "key_feed_item_id";
    private static final String KEY_COMMENTS = "key_comments";
    private static final String KEY_CURRENT_COMMENT = "key__current_comment";
    private static final String KEY_KEYBOARD_OUT = "key_keyboard_out";
    private static final String KEY_JUMP_TO = "key_jump_to";
    private static final String KEY_ITEMS_RETRIEVED = "key_items_retrieved";
    /**
     * Binds the header row to mFeedEntry; its click callbacks come back to this fragment's
     * on...Clicked methods.
     */
    FeedEntry.ViewHolder mViewHolder;
    FeedEntry mFeedEntry;
    /**
     * Shared with mCommentAdapter, so appending here and calling notifyDataSetChanged shows a new
     * comment.
     */
    ArrayList<Comment> mComments;
    ArrayAdapter mCommentAdapter;
    @InjectView(R.id.text)
    TextView text;
    @InjectView(R.id.comment_edit)
    EditText commentText;
    @InjectView(R.id.comment_button)
    TextView commentButton;
    ListView mCommentListView;
    String mFeedId;
    /**
     * Row to select once comments are shown: 0 means no jump, -1 means the last row (the footer
     * with the comment box), and any other value is a saved first-visible position.
     */
    int mJumpTo = 0;
    /**
     * Created in updateUi, so it stays null until the post has been shown.
     */
    ProgressDialog mProgressDialog;

    /**
     * feedItemId is stored as the feed item id. straightToComment asks for the soft keyboard and a
     * jump to the last row, so the comment box is in view.
     */
    public static FeedItemFragment newInstance(String feedItemId,
            boolean straightToComment) {
        Bundle args = new Bundle();
        args.putString(KEY_FEED_ITEM_ID, feedItemId);
        if (straightToComment) {
            args.putBoolean(KEY_KEYBOARD_OUT, true);
            args.putInt(KEY_JUMP_TO, -1);
        }
        FeedItemFragment frag = new FeedItemFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the comments and a flag are stored; the post itself is not written to the bundle
        // and is reread from Data on restore. KEY_KEYBOARD_OUT is never saved, so the keyboard is
        // requested only on a first creation from arguments.
        outState.putString(KEY_FEED_ITEM_ID, mFeedId);
        if (mFeedEntry != null && mComments != null) {
            outState.putBoolean(KEY_ITEMS_RETRIEVED, true);
            outState.putStringArrayList(KEY_COMMENTS,
                    Comment.toJson(mComments));
        }
        if (commentText.length() > 0) {
            outState.putString(KEY_CURRENT_COMMENT,
                    commentText.getText().toString());
        }
        // Restoring this position returns the list to the same scroll place; a first visible row
        // of 0 means no jump at all.
        outState.putInt(KEY_JUMP_TO, mCommentListView.getFirstVisiblePosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup
            container, Bundle savedState) {
        // The list is the whole content view, so the post and the comment box scroll together with
        // the comments.
        mCommentListView = (ListView) inflater
                .inflate(R.layout.comment_list, container, false);
        View header = inflater.inflate(R.layout.frag_feed_item_header,
                mCommentListView, false);
        View footer = inflater.inflate(R.layout.frag_feed_item_footer,
                mCommentListView, false);
        mCommentListView.addHeaderView(header);
        mCommentListView.addFooterView(footer);

        // Runs after the header and footer are added, because ListView's id lookup also searches
        // its header and footer views.
        ButterKnife.inject(this, mCommentListView);
        mViewHolder = new FeedEntry.ViewHolder(header, getActivity(), this);
        text.setMaxLines(100);

        // With no saved state, the arguments from newInstance supply the id and the optional
        // keyboard and jump flags.
        if (savedState == null) {
            savedState = getArguments();
        }
        mFeedId = savedState.getString(KEY_FEED_ITEM_ID);

        if (savedState.containsKey(KEY_CURRENT_COMMENT)) {
            commentText.setText(savedState.getString(KEY_CURRENT_COMMENT));
        }
        if (savedState.containsKey(KEY_JUMP_TO)) {
            mJumpTo = savedState.getInt(KEY_JUMP_TO);
        }

        if (savedState.containsKey(KEY_KEYBOARD_OUT)) {
            if (savedState.getBoolean(KEY_KEYBOARD_OUT)) {
                // The soft keyboard is requested only when the device reports no hardware
                // keyboard.
                if (!isHardwareKeyboardAvailable()) {
                    InputMethodManager imm = getInputMethodManager();
                    imm.showSoftInput(commentText, 0);
                }
            }
        }

        // Restore path: the comments come back from the JSON list written in onSaveInstanceState.
        if (savedState.containsKey(KEY_ITEMS_RETRIEVED) &&
                savedState.getBoolean(KEY_ITEMS_RETRIEVED)) {
            mFeedEntry = Data.getByItemId(FeedEntry.class, mFeedId);
            mComments = Comment.parseJson(savedState.getStringArrayList
                    (KEY_COMMENTS), Comment.class);
            updateUi(mFeedEntry, mComments);
        } else {
            // The loading view stays up until updateUi calls showContentView. When loading fails
            // the task posts an event without a post, which closes the screen.
            new FeedItemAsyncTask().execute(mFeedId);
            showLoadingView();
        }

        return mCommentListView;
    }

    /**
     * Called once data exists, from either the restore path or the retrieval event. It stores the
     * data, builds the adapter, applies mJumpTo and creates the progress dialog used by comment
     * submission. Example: with 3 comments the list count is 5 including header and footer, so an
     * mJumpTo of -1 selects row 4, the footer.
     */
    private void updateUi(FeedEntry entry, ArrayList<Comment> comments) {
        mFeedEntry = entry;
        mComments = comments;
        mViewHolder.setFeedEntry(mFeedEntry);
        mCommentAdapter = new CommentAdapter(getActivity(), mComments);
        mCommentListView.setAdapter(mCommentAdapter);
        if (mJumpTo != 0) {
            mCommentListView.setSelection(mJumpTo == -1 ?
                    mCommentListView.getCount() - 1 : mJumpTo);
        }
        commentText.addTextChangedListener(this);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        // Not cancelable, so it cannot be dismissed while a comment save is pending; only
        // cancelDialog closes it.
        mProgressDialog.setCancelable(false);
        updateUi();
    }

    /**
     * Redraws the header except its images, refreshes the comment button and switches from the
     * loading view to the content.
     */
    private void updateUi() {
        mViewHolder.updateAllButImages();
        updateCommentButton();
        showContentView();
    }

    /**
     * Enabled only when the trimmed text is non-empty; for example, a box holding "  " leaves it
     * disabled.
     */
    private void updateCommentButton() {
        commentButton.setEnabled(
                !Strings.isNullOrEmpty(commentText.getText().toString().trim()));
    }

    @OnClick(R.id.comment_button)
    public void onCommentSubmitted() {
        Comment comment = new Comment();
        comment.setPostId(mFeedEntry.getPayload().getPostId());
        comment.setText(commentText.getText().toString());
        KinveyRequestFactory.saveComment(comment)
                .withResultCallback(new ResultCallback<Comment>() {
                    @Override
                    public void onSuccess(Comment result) {
                        result.setUser(Kinvey.getCurrentUser());
                        EventBus.getDefault().post(new OnCommentEnteredEvent(result));
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        EventBus.getDefault().post(new OnCommentEnteredEvent(null));
                    }
                });
        showDialog();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.report_abuse)
                .setMessage(R.string.report_abuse_confirmation)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KinveyRequestFactory.reportAbusePost(mFeedEntry.getPayload().getPostId())
                                .withResultCallback(new ResultCallback<ReportPost>() {
                                    @Override
                                    public void onSuccess(ReportPost result) {
                                        showToast(R.string.report_abuse_success, true);
                                    }

                                    @Override
                                    public void onFailure(Throwable error) {
                                        showToast(R.string.report_abuse_failed, true);
                                    }
                                });
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Returning true marks the menu click as handled.
        return true;
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread for a registered
     * subscriber, so this handler can touch views directly.
     */
    public void onEventMainThread(OnFeedItemRetrievedEvent event) {
        // A null entry is the failure signal from FeedItemAsyncTask.
        if (event.feedEntry == null) {
            showToast(R.string.failed_to_load_post);
            getActivity().finish();
        } else {
            updateUi(event.feedEntry, event.comments);
        }
    }

    public void onEventMainThread(OnCommentEnteredEvent event) {
        // On success the comment is appended, the count is raised and the box is cleared, which
        // disables the button through onTextChanged. On failure the typed text is kept. In both
        // cases the header is redrawn and the dialog closed.
        if (event.comment != null) {
            mComments.add(event.comment);
            mFeedEntry.incrementCommentCount();
            commentText.setText("");
            mCommentAdapter.notifyDataSetChanged();
        } else {
            showToast(R.string.failed_comment_save, true);
        }
        updateUi();
        cancelDialog();

    }

    @Override
    public void onCommentClicked(FeedEntry feedEntry) {
        // The last row is the footer that holds the comment box.
        mCommentListView.smoothScrollToPosition(mCommentListView.getCount() - 1);
    }

    @Override
    public void onImageClicked(String userId) {
        Intent intent = new Intent(getActivity(), UserPageActivity.class);
        intent.putExtra("extra_key_user_id", userId);
        // SINGLE_TOP reuses a UserPageActivity that is already at the top of the task instead of
        // stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Empty: clicking the post on this screen has no effect.
     */
    @Override
    public void onFeedItemClicked(FeedEntry feedEntry) {
    }

    @Override
    public void onLikeClicked(final FeedEntry feedEntry) {
        // Asks for the opposite of the current liked state. The new liked flag is then taken from
        // the server's answer, and the entry is stored with Data.put. A null answer counts as a
        // failure.
        KinveyRequestFactory
                .newLikePostRequest(feedEntry.getPayload().getPostId(),
                        !feedEntry.getPayload().isLiked())
                .withResultCallback(new ResultCallback<LikePost>() {
                    @Override
                    public void onSuccess(LikePost result) {
                        if (result != null) {
                            feedEntry.setLiked(result.isLiked());
                            updateUi();
                            Data.put(feedEntry);
                        } else {
                            likeFailed();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        likeFailed();
                        Log.e(TAG, "FAILED TO LIKE", error);
                    }

                    // Redraws the header from the unchanged entry after the error toast.
                    private void likeFailed() {
                        showToast(getString(R.string.like_error), true);
                        updateUi();
                    }
                });

    }

    @Override
    public void onPlaceClicked(String placeId) {
        Intent i = new Intent(getActivity(), PlaceDetailsActivity.class);
        i.putExtra("extra_id", placeId);
        startActivity(i);
    }

    @Override
    public void onReportAbuseClicked(FeedEntry feedEntry) {
        // Reports right away, without the confirmation dialog that onMenuItemClick uses.
        KinveyRequestFactory.reportAbusePost(feedEntry.getPayload().getPostId())
                .withResultCallback(new ResultCallback<ReportPost>() {
                    @Override
                    public void onSuccess(ReportPost result) {
                        showToast(R.string.report_abuse_success, true);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        showToast(R.string.report_abuse_failed, true);
                    }
                });
    }

    private void showDialog() {
        // The guards keep show and dismiss from being repeated on a dialog that is already in that
        // state.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void cancelDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private boolean isHardwareKeyboardAvailable() {
        // Any keyboard type other than KEYBOARD_NOKEYS counts as a hardware keyboard.
        return getResources().getConfiguration().keyboard
                != Configuration.KEYBOARD_NOKEYS;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int
            after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int
            count) {
        // Each edit re-checks whether the submit button may be enabled.
        updateCommentButton();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Static, so the task holds no reference to the fragment; its result reaches the fragment
     * through EventBus.
     */
    private static class FeedItemAsyncTask extends
            AsyncTask<String, Void, ResultsHolder> {

        @Override
        protected ResultsHolder doInBackground(String... params) {
            // The requests run one after another on this background thread: one for the post, one
            // for its comments and one for each comment's user, so 10 comments mean 12 blocking
            // calls.
            String itemId = params[0];
            ResultsHolder holder = null;
            // A new FeedEntry is made when the id is not stored yet, and it is stored with
            // Data.put once its payload arrives.
            FeedEntry entry = Data.getByItemId(FeedEntry.class, itemId);
            if (entry == null) {
                entry = new FeedEntry(itemId);
            }
            try {
                // Only the first post returned is used; an empty array throws and, like any other
                // error, leaves holder null.
                entry.setPayload(KinveyRequestFactory
                        .getPosts(itemId).await()[0]);
                Data.put(entry);
                Comment[] array = KinveyRequestFactory
                        .getComments(entry.getPayload()).await();
                for (Comment comment : array) {
                    comment.setUser(KinveyRequestFactory
                            .getUser(comment.getUserId()).await());
                }
                ArrayList<Comment> comments = Lists.newArrayList(array);
                holder = new ResultsHolder(entry, comments);
            } catch (Throwable throwable) {
                // Catching Throwable turns every failure, including a failed user lookup, into a
                // null result.
                Log.e(TAG, "Getting post: " + itemId, throwable);
            }
            return holder;
        }

        @Override
        protected void onPostExecute(ResultsHolder results) {
            super.onPostExecute(results);
            // results is null when loading the post failed
            if (results != null) {
                EventBus.getDefault().post(new OnFeedItemRetrievedEvent(results
                        .entry, results.comments));
            } else {
                EventBus.getDefault().post(new OnFeedItemRetrievedEvent(null, null));
            }
        }


    }

    /**
     * Carries both results from doInBackground to onPostExecute.
     */
    private static class ResultsHolder {
        FeedEntry entry;
        ArrayList<Comment> comments;

        private ResultsHolder(FeedEntry entry, ArrayList<Comment> comments) {
            this.entry = entry;
            this.comments = comments;
        }
    }
}
