/*
 * Runs once for each of four locale qualifiers. Three EEA locales each press a different consent
 * dialog button, and a US locale expects no dialog. Each case checks that the splash goes on to
 * MainActivity. Analytics must reach the FirebaseAnalytics log tag only where expected, and a
 * second start must ask nothing yet still reach MainActivity.
 */
package com.galvavio.photocrafter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.galvavio.photocrafter.AppSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The consent step of SplashActivity, for each answer and for a user outside the EEA. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ConsentFlowTest {

    /**
     * Each row holds the qualifiers, the dialog button to press or null for no dialog, and whether
     * analytics should log afterwards. The name pattern puts the first two into the test name.
     */
    @Parameters(name = "{0} button {1}")
    public static List<Object[]> answers() {
        return Arrays.asList(new Object[][]{
                {"de-rDE", DialogInterface.BUTTON_POSITIVE, true},
                {"fr-rFR", DialogInterface.BUTTON_NEUTRAL, false},
                {"it-rIT", DialogInterface.BUTTON_NEGATIVE, false},
                {"en-rUS", null, true},
        });
    }

    private final String qualifiers;
    private final Integer button;
    private final boolean analyticsOn;

    public ConsentFlowTest(String qualifiers, Integer button, boolean analyticsOn) {
        this.qualifiers = qualifiers;
        this.button = button;
        this.analyticsOn = analyticsOn;
    }

    @Test
    public void answerLeadsToMainOnceAndSetsAnalytics() {
        // Sets the locale before the activity is built; the region part is all that separates the
        // EEA rows from the US row.
        RuntimeEnvironment.setQualifiers(qualifiers);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (button == null) {
            assertNull("no consent is asked outside the EEA", dialog);
        } else {
            assertNotNull("a new user in the EEA is asked", dialog);
            // performClick runs the button's dialog listener as a tap would, including the
            // dialog's own dismissal.
            dialog.getButton(button).performClick();
        }
        assertStartsMain(splash);

        // Clearing the log first means only lines written by the probe call below are counted.
        ShadowLog.clear();
        AppSingleton.analyticsLog("probe");
        // Any line under that tag means the analytics call went through; none means it was
        // switched off.
        assertEquals(analyticsOn, !ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getLatestAlertDialog returns the most recently created alert dialog, so getting the same
        // instance back shows that the second start created none.
        assertSame("a second start asks nothing", dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertStartsMain(second);
    }

    private static void assertStartsMain(SplashActivity splash) {
        // The same one-second clock advance the splash needs before its next intent is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
