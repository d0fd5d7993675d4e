package com.jalrerio.ticklepink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmileTest {

    // the story as the menu starts it: the menu's button gives the intent
    static ActivityController<Smile> open(int button) {
        SmileboardActivity menu = Robolectric.setupActivity(SmileboardActivity.class);
        menu.findViewById(button).performClick();
        return Robolectric.buildActivity(Smile.class, shadowOf(menu).getNextStartedActivity()).setup();
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    // a finger moving across the screen: right to left when fromX > toX
    static void swipe(Smile story, float fromX, float toX) {
        long t = android.os.SystemClock.uptimeMillis();
        story.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        story.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        story.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    static String words(Smile story) {
        return ((TextView) story.findViewById(R.id.text)).getText().toString();
    }

    static String startedActivity(Smile story) {
        return shadowOf(story).getNextStartedActivity().getComponent().getClassName();
    }

    static AlertDialog pressBack(Smile story) {
        assertTrue(story.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want go to home page?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void readByMyselfTurnsPagesBySwiping() {
        Smile story = open(R.id.myself).get();
        idle(1000);
        assertEquals("The Tickle Pink Gang wakes up.", words(story));
        assertEquals(View.VISIBLE, story.findViewById(R.id.text).getVisibility());
        assertNotNull(story.findViewById(R.id.im1).getBackground());

        for (int page = 1; page < story.slidesDescription.size(); page++) {
            swipe(story, 600, 100);
            idle(1000);
            assertEquals(story.slidesDescription.get(page), words(story));
        }
        swipe(story, 100, 600);
        idle(1000);
        assertEquals(story.slidesDescription.get(2), words(story));
        assertNull(story.mp);
        swipe(story, 600, 100);
        idle(1000);
        assertFalse(story.isFinishing());
        swipe(story, 600, 100);
        assertTrue(story.isFinishing());
        assertEquals(SmileboardActivity.class.getName(), startedActivity(story));
    }

    @Test
    public void swipingBackFromTheFirstPageReturnsToTheMenu() {
        Smile story = open(R.id.myself).get();
        idle(1000);
        swipe(story, 100, 600);
        assertTrue(story.isFinishing());
        assertEquals(SmileboardActivity.class.getName(), startedActivity(story));
    }

    @Test
    public void backAsksBeforeGoingHome() {
        Smile story = open(R.id.myself).get();
        idle(1000);
        swipe(story, 600, 100);
        idle(1000);
        AlertDialog dialog = pressBack(story);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(story.isFinishing());
        assertEquals(story.slidesDescription.get(1), words(story));

        pressBack(story).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(story.isFinishing());
        assertEquals(SmileboardActivity.class.getName(), startedActivity(story));
    }
}
