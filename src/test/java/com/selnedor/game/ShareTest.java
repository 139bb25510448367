/*
 * Tests sharing and image picking. share sends a multi-attachment send intent built from
 * recipients, subject, text and file paths turned into the app's content URIs, and its result
 * reaches the engine. retry_share sends the same extras again. PickerGame gives every activity
 * result to its ImagePicker first. Picking runs a chooser around a pick intent, then a crop app,
 * and finally saves the returned bitmap as a PNG before telling the engine the saved path.
 */
package com.selnedor.game;

import static com.selnedor.game.ge.WebViewTest.awaitEngineCall;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.selnedor.game.util.ImagePicker;
import com.selnedor.game.util.ShareSupport;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    // A game that owns an image picker and hands its activity results on to it.
    public static class PickerGame extends MainActivity {
        /**
         * The picker is built with this activity at construction, so it can start activities for
         * results through it.
         */
        final ImagePicker picker = new ImagePicker(this);

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The picker returns true for results it handled. Any other result goes to the normal
            // handling.
            if (!picker.onActivityResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Test
    public void shareSendsTheAttachmentsAndItsResultReachesTheEngine() throws Exception {
        MainActivity game = GameHost.start(MainActivity.class);
        File shot = new File(game.getFilesDir(), "shots/shot.png");
        shot.getParentFile().mkdirs();
        Files.write(shot.toPath(), new byte[] { 1 });
        // The engine reaches the share support through the activity's field.
        ShareSupport share = ReflectionHelpers.getField(game, "m_share_support");

        // The null path is skipped: only one stream URI is sent.
        share.share(new String[] { "ann@mail.example" }, "My score", "Look", new String[] { shot.getPath(), null });
        Intent sent = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertArrayEquals(new String[] { "ann@mail.example" }, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("My score", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Look", sent.getStringExtra(Intent.EXTRA_TEXT));
        // A file under the files directory maps to a content URI from the app's provider, so
        // "shots/shot.png" appears under "/files/".
        assertEquals(List.of(Uri.parse("content://com.selnedor.game.provider/files/shots/shot.png")), sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class));

        shadowOf(game).receiveResult(sent, Activity.RESULT_OK, null);
        // Runs main-looper work due within 100 ms before polling for the engine call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        awaitEngineCall("ShareSupport.nativeOnShareExecuted(true)");

        share.retry_share();
        // Comparing the extras as strings checks that the retry resends the same recipients,
        // subject, text and streams.
        assertEquals(sent.getExtras().toString(), shadowOf(game).getNextStartedActivityForResult().intent.getExtras().toString());
    }

    @Test
    public void aPickedImageIsCroppedAndSavedAsPngForTheEngine() throws Exception {
        PickerGame game = GameHost.start(PickerGame.class);
        File saved = new File(game.getFilesDir(), "avatars/me.png");
        Uri image = Uri.parse("content://media/external/images/media/7");

        game.picker.pickImageAndSaveToFile(saved.getPath());
        Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
        // The started intent is a chooser that wraps ACTION_PICK in EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, pick.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getAction());

        shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        // With no app that handles the crop action, picking stops at a toast.
        assertEquals("Cannot find image crop app", ShadowToast.getTextOfLatestToast());

        ResolveInfo cropper = new ResolveInfo();
        cropper.activityInfo = new ActivityInfo();
        cropper.activityInfo.packageName = "com.crop.example";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setDataAndType(image, "image/*"), cropper);
        // The same pick result now starts cropping on the picked image.
        shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(image, crop.intent.getData());

        // A crop app that answers without the bitmap leaves the engine untold.
        shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // A 4×4 bitmap in the "data" extra is what gets saved.
        shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        awaitEngineCall("ImagePicker.nativeOnImagePicked(" + saved + ")");
        // Exactly one call, so the earlier answer without a bitmap told the engine nothing.
        assertEquals(1, Collections.frequency(GameHost.engineCalls(), "ImagePicker.nativeOnImagePicked(" + saved + ")"));
        // The file starts with the PNG signature, byte 0x89 followed by "PNG". ISO-8859-1 maps
        // each byte to one character.
        assertEquals("\u0089PNG", new String(Arrays.copyOf(Files.readAllBytes(saved.toPath()), 4), "ISO-8859-1"));
    }
}
