/*
 * Launches the app through AppHost and requires WelcomeActivity as the first recorded screen and
 * LoginActivity as the current one.
 */
package com.rallador.flemwifi;

import static org.junit.Assert.assertTrue;

import com.rallador.flemwifi.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherShowsWelcomeThenLogin() throws Exception {
        AppHost host = new AppHost().launch();
        assertTrue(host.seen.get(0).startsWith("WelcomeActivity"));
        assertTrue(host.current() instanceof LoginActivity);
    }
}
