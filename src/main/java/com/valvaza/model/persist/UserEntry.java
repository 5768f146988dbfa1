/*
 * A cached User payload that goes stale fourteen days after retrieval. Its isFriend flag is stored
 * beside the JSON under the name FIELD_FRIEND. It defaults to false and changes only through
 * setIsFriend.
 */
package com.valvaza.model.persist;

import com.google.common.base.Strings;
import com.valvaza.model.User;

import java.util.concurrent.TimeUnit;

public class UserEntry extends BaseEntry<User> {
    /**
     * The time which the object expires.
     */
    private static final long EXPIRE_TIME = TimeUnit.DAYS.toMillis(14);

    /**
     * The constant by which to search query results by boolean.
     */
    public static final String FIELD_FRIEND = "isFriend";
    protected boolean isFriend = false;

    @Override
    protected User parsePayload() {
        User item = null;
        if (!Strings.isNullOrEmpty(payLoad)) {
            item = User.parseJson(payLoad, User.class);
        }
        return item;
    }

    @Override
    protected long getExpirationTime() {
        // With retrieved null, expiry is fourteen days after the epoch, so the entry counts as
        // stale.
        return EXPIRE_TIME + (retrieved != null ? retrieved.getTime() : 0);
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }
}
