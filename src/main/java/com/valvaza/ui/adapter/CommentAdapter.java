/*
 * Shows a list of comments, each row with the author's photo, full name and text, and opens that
 * author's user page when the photo or the name is tapped. getView inflates a row only when no
 * recycled view is passed and keeps a ViewHolder in the view's tag. It rebinds the holder's views
 * and its comment field on every call. The click handler reads that comment field, so a tap opens
 * the user of the row's current item.
 */
package com.valvaza.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.valvaza.R;
import com.valvaza.model.Comment;
import com.valvaza.model.User;
import com.valvaza.ui.activity.UserPageActivity;
import com.valvaza.ui.view.ProfilePhotoView;

import java.util.List;

/**
 * The adapter to bind {@link com.valvaza.model.Comment} data to a layout
 */
public class CommentAdapter extends ArrayAdapter<Comment> {
    private static final String TAG = FeedAdapter.class.getSimpleName();
    private final LayoutInflater mInflater;

    public CommentAdapter(Context ctx, List<Comment> comments) {
        super(ctx, 0, comments);
        this.mInflater = LayoutInflater.from(ctx);
    }


    @Override public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            view = mInflater.inflate(R.layout.comment_list_row, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            // A recycled view already carries the holder stored in the inflate branch, so its
            // views are not looked up again.
            holder = (ViewHolder) view.getTag();
        }

        Comment c = getItem(position);
        User u = c.getUser();
        holder.userImage.setUser(u);
        // First and last name are joined by a single space, e.g. "Jo" and "Park" give "Jo Park".
        holder.userName.setText(u.getFirstName() + " " + u.getLastName());
        holder.text.setText(c.getText());

        // This must be set on every bind because the holder outlives any one item and userClick
        // reads it.
        holder.comment = c;

        return view;
    }

    class ViewHolder {

        @InjectView(R.id.user_image) ProfilePhotoView userImage;
        @InjectView(R.id.user_name) TextView userName;
        @InjectView(R.id.text) TextView text;

        Comment comment;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

        /**
         * Puts the comment's user id under "extra_key_user_id" and starts UserPageActivity from
         * the adapter's context.
         */
        @OnClick({R.id.user_name, R.id.user_image})
        public void userClick() {
            Intent intent = new Intent(getContext(), UserPageActivity.class);
            intent.putExtra("extra_key_user_id", comment.getUserId());
            getContext().startActivity(intent);
        }
    }
}
