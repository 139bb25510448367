/*
 * Checks the game's dialogs. Dialog ids 1 and 2 give the store error dialogs, each with a "Learn
 * more" button that opens the same help page. Id 3 gives no dialog. The input dialog sends the
 * text typed into it to the engine when its positive button is clicked.
 */
package com.selnedor.game;

import static com.selnedor.game.ge.WebViewTest.awaitEngineCall;
import static com.selnedor.game.ge.WebViewTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    @Test
    public void theStoreDialogsExplainAndLearnMoreOpensTheLocalHelp() throws Exception {
        MainActivity game = GameHost.start(MainActivity.class);
        // Rows are indexed by id - 1: id 1 takes row 0, "Cannot connect".
        String[][] expected = {
            { "Cannot connect", "The store cannot be reached. Check the connection and try again." },
            { "Purchases unavailable", "In-app purchases are not supported on this device." },
        };

        for (int id = 1; id <= 2; id++) {
            // Each dialog is built straight from onCreateDialog, then shown so its buttons exist.
            AlertDialog dialog = (AlertDialog) game.onCreateDialog(id);
            dialog.show();
            assertEquals(expected[id - 1][0], shadowOf(dialog).getTitle());
            assertEquals(expected[id - 1][1], shadowOf(dialog).getMessage());
            assertEquals("Learn more", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Idling lets the click's posted work start the help activity before it is read.
            idle();
            Intent help = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, help.getAction());
            // Both dialogs open the same help URL.
            assertEquals(Uri.parse("https://help.example/en/us/faq"), help.getData());
        }
        // Ids past 2 give no dialog.
        assertNull(game.onCreateDialog(3));
    }

    @Test
    public void theInputDialogHandsTheCodeToTheEngine() throws Exception {
        MainActivity game = GameHost.start(MainActivity.class);

        game.showInputDialog("Promo", "Enter your code", "Redeem");
        // Idling lets the dialog appear before it is fetched as the latest one.
        idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Promo", shadowOf(dialog).getTitle());
        assertEquals("Redeem", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        ((EditText) shadowOf(dialog).getView()).setText("SPOOKY7");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The engine call carries the text typed into the dialog's view.
        awaitEngineCall("GameActivity.nativeOnPromoCodeInput(SPOOKY7)");
    }
}
