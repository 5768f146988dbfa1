package com.valvaza.ui.view.tutorial;

import android.view.View;

import com.valvaza.ui.view.AbsolutePopupView.PopupDirection;

/**
 * Class containing information needed to construct a tutorial popup
 *
 */
public class TutorialItem {
    /**
     * Holds what one tutorial popup needs. All four fields are set once in the constructor and
     * only read through the getters.
     */
    private View mTarget;
    private int mStringId;
    private PopupDirection mDirection;
    private boolean mCenter;

    /**
     * Constructor
     * @param stringId string resource
     * @param direction direction of the popup relative to the target view
     * @param target view target
     */
    public TutorialItem(int stringId, PopupDirection direction, View target) {
        // Defaults center to false, so the popup is shown with zero offsets instead of at the
        // target's centre.
        this(stringId, direction, target, false);
    }

    /**
     * Constructor
     * @param stringId string resource
     * @param direction direction of the popup relative to the target view
     * @param target view target
     * @param center true to have the triangle in the center of the target view, false otherwise
     */
    public TutorialItem(int stringId, PopupDirection direction, View target, boolean center) {
        mStringId = stringId;
        mDirection = direction;
        mTarget = target;
        mCenter = center;
    }

    public int getStringId() { return mStringId; }
    public PopupDirection getDirection() { return mDirection; }
    public View getTarget() { return mTarget; }
    public boolean isCenter() { return mCenter; }

}
