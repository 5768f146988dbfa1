package com.valvaza.model.persist;

import com.valvaza.model.GoBackGenericJson;

import java.util.Date;

import nl.qbusict.cupboard.annotation.Ignore;

/**
 * Cached row that stores its payload as a JSON string. The parsed form is built lazily and kept
 * only in memory.
 */
public abstract class BaseEntry<T extends GoBackGenericJson> {
    protected Long _id;

    protected String itemId;

    protected Date retrieved;

    @Ignore
    protected transient T mParsedPayload;

    protected String payLoad;

    public BaseEntry() {
    }

    public Long getId() {
        return _id;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * Returns a value indicating whether or not this cached object has
     * expired.
     */
    public boolean isStale() {
        return getExpirationTime() < System.currentTimeMillis();
    }

    /**
     * Sets the time at which this cached object was retrieved from it's
     * origin source.
     */
    public void refresh() {
        retrieved = new Date();
    }

    public T getPayload() {
        if (mParsedPayload == null) {
            mParsedPayload = parsePayload();
        }
        return mParsedPayload;
    }

    /**
     * An existing parsed payload is updated in place, so holders of the old reference see the new
     * values. Retrieved is reset to now.
     */
    public void setPayload(T tPayload) {
        if (mParsedPayload != null) {
            mParsedPayload.copyFrom(tPayload);
        } else {
            mParsedPayload = tPayload;
        }
        if (tPayload.containsKey("_id")) {
            this.itemId = tPayload.get("_id").toString();
        }
        retrieved = new Date();
    }

    /**
     * Call before saving, or edits to the parsed payload are lost. Does nothing when no payload
     * was parsed or set.
     */
    public void prepForSave() {
        if (mParsedPayload != null) {
            this.payLoad = mParsedPayload.toJson();
        }
    }

    /**
     * Returns time the object expires.
     *
     * @return the time the object expires.
     */
    protected abstract long getExpirationTime();

    protected abstract T parsePayload();
}
