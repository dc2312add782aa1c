/*
 * Robolectric tests for the offline screen's retry flow. A click disables the button and shows the
 * checking label, and the network is tested again one second later. Online, the flow starts
 * MainActivity with NEW_TASK and CLEAR_TOP and finishes; offline, it stays, re-enables the button
 * and updates the message. The main looper clock only moves when a test idles it, so the delayed
 * check runs exactly when the test allows.
 */
package com.lanvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoInternetActivityTest {
    /**
     * Expected button label while a check is pending.
     */
    private static final String CHECKING = "\u099a\u09c7\u0995 \u0995\u09b0\u09be \u09b9\u099a\u09cd\u099b\u09c7...";

    @Test
    public void retryOnlineReopensTheWebApp() {
        NoInternetActivity activity = Robolectric.buildActivity(NoInternetActivity.class).setup().get();
        Button retryButton = activity.findViewById(R.id.retryButton);
        TextView messageText = activity.findViewById(R.id.messageText);
        assertEquals(View.VISIBLE, messageText.getVisibility());
        assertFalse(messageText.getText().toString().isEmpty());
        assertFalse(retryButton.getText().toString().isEmpty());

        retryButton.performClick();
        assertFalse(retryButton.isEnabled());
        assertEquals(CHECKING, retryButton.getText().toString());
        // At 999 ms nothing has been started, which shows the delay is at least a full second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // One more millisecond makes 1000 and runs the posted check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Exact equality here, unlike the masked check in MainActivityTest, so no other flag may
        // be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void retryOfflineShowsTheMessageAndEnablesTheButton() {
        // Connectivity must be cut before the activity is built; the other test relies on the
        // default connected network.
        MainActivityTest.goOffline();
        NoInternetActivity activity = Robolectric.buildActivity(NoInternetActivity.class).setup().get();
        Button retryButton = activity.findViewById(R.id.retryButton);
        TextView messageText = activity.findViewById(R.id.messageText);

        retryButton.performClick();
        // A full second lets the delayed offline check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertTrue(retryButton.isEnabled());
        assertEquals("\u0986\u09ac\u09be\u09b0 \u099a\u09c7\u09b7\u09cd\u099f\u09be \u0995\u09b0\u09c1\u09a8", retryButton.getText().toString());
        // Only the prefix is checked, so the rest of the message may vary.
        assertTrue(messageText.getText().toString().startsWith("\u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u0982\u09af\u09cb\u0997 \u098f\u0996\u09a8\u0993"));
    }
}
