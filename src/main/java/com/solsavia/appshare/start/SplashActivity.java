/*
 * Hosts the splash screen in a fragment container. On first creation it adds a new SplashFragment
 * under a tag, and the window is set to 32-bit RGBA once attached.
 */
package com.solsavia.appshare.start;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.solsavia.appshare.R;

public class SplashActivity extends FragmentActivity {
    private final String splashTag = "splash";
    private SplashFragment splashFragment;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        // After recreation the fragment is found again by its tag, so a second copy is not added.
        splashFragment = (SplashFragment) getFragmentManager().findFragmentByTag(splashTag);
        if (splashFragment == null) {
            splashFragment = SplashFragment.newInstance();
            getFragmentManager().beginTransaction().replace(R.id.splash_fragment_container, splashFragment, splashTag).commit();
        }
    }
}
