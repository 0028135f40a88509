/*
 * Launches the app through Launcher and checks the start screen: its four image buttons and which
 * is focused, the images and hints that follow focus and touch, and the help, about and exit
 * dialogs. image and background read the resource id a drawable was created from through
 * Robolectric's shadow, and the game screen tests reuse them. A dialog counts as open when the top
 * window is not the activity's own decor view.
 */
package Com.Selsarix.AhZk.Hrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** The start screen, as the launcher intent starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    static int image(Drawable drawable) {
        // The resource id the drawable was loaded from, comparable with R.drawable values.
        return shadowOf(drawable).getCreatedFromResId();
    }

    static int background(View view) {
        return image(view.getBackground());
    }

    /** Which of the four hints (start, help, about, exit) are shown. */
    private static List<Boolean> hints(Activity activity) {
        List<Boolean> shown = new ArrayList<>();
        // One entry per TextView of the activity's window, in layout order.
        for (TextView hint : Launcher.find(activity.getWindow().getDecorView(), TextView.class)) {
            shown.add(hint.getVisibility() == View.VISIBLE);
        }
        return shown;
    }

    private static boolean dialogOnTop(Activity activity) {
        // Any window above the activity's own, such as a dialog, makes this true.
        return Launcher.topWindow() != activity.getWindow().getDecorView();
    }

    @Test
    public void launchShowsTheFourButtonsWithStartFocusedAndOnlyItsHint() {
        Activity activity = Launcher.start();
        assertTrue(activity instanceof StratActivity);
        List<ImageView> buttons = Launcher.buttons();
        assertEquals(4, buttons.size());
        assertTrue(buttons.get(0).isFocused());
        // strat1 is the start button's image while it has focus.
        assertEquals(R.drawable.strat1, background(buttons.get(0)));
        assertEquals(List.of(true, false, false, false), hints(activity));
    }

    @Test
    public void startOpensTheGameScreen() {
        Launcher.start();
        // Start has focus at launch, so CENTER presses it.
        Launcher.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(Launcher.top() instanceof PalyActivity);
    }

    @Test
    public void helpAndAboutOpenDialogsWithTheirPictures() {
        Activity activity = Launcher.start();
        // Each case is a button index and the picture its dialog must show: 1 for help, 2 for
        // about.
        int[][] cases = {{1, R.drawable.help}, {2, R.drawable.about}};
        for (int[] c : cases) {
            Launcher.tap(Launcher.buttons().get(c[0]));
            assertTrue(dialogOnTop(activity));
            // buttons() now reads the dialog's window, which holds a single image.
            List<ImageView> images = Launcher.buttons();
            assertEquals(1, images.size());
            assertEquals(c[1], image(images.get(0).getDrawable()));
            // BACK closes the dialog, putting the activity's window back on top.
            Launcher.key(KeyEvent.KEYCODE_BACK);
            assertFalse(dialogOnTop(activity));
        }
    }

    @Test
    public void exitAsksFirstCancelKeepsTheAppAndSureEndsIt() {
        Activity activity = Launcher.start();
        // Button 3 is exit; it opens a confirmation dialog instead of ending at once.
        Launcher.tap(Launcher.buttons().get(3));
        assertTrue(dialogOnTop(activity));
        // The exit picture is the background two levels above the frame around the first answer.
        View frame = (View) Launcher.buttons().get(0).getParent();
        assertEquals(R.drawable.exit, background((View) frame.getParent().getParent()));
        // The second answer cancels: the dialog closes and the app stays.
        Launcher.tap(Launcher.buttons().get(1));
        assertFalse(dialogOnTop(activity));
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Reopening the dialog and taking the first answer kills the process.
        Launcher.tap(Launcher.buttons().get(3));
        Launcher.tap(Launcher.buttons().get(0));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backOpensTheSameConfirmationAndLeavesTheScreenOpen() {
        Activity activity = Launcher.start();
        // BACK opens the exit dialog with the activity still on top and not finishing.
        Launcher.key(KeyEvent.KEYCODE_BACK);
        assertSame(activity, Launcher.top());
        assertFalse(activity.isFinishing());
        assertTrue(dialogOnTop(activity));
        List<ImageView> answers = Launcher.buttons();
        // sure2 and concel1 are the answers' images as the dialog opens.
        assertEquals(R.drawable.sure2, background(answers.get(0)));
        assertEquals(R.drawable.concel1, background(answers.get(1)));
    }

    @Test
    public void hintsAndImagesFollowFocusAndTouch() {
        Activity activity = Launcher.start();
        List<ImageView> buttons = Launcher.buttons();
        // DOWN moves focus to help: start shows strat2 and only the help hint is visible.
        Launcher.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(R.drawable.strat2, background(buttons.get(0)));
        assertEquals(R.drawable.help1, background(buttons.get(1)));
        assertEquals(List.of(false, true, false, false), hints(activity));

        // A touch down on about shows about1 and its hint; the up shows about2.
        Launcher.touch(buttons.get(2), MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.about1, background(buttons.get(2)));
        assertTrue(hints(activity).get(2));
        Launcher.touch(buttons.get(2), MotionEvent.ACTION_UP);
        assertEquals(R.drawable.about2, background(buttons.get(2)));
        Launcher.key(KeyEvent.KEYCODE_BACK);

        // The exit dialog's buttons light their frames: key2 focused, key3 pressed, key1 else.
        Launcher.key(KeyEvent.KEYCODE_BACK);
        List<ImageView> answers = Launcher.buttons();
        View sureFrame = (View) answers.get(0).getParent();
        View cancelFrame = (View) answers.get(1).getParent();
        // Sure has focus when the dialog opens, so its frame shows key2.
        assertEquals(R.drawable.key2, background(sureFrame));
        // RIGHT moves focus to cancel, swapping both answers' images and both frames'.
        Launcher.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(R.drawable.sure1, background(answers.get(0)));
        assertEquals(R.drawable.key1, background(sureFrame));
        assertEquals(R.drawable.concel2, background(answers.get(1)));
        assertEquals(R.drawable.key2, background(cancelFrame));
        Launcher.touch(answers.get(1), MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.concel3, background(answers.get(1)));
        assertEquals(R.drawable.key3, background(cancelFrame));
        Launcher.touch(answers.get(1), MotionEvent.ACTION_UP);
        // Releasing over cancel closes the dialog; the button's root differing from the activity's
        // decor view shows it sat in the dialog's window.
        assertNotSame(activity.getWindow().getDecorView(), answers.get(1).getRootView());
        assertFalse(dialogOnTop(activity));
    }
}
