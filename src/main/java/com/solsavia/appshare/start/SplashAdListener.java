package com.solsavia.appshare.start;

import android.content.Intent;

import com.solsavia.appshare.MainActivity;
import com.google.android.gms.ads.a_2;

public class SplashAdListener extends a_2 {
    final SplashFragment fragment;

    public SplashAdListener(final SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a() {
    }

    @Override
    public void a(final int errorCode) {
    }

    /**
     * Opens MainActivity and finishes the splash activity, the same exit as when no ad is used.
     */
    @Override
    public void b() {
        fragment.startActivity(new Intent(fragment.getActivity(), MainActivity.class));
        fragment.getActivity().finish();
    }

    @Override
    public void c() {
    }
}
