/*
 * Drives the game screen through Launcher the way a remote would, opening it from the start
 * screen, and checks the board, the cursor, the move counter, the sounds and the music. The board,
 * cursor and pick-up flag are static fields of PalyActivity read by reflection, and its private
 * layout decoder is called the same way, so each test reads the state the game is using. watch
 * hooks Launcher's settle loop so that a move that plays out over several looper turns, such as an
 * auto-solve, can be recorded board by board and compared with the solutions listed in hrd.txt.
 */
package Com.Selsarix.AhZk.Hrd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The game screen, as the start screen opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest {
    private static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN,
            LEFT = KeyEvent.KEYCODE_DPAD_LEFT, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT,
            CENTER = KeyEvent.KEYCODE_DPAD_CENTER;

    /**
     * Set by open, and fetched again when a test reopens the game screen, since that makes a new
     * activity.
     */
    private PalyActivity game;

    /**
     * Reads a static field of PalyActivity by name; get(null) works only because these fields are
     * static.
     */
    private static Object state(String name) throws Exception {
        Field field = PalyActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * The 5-by-4 array the game itself holds, so writing into its rows changes the board in play.
     */
    private static int[][] board() throws Exception {
        return (int[][]) state("position");
    }

    /**
     * Runs PalyActivity's private toArray on a layout string, giving the board that layout loads.
     */
    private static int[][] decode(String layout) throws Exception {
        Method toArray = PalyActivity.class.getDeclaredMethod("toArray", String.class);
        toArray.setAccessible(true);
        return (int[][]) toArray.invoke(null, layout);
    }

    /** Puts the pieces of a layout string on the board in play. */
    private static void setBoard(String layout) throws Exception {
        // Copies into the existing row arrays instead of replacing them, so the array held in
        // position is the one that changes.
        int[][] pieces = decode(layout);
        for (int r = 0; r < 5; r++) {
            System.arraycopy(pieces[r], 0, board()[r], 0, 4);
        }
    }

    /**
     * The cursor as [row, col], from the static row and col fields.
     */
    private static List<Integer> cursor() throws Exception {
        return List.of((Integer) state("row"), (Integer) state("col"));
    }

    /** Opens the game from the start screen and clicks a layout button, the known state. */
    private List<ImageView> open(int layout) {
        // The start screen opens with its start button focused, so CENTER opens the game; its
        // window is then on top, so buttons() lists the game's image buttons.
        Launcher.start();
        Launcher.key(CENTER);
        game = (PalyActivity) Launcher.top();
        List<ImageView> buttons = Launcher.buttons();
        Launcher.tap(buttons.get(layout));
        return buttons;
    }

    private List<TextView> labels() {
        return Launcher.find(game.getWindow().getDecorView(), TextView.class);
    }

    private String counter() {
        // The sixth TextView of the game window holds the move count; the first five are the
        // layout markers read by markers.
        return labels().get(5).getText().toString();
    }

    private List<Boolean> markers() {
        List<Boolean> shown = new ArrayList<>();
        for (TextView marker : labels().subList(0, 5)) {
            shown.add(marker.getVisibility() == View.VISIBLE);
        }
        return shown;
    }

    /** The board in the solver's digits, as hrd.txt lists boards. */
    private static String digits() throws Exception {
        StringBuilder digits = new StringBuilder();
        for (int[] row : board()) {
            for (int piece : row) {
                // Each cell's absolute value indexes the digit string, so 0 gives '0', 1 gives
                // '1', 2 gives '2', 3 to 6 give '3' and 7 gives '4'; the digits run row by row, so
                // cell (r, c) lands at index r*4+c.
                digits.append("01233334".charAt(Math.abs(piece)));
            }
        }
        return digits.toString();
    }

    /** What a move shows while it plays out: the highest count, the boards, the most tiles. */
    private int most;
    private final List<String> boards = new ArrayList<>();
    private int tiles;

    /**
     * Settle runs this after each looper turn, so the fields fill while a key or tap is still
     * being handled; key settles once before dispatching, so the first board recorded is the one
     * before the move.
     */
    private void watch() {
        Launcher.watch = () -> {
            try {
                // The counter drops back to 0 when a layout restarts after a win, so the highest
                // value seen is kept, not the last.
                most = Math.max(most, Integer.parseInt(counter()));
                // A board is added only when it differs from the last one added, so several looper
                // turns on one board leave one entry.
                if (boards.isEmpty() || !boards.get(boards.size() - 1).equals(digits())) {
                    boards.add(digits());
                }
                // Any window above the game's is a dialog; the largest number of visible TextViews
                // seen in it is kept.
                if (Launcher.topWindow() != game.getWindow().getDecorView()) {
                    int shown = 0;
                    for (TextView tile : Launcher.find(Launcher.topWindow(), TextView.class)) {
                        shown += tile.getVisibility() == View.VISIBLE ? 1 : 0;
                    }
                    tiles = Math.max(tiles, shown);
                }
            } catch (Exception e) {
                // A Runnable cannot throw checked exceptions, so reflection failures are wrapped.
                throw new IllegalStateException(e);
            }
        };
    }

    /** The boards of the known solutions, as the game's asset lists them. */
    private List<String> listed() throws Exception {
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(game.getAssets().open("hrd.txt")))) {
            for (String line; (line = in.readLine()) != null; ) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** The boards shown up to the first solved one, the 2x2 piece at row 3, column 1. */
    private List<String> boardsToTheExit() {
        for (int i = 0; i < boards.size(); i++) {
            String board = boards.get(i);
            // Index 13 and 17 are column 1 of rows 3 and 4, index 12 is row 3, column 0; for
            // 33333333442241104110 row 3 reads 4110, so 12 is '4' and 13 and 17 are '1', a solved
            // board.
            if (board.startsWith("1", 13) && board.startsWith("1", 17) && !board.startsWith("1", 12)) {
                return boards.subList(0, i + 1);
            }
        }
        throw new AssertionError("no solved board among " + boards);
    }

    private void assertBackAtTheStartOf(int layout, List<ImageView> buttons) throws Exception {
        // After a win or an auto-solve the layout starts over: count 0, the layout's own pieces
        // and focus on its button.
        assertEquals("0", counter());
        assertArrayEquals(decode(((String[]) state("layouts"))[layout]), board());
        assertTrue(buttons.get(layout).isFocused());
    }

    @Test
    public void opensWithTheSelectedLayoutDrawnAndTheMusicLooping() throws Exception {
        List<ImageView> buttons = open(0);
        // Buttons 0 to 4 match the five markers, 5 is reached by LEFT from the board's left edge
        // and 6 starts the auto-solve, as the other tests use them.
        assertEquals(7, buttons.size());
        assertEquals(List.of(true, false, false, false, false), markers());
        assertTrue(buttons.get(0).isFocused());
        assertEquals(R.drawable.hdlm11, StartScreenTest.background(buttons.get(0)));
        assertEquals("0", counter());
        assertTrue(game.mMediaPlayer.isPlaying());
        assertTrue(game.mMediaPlayer.isLooping());

        MyView view = Launcher.find(game.getWindow().getDecorView(), MyView.class).get(0);
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        int width = game.getResources().getDisplayMetrics().widthPixels;
        int height = game.getResources().getDisplayMetrics().heightPixels;
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 4; c++) {
                // Cell centres are placed on a 1920x1080 grid and scaled to the display: cell (1,
                // 2) samples x = 2*197+118 = 512 and y = 199+119 = 318, times width/1920 and
                // height/1080, multiplying first so integer division keeps precision.
                int pixel = drawn.getPixel((c * 197 + 118) * width / 1920, (r * 199 + 119) * height / 1080);
                // An occupied cell must be drawn with a non-zero pixel at its centre and an empty
                // one left at zero.
                assertEquals("cell " + r + "," + c, board()[r][c] != 0, pixel != 0);
            }
        }
    }

    @Test
    public void aLayoutButtonLoadsItsLayoutAndTheChoiceStays() throws Exception {
        List<ImageView> buttons = open(0);
        Launcher.key(RIGHT, DOWN, RIGHT, DOWN, CENTER, DOWN);
        assertEquals("1", counter());
        // Another layout button resets the count and moves the marker and the button images.
        Launcher.tap(buttons.get(2));
        assertEquals("0", counter());
        assertEquals(List.of(false, false, true, false, false), markers());
        assertEquals(R.drawable.hdlm12, StartScreenTest.background(buttons.get(0)));
        assertEquals(R.drawable.qtbj1, StartScreenTest.background(buttons.get(2)));
        assertArrayEquals(decode(((String[]) state("layouts"))[2]), board());

        // RIGHT, DOWN, LEFT, CENTER goes back to the start screen, and CENTER there reopens the
        // game as a new activity.
        Launcher.key(RIGHT, DOWN, LEFT, CENTER, CENTER);
        game = (PalyActivity) Launcher.top();
        assertEquals(List.of(false, false, true, false, false), markers());
        assertArrayEquals(decode(((String[]) state("layouts"))[2]), board());
    }

    @Test
    public void theArrowsWalkTheCursorAndLeftOfTheLeftmostPieceIsBack() throws Exception {
        List<ImageView> buttons = open(0);
        Launcher.key(RIGHT);
        // Each row is a key and the row and column the cursor must reach; RIGHT from (2,1) lands
        // on (2,3) and UP from (2,3) on (0,3), so one press can cross more than one cell.
        int[][] keys = {{DOWN, 2, 0}, {RIGHT, 2, 1}, {RIGHT, 2, 3}, {UP, 0, 3}, {LEFT, 0, 1}, {LEFT, 0, 0}};
        for (int[] step : keys) {
            Launcher.key(step[0]);
            assertEquals(List.of(step[1], step[2]), cursor());
        }
        // LEFT at column 0 hands focus to button 5.
        Launcher.key(LEFT);
        assertTrue(buttons.get(5).isFocused());
    }

    @Test
    public void aPickedUpPieceSlidesIntoFreeCellsCountingEachMove() throws Exception {
        open(0);
        // One move: (4,1) now holds 7 and (3,1) is empty, counted once, with the hd sound.
        Launcher.key(RIGHT, DOWN, RIGHT, DOWN, CENTER, DOWN);
        assertEquals("1", counter());
        assertEquals(7, board()[4][1]);
        assertEquals(0, board()[3][1]);
        assertTrue(shadowOf(game.soundPool).wasResourcePlayed(R.raw.hd));
        Launcher.key(CENTER);
        assertFalse((Boolean) state("move"));

        // The horizontal piece above has no free side: picked up, it drops out at the next arrow.
        Launcher.key(UP);
        assertEquals(List.of(2, 1), cursor());
        Launcher.key(CENTER);
        assertTrue((Boolean) state("move"));
        Launcher.key(DOWN);
        assertFalse((Boolean) state("move"));
        assertEquals(2, board()[2][1]);
        assertEquals("1", counter());
    }

    @Test
    public void eachMoveOfTheBigPieceCountsOnce() throws Exception {
        open(0);
        setBoard("001033202227237304315326337437");
        // Moving the piece right and back left counts 2, one per move, and leaves 1 at (0,0).
        Launcher.key(RIGHT, CENTER, RIGHT, LEFT);
        assertEquals(1, board()[0][0]);
        assertEquals("2", counter());
    }

    @Test
    public void theBigPieceAtTheExitWinsThenTheLayoutStartsAgain() throws Exception {
        List<ImageView> buttons = open(0);
        setBoard("003014025036207217222307407321");
        // The keys bring the cursor to (3,2) and pick up the piece there; LEFT then makes the
        // winning move.
        Launcher.key(RIGHT, DOWN, DOWN, RIGHT, CENTER);
        assertEquals(List.of(3, 2), cursor());
        watch();
        Launcher.key(LEFT);
        // The count reached 1 before the layout restarted at 0.
        assertEquals(1, most);
        assertEquals(List.of("33333333442240114011", "33333333442241104110"), boardsToTheExit());
        // The dialog that follows the win showed at most 28 visible TextViews.
        assertEquals(28, tiles);
        assertTrue(shadowOf(game.soundPool).wasResourcePlayed(R.raw.gg));
        assertBackAtTheStartOf(0, buttons);
    }

    @Test
    public void autoSolvePlaysTheListedSolutionFromALayoutStart() throws Exception {
        List<ImageView> buttons = open(2);
        List<String> listed = listed();
        // The listed chain from layout 2's start board runs to the first solved board,
        // 33333333442201140114, whose rows 3 and 4 read 0114.
        List<String> chain = listed.subList(listed.indexOf(digits()), listed.size());
        chain = chain.subList(0, chain.indexOf("33333333442201140114") + 1);
        watch();
        Launcher.tap(buttons.get(6));
        // The count peaks at one less than the chain's length, one per step between its boards.
        assertEquals(chain.size() - 1, most);
        List<String> played = boardsToTheExit();
        assertTrue(chain.containsAll(played));
        assertEquals(chain.get(chain.size() - 1), played.get(played.size() - 1));
        assertEquals(28, tiles);
        assertBackAtTheStartOf(2, buttons);
    }

    @Test
    public void autoSolveSearchesItsWayBackToASolutionFromABoardOffEveryChain() throws Exception {
        List<ImageView> buttons = open(2);
        // Two moves from layout 2's start reach a board that the test expects hrd.txt not to list.
        Launcher.key(RIGHT, DOWN, DOWN, RIGHT, CENTER, DOWN, CENTER, UP, RIGHT, CENTER, DOWN, CENTER);
        assertEquals("2", counter());
        assertEquals("31133113440430433223", digits());
        watch();
        Launcher.tap(buttons.get(6));
        // More than the 2 moves already counted, so the solver made at least one.
        assertTrue(most > 2);
        List<String> played = boardsToTheExit();
        List<String> listed = listed();
        // Only the starting board is off the list; the board after the first solver move is
        // already listed.
        assertFalse(listed.contains(played.get(0)));
        assertTrue(listed.containsAll(played.subList(1, played.size())));
        assertEquals(28, tiles);
        assertBackAtTheStartOf(2, buttons);
    }

    @Test
    public void autoSolveOnASolvedBoardOnlyClosesItsDialog() throws Exception {
        open(0);
        // A board already solved: board[3][1] is 1, and the auto-solve must leave it, the count
        // and the top window unchanged.
        setBoard("003014025036207217222307407311");
        watch();
        Launcher.tap(Launcher.buttons().get(6));
        assertEquals(0, tiles);
        assertEquals(1, board()[3][1]);
        assertEquals("0", counter());
        assertTrue(Launcher.topWindow() == game.getWindow().getDecorView());
    }

    @Test
    public void backReturnsToTheStartScreen() {
        open(0);
        // RIGHT, DOWN, LEFT reaches button 5, as the arrow test shows, and CENTER presses it.
        Launcher.key(RIGHT, DOWN, LEFT, CENTER);
        assertTrue(Launcher.top() instanceof StratActivity);
        assertTrue(game.isDestroyed());
    }

    @Test
    public void theMusicPausesOnStopResumesOnRestartAndIsReleasedOnDestroy() {
        open(0);
        MediaPlayer music = game.mMediaPlayer;
        // Index 1 is the game screen, above the start screen at 0.
        ActivityController<?> screen = Launcher.stack.get(1);
        screen.pause().stop();
        assertFalse(music.isPlaying());
        screen.restart().resume();
        assertTrue(music.isPlaying());
        // Destroying releases the player and clears both sound fields.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertNull(game.mMediaPlayer);
        assertNull(game.soundPool);
    }
}
