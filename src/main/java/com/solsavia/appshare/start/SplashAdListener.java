package com.solsavia.appshare.start;

import android.content.Intent;

import com.solsavia.appshare.MainActivity;
import com.google.android.gms.ads.AdListener;

public class SplashAdListener extends AdListener {
    final SplashFragment fragment;

    public SplashAdListener(final SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailedToLoad(final int errorCode) {
    }

    /**
     * Opens MainActivity and finishes the splash activity, the same exit as when no ad is used,
     * unless the restarted splash has already taken that exit.
     */
    @Override
    public void onAdClosed() {
        if (fragment.getActivity().isFinishing())
            return;
        fragment.startActivity(new Intent(fragment.getActivity(), MainActivity.class));
        fragment.getActivity().finish();
    }

    @Override
    public void onAdOpened() {
    }
}
