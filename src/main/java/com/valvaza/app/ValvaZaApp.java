package com.valvaza.app;

import android.app.Application;

import com.valvaza.services.Data;
import com.valvaza.services.DataObserver;
import com.valvaza.services.KinveyRequestFactory;
import com.valvaza.utils.StringUtils;

/**
 * The application: starts the local store, the data observer, the request factory, the fonts and
 * the backend client, which nothing else initializes.
 */
public class ValvaZaApp extends Application {
    private static ValvaZaApp sInstance;

    public static ValvaZaApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Data.initialize(this);
        DataObserver.initialize(this);
        KinveyRequestFactory.initializeFactory(this);
        StringUtils.initialize(this);
        Kinvey.initialize(this);
    }
}
