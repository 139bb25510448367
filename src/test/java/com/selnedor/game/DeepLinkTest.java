/*
 * Follows a deep link end to end. A view intent with the game's URI scheme resolves to
 * IntentUriHandler, which forwards an "shs_action_handle_uri" launch and finishes itself. The game
 * started from that launch passes the link to the engine, and the URI's host is kept as the
 * promo_code value.
 */
package com.selnedor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Before
    public void clearLog() {
        // engineCalls reads the log, so clearing it keeps earlier calls from matching here.
        ShadowLog.clear();
    }

    @Test
    public void aDeepLinkStartsTheGameWithItsCode() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("selnedorgame://SPRING24"));
        // Resolving through the package manager ties the test to the manifest's intent filter for
        // the scheme.
        ActivityInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        // An explicit component makes the built activity the one that was resolved.
        link.setComponent(new ComponentName(handler.packageName, handler.name));

        IntentUriHandler activity = Robolectric.buildActivity(IntentUriHandler.class, link).create().get();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals("shs_action_handle_uri", launch.getAction());
        assertTrue(activity.isFinishing());

        // The game is started from the forwarded intent, not from the launcher.
        MainActivity game = MessagingTest.startFrom(launch);

        assertTrue(GameHost.engineCalls().contains("GameEngineActivity.nativeTryToProcessUri([promo_code])"));
        // The link's host, SPRING24, becomes the promo_code value.
        assertEquals("SPRING24", game.getFCMData("promo_code"));
    }
}
