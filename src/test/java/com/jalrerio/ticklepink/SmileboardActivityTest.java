/*
 * Checks the menu activity under Robolectric: which activity each button starts and with what
 * mode, the exit confirmation on back, and the info page's own return to the menu. Every click
 * happens on a freshly set-up menu, which must finish as it starts the next screen.
 */
package com.jalrerio.ticklepink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmileboardActivityTest {

    private Intent click(int button) {
        // A fresh menu per click, since the menu finishes after each one.
        SmileboardActivity menu = Robolectric.setupActivity(SmileboardActivity.class);
        menu.findViewById(button).performClick();
        assertTrue(menu.isFinishing());
        // The intent the click started, for the caller to inspect or to build the next activity
        // from.
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void buttonsStartTheStoryInEachModeAndTheInfo() {
        int[] buttons = {R.id.readme, R.id.myself, R.id.auto};
        // The two arrays line up by index: each story button must send its own Mode string extra.
        String[] modes = {"readme", "myself", "autoplay"};
        for (int i = 0; i < buttons.length; i++) {
            Intent story = click(buttons[i]);
            assertEquals(Smile.class.getName(), story.getComponent().getClassName());
            assertEquals(modes[i], story.getStringExtra("Mode"));
        }
        assertEquals(info.class.getName(), click(R.id.info).getComponent().getClassName());
    }

    @Test
    public void backAsksToExitAndNoKeepsTheMenu() {
        SmileboardActivity menu = Robolectric.setupActivity(SmileboardActivity.class);
        // Back must be consumed and must open the exit confirmation rather than leaving.
        assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit the application?", shadowOf(dialog).getMessage().toString());

        // No dismisses the dialog once the looper runs, and the menu stays open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void infoShowsItsPageAndBackReturnsToTheMenu() {
        // The info page is built from the very intent the menu started, then checked for its logo
        // view.
        info page = Robolectric.buildActivity(info.class, click(R.id.info)).setup().get();
        assertNotNull(page.findViewById(R.id.logo));

        // Back on the info page must be consumed, start the menu and finish the page.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(SmileboardActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
