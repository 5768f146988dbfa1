package com.valvaza.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.plus.Plus;
import com.valvaza.events.OnGoogleApiConnectedEvent;
import com.valvaza.events.ShowToastEvent;
import com.valvaza.utils.LocationUtils;
import com.valvaza.utils.PlayServicesUtils;

import de.greenrobot.event.EventBus;

public class BaseActivity extends ActionBarActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static, so it is shared by all activities. It keeps the last value, possibly null, when no
     * fresh one can be read.
     */
    private static LatLng sLastKnownLocation = null;

    public GoogleApiClient mGoogleApiClient;

    private boolean mIsRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so the client exists before onStart connects it.
        mGoogleApiClient = getGoogleApiBuilder().build();
    }

    /**
     * Subclasses can override this to add APIs. It returns an unbuilt builder.
     */
    protected GoogleApiClient.Builder getGoogleApiBuilder() {
        return new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addApi(Plus.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);
    }

    protected GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    protected void registerForEvents() {
        registerForEvents(false);
    }

    protected void registerForEvents(boolean sticky) {
        // EventBus rejects registering the same subscriber twice, so any earlier registration is
        // dropped first. This also allows switching to sticky delivery.
        if (mIsRegistered) {
            EventBus.getDefault().unregister(this);
        }

        if (sticky) {
            EventBus.getDefault().registerSticky(this);
        } else {
            EventBus.getDefault().register(this);
        }

        mIsRegistered = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerForEvents();
        mGoogleApiClient.connect();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        // This activity's connected event goes stale here; onStart connects and posts it again.
        OnGoogleApiConnectedEvent connected = EventBus.getDefault().getStickyEvent(OnGoogleApiConnectedEvent.class);
        if (connected != null && connected.baseActivity == this) {
            EventBus.getDefault().removeStickyEvent(connected);
        }
    }

    public LatLng getLastKnownLocation() {
        if (PlayServicesUtils.checkGooglePlaySevices(this)) {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                // Refreshed only with Play Services available and the client connected. Otherwise
                // the earlier value is returned.
                sLastKnownLocation = LocationUtils.getLatLng(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient));
                LocationUtils.setLastKnownLocation(sLastKnownLocation);
            }
        }
        return sLastKnownLocation;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Views are injected right after the layout is set, so subclasses can use injected fields
        // after setContentView.
        ButterKnife.inject(this);
    }

    /**
     * Pops up a little toast message at the bottom of the screen
     * @param toasty Message to be displayed
     */
    public void showToast(String toasty) {
        showToast(toasty, false);
    }

    /**
     * Pops up a little toast message at the bottom of the screen
     * @param toastyId The resource id of the message to be displayed
     */
    public void showToast(int toastyId) {
        showToast(toastyId, false);
    }

    /**
     * Pops up a toast message at the bottom of the screen, and optionally indicate that it
     * should be shown longer.
     * @param toasty Message to be displayed
     * @param longToast  If true the message will be displayed longer than a normal toast.
     */
    public void showToast(String toasty, boolean longToast) {
        // Toasts go through the event bus and are shown by onEventMainThread in a registered
        // activity.
        EventBus.getDefault().post(new ShowToastEvent(toasty, longToast));
    }

    /**
     * Pops up a toast message at the bottom of the screen, and optionally indicate that it
     * should be shown longer.
     * @param toastyId The id of the message to be displayed
     * @param longToast  If true the message will be displayed longer than a normal toast.
     */
    public void showToast(int toastyId, boolean longToast) {
        EventBus.getDefault().post(new ShowToastEvent(toastyId, longToast));
    }

    /**
     * Delivered on the main thread because showing a toast touches the UI.
     */
    public void onEventMainThread(ShowToastEvent event) {
        event.showToast(this);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Sticky, so subscribers that register after connection still receive it.
        EventBus.getDefault().postSticky(new OnGoogleApiConnectedEvent(this));
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Cleared so later subscribers do not see a stale connection, then the client reconnects.
        EventBus.getDefault().removeStickyEvent(OnGoogleApiConnectedEvent.class);
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Cleared so no one treats the client as connected.
        EventBus.getDefault().removeStickyEvent(OnGoogleApiConnectedEvent.class);
    }
}
