/*
 * Drives the story activity under Robolectric in its three modes, always opening it the way the
 * menu does so it gets the menu's intent. The helpers fake swipes, taps and key presses, then read
 * back the shown words, how far the pink colouring reaches and the narration player's state. Time
 * moves only when a test idles the main looper or runs one queued task, so word timing and page
 * turns are checked against the simulated clock. Before each test every player is set to report a
 * five-second length with no preparation delay.
 */
package com.jalrerio.ticklepink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SmileTest {

    @Before
    public void narrationLastsFiveSeconds() {
        // MediaInfo takes the duration and then the preparation delay in milliseconds, so each
        // player created in a test is ready at once and reports 5000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    // the story as the menu starts it: the menu's button gives the intent
    private static ActivityController<Smile> open(int button) {
        // setupActivity takes the menu through create, start and resume, so its buttons are laid
        // out and clickable.
        SmileboardActivity menu = Robolectric.setupActivity(SmileboardActivity.class);
        menu.findViewById(button).performClick();
        // getNextStartedActivity hands over the intent the click started, mode extra included; the
        // controller is returned rather than the activity so a test can later run pause and
        // resume.
        return Robolectric.buildActivity(Smile.class, shadowOf(menu).getNextStartedActivity()).setup();
    }

    private static void idle(long millis) {
        // Advances the simulated clock by millis and runs every main-looper task due by then;
        // idle(0) runs only what is already due, such as work posted by a dialog button.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    // a finger moving across the screen: right to left when fromX > toX
    private static void swipe(Smile story, float fromX, float toX) {
        // All three events share the down time t and move only along x at y 200, 20 ms apart;
        // swipe(story, 600, 100) passes x 350 on the way.
        long t = SystemClock.uptimeMillis();
        story.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        story.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        story.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    private static String words(Smile story) {
        return ((TextView) story.findViewById(R.id.text)).getText().toString();
    }

    private static void assertBackAtTheMenu(Smile story) {
        // Leaving for the menu means both finishing and having started an intent for
        // SmileboardActivity, which is taken off the shadow's queue here.
        assertTrue(story.isFinishing());
        assertEquals(SmileboardActivity.class.getName(),
                shadowOf(story).getNextStartedActivity().getComponent().getClassName());
    }

    private static AlertDialog pressBack(Smile story) {
        // The key must be reported as handled, and the newest dialog must carry this message word
        // for word.
        assertTrue(story.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want go to home page?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    // where the pink colour of the page's words ends
    private static int coloured(Smile story) {
        CharSequence text = ((TextView) story.findViewById(R.id.text)).getText();
        // Stays 0 when the text is not Spanned or carries no colour span.
        int end = 0;
        if (text instanceof Spanned) {
            for (ForegroundColorSpan span : ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class)) {
                // Takes the furthest span end rather than the last span, so the order getSpans
                // returns does not matter; with "The Tickle" coloured the result is 10.
                end = Math.max(end, ((Spanned) text).getSpanEnd(span));
            }
        }
        return end;
    }

    private static ShadowMediaPlayer.State narration(Smile story) {
        return shadowOf(story.mp).getState();
    }

    // runs the story's tasks one by one until the given number of words is coloured
    private static void readUntil(Smile story, int wordCount) {
        // Each runMainLooperOneTask moves the clock to the next queued task and runs it; the
        // 100-task cap ends the loop if prog stalls, and the assertion then fails instead of
        // hanging.
        for (int tasks = 0; story.prog < wordCount && tasks < 100; tasks++) {
            ShadowLooper.runMainLooperOneTask();
        }
        assertEquals(wordCount, story.prog);
    }

    private static void tap(Smile story) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 10 ms apart with no move, so it reads as a tap rather than
        // a swipe.
        story.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        story.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 300, 100, 0));
    }

    private static void touch(Smile story, int instrument) {
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, straight to the instrument view at (5, 5) in its own
        // coordinates; no up event follows.
        story.findViewById(instrument).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    @Test
    public void readByMyselfTurnsPagesBySwiping() {
        Smile story = open(R.id.myself).get();
        idle(1000);
        assertEquals("The Tickle Pink Gang wakes up.", words(story));
        assertEquals(View.VISIBLE, story.findViewById(R.id.text).getVisibility());
        assertNotNull(story.findViewById(R.id.im1).getBackground());

        // Each right-to-left swipe moves one page forward and the words must match
        // slidesDescription at that index; the sound panel stays invisible on every page in this
        // mode.
        for (int page = 1; page < story.slidesDescription.size(); page++) {
            swipe(story, 600, 100);
            idle(1000);
            assertEquals(story.slidesDescription.get(page), words(story));
            assertEquals(View.INVISIBLE, story.findViewById(R.id.sound).getVisibility());
        }
        // A left-to-right swipe from the last page steps back one page, and no narration player
        // exists in this mode.
        swipe(story, 100, 600);
        idle(1000);
        assertEquals(story.slidesDescription.get(story.slidesDescription.size() - 2), words(story));
        assertNull(story.mp);
        // Returning to the last page does not end the story; only a further forward swipe past it
        // does, and it finishes without any idling.
        swipe(story, 600, 100);
        idle(1000);
        assertFalse(story.isFinishing());
        swipe(story, 600, 100);
        assertBackAtTheMenu(story);
    }

    @Test
    public void swipingBackFromTheFirstPageReturnsToTheMenu() {
        Smile story = open(R.id.myself).get();
        idle(1000);
        // On page 0 a backward swipe must return to the menu at once.
        swipe(story, 100, 600);
        assertBackAtTheMenu(story);
    }

    @Test
    public void backAsksBeforeGoingHome() {
        Smile story = open(R.id.myself).get();
        idle(1000);
        swipe(story, 600, 100);
        idle(1000);
        // Pressing back from the second page lets the check after No show the page is kept rather
        // than reset to the first.
        AlertDialog dialog = pressBack(story);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(story.isFinishing());
        assertEquals(story.slidesDescription.get(1), words(story));

        pressBack(story).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertBackAtTheMenu(story);
    }

    @Test
    public void readToMeColoursEachWordWhileTheNarrationPlays() {
        Smile story = open(R.id.readme).get();
        String page = words(story);
        List<Integer> ends = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        // Runs tasks one at a time; whenever the colour end reaches a new value it records that
        // end and the clock time, and the narration must be playing at that moment.
        for (int tasks = 0; coloured(story) < page.length() && tasks < 100; tasks++) {
            ShadowLooper.runMainLooperOneTask();
            if (coloured(story) > 0 && !ends.contains(coloured(story))) {
                ends.add(coloured(story));
                times.add(SystemClock.uptimeMillis());
                assertEquals(ShadowMediaPlayer.State.STARTED, narration(story));
            }
        }
        // each word waits on the clock for the time the page gives it, without holding up the screen
        String[] given = story.time.get(0).split(" ");
        // The first entry of story.time is read as space-separated word start times in seconds;
        // with "0.0 0.45" the expected gap is round(0.45 × 1000) = 450 ms, and each recorded gap
        // may differ by 1 ms.
        for (int word = 1; word < given.length; word++) {
            long gap = Math.round((Float.parseFloat(given[word]) - Float.parseFloat(given[word - 1])) * 1000);
            assertEquals(gap, times.get(word) - times.get(word - 1), 1);
        }
        List<Integer> wordEnds = new ArrayList<>();
        // Each word's colour should end at the space after it and the last word's at the text
        // length; for "The Tickle Pink" that gives 3, 10 and 15.
        for (int i = page.indexOf(' '); i > 0; i = page.indexOf(' ', i + 1)) {
            wordEnds.add(i);
        }
        wordEnds.add(page.length());
        assertEquals(wordEnds, ends);

        idle(1000);
        // The first page's player is kept so its state can be checked after the swipe replaces
        // story.mp; it must have been released.
        MediaPlayer first = story.mp;
        swipe(story, 600, 100);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        idle(3000);
        assertEquals(story.slidesDescription.get(1), words(story));
        assertEquals(ShadowMediaPlayer.State.STARTED, narration(story));
        assertEquals(words(story).length(), coloured(story));
    }

    @Test
    public void autoPlayTurnsThePagesByItself() {
        Smile story = open(R.id.auto).get();
        // For each page in order, tasks run until prog equals the page's word count split on
        // single spaces; the page must then be fully coloured and still open.
        for (String page : story.slidesDescription) {
            readUntil(story, page.split(" ").length);
            assertEquals(page, words(story));
            assertEquals(page.length(), coloured(story));
            assertFalse(story.isFinishing());
            // 1400 ms of idling must be enough for the story to turn the page by itself, and after
            // the last page to return to the menu.
            idle(1400);
        }
        assertBackAtTheMenu(story);
    }

    @Test
    public void pausePlayAndHome() {
        Smile story = open(R.id.readme).get();
        readUntil(story, 2);
        tap(story);
        assertEquals(View.VISIBLE, story.findViewById(R.id.playhome).getVisibility());
        assertEquals(View.VISIBLE, story.findViewById(R.id.paus).getVisibility());

        // Pausing must pause the narration and show the alpas, play and home views.
        story.findViewById(R.id.paus).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, narration(story));
        assertEquals(View.VISIBLE, story.findViewById(R.id.alpas).getVisibility());
        assertEquals(View.VISIBLE, story.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, story.findViewById(R.id.home).getVisibility());
        // played again at once: the word that was waiting does not come as well
        story.findViewById(R.id.play).performClick();
        // Play colours the next word at once, taking prog from 2 to 3, and within 300 ms only one
        // more word follows, so prog is 4 and not 5.
        assertEquals(3, story.prog);
        idle(300);
        assertEquals(4, story.prog);

        // After a second for pending work, prog must not move for three more seconds while paused.
        story.findViewById(R.id.paus).performClick();
        idle(1000);
        int stopped = story.prog;
        idle(3000);
        assertEquals(stopped, story.prog);

        // Play restarts the narration and again advances one word immediately; three seconds later
        // the page is fully coloured.
        story.findViewById(R.id.play).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, narration(story));
        assertEquals(stopped + 1, story.prog);
        idle(3000);
        assertEquals(words(story).length(), coloured(story));

        story.findViewById(R.id.paus).performClick();
        story.findViewById(R.id.home).performClick();
        assertBackAtTheMenu(story);
    }

    @Test
    public void leavingOrTheBackDialogPausesTheNarration() {
        // as on a device, a released narration refuses to pause
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ActivityController<Smile> controller = open(R.id.readme);
        Smile story = controller.get();
        readUntil(story, 1);
        // onPause must pause the narration and stop the word timer, so after three idle seconds
        // fewer words than the first page holds are coloured.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, narration(story));
        idle(3000);
        int stopped = story.prog;
        assertTrue(stopped < story.slidesDescription.get(0).split(" ").length);

        controller.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, narration(story));
        readUntil(story, stopped + 1);

        // Showing the back dialog alone pauses the narration and stops the words; No then lets the
        // page finish.
        pressBack(story);
        assertEquals(ShadowMediaPlayer.State.PAUSED, narration(story));
        idle(1000);
        stopped = story.prog;
        idle(3000);
        assertEquals(stopped, story.prog);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(3000);
        assertEquals(ShadowMediaPlayer.State.STARTED, narration(story));
        assertEquals(words(story).length(), coloured(story));

        // left and back again just after a page turn, before the new page's narration began
        swipe(story, 600, 100);
        controller.pause();
        controller.resume();
        idle(3000);
        assertEquals(story.slidesDescription.get(1), words(story));
        assertEquals(ShadowMediaPlayer.State.STARTED, narration(story));
        assertEquals(words(story).length(), coloured(story));
    }

    @Test
    public void theBandPageMovesAndPlaysItsInstruments() {
        Smile story = open(R.id.readme).get();
        idle(1000);
        // Two forward swipes reach the page whose entry in mImageNames at story.point is
        // page8_0.png, the one with the sound panel.
        for (int page = 0; page < 2; page++) {
            swipe(story, 600, 100);
            idle(1000);
        }
        assertEquals("page8_0.png", story.mImageNames.get(story.point));
        assertEquals(View.VISIBLE, story.findViewById(R.id.sound).getVisibility());
        View picture = story.findViewById(R.id.im1);
        List<Integer> frames = new ArrayList<>();
        // The background is sampled four times, 600 ms apart; all four page8 frames must appear
        // among the samples, in any order.
        for (int frame = 0; frame < 4; frame++) {
            idle(600);
            frames.add(shadowOf(picture.getBackground()).getCreatedFromResId());
        }
        assertTrue(frames.containsAll(List.of(R.drawable.page8_0, R.drawable.page8_1, R.drawable.page8_2, R.drawable.page8_3)));

        // Touching har puts a started piano player in story.sounds; touching trum then releases it
        // and puts a started drums player in its place.
        touch(story, R.id.har);
        MediaPlayer piano = story.sounds;
        assertEquals(R.raw.piano, shadowOf(piano).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(piano).getState());
        touch(story, R.id.trum);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(piano).getState());
        assertEquals(R.raw.drums, shadowOf(story.sounds).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(story.sounds).getState());
        // While paused, touching kidar must not create a new player, so story.sounds stays the
        // same drums object.
        story.findViewById(R.id.paus).performClick();
        MediaPlayer drums = story.sounds;
        touch(story, R.id.kidar);
        assertSame(drums, story.sounds);
        story.findViewById(R.id.play).performClick();

        // On the next page the sound panel hides and the background object stays the same across
        // 1200 ms, so the frame changes have stopped.
        swipe(story, 600, 100);
        idle(1000);
        assertEquals(View.INVISIBLE, story.findViewById(R.id.sound).getVisibility());
        Drawable left = picture.getBackground();
        idle(1200);
        assertSame(left, picture.getBackground());
    }
}
