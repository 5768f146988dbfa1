/*
 * Binds the two login buttons of the Welcome layout to Welcome.googleLogin and
 * Welcome.facebookLogin, following ButterKnife's pattern for @OnClick methods. inject looks up
 * each view as required, so a missing view id fails at injection instead of being skipped. reset
 * has nothing to clear because no view fields are bound.
 */
package com.valvaza.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valvaza.R;

public class Welcome$$ViewInjector {
    public static void inject(final ButterKnife.Finder finder, final com.valvaza.ui.activity.Welcome target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.google_login, "method 'googleLogin'");
        // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap starts the
        // login flow only once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.googleLogin();
                    }
                });
        view = finder.findRequiredView(source, R.id.facebook_login, "method 'facebookLogin'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            android.view.View p0
                    ) {
                        target.facebookLogin();
                    }
                });
    }

    public static void reset(com.valvaza.ui.activity.Welcome target) {
    }
}
