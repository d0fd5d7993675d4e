/*
 * Checks the app's entry point: the launcher intent must name the splash screen, which shows its
 * image and later starts the menu and finishes.
 */
package com.jalrerio.ticklepink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void launcherShowsSplashThenOpensMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest through the package manager, so this checks
        // the declared entry point.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        assertNotNull(splash.findViewById(R.id.SplashImageView));

        // join waits for the splash's own thread t1 for at most five seconds and returns quietly
        // on timeout, in which case the checks below fail.
        splash.t1.join(5000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SmileboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
