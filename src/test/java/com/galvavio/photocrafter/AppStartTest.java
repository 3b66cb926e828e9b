/*
 * Starts the app at SplashActivity, lets one simulated second of main-looper time pass, and checks
 * that the activity started next is MainActivity. Both of MainActivity's entry buttons must be
 * visible, and the title and button labels it reached are printed.
 */
package com.galvavio.photocrafter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.galvavio.photocrafter.ui.MainActivity;
import com.galvavio.photocrafter.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Starts the app as the launcher does and prints the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashLeadsToMainScreenWithItsTwoButtons() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by one second, so work the splash has posted to run
        // within that second runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building MainActivity from the captured intent starts it the way the splash asked, with
        // whatever extras that intent carried.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Button take = main.findViewById(R.id.takeAPicture);
        Button load = main.findViewById(R.id.loadFromGallery);
        assertEquals(View.VISIBLE, take.getVisibility());
        assertEquals(View.VISIBLE, load.getVisibility());
        // The printed line is only a readout; the assertions above decide the result.
        System.out.println("Reached " + main.getClass().getSimpleName() + " [" + main.getSupportActionBar().getTitle()
                + "] with buttons: " + take.getText() + " | " + load.getText());
    }
}
