/*
 * A cached feed post that holds a FeedItem payload. It also copies the payload's user id, place id
 * and creation time into separate fields, and keeps a friend flag there. The query and sort
 * constants match these field names. An entry goes stale two hours after retrieval. setLiked and
 * incrementCommentCount change the parsed payload in place, so prepForSave must run afterwards for
 * the change to reach the stored JSON. ViewHolder fills one feed row from an entry's payload and
 * forwards taps to an OnFeedEntryClickedListener.
 */
package com.valvaza.model.persist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.common.base.Strings;
import com.valvaza.R;
import com.valvaza.model.FeedItem;
import com.valvaza.ui.listener.DefaultPatchworkItemClickListener;
import com.valvaza.ui.view.ProfilePhotoView;
import com.valvaza.utils.StringUtils;
import com.zennerix.patchworklayout.PatchworkLayout;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class FeedEntry extends BaseEntry<FeedItem> {
    /**
     * The constant by which to sort query results by.
     */
    public static final String SORT_BY_CREATION_TIME = "creationTime";

    /**
     * The constant by which to search query results.
     */
    public static final String QUERY_BY_USER = "userId";

    /**
     * The constant by which to search query results.
     */
    public static final String QUERY_BY_CREATION_TIME = "creationTime";

    /**
     * The constant by which to search query results.
     */
    public static final String QUERY_BY_PLACE = "placeId";

    /**
     * The constant by which to search query results by boolean.
     */
    public static final String FIELD_FRIEND = "isFriend";
    /**
     * The time which the object expires.
     */
    private static final long EXPIRE_TIME = TimeUnit.HOURS.toMillis(2);

    /**
     * The friend flag is never taken from the payload; it changes only through setFriend.
     */
    private boolean isFriend;

    private String userId;

    private String placeId;

    /**
     * The creation time stays null until setPayload copies it from the payload.
     */
    private Date creationTime;

    /**
     * With no id given, itemId stays null until setPayload fills it with the post id.
     */
    public FeedEntry() {
        this(null);
    }

    public FeedEntry(String itemId) {
        this.itemId = itemId;
    }

    public void setFriend(boolean friend) {
        this.isFriend = friend;
    }

    public boolean isFriend() {
        return isFriend;
    }

    /**
     * This expects a payload to be present. The like count changes only when b differs from the
     * current state. For example, 5 likes with isLiked false, then setLiked(true), gives 6 likes
     * with isLiked true. A second setLiked(true) leaves it at 6.
     */
    public void setLiked(boolean b) {
        int numLikes = getPayload().getLikes();
        boolean isLiked = getPayload().isLiked();
        if (b != isLiked) {
            if (b) {
                numLikes++;
            } else {
                numLikes--;
            }
            getPayload().setIsLiked(b);
            getPayload().setLikes(numLikes);
        }
    }

    /**
     * Each call adds exactly one, with no check against the server count, so the caller must call
     * it once per comment posted.
     */
    public void incrementCommentCount() {
        getPayload().setComments(getPayload().getComments() + 1);
    }

    @Override
    protected long getExpirationTime() {
        // With retrieved set to time T, expiry is T + 7,200,000 ms. If retrieved is null, expiry
        // falls two hours after the epoch, so isStale reports the entry as stale.
        return EXPIRE_TIME + (retrieved != null ? retrieved.getTime() : 0);
    }

    @Override
    protected FeedItem parsePayload() {
        // Returns null for a null or empty payLoad. The cached field then stays null, so
        // getPayload tries to parse again on its next call.
        FeedItem item = null;
        if (!Strings.isNullOrEmpty(payLoad)) {
            item = FeedItem.parseJson(payLoad, FeedItem.class);
        }
        return item;
    }

    @Override
    public void setPayload(FeedItem tPayload) {
        // The base call stores the payload, takes itemId from any "_id" key and stamps retrieved.
        // The post id assigned below then overwrites itemId. The payload and its creation time
        // must both be non-null here.
        super.setPayload(tPayload);
        this.creationTime = new Date(tPayload.getCreationTime().getValue());
        this.userId = tPayload.getUserId();
        this.placeId = tPayload.getPlaceId();
        this.itemId = tPayload.getPostId();
    }

    public interface OnFeedEntryClickedListener {
        void onLikeClicked(FeedEntry entry);

        void onCommentClicked(FeedEntry entry);

        void onImageClicked(String userId);

        void onPlaceClicked(String placeId);

        void onReportAbuseClicked(FeedEntry entry);

        void onFeedItemClicked(FeedEntry entry);
    }

    /**
     * The holder also acts as the click listener for the overflow popup it creates in
     * showOverflowDialog.
     */
    public static class ViewHolder implements android.widget.PopupMenu.OnMenuItemClickListener {
        private static final String TAG = ViewHolder.class.getSimpleName();
        @InjectView(R.id.user_image)
        /* package */ ProfilePhotoView userImage;
        @InjectView(R.id.user_name)
        /* package */ TextView userName;
        @InjectView(R.id.place_text)
        /* package */ TextView placeText;
        @InjectView(R.id.time)
        /* package */ TextView time;
        @InjectView(R.id.feed_photo_patches)
        /* package */ PatchworkLayout patches;
        @InjectView(R.id.text)
        /* package */ TextView text;
        @InjectView(R.id.like_number)
        /* package */ TextView numLikes;
        @InjectView(R.id.comment_number)
        /* package */ TextView numComments;
        @InjectView(R.id.like_icon)
        /* package */ ImageView likeIcon;
        /* package */ FeedEntry feedEntry;
        private Context mContext;
        OnFeedEntryClickedListener onFeedItemClickedListener;

        public ViewHolder(View view, Activity activity, OnFeedEntryClickedListener onFeedItemClickedListener) {
            // Injection must run first, because patches is null until then and setDefaultListener
            // needs it.
            ButterKnife.inject(this, view);

            DefaultPatchworkItemClickListener.setDefaultListener(patches, activity);

            mContext = view.getContext();
            this.onFeedItemClickedListener = onFeedItemClickedListener;
        }

        /**
         * If the payload is null, the entry is still stored but the views keep whatever the
         * previous entry put in them.
         */
        public void setFeedEntry(FeedEntry entry) {
            feedEntry = entry;
            FeedItem item = entry.getPayload();
            if (item != null) {
                userImage.setUser(item.getUserId());
                updateAllButImages();
                // The image strip is shown only for a non-empty image list. If setImages rejects
                // the list with an IllegalArgumentException, the strip is hidden again instead of
                // showing a partial set.
                if (item.getImages() != null && item.getImages().size() > 0) {
                    patches.setVisibility(View.VISIBLE);
                    try {
                        patches.setImages(item.getImages());
                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, "Illegal image set", e);
                        patches.setVisibility(View.GONE);
                    }
                } else {
                    patches.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Reads the payload again each time, so after setLiked or a comment it can refresh the
         * counts without reloading the images. setFeedEntry must have been called first.
         */
        public void updateAllButImages() {
            FeedItem item = feedEntry.getPayload();
            if (item != null) {
                userName.setText(item.getUserName());
                placeText.setText(item.getPlaceName());
                time.setText(StringUtils.formatTimeString(item.getCreationTime(), mContext));
                numLikes.setText(StringUtils.formatLikeString(item.getLikes(), mContext));
                numComments.setText(StringUtils.formatCommentString(item.getComments(), mContext));

                if (Strings.isNullOrEmpty(item.getText())) {
                    text.setVisibility(View.GONE);
                } else {
                    text.setVisibility(View.VISIBLE);
                    text.setText(item.getText());
                }

                if (item.isLiked()) {
                    // An AnimationDrawable here is the like animation started in like(). It is
                    // left in place so a refresh does not cut it short.
                    if (!(likeIcon.getDrawable() instanceof AnimationDrawable)) {
                        likeIcon.setImageResource(R.drawable.ic_like_on);
                    }
                } else {
                    likeIcon.setImageResource(R.drawable.ic_like_off);
                }
            }
        }

        @OnClick(R.id.btn_comment)
        public void comment() {
            onFeedItemClickedListener.onCommentClicked(feedEntry);
        }

        /**
         * The icon is switched from the payload's current like state before the listener is told.
         * Changing the state itself is left to the listener.
         */
        @OnClick(R.id.btn_like)
        public void like() {
            FeedItem item = feedEntry.getPayload();
            if (item.isLiked()) {
                likeIcon.setImageResource(R.drawable.ic_like_off);
            } else {
                likeIcon.setImageResource(R.drawable.anim_like);
                // The cast relies on anim_like loading as an AnimationDrawable.
                AnimationDrawable animDrawable = (AnimationDrawable) likeIcon.getDrawable();
                animDrawable.start();
            }
            onFeedItemClickedListener.onLikeClicked(feedEntry);
        }

        @OnClick(R.id.place)
        public void place() {
            onFeedItemClickedListener.onPlaceClicked(feedEntry.getPayload().getPlaceId());
        }

        @OnClick(R.id.user_image)
        public void pictureUserPage() {
            onFeedItemClickedListener.onImageClicked(feedEntry.getPayload().getUserId());
        }

        /**
         * Tapping the user name opens the same user callback as tapping the photo.
         */
        @OnClick(R.id.user_name)
        public void nameUserPage() {
            onFeedItemClickedListener.onImageClicked(feedEntry.getPayload().getUserId());
        }

        @OnClick(R.id.btn_overflow)
        public void showOverflowDialog(View v) {
            PopupMenu popup = new PopupMenu(mContext, v);
            popup.inflate(R.menu.feed_item_overflow_menu);

            popup.setOnMenuItemClickListener(this);
            popup.show();
        }

        @OnClick(R.id.content_view)
        @Optional
        public void onClick(View v) {
            onFeedItemClickedListener.onFeedItemClicked(feedEntry);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Every menu item leads to the report-abuse confirmation, because the selected item is
            // never checked. Only the positive button calls the listener, since cancel has no
            // handler and just closes the dialog.
            new AlertDialog.Builder(mContext).setTitle(R.string.report_abuse)
                    .setMessage(R.string.report_abuse_confirmation)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onFeedItemClickedListener.onReportAbuseClicked(feedEntry);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null).show();
            return true;
        }
    }
}
