/*
 * Starts the app at its splash screen against a stub server and checks that it hands over to the
 * main screen, whose first fragment shows the hot game list filled from the server. The main
 * activity is built from the very intent the splash screen started.
 */
package com.valvanex.cczhushou;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.valvanex.cczhushou.fragment.GameFragment;
import com.valvanex.cczhushou.ui.MainActivity;
import com.valvanex.cczhushou.ui.SplashActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * One stub server for every test in the class; as a JUnit class rule it is set up once before
     * the first test and torn down after the last.
     */
    @ClassRule
    public static final StubServer server = new StubServer();

    @Test
    public void splashReachesHomeShowingGameFragment() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen starts the next screen by itself after a delay, so the test polls for
        // the started intent instead of reading it once.
        Intent next = Wait.until(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Wait.until(splash::isFinishing); // the timer thread finishes it just after starting home

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        GameFragment home = (GameFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        RecyclerView hot = main.findViewById(R.id.rv_hot);
        Wait.until(() -> hot.getAdapter().getItemCount() > 1);
        assertTrue(home.isVisible());
    }
}
