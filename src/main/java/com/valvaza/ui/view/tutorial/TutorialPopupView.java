package com.valvaza.ui.view.tutorial;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valvaza.R;
import com.valvaza.ui.view.AbsolutePopupView;

/**
 * Class for showing a tutorial popup
 *
 */
public class TutorialPopupView extends AbsolutePopupView {
    TutorialItem mItem;
    TextView mTextView;

    /**
     * Constructor
     * @param activity Activity
     * @param ti TutorialItem containing needed information for the popup
     */
    public TutorialPopupView(Activity activity, TutorialItem ti) {
        super(activity);

        mItem = ti;

        // Setup layout
        View v = setContentView(R.layout.text_prompt);
        mTextView = (TextView) v.findViewById(R.id.text);
        mTextView.setText(mItem.getStringId());
        View confirm = v.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Touches outside the popup are swallowed but do not close it, so only the confirm button
        // dismisses it.
        setConsumeOutsideTouch(true);
        setDismissOnOutsideTouch(false);
    }

    public void show() {
        // Offsets stay 0 unless centering was requested for this item.
        int x = 0;
        int y = 0;

        // If we need to center the triangle on the view, get the center x and y
        if (mItem.isCenter()) {
            x = getCenterX(mItem.getTarget());
            y = getCenterY(mItem.getTarget());
        }
        showRelativeToView(mItem.getTarget(), mItem.getDirection(), x, y,
                false);
    }

    /**
     * Method for calculating the center x point on a view
     * @param v view
     * @return center x point
     */
    private int getCenterX(View v) {
        // Centre in the parent's coordinates. For example, width 201 and left 40 give 100 + 40 =
        // 140, because integer division drops the odd half pixel.
        int centerX = v.getWidth() / 2;

        return centerX + v.getLeft();
    }

    /**
     * Method for calculating the center y point on a view
     * @param v view
     * @return center y point
     */
    private int getCenterY(View v) {
        // Same rule on the vertical axis, measured from the view's top within its parent.
        int centerY = v.getHeight() / 2;

        return centerY + v.getTop();
    }
}
