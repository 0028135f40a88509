package Com.Selsarix.AhZk.Hrd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

/**
 * Plays the device's part for the app, and no more: it starts the app through its manifest's
 * launcher intent on a TV-sized screen (robolectric.properties), brings up the activities that the
 * app starts, and hands on a remote's keys and taps. Read from standard input, one a line:
 * key NAME (DPAD_UP, DPAD_DOWN, DPAD_LEFT, DPAD_RIGHT, DPAD_CENTER, ENTER, BACK), click N (the
 * N-th image button of the window on top, from 1), shot FILE (a PNG of the screen), quit.
 * The tests drive the app through the same calls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /** The activities, from the bottom up, as the device's task holds them. */
    static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** Starts the app as the device's launcher does, and returns the activity on top. */
    public static Activity start() {
        stack.clear();
        watch = null;
        // Robolectric plays no media: the music gets media info, an hour long so that its loop
        // never wraps within a session.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // A TV has no touch screen: its windows start out of touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Context context = RuntimeEnvironment.getApplication();
        open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        settle();
        return top();
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The window on top: a dialog if one is showing, else the top activity's. */
    public static View topWindow() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        return views.get(views.size() - 1);
    }

    /** Presses of a remote's keys, one after another: a down and an up through the focused window. */
    public static void key(int... keyCodes) {
        for (int keyCode : keyCodes) {
            View window = topWindow();
            window.getViewRootImpl().windowFocusChanged(true);
            settle();
            window.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            settle();
            window.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            settle();
        }
    }

    /** The image buttons of the window on top, in layout order. */
    public static List<ImageView> buttons() {
        return find(topWindow(), ImageView.class);
    }

    /** The views of a type in a view tree, in layout order. */
    public static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** A tap at the middle of the view: a touch down and up through its window. */
    public static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    public static void touch(View view, int action) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time, action,
                at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        view.getRootView().getViewRootImpl().dispatchInputEvent(event);
        settle();
    }

    /** Called each time the main looper has run while settle waits, so a test can look on. */
    public static Runnable watch;

    /**
     * Runs the main looper until the app's worker threads have ended, then does what the device
     * does with the activities that the app started or finished.
     */
    public static void settle() {
        boolean busy;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (watch != null) {
                watch.run();
            }
            busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                busy |= thread.isAlive() && thread.getName().matches("Thread-\\d+");
            }
            if (busy) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        } while (busy);
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            open(started);
        }
        if (top() != null && top().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (top() != null) {
                stack.get(stack.size() - 1).restart().resume().windowFocusChanged(true);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Starts the activity of the intent, or with CLEAR_TOP brings back the one in the task. */
    private static void open(Intent intent) {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        String name = intent.getComponent().getClassName();
        for (int i = 0; i < stack.size(); i++) {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    && stack.get(i).get().getClass().getName().equals(name)) {
                while (stack.size() > i + 1) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
                stack.get(i).newIntent(intent).restart().resume().windowFocusChanged(true);
                return;
            }
        }
        try {
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            if (below != null) {
                below.pause();
            }
            stack.add(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true));
            if (below != null) {
                below.stop();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PNG of the screen: each window drawn where it stands. */
    public static void shot(String file) throws Exception {
        View screen = stack.get(0).get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void report() {
        if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
            System.out.println("the app's process has ended");
        } else if (top() == null) {
            System.out.println("the app has closed");
        } else {
            boolean dialog = topWindow() != top().getWindow().getDecorView();
            System.out.println("on top: " + top().getClass().getSimpleName() + (dialog ? ", under a dialog" : ""));
        }
    }

    @Test
    public void run() throws Exception {
        start();
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] words = line.trim().split("\\s+", 2);
            if (words[0].equals("key")) {
                key(KeyEvent.keyCodeFromString("KEYCODE_" + words[1]));
            } else if (words[0].equals("click")) {
                tap(buttons().get(Integer.parseInt(words[1]) - 1));
            } else if (words[0].equals("shot")) {
                shot(words[1]);
                System.out.println("wrote " + words[1]);
            } else {
                System.out.println("key NAME, click N, shot FILE or quit");
                continue;
            }
            report();
            if (ShadowProcess.wasKilled(android.os.Process.myPid()) || top() == null) {
                break;
            }
        }
    }
}
