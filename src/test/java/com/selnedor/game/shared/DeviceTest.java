/*
 * Covers the game's device services, each test on a freshly started game: device and app info,
 * connectivity and vibration, display and hashing helpers, the clipboard, text rendering,
 * permissions and the intents that leave the app. Robolectric shadows set the device state before
 * each call and record what the game asked of the system. Results meant for the engine, such as
 * permission explanations and permission results, are checked with awaitCall.
 */
package com.selnedor.game.shared;

import static com.selnedor.game.shared.Engine.awaitCall;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import com.google.android.play.core.review.ReviewManagerFactory;
import com.selnedor.game.GameHost;
import com.selnedor.game.MainActivity;
import com.selnedor.game.util.ImageBuffer;

import java.io.File;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private MainActivity game;

    @Before
    public void start() throws Exception {
        game = GameHost.start(MainActivity.class);
    }

    @Test
    public void deviceInfoForEachIndexAndTheAppsNameAndVersion() {
        ShadowBuild.setDevice("ghost");
        ShadowBuild.setModel("Ghost 7");
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Index 2 is the ANDROID_ID with an android_ prefix, index 4 gives the SDK level as a
        // string (35 here), and index 9 is Build.HOST.
        assertEquals(List.of("ghost", "Ghost 7", "android_9774d56d682e549c", Build.VERSION.RELEASE, "35", Build.HOST),
                IntStream.of(0, 1, 2, 3, 4, 9).mapToObj(game::getDeviceInfo).toList());
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        // With no ANDROID_ID set, getAndroidID returns null, not an empty string.
        assertNull(game.getAndroidID());
        assertEquals(List.of("Game", "1"), List.of(game.getApplicationName(), game.getVersionCode()));
    }

    @Test
    public void internetNeedsAValidatedNetworkAndVibrationAVibrator() {
        ConnectivityManager connectivity = game.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        assertFalse(game.isInternetAvailable());
        // The capabilities object is already registered, so adding the capability afterwards is
        // enough for the network to count.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        assertTrue(game.isInternetAvailable());
        shadowOf(connectivity).clearAllNetworks();
        assertFalse(game.isInternetAvailable());

        Vibrator vibrator = game.getSystemService(Vibrator.class);
        assertTrue(game.isVibrationSupported());
        game.vibrateDevice(40);
        shadowOf(vibrator).setHasVibrator(false);
        assertFalse(game.isVibrationSupported());
        game.vibrateDevice(70);
        // The 70 ms request made after removing the vibrator never reaches it, so the last
        // duration stays 40.
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void displayHashOsVersionAndDigest() {
        // Each side is pixels divided by dpi: 320 / 160 = 2 and 470 / 160 = 2.9375.
        assertEquals(new PointF(2f, 2.9375f), game.getDisplaySizeInches()); // 320x470 px at 160 dpi
        assertArrayEquals(new int[4], game.getDisplayCutoutSafeInsets()); // this display has no cutout
        // 96354 equals Java's String hash of abc, 97·31² + 98·31 + 99, and both the empty string
        // and null give 0.
        assertEquals(List.of(96354L, 0L, 0L), List.of(game.getHashCode("abc"), game.getHashCode(""), game.getHashCode(null)));
        GameActivityBaseCore core = game;
        // SDK 33 maps to 13, 35 to positive infinity and 0 to 1.
        assertEquals(List.of(13f, Float.POSITIVE_INFINITY, 1f), IntStream.of(33, 35, 0).mapToObj(core::convertSDKVersionToOSVersionNumber).toList());
        // The digest comes back as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", GameActivityBaseCore.getMD5("abc"));
    }

    @Test
    public void theClipboardGivesBackItsTextOrNothing() {
        // An empty clipboard reads as an empty string, not null.
        assertEquals("", game.getClipboardText());
        game.setClipboardText("boo!");
        assertEquals("boo!", game.getClipboardText());
    }

    // Glyphs and pixels come from Robolectric's native graphics (robolectric.properties).
    @Test
    public void textIsRenderedInTheColourAsked() {
        assertArrayEquals(new String[0], game.enumSysFontNames()); // this host has no /system/fonts
        assertFalse(game.canRenderSymbol('A')); // no typeface yet
        game.initRenderTypeface("sans-serif");
        assertTrue(game.canRenderSymbol('A'));
        // A private-use code point has no glyph in the chosen typeface.
        assertFalse(game.canRenderSymbol('\uE000'));

        ImageBuffer text = game.renderA8R8G8B8Text("Hi", 40, 0xFF40C040, false);
        assertEquals(ImageBuffer.FORMAT_A8R8G8B8, text.format);
        // Four bytes per pixel, with no row padding.
        assertEquals(text.width * text.height * 4, text.data.length);
        // Red equals blue, so the colour reads the same in either byte order of bitmaps (alpha last).
        assertTrue(IntStream.range(0, text.data.length / 4).anyMatch(pixel -> text.data[4 * pixel] == 0x40
                && text.data[4 * pixel + 1] == (byte) 0xC0 && text.data[4 * pixel + 2] == 0x40 && text.data[4 * pixel + 3] == -1));
        // Empty text gives an image zero pixels wide.
        assertEquals(0, game.renderA8R8G8B8Text("", 40, 0xFF40C040, false).width);
    }

    @Test
    public void aGrantedPermissionAnswersTrueElseTheSystemOrAfterADenialTheEngineIsAsked() throws Exception {
        shadowOf(game.getApplication()).grantPermissions("android.permission.CAMERA");
        assertTrue(game.makeSurePermissionIsGranted("android.permission.CAMERA"));
        // A permission that is already granted is answered at once, with no system request.
        assertNull(shadowOf(game).getLastRequestedPermission());
        assertFalse(game.makeSurePermissionIsGranted("android.permission.RECORD_AUDIO"));
        // A missing permission returns false and asks the system under request code 13927 when no
        // code is given.
        assertEquals("[android.permission.RECORD_AUDIO] 13927", List.of(shadowOf(game).getLastRequestedPermission().requestedPermissions)
                + " " + shadowOf(game).getLastRequestedPermission().requestCode);

        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        assertFalse(game.makeSurePermissionIsGranted(STORAGE, 25132));
        awaitCall("nativeShowPermissionRequestExplanation(" + STORAGE + ", 25132)");
        // When a rationale should be shown, the engine is asked to explain under the given code
        // and no new system request is made, since the last request is still 13927.
        assertEquals(13927, shadowOf(game).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aPermissionResultTellsTheEngineAndAGrantForSharingRetriesThePendingShare() throws Exception {
        File picture = new File(game.getFilesDir(), "score.png");
        assertTrue(picture.createNewFile());
        shadowOf(game).clearNextStartedActivities();
        game.m_share_support.share(new String[] {"friend@example.com"}, "My score", "Beat this", new String[] {picture.getPath()});
        Intent shared = shadowOf(game).getNextStartedActivityForResult().intent;

        // -1 and 0 are PackageManager's denied and granted results; a denial under 25132 starts
        // nothing, yet the share stays pending, as the grant below still retries it.
        game.onRequestPermissionsResult(25132, new String[] {STORAGE}, new int[] {-1});
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        game.onRequestPermissionsResult(25132, new String[] {STORAGE}, new int[] {0});
        Intent retried = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND_MULTIPLE + " My score", retried.getAction() + " " + retried.getStringExtra(Intent.EXTRA_SUBJECT));
        // The retry sends the same file streams as the first share.
        assertEquals(shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM), retried.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // The emailer has no email waiting in this game: the engine is told all the same.
        game.onRequestPermissionsResult(25133, new String[] {STORAGE}, new int[] {0});
        // A request code with no permissions still reaches the engine, as an empty name and false.
        game.onRequestPermissionsResult(7, new String[0], new int[0]);
        // Only the presence of each call in the engine log is checked, not the order of the four
        // calls.
        for (String result : List.of("25132, " + STORAGE + ", false", "25132, " + STORAGE + ", true", "25133, " + STORAGE + ", true", "7, , false")) {
            awaitCall("nativeOnRequestPermissionsResult(" + result + ")");
        }
    }

    @Test
    public void notificationSettingsVideoAndReviewFlowsStart() {
        game.openNotificationSettings();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.selnedor.game", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        game.playVideo("https://video.example/trailer.mp4");
        Intent video = shadowOf(game).getNextStartedActivity();
        // A video URL opens outside the game as ACTION_VIEW with type video/mp4.
        assertEquals(Intent.ACTION_VIEW + " video/mp4", video.getAction() + " " + video.getType());
        assertEquals(Uri.parse("https://video.example/trailer.mp4"), video.getData());

        ReviewManagerFactory.launchedFlows.clear();
        assertTrue(game.platformRequestWriteAReview());
        // The review flow launches only after the main looper runs, and it launches once, for this
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(game), ReviewManagerFactory.launchedFlows);
    }
}
