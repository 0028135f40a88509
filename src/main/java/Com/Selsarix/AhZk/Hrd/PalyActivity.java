/*
 * Runs a sliding-block puzzle on a grid of 5 rows by 4 columns. onCreate measures the screen,
 * builds a two-pane layout scaled by w() and h(), loads the board from one of five layout strings
 * into the static position grid and starts looping music. Key events reach onKey, which either
 * walks a cursor between pieces through moveUp, down, left and right, or, once Enter or D-pad
 * center arms move mode, slides the selected piece by rewriting position, with isMove deciding
 * which directions are free. The solve button runs a breadth-first search on a worker thread
 * through next, find and isVisited, shortened by a board-to-next-board table read from hrd.txt,
 * then replays the found boards on the UI thread one at a time through applyStep. A solved board,
 * whether solved by hand through showWin or at the end of that replay, opens a shared dialog that
 * reveals 28 images one after another, and then the board reloads from layouts[layoutIndex].
 */
package Com.Selsarix.AhZk.Hrd;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main game screen for the sliding-block puzzle, played with the D-pad or touch. Many fields are
 * static, so the selected layout (layoutIndex), the board and the cursor survive a new instance
 * of this activity and are shared by the static helpers.
 */
public class PalyActivity extends Activity implements OnClickListener,
        OnKeyListener, OnTouchListener, OnFocusChangeListener,
        OnDismissListener {
    /**
     * Design resolution that every size and margin below is written for; w() and h() map those
     * numbers onto the real screen.
     */
    public static int baseWidth = 1920;
    public static int baseHeight = 1080;
    /**
     * Replaced in onCreate by the display's pixel size before the first scaled value is computed,
     * so every w() and h() result follows the actual screen.
     */
    private int width = 1920;
    private int height = 1080;

    /**
     * Scales a design-space width by width/baseWidth, multiplying first so small values keep
     * precision, then truncating by integer division. On a screen 1280 pixels wide, w(940) = 940 *
     * 1280 / 1920 = 626, the 0.67 being dropped.
     */
    public int w(int x) {
        return (x * width) / baseWidth;
    }

    /**
     * Same scaling for heights: on a screen 720 pixels high, h(1015) = 1015 * 720 / 1080 = 676.
     */
    public int h(int y) {
        return (y * height) / baseHeight;
    }

    /**
     * Background music, created in initSounds, started and set looping at the end of onCreate,
     * paused in onStop, resumed in onRestart and released in onDestroy.
     */
    MediaPlayer mMediaPlayer;
    SoundPool soundPool;
    /**
     * Maps the keys playSound takes to the sample ids that SoundPool.load returned.
     */
    HashMap<Integer, Integer> soundPoolMap;
    /** The stream of the last play of each soundPoolMap key; SoundPool.stop takes a stream id. */
    int[] streamIds = new int[3];

    /**
     * Music and effects load in separate try blocks, so a failure in one still lets the other
     * load; whatever fails is only logged, and the later null checks on mMediaPlayer and soundPool
     * cover a failed creation.
     */
    public void initSounds() {
        try {
            mMediaPlayer = MediaPlayer.create(this, R.raw.bgyy);

        } catch (Exception e) {
            Log.d("错误", "加载音频错误");
        }
        try {
            // Up to 4 effect streams at once, played on the music stream type, so the media volume
            // that playSound reads also governs them.
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            soundPoolMap = new HashMap<Integer, Integer>();
            // Key 1 is the per-move click played by addStep. Key 2 is the sound for a solved
            // board, played by showWin and showSolution.
            soundPoolMap.put(1, soundPool.load(this, R.raw.hd, 1));
            soundPoolMap.put(2, soundPool.load(this, R.raw.gg, 1));
        } catch (Exception e) {
            Log.d("错误", "加载音效错误");
        }
    }

    /**
     * Plays the sample stored under key sound at the music stream's current volume taken as a
     * fraction: at volume 9 of a maximum 15 both channels get 0.6. loop goes straight to
     * SoundPool, where 0 plays once. The stream id is kept in streamIds[sound], which has slots 0
     * to 2 only. A missing key, a pool already released in onDestroy or an index above 2 ends in
     * an exception that is caught and logged.
     */
    public void playSound(int sound, int loop) {
        try {
            AudioManager am = (AudioManager) getSystemService(Activity.AUDIO_SERVICE);
            // 获取当前音量
            float currentVolume = am
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = am
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // 音量在1-0之间
            float volumeRatio = currentVolume / maxVolume;
            streamIds[sound] = soundPool.play(soundPoolMap.get(sound),
                    volumeRatio, // 左音量
                    volumeRatio, // 右音量
                    1, // 优先级
                    loop, // 是否循环
                    1);
        } catch (Exception e) {
            Log.d("错误", "音效无法播放");
        }
    }

    /**
     * Releases both players and nulls the fields; the workers in showWin and showSolution and
     * onDismiss test soundPool for null before stopping a stream, so a dismissal after this point
     * does nothing.
     */
    @Override
    protected void onDestroy() {
        Log.d("PalyActivity", "onDestroy");
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
        } catch (Exception e) {
            Log.d("PalyActivity  onDestroy", e.toString());
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.d("PalyActivity", "onStop");
        try {
            // Pauses only while playing, leaving a failed or already paused player alone;
            // onRestart resumes it.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        } catch (Exception e) {
            Log.d("PalyActivity  onStop", e.toString());
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        Log.d("PalyActivity", "onRestart");
        try {
            // Resumes the music paused in onStop whenever the activity comes back from the stopped
            // state.
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        } catch (Exception e) {
            Log.d("PalyActivity  onRestart", e.toString());
        }
        super.onRestart();
    }

    private TextView[] pieceViews;// 解棋和通关动画中依次显示的28个字
    private static boolean move = false;// 棋子是否可以移动的标志位
    /**
     * Built by readSolutions from the hrd.txt asset: each key is a 20-digit board string and its
     * value the board string that follows it in the file, so repeated lookups walk a stored
     * solution to its end.
     */
    private Map<String, String> solutions;// 可以解棋的 串
    /**
     * Set by isWinning or isVisited once the search reaches a goal or a board known to the table;
     * next and find check it and stop producing boards. showSolution clears it before every
     * search.
     */
    private static boolean won = false;// 是否棋局已解
    private static int row = 0;// 横纵坐标，表示棋子背景的横纵值
    private static int col = 0;
    private int[][] boardCodes;// 棋子布局码
    /**
     * Filled newest board first by isWinning or isVisited: index 0 is the end board and the last
     * index the board after the first move; the start board itself is not in it. showSolution
     * replays it from the back.
     */
    private ArrayList<String> path;// 解棋
    /**
     * Search bookkeeping for one showSolution run: each board string reached maps to the string of
     * the board it came from, and the start maps to itself. It is dropped right after the search.
     */
    private Map<String, String> visited;// 已访问布局
    private String layout;// 开始解棋时的布局串
    /**
     * Shared between the reveal loops in showWin and showSolution and the runnables they post to
     * the UI thread.
     */
    private TextView tv_n;
    private ImageView iv_back, iv_solve;// 返回,自动解棋
    private static ImageView[] iv_init;// 五个布局按钮
    private Dialog dialog;// 显示解棋动画的提示界面
    private boolean dialogBuilt = false;// 提示界面是否已经初始化
    private LinearLayout playLayout;// 可以改变棋子控件

    // 各个位置.
    private static int[] xPositions;

    /**
     * xPositions holds the pixel edges of the 4 grid columns (5 values) and this array those of
     * the 5 grid rows (6 values), 197 and 199 design pixels apart; here they only bound the areas
     * asked to redraw.
     */
    private static int[] yPositions;

    private static TextView tv_steps;// 棋步
    /**
     * volatile so the busy-wait in showSolution's worker sees each decrement made by the UI
     * thread.
     */
    private static volatile int solutionIndex = 0;// 解棋中间变量,播放解法时作为循环控制目标
    /**
     * Static so the static start() and applyStep can redraw it.
     */
    private static MyView boardView;// 棋子视图
    /**
     * boardFocused is true while the board owns keyboard focus. down flips on every onKey call, so
     * only every second event for a key is acted on.
     */
    private boolean boardFocused = false, down;// 棋盘是否占有焦点，按键标志
    private static String[] layouts;// 布局码，(u,v,k)u-v为方块左上角坐标，k为棋子分类码
    private static int layoutIndex = 0;// 当前布局码
    /**
     * Live board as built by toArray: a piece's top-left cell holds its kind (1 the 2x2 piece, 2
     * two wide, 3 to 6 two tall, 7 a single), its other cells hold the negated kind, and 0 is an
     * empty cell. Key handling keeps the cursor (row, col) on a top-left cell, which is where the
     * move code reads a piece's kind.
     */
    private static int[][] position;// 布局数组
    private View last; // 上一个按件

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSounds();
        // Loaded once per instance; if the asset cannot be read the map is empty and the search in
        // showSolution then relies on its own moves alone.
        solutions = readSolutions("hrd.txt");
        // Measured before any w() or h() call below, since every scaled size and the grid edges
        // depend on width and height.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;

        // Edges step by 197 design pixels across and 199 down, starting at 20, so on a 1280x720
        // screen xPositions[4] = w(808) = 538 and yPositions[5] = h(1015) = 676.
        xPositions = new int[5];
        yPositions = new int[6];

        xPositions[0] = w(20);
        xPositions[1] = w(217);

        xPositions[2] = w(414);
        xPositions[3] = w(611);

        xPositions[4] = w(808);

        yPositions[0] = h(20);
        yPositions[1] = h(219);

        yPositions[2] = h(418);
        yPositions[3] = h(617);

        yPositions[4] = h(816);
        yPositions[5] = h(1015);

        // The 28 reveal images start hidden and are placed into the dialog only when showWin or
        // showSolution builds it for the first time.
        pieceViews = new TextView[28];
        for (int i = 0; i < 28; i++) {
            pieceViews[i] = new TextView(this);
        }

        pieceViews[0].setBackgroundResource(R.drawable.cao);
        pieceViews[1].setBackgroundResource(R.drawable.mian);
        pieceViews[2].setBackgroundResource(R.drawable.bing);
        pieceViews[3].setBackgroundResource(R.drawable.ba);
        pieceViews[4].setBackgroundResource(R.drawable.zou);
        pieceViews[5].setBackgroundResource(R.drawable.hua);
        pieceViews[6].setBackgroundResource(R.drawable.rong);
        pieceViews[7].setBackgroundResource(R.drawable.zheng);
        pieceViews[8].setBackgroundResource(R.drawable.yu);
        pieceViews[9].setBackgroundResource(R.drawable.guan);
        pieceViews[10].setBackgroundResource(R.drawable.gong);
        pieceViews[11].setBackgroundResource(R.drawable.xia);
        pieceViews[12].setBackgroundResource(R.drawable.lu);
        pieceViews[13].setBackgroundResource(R.drawable.feng);
        pieceViews[14].setBackgroundResource(R.drawable.zhi);
        pieceViews[15].setBackgroundResource(R.drawable.wei);
        pieceViews[16].setBackgroundResource(R.drawable.dang);
        pieceViews[17].setBackgroundResource(R.drawable.chu);
        pieceViews[18].setBackgroundResource(R.drawable.qin);
        pieceViews[19].setBackgroundResource(R.drawable.yi);
        pieceViews[20].setBackgroundResource(R.drawable.chong);
        pieceViews[21].setBackgroundResource(R.drawable.fang);
        pieceViews[22].setBackgroundResource(R.drawable.kai);
        pieceViews[23].setBackgroundResource(R.drawable.jin);
        pieceViews[24].setBackgroundResource(R.drawable.suo);
        pieceViews[25].setBackgroundResource(R.drawable.zou);
        pieceViews[26].setBackgroundResource(R.drawable.jiao);
        pieceViews[27].setBackgroundResource(R.drawable.nlong);

        for (int i = 0; i < 28; i++) {
            pieceViews[i].setVisibility(View.INVISIBLE);
        }

        LinearLayout myLayout = new LinearLayout(this);

        myLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // The left control pane and the right board pane sit side by side.
        myLayout.setOrientation(LinearLayout.HORIZONTAL);
        myLayout.setBackgroundResource(R.drawable.ny1);

        // Left pane, w(940) wide: title strip, the five layout rows, the step counter and the back
        // and solve buttons, stacked vertically.
        LinearLayout ly1 = new LinearLayout(this);
        ly1.setLayoutParams(new RelativeLayout.LayoutParams(w(940),
                LayoutParams.MATCH_PARENT));

        // params1 is what sizes the pane inside the horizontal root, since addView with params
        // replaces the RelativeLayout params set on ly1 just before.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                w(940), LayoutParams.MATCH_PARENT);
        params1.setMargins(0, 0, 0, 0);
        ly1.setOrientation(LinearLayout.VERTICAL);
        myLayout.addView(ly1, params1);

        LinearLayout ly3 = new LinearLayout(this);
        ly3.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                w(374), h(96));
        params3.setMargins(w(120), h(60), 0, 0);
        ly1.addView(ly3, params3);
        ly3.setBackgroundResource(R.drawable.xz);

        LinearLayout ly5 = new LinearLayout(this);
        ly5.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
                w(740), h(505));
        params6.setMargins(w(80), h(4), 0, 0);
        ly1.addView(ly5, params6);

        // One marker per layout row; only the selected layout's marker stays visible, through
        // setVisibility and the focus listener in getImageButton.
        tv_init = new TextView[5];

        for (int i = 0; i < 5; i++) {
            tv_init[i] = new TextView(this);
            tv_init[i].setBackgroundResource(R.drawable.chess);
        }

        // Each layout button swaps to its second image while focused or touched. Keys from these
        // buttons go to onKey and clicks to onClick, where the button at index i selects
        // layouts[i].
        iv_init = new ImageView[5];
        iv_init[0] = getImageButton(this, R.drawable.hdlm12, R.drawable.hdlm11,
                tv_init[0]);
        iv_init[1] = getImageButton(this, R.drawable.hdlm22, R.drawable.hdlm21,
                tv_init[1]);
        iv_init[2] = getImageButton(this, R.drawable.qtbj2, R.drawable.qtbj1,
                tv_init[2]);
        iv_init[3] = getImageButton(this, R.drawable.bfsl2, R.drawable.bfsl1,
                tv_init[3]);
        iv_init[4] = getImageButton(this, R.drawable.tbdl2, R.drawable.tbdl1,
                tv_init[4]);

        iv_init[0].setOnKeyListener(this);
        iv_init[1].setOnKeyListener(this);
        iv_init[2].setOnKeyListener(this);
        iv_init[3].setOnKeyListener(this);
        iv_init[4].setOnKeyListener(this);

        iv_init[0].setOnClickListener(this);
        iv_init[1].setOnClickListener(this);
        iv_init[2].setOnClickListener(this);
        iv_init[3].setOnClickListener(this);
        iv_init[4].setOnClickListener(this);

        // Marks the button of the layout that was selected before, since layoutIndex is static and
        // outlives the activity.
        switch (layoutIndex) {
            case 0:
                iv_init[0].setBackgroundResource(R.drawable.hdlm11);
                break;
            case 1:
                iv_init[1].setBackgroundResource(R.drawable.hdlm21);
                break;
            case 2:
                iv_init[2].setBackgroundResource(R.drawable.qtbj1);
                break;
            case 3:
                iv_init[3].setBackgroundResource(R.drawable.bfsl1);
                break;
            case 4:
                iv_init[4].setBackgroundResource(R.drawable.tbdl1);
                break;
            default:
                break;
        }

        // Each of the five rows pairs a marker with its button in a horizontal strip; the left
        // margins differ per row so each image fits its place.
        LinearLayout ly6 = new LinearLayout(this);
        ly6.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(
                w(740), h(101));
        params7.setMargins(0, 0, 0, 0);
        ly5.addView(ly6);

        LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(
                w(102), h(84));
        params8.setMargins(w(232), h(16), 0, 0);
        ly6.addView(tv_init[0], params8);

        LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(
                w(353), h(62));
        params9.setMargins(0, h(22), 0, 0);
        ly6.addView(iv_init[0], params9);

        LinearLayout ly9 = new LinearLayout(this);
        ly9.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params10 = new LinearLayout.LayoutParams(
                w(740), h(101));
        params10.setMargins(0, 0, 0, 0);
        ly5.addView(ly9);

        LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(
                w(102), h(84));
        params11.setMargins(w(70), h(16), 0, 0);
        ly9.addView(tv_init[1], params11);

        LinearLayout.LayoutParams params12 = new LinearLayout.LayoutParams(
                w(355), h(61));
        params12.setMargins(0, h(22), 0, 0);
        ly9.addView(iv_init[1], params12);

        LinearLayout ly10 = new LinearLayout(this);
        ly10.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params13 = new LinearLayout.LayoutParams(
                w(740), h(101));
        params13.setMargins(0, 0, 0, 0);
        ly5.addView(ly10);

        LinearLayout.LayoutParams params14 = new LinearLayout.LayoutParams(
                w(102), h(84));
        params14.setMargins(w(234), h(16), 0, 0);
        ly10.addView(tv_init[2], params14);

        LinearLayout.LayoutParams params20 = new LinearLayout.LayoutParams(
                w(311), h(66));
        params20.setMargins(0, h(22), 0, 0);
        ly10.addView(iv_init[2], params20);

        LinearLayout ly11 = new LinearLayout(this);
        ly11.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params15 = new LinearLayout.LayoutParams(
                w(740), h(101));
        params15.setMargins(0, 0, 0, 0);
        ly5.addView(ly11);

        LinearLayout.LayoutParams params16 = new LinearLayout.LayoutParams(
                w(102), h(84));

        params16.setMargins(0, h(16), 0, 0);
        ly11.addView(tv_init[3], params16);

        LinearLayout.LayoutParams params17 = new LinearLayout.LayoutParams(
                w(308), h(69));
        params17.setMargins(0, h(12), 0, 0);
        ly11.addView(iv_init[3], params17);

        LinearLayout ly12 = new LinearLayout(this);
        ly12.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params25 = new LinearLayout.LayoutParams(
                w(740), h(101));
        params25.setMargins(0, 0, 0, 0);
        ly5.addView(ly12);

        LinearLayout.LayoutParams params26 = new LinearLayout.LayoutParams(
                w(102), h(84));
        params26.setMargins(w(162), h(16), 0, 0);
        ly12.addView(tv_init[4], params26);

        LinearLayout.LayoutParams params27 = new LinearLayout.LayoutParams(
                w(309), h(64));
        params27.setMargins(0, h(12), 0, 0);
        ly12.addView(iv_init[4], params27);

        // Ten (row, column, kind) digit triples each, read by toArray; the index matches the
        // button in iv_init and the marker in tv_init.
        layouts = new String[5];

        layouts[0] = "003011034206212235317327407437";
        layouts[1] = "003011034207212237306317327335";
        layouts[2] = "003011034207217227237306312335";
        layouts[3] = "007011037103134212306317327335";
        layouts[4] = "001023034202227237306315327337";

        LinearLayout ly13 = new LinearLayout(this);
        ly13.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params18 = new LinearLayout.LayoutParams(
                w(196), h(108));
        params18.setMargins(w(606), h(115), 0, 0);
        ly1.addView(ly13, params18);

        // The step count is held only as this view's text: addStep parses it back with
        // Integer.valueOf, and start, showWin and showSolution reset it to "0".
        tv_steps = new TextView(this);
        tv_steps.setText("0");
        // setTextSize takes scaled pixels, so the count's size follows the screen width through
        // w(50).
        tv_steps.setTextSize(w(50));
        tv_steps.setTextColor(Color.BLACK);
        tv_steps.setGravity(Gravity.CENTER);
        ly13.addView(tv_steps);

        LinearLayout ly14 = new LinearLayout(this);
        ly14.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params19 = new LinearLayout.LayoutParams(
                w(818), h(126));
        params19.setMargins(w(62), h(35), 0, 0);
        ly1.addView(ly14, params19);

        // These two use the three-image overload: normal, focused and pressed.
        iv_back = getImageButton(this, R.drawable.back1, R.drawable.back2,
                R.drawable.back3);
        iv_solve = getImageButton(this, R.drawable.zdwc1, R.drawable.zdwc2,
                R.drawable.zdwc3);
        // Both send clicks to onClick, which tells them apart from the layout buttons by
        // reference.
        iv_solve.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        LinearLayout.LayoutParams params21 = new LinearLayout.LayoutParams(
                w(376), h(116));
        params21.setMargins(0, 0, 0, 0);
        ly14.addView(iv_back, params21);
        iv_back.setFocusable(true);
        iv_back.setFocusableInTouchMode(true);
        LinearLayout.LayoutParams params22 = new LinearLayout.LayoutParams(
                w(374), h(116));
        params22.setMargins(w(68), 0, 0, 0);
        ly14.addView(iv_solve, params22);

        // Right pane holding playLayout, whose background frames the board view.
        LinearLayout ly2 = new LinearLayout(this);
        ly2.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                w(980), LayoutParams.MATCH_PARENT);
        params2.setMargins(0, 0, 0, 0);
        myLayout.addView(ly2, params2);

        playLayout = new LinearLayout(this);
        playLayout.setOrientation(LinearLayout.HORIZONTAL);
        playLayout.setBackgroundResource(R.drawable.ny2);

        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                w(820), h(1034));
        params4.setMargins(w(82), h(16), 0, 0);

        ly2.addView(playLayout, params4);

        /** 设置棋子布局 */
        position = toArray(layouts[layoutIndex]);
        /** 初始化棋子描述对象 并装载各个可显示区域的棋子图片 */
        boardView = new MyView(this);

        boardView.setWidth(width);
        boardView.setHeight(height);
        boardView.setPosition(position);
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
                w(820), h(1034));
        playLayout.addView(boardView, params5);

        // The board takes key, touch and focus events through this activity; being focusable lets
        // D-pad focus land on it.
        boardView.postInvalidate();
        boardView.setFocusable(true);
        boardView.setOnKeyListener(this);
        boardView.setOnTouchListener(this);
        boardView.setOnFocusChangeListener(this);
        // Asks for a redraw from the left edge of column 0 to the right edge of column 3 and down
        // to the bottom of row 4.
        boardView.postInvalidate(xPositions[0], h(0), xPositions[4],
                yPositions[5]);
        setContentView(myLayout);

        // Shows only the selected layout's marker and puts focus on its button, so D-pad control
        // starts in the layout list.
        setVisibility(tv_init[layoutIndex]);
        setFocus(iv_init[layoutIndex]);
        // Music starts only if MediaPlayer.create succeeded in initSounds.
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            mMediaPlayer.setLooping(true);
        }
    }

    /**
     * Shows the marker tv and hides the other four; tv is compared by reference, so a view not in
     * tv_init hides all five.
     */
    private void setVisibility(TextView tv) {
        for (int i = 0; i < 5; i++) {
            if (tv == tv_init[i]) {
                tv_init[i].setVisibility(View.VISIBLE);
            } else {
                tv_init[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds a focusable image button for a layout row: touch down and up both show residFocus,
     * losing focus restores resid, and the marker tv stays visible only if this button belongs to
     * the selected layout. The touch listener returns false, so the view's own handling still runs
     * and the click reaches onClick.
     */
    public static ImageView getImageButton(Activity context, final int resid,
                                           final int residFocus, final TextView tv) {
        final ImageView bn = new ImageView(context);
        bn.setBackgroundResource(resid);
        bn.setFocusable(true);
        bn.setScaleType(ScaleType.CENTER_INSIDE);
        bn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                System.out
                        .println("***getImageButtontv***************onTouch*********");
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(residFocus);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(residFocus);
                }
                return false;
            }
        });
        bn.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                System.out
                        .println("***getImageButtontv***************onFocusChange*********");
                if (hasFocus) {
                    v.setBackgroundResource(residFocus);
                } else {
                    v.setBackgroundResource(resid);
                    // Reads the static iv_init and layoutIndex when focus changes, not when the
                    // button is built, so it follows a selection made later in onClick.
                    if (v == iv_init[layoutIndex]) {
                        tv.setVisibility(View.VISIBLE);
                    } else {
                        tv.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        return bn;
    }

    /**
     * Same kind of button with a third image: residDown while pressed, residFocus after release or
     * while focused, resid otherwise.
     */
    public static ImageView getImageButton(Activity context, final int resid,
                                           final int residFocus, final int residDown) {
        final ImageView bn = new ImageView(context);
        bn.setBackgroundResource(resid);
        bn.setFocusable(true);
        bn.setScaleType(ScaleType.CENTER_INSIDE);
        bn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                System.out
                        .println("***getImageButtonint***************onTouch*********");
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(residDown);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("residFocus", "OK");
                    v.setBackgroundResource(residFocus);
                }
                return false;
            }
        });
        bn.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                System.out
                        .println("***getImageButtonint***************onFocusChange*********");
                if (hasFocus) {
                    v.setBackgroundResource(residFocus);
                } else {
                    v.setBackgroundResource(resid);
                }
            }
        });
        return bn;
    }

    @Override
    public void onClick(View v) {
        System.out.println("*********onClick********");
        if (v != boardView) {
            boardFocused = false;
        } else {
            setBoardFocus(true);
        }
        // CLEAR_TOP with SINGLE_TOP returns to a StratActivity already in this task, finishing the
        // activities above it and handing the intent to its onNewIntent instead of creating a new
        // instance.
        if (v == iv_back) {
            // 回到开始界面
            Intent it = new Intent();
            it.setClass(this, StratActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(it);

        } else if (v == iv_solve) {
            showSolution();
        } else {
            // A layout button was clicked. The old selection's image and marker are reset,
            // layoutIndex moves to the new index, the board is reloaded and focus returns to that
            // button.
            for (int i = 0; i < 5; i++) {
                if (v == iv_init[i]) {
                    switch (layoutIndex) {
                        case 0:
                            iv_init[0].setBackgroundResource(R.drawable.hdlm12);
                            tv_init[0].setVisibility(View.INVISIBLE);
                            break;
                        case 1:
                            iv_init[1].setBackgroundResource(R.drawable.hdlm22);
                            tv_init[1].setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            iv_init[2].setBackgroundResource(R.drawable.qtbj2);
                            tv_init[2].setVisibility(View.INVISIBLE);
                            break;
                        case 3:
                            iv_init[3].setBackgroundResource(R.drawable.bfsl2);
                            tv_init[3].setVisibility(View.INVISIBLE);
                            break;
                        case 4:
                            iv_init[4].setBackgroundResource(R.drawable.tbdl2);
                            tv_init[4].setVisibility(View.INVISIBLE);
                            break;
                        default:
                            break;
                    }
                    layoutIndex = i;
                    switch (layoutIndex) {
                        case 0:
                            iv_init[0].setBackgroundResource(R.drawable.hdlm11);
                            tv_init[0].setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            iv_init[1].setBackgroundResource(R.drawable.hdlm21);
                            tv_init[1].setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            iv_init[2].setBackgroundResource(R.drawable.qtbj1);
                            tv_init[2].setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            iv_init[3].setBackgroundResource(R.drawable.bfsl1);
                            tv_init[3].setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            iv_init[4].setBackgroundResource(R.drawable.tbdl1);
                            tv_init[4].setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                    start();
                    setFocus(iv_init[layoutIndex]);
                    break;
                }
            }
        }
    }

    /**
     * Focusability is restored first because setBoardFocus(true) clears it on the buttons, and
     * requestFocus does nothing on a view that cannot take focus.
     */
    private void setFocus(View v) {
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
    }

    /**
     * Resets the cursor, the move mode and the step counter, then reloads the board from
     * layouts[layoutIndex]. Any progress on the current puzzle is discarded.
     */
    private static void start() {
        row = 0;
        col = 0;
        move = false;
        boardView.setAll(false);
        tv_steps.setText("0");
        // toArray builds a fresh grid, so any moves made on the old one are dropped.
        position = toArray(layouts[layoutIndex]);
        boardView.setPosition(position);
        boardView.focus(row, col, move);

        boardView.postInvalidate(xPositions[0], yPositions[0], xPositions[4],
                yPositions[5]);

    }

    /**
     * Parses a layout string as ten triples of single digits: row, column and kind. The kind goes
     * in the top-left cell and its negation in the piece's other cells; cells no triple covers
     * stay 0 and are the empty cells. For layouts[0], triple 011 puts 1 at (0,1) and -1 at (0,2),
     * (1,1) and (1,2), and triple 212 puts 2 at (2,1) and -2 at (2,2). A string shorter than 30
     * digits, or a piece reaching past the 5x4 grid, throws.
     */
    private static int[][] toArray(String layout) {
        int[][] position = new int[5][4];
        for (int i = 0; i < 10; i++) {
            int row = Integer.valueOf(String.valueOf(layout.charAt(i * 3 + 0)));
            int col = Integer.valueOf(String.valueOf(layout.charAt(i * 3 + 1)));
            int personage = Integer.valueOf(String.valueOf(layout
                    .charAt(i * 3 + 2)));
            position[row][col] = personage;
            if (personage == 1) {
                position[row][col + 1] = -personage;
                position[row + 1][col] = -personage;
                position[row + 1][col + 1] = -personage;
            } else if (personage == 2) {
                position[row][col + 1] = -personage;
            } else if (personage != 7) {
                // Any kind other than 1, 2 and 7 is laid out two cells tall.
                position[row + 1][col] = -personage;
            }

        }
        return position;
    }

    /**
     * 更新棋子布局
     */
    private void move() {
        // The Handler belongs to the calling UI thread and the new thread only posts back to it,
        // so the redraw and the focus request run on the UI thread after the current key event
        // returns. boardView.focus gets the cursor and move flag as they stand when the runnable
        // runs.
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boardView.focus(row, col, move);
                        boardView.postInvalidate(xPositions[0], yPositions[0],
                                xPositions[4], yPositions[5]);
                        setFocus(boardView);
                    }
                });

            }
        });
        thread.start();
    }

    /**
     * true makes every button unfocusable, so the D-pad, whose events onKey passes on by returning
     * false, cannot carry focus off the board; false makes them focusable again and calls
     * setFirst(false) and setAll(false) on the board view.
     */
    private void setBoardFocus(boolean focused) {
        if (focused) {
            for (int i = 0; i < 5; i++) {
                iv_init[i].setFocusable(false);
            }
            iv_back.setFocusable(false);
            iv_solve.setFocusable(false);
        } else {
            boardView.setFirst(false);
            for (int i = 0; i < 5; i++) {
                iv_init[i].setFocusable(true);
            }

            boardView.setAll(false);
            iv_back.setFocusable(true);
            iv_solve.setFocusable(true);
        }

    }

    /**
     * Runs after onKey has already decremented row; the cell now under the cursor decides the
     * fix-up. A piece cell turns into that piece's top-left cell; an empty cell makes it look
     * further up, or over the right column of a two-wide piece, and land on the next piece found.
     * false means nothing lies above, and onKey restores row. Example with layouts[0]: from the
     * two-wide piece at (2,1), row becomes 1, which holds -1; (0,1) above is not -1, so only row
     * drops, to 0, the 2x2 piece's top-left cell.
     */
    private boolean moveUp() {

        if (position[row][col] != 0) {
            // A -1 reached from below is a bottom cell of the 2x2 piece; another -1 above it means
            // the bottom-right cell, so col moves left as well.
            if (position[row][col] == -1) {
                if (position[row - 1][col] == -1) {
                    col--;
                }
                row--;
            } else {
                if (position[row][col] == -2) {
                    col--;
                } else if (position[row][col] < -2) {
                    row--;
                }
            }
        } else {
            // tem is the top-left cell of the piece the cursor came from, one row down.
            int tem = position[row + 1][col];
            if (tem > 2 && tem <= 7) {
                // Above a one-wide piece, row 0 or an empty top row leaves nothing to reach.
                if (row == 0 || (row == 1 && position[row - 1][col] == 0)) {
                    return false;
                } else {
                    row--;
                }

                int temp = position[row][col];
                if (temp == -2) {
                    col--;
                } else if (temp < -2) {
                    row--;
                } else if (temp == -1) {
                    row--;
                    if (position[row][col] == -1)
                        col--;
                } else if (temp == 0) {
                    row--;

                    temp = position[row][col];
                    if (temp == -2) {
                        col--;
                    } else if (temp < -2) {
                        row--;
                    } else if (temp == -1) {
                        row--;
                        if (position[row][col] == -1)
                            col--;
                    }
                }
            } else if (tem == 1 || tem == 2) {
                // Above a two-wide piece the right column is checked too: a piece there becomes
                // the target before the scan goes further up.
                if (row == 0 && position[row][col + 1] == 0) {
                    return false;
                } else {
                    if (position[row][col + 1] != 0) {
                        col++;
                        if (position[row][col] < 0) {
                            row--;
                        }
                    } else if (position[row][col + 1] == 0) {
                        row--;
                        if (position[row][col] == -2) {
                            col--;
                        } else if (position[row][col] < -2) {
                            row--;
                        } else if (position[row][col] == -1) {
                            row--;
                            if (position[row][col] == -1)
                                col--;
                        }
                    }
                }

            }
        }

        return true;
    }

    /**
     * Counterpart of moveUp for the down key: onKey has already added the piece's height to row,
     * so the cursor sits on the first cell below it. A piece cell found there only needs its
     * column fixed, since -1 and -2 met from above are right-hand cells. An empty cell makes it
     * look one row further, or under the right column of a two-wide piece; false makes onKey undo
     * the row change. Example with layouts[0]: from the tall piece at (0,0), row becomes 2, which
     * holds 6, a top-left cell, so the cursor stays at (2,0).
     */
    private boolean down() {
        if (position[row][col] != 0) {
            if (position[row][col] == -1 || position[row][col] == -2) {
                col--;
            }
        } else {
            // tem is the bottom cell of the piece just left: below -2 is a tall piece's lower half
            // and 7 a single, while -1 is the 2x2 piece's lower row and 2 a two-wide piece, both
            // with a second column to check.
            int tem = position[row - 1][col];
            if (tem < -2 || tem == 7) {
                if (row == 4 || (row == 3 && position[row + 1][col] == 0)) {
                    return false;
                } else {
                    row++;
                }
                if (position[row][col] < 0) {
                    col--;
                } else if (position[row][col] == 0) {
                    row++;
                    if (position[row][col] < 0) {
                        col--;
                    }
                }

            } else if (tem == -1 || tem == 2) {
                if (row == 4 && position[row][col + 1] == 0) {
                    return false;
                } else {
                    if (position[row][col + 1] != 0) {
                        col++;
                    } else if (position[row][col + 1] == 0) {
                        row++;
                        if (position[row][col] < 0) {
                            col--;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Runs after onKey has moved col one left of the cursor. A piece cell turns into its top-left
     * cell: -1 with another -1 to its left is the 2x2 piece's bottom-right cell, so row and col
     * both step back. An empty cell makes it look further left, or beside the lower half of a
     * two-tall piece. It does not test col against 0 itself; onKey's long left-key condition sends
     * focus to the back button in the cases it lists. Example with layouts[0]: from the tall piece
     * at (0,3), col becomes 2, which holds -1, and (0,1) holds 1, so col goes to 1, the 2x2
     * piece's corner.
     */
    private boolean left() {
        if (position[row][col] != 0) {
            if (position[row][col] == -1) {
                if (position[row][col - 1] == -1) {
                    row--;
                }
                col--;
            } else {
                if (position[row][col] == -2) {
                    col--;
                } else if (position[row][col] < -2) {
                    row--;
                }
            }
        } else {
            // tem is the top-left cell of the piece just left: 2 and 7 are one row tall, 1 and 3
            // to 6 two rows tall.
            int tem = position[row][col + 1];
            if (tem == 2 || tem == 7) {
                col--;
                if (position[row][col] == -2 || position[row][col] == -1) {
                    col--;
                    if (position[row][col] == -1)
                        row--;
                } else if (position[row][col] < 0) {
                    row--;
                } else if (position[row][col] == 0) {
                    col--;
                    if (position[row][col] < 0) {
                        row--;
                    }
                }
            }
            else if (tem == 1 || (tem > 2 && tem < 7)) {
                // Beside a two-tall piece, a piece next to its lower half is chosen before looking
                // further left.
                if (position[row + 1][col] != 0) {
                    row++;
                    if (position[row][col] < 0) {
                        col--;
                    }
                } else {
                    col--;
                    if (position[row][col] == -2 || position[row][col] == -1) {
                        col--;
                        if (position[row][col] == -1)
                            row--;
                    } else if (position[row][col] < 0) {
                        row--;
                    }
                }

            }
        }
        return true;
    }

    /**
     * Runs after onKey has moved col past the right edge of the piece under the cursor, by 2 for
     * two-wide pieces and 1 otherwise. Met from the left, a piece cell is either a top-left cell
     * or a lower-left one (-1 or below -2), which only needs row to step up. An empty cell makes
     * it look one column further, or beside the lower half of a two-tall piece; false at the right
     * edge makes onKey undo the column change. Example with layouts[0]: from the 2x2 piece at
     * (0,1), col becomes 3, which holds the top of a tall piece, so the cursor stays at (0,3).
     */
    private boolean right() {
        if (position[row][col] != 0) {
            if (position[row][col] == -1) {
                row--;
            } else if (position[row][col] < -2) {
                row--;
            }
        } else {
            // tem is the cell just left of the empty one: -2 a two-wide piece's right half, 7 a
            // single, -1 the 2x2 piece's right column, 3 to 6 a tall piece's top.
            int tem = position[row][col - 1];
            if (tem == -2 || tem == 7) {
                if (col == 3 || (col == 2 && position[row][col + 1] == 0)) {
                    return false;
                } else {
                    col++;
                }
                if (position[row][col] < 0) {
                    row--;
                } else if (position[row][col] == 0) {
                    col++;
                    if (position[row][col] < 0) {
                        row--;
                    }
                }

            } else if (tem == -1 || (tem < 7 && tem > 2)) {
                if (col == 3 && position[row + 1][col] == 0) {
                    return false;
                } else {
                    if (position[row + 1][col] != 0) {
                        row++;
                    } else if (position[row + 1][col] == 0) {
                        col++;
                        if (position[row][col] < 0) {
                            row--;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Adds one to the count held as tv_steps' text and plays the key-1 click. It runs on the UI
     * thread both for key moves and for each step replayed by showSolution.
     */
    private void addStep() {
        int tem = Integer.valueOf(tv_steps.getText().toString());
        tem++;
        tv_steps.setText(String.valueOf(tem));
        playSound(1, 0);
    }

    /**
     * Solved when the 2x2 piece's top-left cell is at row 3, column 1, so the piece fills the
     * bottom two rows of the middle two columns.
     */
    private boolean isWinPosition() {
        return position[3][1] == 1;
    }

    /**
     * 键盘控制
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        System.out.println("*********onKey********");
        // Acts only when the toggle is set and both this event and the one before came to the
        // board; otherwise it just flips the toggle and records last. In move mode the D-pad
        // slides the piece at the cursor one cell where isMove allows, and Enter, D-pad center or
        // a piece with no free side ends move mode. In cursor mode the D-pad walks between pieces,
        // Enter arms move mode and a left press with nothing to the left moves focus to the back
        // button. false is returned in every case, so the framework's own key handling still runs.
        if (down) {
            if (v == boardView && v == last) {
                if (!boardFocused) {
                    setBoardFocus(true);
                }
                if (move) {
                    // ismove[0] is 1 if any side is free; ismove[1] to ismove[4] stand for up,
                    // down, left and right.
                    int[] ismove = isMove(row, col);
                    if (ismove[0] == 0 || KeyEvent.KEYCODE_ENTER == keyCode
                            || KeyEvent.KEYCODE_DPAD_CENTER == keyCode) {
                        // Leaving move mode redraws through move(), which hands the view the
                        // cleared flag.
                        move = false;
                        move();
                    } else {
                        // Each branch below first moves the cursor, then writes the piece at its
                        // new place and clears the cells it left, keeping the kind in the top-left
                        // cell and its negation in the others.
                        int tem = position[row][col];
                        if (KeyEvent.KEYCODE_DPAD_UP == keyCode && ismove[1] == 1) {
                            // Example: a tall piece of kind 5 at (2,3) moving up sets row to 1,
                            // writes 5 at (1,3) and -5 at (2,3), and clears (3,3).
                            row--;
                            if (tem == 1) {
                                position[row][col] = tem;
                                position[row][col + 1] = -tem;
                                position[row + 1][col] = -tem;
                                position[row + 1][col + 1] = -tem;
                                position[row + 2][col] = 0;
                                position[row + 2][col + 1] = 0;
                                move();
                            } else if (tem == 2) {
                                position[row][col] = tem;
                                position[row][col + 1] = -tem;
                                position[row + 1][col] = 0;
                                position[row + 1][col + 1] = 0;
                                move();
                            } else if (tem == 7) {
                                position[row][col] = tem;
                                position[row + 1][col] = 0;
                                move();
                            } else {
                                position[row][col] = tem;
                                position[row + 1][col] = -tem;
                                position[row + 2][col] = 0;
                                move();
                            }
                            addStep();
                        } else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode && col == 0) {
                            // 最左列按左键时把焦点移到返回按钮
                            setBoardFocus(false);
                            setFocus(iv_back);
                        }
                        // A separate if, not an else branch: after a left press at column 0 has
                        // handed focus away, ismove[3] is 0 there because isMove requires c > 0,
                        // so no slide follows.
                        if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode && ismove[3] == 1) {
                            col--;
                            if (tem == 1) {
                                position[row][col] = tem;
                                position[row + 1][col] = -tem;
                                position[row][col + 1] = -tem;
                                position[row + 1][col + 1] = -tem;
                                position[row][col + 2] = 0;
                                position[row + 1][col + 2] = 0;
                                move();
                                // Only a move of the 2x2 piece can finish the puzzle, so the win
                                // check is only in its branches. A winning move is counted here,
                                // before it returns, since the count below is then skipped.
                                if (isWinPosition()) {
                                    addStep();
                                    showWin();
                                    return false;
                                }
                            } else if (tem == 2) {
                                position[row][col] = tem;
                                position[row][col + 1] = -tem;
                                position[row][col + 2] = 0;
                                move();
                            } else if (tem == 7) {
                                position[row][col] = tem;
                                position[row][col + 1] = 0;
                                move();
                            } else {
                                position[row][col] = tem;
                                position[row + 1][col] = -tem;
                                position[row][col + 1] = 0;
                                position[row + 1][col + 1] = 0;
                                move();
                            }
                            addStep();
                        } else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode && ismove[2] == 1) {
                            // Example: the 2x2 piece at (2,1) moving down clears (2,1) and (2,2)
                            // and fills rows 3 and 4 of columns 1 and 2, which isWinPosition then
                            // reports as solved.
                            row++;
                            if (tem == 1) {
                                position[row - 1][col] = 0;
                                position[row - 1][col + 1] = 0;
                                position[row][col] = tem;
                                position[row][col + 1] = -tem;
                                position[row + 1][col] = -tem;
                                position[row + 1][col + 1] = -tem;
                                move();
                                if (isWinPosition()) {
                                    addStep();
                                    showWin();
                                    return false;
                                }
                            } else if (tem == 2) {
                                position[row - 1][col] = 0;
                                position[row - 1][col + 1] = 0;
                                position[row][col] = tem;
                                position[row][col + 1] = -tem;
                                move();
                            } else if (tem == 7) {
                                position[row - 1][col] = 0;
                                position[row][col] = tem;
                                move();
                            } else {
                                position[row - 1][col] = 0;
                                position[row][col] = tem;
                                position[row + 1][col] = -tem;
                                move();
                            }
                            addStep();
                        } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode && ismove[4] == 1) {
                            // Example: a two-wide piece at (2,0) moving right clears (2,0) and
                            // writes 2 at (2,1) and -2 at (2,2).
                            col++;
                            if (tem == 1) {
                                position[row][col - 1] = 0;
                                position[row + 1][col - 1] = 0;
                                position[row][col] = tem;
                                position[row + 1][col] = -tem;
                                position[row][col + 1] = -tem;
                                position[row + 1][col + 1] = -tem;
                                move();
                                if (isWinPosition()) {
                                    addStep();
                                    showWin();
                                    return false;
                                }
                            } else if (tem == 2) {
                                position[row][col - 1] = 0;
                                position[row][col] = tem;
                                position[row][col + 1] = -tem;
                                move();
                            } else if (tem == 7) {
                                position[row][col - 1] = 0;
                                position[row][col] = tem;
                                move();
                            } else {
                                position[row][col - 1] = 0;
                                position[row + 1][col - 1] = 0;
                                position[row][col] = tem;
                                position[row + 1][col] = -tem;
                                move();
                            }
                            addStep();
                        }
                    }
                } else {
                    // Cursor mode: row or col is stepped first and the helper settles it on a
                    // piece's top-left cell; when the helper returns false the step is undone, so
                    // a failed step leaves the cursor where it was.
                    if (KeyEvent.KEYCODE_DPAD_UP == keyCode && row > 0) {
                        row--;
                        if (moveUp()) {
                            move();
                        } else {
                            row++;
                        }
                    } else {
                        // The cases with nothing to the left: column 0; column 1 with an empty
                        // column-0 cell beside a one-row piece (2 or 7), or two empty column-0
                        // cells beside a two-row piece; column 2 with columns 0 and 1 empty beside
                        // a one-row piece. Focus then goes to the back button and the selected
                        // layout button keeps its highlighted image.
                        if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode
                                && (col == 0
                                || (col == 1 && position[row][0] == 0 && (position[row][col] == 2 || position[row][col] == 7))
                                || (col == 1 && row < 4 && position[row][0] == 0
                                && position[row + 1][0] == 0 && (position[row][col] == 1 || (position[row][col] < 7 && position[row][col] > 2))) || (col == 2
                                && position[row][0] == 0
                                && position[row][1] == 0 && (position[row][col] == 2 || position[row][col] == 7)))) {
                            setBoardFocus(false);
                            setFocus(iv_back);
                            switch (layoutIndex) {
                                case 0:
                                    iv_init[0].setBackgroundResource(R.drawable.hdlm11);
                                    break;
                                case 1:
                                    iv_init[1].setBackgroundResource(R.drawable.hdlm21);
                                    break;
                                case 2:
                                    iv_init[2].setBackgroundResource(R.drawable.qtbj1);
                                    break;
                                case 3:
                                    iv_init[3].setBackgroundResource(R.drawable.bfsl1);
                                    break;
                                case 4:
                                    iv_init[4].setBackgroundResource(R.drawable.tbdl1);
                                    break;
                                default:
                                    break;
                            }
                        } else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode && col > 0) {
                            col--;
                            if (left()) {
                                move();
                            } else {
                                col++;
                            }
                        } else if (KeyEvent.KEYCODE_ENTER == keyCode
                                || KeyEvent.KEYCODE_DPAD_CENTER == keyCode) {
                            // Enter only arms move mode; move() passes the new flag to
                            // boardView.focus and redraws.
                            move = true;
                            move();
                        } else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode && row < 4) {
                            // The cursor jumps past the piece's height, 2 rows for the 2x2 and
                            // tall pieces and 1 for the others; a two-tall piece already in rows 3
                            // and 4 fails the row < 3 test, and the key then does nothing.
                            int tem = position[row][col];
                            if (tem == 1 && row < 3) {
                                row += 2;
                                if (down()) {
                                    move();
                                } else {
                                    row -= 2;
                                }
                            } else if (tem == 2) {
                                row += 1;
                                if (down()) {
                                    move();
                                } else {
                                    row -= 1;
                                }
                            } else if (tem > 2 && tem < 7 && row < 3) {
                                row += 2;
                                if (down()) {
                                    move();
                                } else {
                                    row -= 2;
                                }
                            } else if (tem == 7) {
                                row += 1;
                                if (down()) {
                                    move();
                                } else {
                                    row -= 1;
                                }
                            }
                        } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode && col < 3) {
                            // Likewise sideways: 2 columns past the two-wide pieces, 1 past the
                            // others; a two-wide piece in columns 2 and 3 fails col < 2 and stays
                            // put.
                            int tem = position[row][col];
                            if (tem == 1 && col < 2) {
                                col += 2;
                                if (right()) {
                                    move();
                                } else {
                                    col -= 2;
                                }
                            } else if (tem == 2 && col < 2) {
                                col += 2;
                                if (right()) {
                                    move();
                                } else {
                                    col -= 2;
                                }
                            } else if (tem > 2 && tem < 7) {
                                col += 1;
                                if (right()) {
                                    move();
                                } else {
                                    col -= 1;
                                }
                            } else if (tem == 7) {
                                col += 1;
                                if (right()) {
                                    move();
                                } else {
                                    col -= 1;
                                }
                            }

                        }

                    }
                }
            }
            down = false;
        } else {
            down = true;
        }
        last = v;
        return false;
    }

    /**
     * 显示解法动画
     */
    private void showSolution() {
        // The dialog is shared with showWin and built only once, because each of the 28 views can
        // have just one parent and adding a view that already has one throws. Columns ll1 to ll4
        // are added left to right and views 0 to 6 go into ll4, so the images fill the rightmost
        // column first, top to bottom, then move leftward.
        if (!dialogBuilt) {
            dialog = new Dialog(this, R.style.dialog1);
            LinearLayout ll = new LinearLayout(this);
            LinearLayout ll1 = new LinearLayout(this);
            LinearLayout ll2 = new LinearLayout(this);
            LinearLayout ll3 = new LinearLayout(this);
            LinearLayout ll4 = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll1.setOrientation(LinearLayout.VERTICAL);
            ll2.setOrientation(LinearLayout.VERTICAL);
            ll3.setOrientation(LinearLayout.VERTICAL);
            ll4.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    w(820), h(1034));
            params2.setMargins(0, 0, 0, 0);
            dialog.addContentView(ll, params2);

            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                    w(70), h(884));
            params3.setMargins(w(300), h(150), 0, 0);

            ll.addView(ll1, params3);

            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                    w(70), h(966));
            params4.setMargins(w(30), h(68), 0, 0);
            ll.addView(ll2, params4);

            LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
                    w(70), h(978));
            params5.setMargins(w(30), h(56), 0, 0);
            ll.addView(ll3, params5);

            LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
                    w(70), h(1034));
            params6.setMargins(w(30), 0, 0, 0);
            ll.addView(ll4, params6);

            LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(
                    w(70), h(70));
            params7.setMargins(0, h(35), 0, 0);
            ll4.addView(pieceViews[0], params7);

            ll4.addView(pieceViews[1], params7);
            ll4.addView(pieceViews[2], params7);
            ll4.addView(pieceViews[3], params7);
            ll4.addView(pieceViews[4], params7);
            ll4.addView(pieceViews[5], params7);
            ll4.addView(pieceViews[6], params7);

            ll3.addView(pieceViews[7], params7);
            ll3.addView(pieceViews[8], params7);
            ll3.addView(pieceViews[9], params7);
            ll3.addView(pieceViews[10], params7);
            ll3.addView(pieceViews[11], params7);
            ll3.addView(pieceViews[12], params7);
            ll3.addView(pieceViews[13], params7);

            ll2.addView(pieceViews[14], params7);
            ll2.addView(pieceViews[15], params7);
            ll2.addView(pieceViews[16], params7);
            ll2.addView(pieceViews[17], params7);
            ll2.addView(pieceViews[18], params7);
            ll2.addView(pieceViews[19], params7);
            ll2.addView(pieceViews[20], params7);

            ll1.addView(pieceViews[21], params7);
            ll1.addView(pieceViews[22], params7);
            ll1.addView(pieceViews[23], params7);
            ll1.addView(pieceViews[24], params7);
            ll1.addView(pieceViews[25], params7);
            ll1.addView(pieceViews[26], params7);
            ll1.addView(pieceViews[27], params7);

            // Offsets the dialog window by w(742) across and h(10) down from the place its gravity
            // gives it.
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = w(742);
            lp.y = h(10);
            dialog.onWindowAttributesChanged(lp);
            dialogBuilt = true;
        }
        // The Handler is bound to the UI thread that calls this; the search and the waits run on
        // the new thread, and each board change is posted back.
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boardView.setAll(false);
                boardView.setFirst(false);
                boardView.setMove(false);
                won = false;
                visited = new HashMap<String, String>();
                // Nothing is searched when the 2x2 piece already sits in the winning place; that
                // branch just logs and closes the dialog.
                if (position[3][1] != 1) {
                    // The search runs on codes where every tall piece is 3 and every single 4, so
                    // pieces of equal shape are interchangeable and fewer boards count as
                    // different. layout keeps the start string at which the backward walks in
                    // isWinning and isVisited stop.
                    boardCodes = toBoardCodes(position);
                    layout = toStr(boardCodes);
                    path = new ArrayList<String>();
                    // Registers the start with itself as parent, so a backward walk stops on it
                    // and the start never enters path. If the start is itself a key of solutions,
                    // this call already sets won and path, and next then returns an empty list.
                    isVisited(boardCodes, boardCodes);
                    find(next(boardCodes));
                    visited = null;
                    // path runs from the end board back to the first move, so the replay starts at
                    // its last index. When the search finds nothing, path stays empty, the loop is
                    // skipped and the reveal still runs.
                    solutionIndex = path.size() - 1;
                    for (int i = solutionIndex; i >= 0; i--) {
                        // solutionIndex, not i, picks the step, and the worker spins until the UI
                        // thread has run the posted step and lowered solutionIndex to i - 1. That
                        // keeps one step in flight at a time and holds back the reveal until the
                        // last step is on the board.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Each posted step rebuilds codes from the live grid and moves the
                                // piece whose place differs in the target board, then counts the
                                // move.
                                applyStep(toBoardCodes(position),
                                        parseBoardCodes(path
                                                .get(solutionIndex)));
                                // This decrement is what releases the worker from its spin loop.
                                solutionIndex--;
                                addStep();
                            }
                        });

                        // 等待界面线程走完这一步
                        do {

                        } while (solutionIndex != i - 1);
                    }

                    // setShowCover(true) is set for the reveal, the solved sound plays and the 28
                    // images appear 800 ms apart, about 22.4 s in all, before the cover flag is
                    // cleared.
                    boardView.setShowCover(true);
                    path = null;

                    playSound(2, 0);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            boardView.postInvalidate();
                        }
                    });
                    // tv_n is a field, not a captured local, so each runnable shows whatever tv_n
                    // holds when it runs; the 800 ms sleep between posts gives the UI thread time
                    // to run it before tv_n changes.
                    for (int i = 0; i < 28; i++) {
                        tv_n = pieceViews[i];
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(tv_n == pieceViews[2]);
                                tv_n.setVisibility(View.VISIBLE);
                            }
                        });

                        try {
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Hides all 28 again so the next reveal starts with none showing.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < 28; i++) {
                                pieceViews[i].setVisibility(View.INVISIBLE);
                            }
                        }
                    });

                    boardView.setShowCover(false);
                    // Same reset as start(), plus focus back on the selected layout button, run on
                    // the UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            row = 0;
                            col = 0;
                            move = false;
                            boardView.setAll(false);
                            setBoardFocus(false);
                            tv_steps.setText("0");
                            setFocus(iv_init[layoutIndex]);
                            position = toArray(layouts[layoutIndex]);
                            boardView.setPosition(position);
                            boardView.focus(row, col, move);
                            boardView.postInvalidate();
                        }
                    });
                    // Stops the sound started by playSound(2, 0) above, whose stream id playSound
                    // kept in streamIds[2].
                    if (soundPool != null) {
                        soundPool.stop(streamIds[2]);
                    }

                } else {
                    System.out.println("**************已通关***********");
                }

                // Closing the dialog also runs onDismiss, which stops that same stream.
                dialog.dismiss();
            }
        });
        thread.start();

        dialog.setOnDismissListener(this);
        dialog.show();

    }

    // 判断是否存在可移动方向
    private int[] isMove(int r, int c) {
        // Returns five flags for the piece whose top-left cell is (r, c): [1] up, [2] down, [3]
        // left, [4] right, each 1 when every cell the piece would enter is inside the grid and
        // empty, and [0] 1 if any of them is. An empty or negative cell gives all zeros. Example
        // with layouts[0]: the single at (3,1) has 2 above, -6 to the left and 7 to the right but
        // an empty (4,1) below, so the result is {1, 0, 1, 0, 0}.
        int tem;
        int[] ismove = new int[5];
        tem = position[r][c];
        if (tem == 1) {
            if (r > 0 && position[r - 1][c] == 0 && position[r - 1][c + 1] == 0) {
                ismove[1] = 1;
            }
            if (r < 3 && position[r + 2][c] == 0 && position[r + 2][c + 1] == 0) {
                ismove[2] = 1;
            }
            if (c > 0 && position[r][c - 1] == 0 && position[r + 1][c - 1] == 0) {
                ismove[3] = 1;
            }
            if (c < 2 && position[r][c + 2] == 0 && position[r + 1][c + 2] == 0) {
                ismove[4] = 1;
            }
        } else if (tem == 2) {
            if (r > 0 && position[r - 1][c] == 0 && position[r - 1][c + 1] == 0) {
                ismove[1] = 1;
            }
            if (r < 4 && position[r + 1][c] == 0 && position[r + 1][c + 1] == 0) {
                ismove[2] = 1;
            }
            if (c > 0 && position[r][c - 1] == 0) {
                ismove[3] = 1;
            }
            if (c < 2 && position[r][c + 2] == 0) {
                ismove[4] = 1;
            }
        } else if (tem > 2 && tem < 7) {
            if (r > 0 && position[r - 1][c] == 0) {
                ismove[1] = 1;
            }
            if (r < 3 && position[r + 2][c] == 0) {
                ismove[2] = 1;
            }
            if (c > 0 && position[r][c - 1] == 0 && position[r + 1][c - 1] == 0) {
                ismove[3] = 1;
            }
            if (c < 3 && position[r][c + 1] == 0 && position[r + 1][c + 1] == 0) {
                ismove[4] = 1;
            }
        } else if (tem == 7) {
            if (r > 0 && position[r - 1][c] == 0) {
                ismove[1] = 1;
            }
            if (r < 4 && position[r + 1][c] == 0) {
                ismove[2] = 1;
            }
            if (c > 0 && position[r][c - 1] == 0) {
                ismove[3] = 1;
            }
            if (c < 3 && position[r][c + 1] == 0) {
                ismove[4] = 1;
            }
        }

        for (int i = 1; i < 5; i++) {
            if (ismove[i] != 0) {
                ismove[0] = 1;
                break;
            }
        }
        return ismove;
    }

    // 获得下一步可能的布局
    private List<int[][]> next(int[][] bc) {
        // Lists the boards one move from bc in search codes (1 the 2x2 piece, 2 two wide, 3 two
        // tall, 4 single), scanning top-left cells row by row and sliding each piece one cell up,
        // down, left or right into empty cells. A board is kept only if isVisited returns false,
        // which also records it in visited. Once won is set nothing is produced.
        List<int[][]> list = new ArrayList<int[][]>();
        if (!won) {
            for (int j = 0; j < 5; j++) {
                for (int m = 0; m < 4; m++) {
                    int temm = bc[j][m];
                    if (temm == 4) {
                        if (j > 0 && bc[j - 1][m] == 0) {
                            int[][] next = toNext(bc);
                            next[j][m] = 0;
                            next[j - 1][m] = temm;
                            if (!isVisited(next, bc))
                                list.add(next);
                        }
                        if (j < 4 && bc[j + 1][m] == 0) {
                            int[][] next = toNext(bc);
                            next[j][m] = 0;
                            next[j + 1][m] = temm;
                            if (!isVisited(next, bc))
                                list.add(next);
                        }
                        if (m > 0 && bc[j][m - 1] == 0) {
                            int[][] next = toNext(bc);
                            next[j][m] = 0;
                            next[j][m - 1] = temm;
                            if (!isVisited(next, bc))
                                list.add(next);
                        }
                        if (m < 3 && bc[j][m + 1] == 0) {
                            int[][] next = toNext(bc);
                            next[j][m] = 0;
                            next[j][m + 1] = temm;
                            if (!isVisited(next, bc))
                                list.add(next);
                        }
                    }
                    // 竖放的棋子
                    if (temm == 3) {
                        if (j > 0 && bc[j - 1][m] == 0) {
                            int[][] next = toNext(bc);
                            next[j + 1][m] = 0;
                            next[j - 1][m] = temm;
                            next[j][m] = -temm;
                            if (!isVisited(next, bc))
                                list.add(next);
                        }
                        if (j < 3 && bc[j + 2][m] == 0) {
                            int[][] next = toNext(bc);
                            next[j][m] = 0;
                            next[j + 1][m] = temm;
                            next[j + 2][m] = -temm;
                            if (!isVisited(next, bc))
                                list.add(next);
                        }
                        if (m > 0 && bc[j + 1][m - 1] == 0 && bc[j][m - 1] == 0) {
                            int[][] next = toNext(bc);
                            next[j][m] = 0;
                            next[j + 1][m] = 0;
                            next[j][m - 1] = temm;
                            next[j + 1][m - 1] = -temm;
                            if (!isVisited(next, bc))
                                list.add(next);
                        }
                        if (m < 3 && bc[j + 1][m + 1] == 0 && bc[j][m + 1] == 0) {
                            int[][] next = toNext(bc);
                            next[j][m] = 0;
                            next[j + 1][m] = 0;
                            next[j][m + 1] = temm;
                            next[j + 1][m + 1] = -temm;
                            if (!isVisited(next, bc))
                                list.add(next);
                        }
                    }
                    // 横放的棋子
                    if (temm == 2) {
                        if (j > 0 && bc[j - 1][m + 1] == 0 && bc[j - 1][m] == 0) {
                            int[][] next = toNext(bc);
                            next[j][m] = 0;
                            next[j][m + 1] = 0;
                            next[j - 1][m] = temm;
                            next[j - 1][m + 1] = -temm;
                            if (!isVisited(next, bc))
                                list.add(next);
                        }
                        if (j < 4 && bc[j + 1][m + 1] == 0 && bc[j + 1][m] == 0) {
                            int[][] next = toNext(bc);
                            next[j][m] = 0;
                            next[j][m + 1] = 0;
                            next[j + 1][m] = temm;
                            next[j + 1][m + 1] = -temm;
                            if (!isVisited(next, bc))
                                list.add(next);
                        }
                        if (m > 0 && bc[j][m - 1] == 0) {
                            int[][] next = toNext(bc);
                            next[j][m + 1] = 0;
                            next[j][m - 1] = temm;
                            next[j][m] = -temm;
                            if (!isVisited(next, bc))
                                list.add(next);
                        }
                        if (m < 2 && bc[j][m + 2] == 0) {
                            int[][] next = toNext(bc);
                            next[j][m] = 0;
                            next[j][m + 1] = temm;
                            next[j][m + 2] = -temm;
                            if (!isVisited(next, bc))
                                list.add(next);
                        }
                    }

                    // 2x2的大棋子
                    if (temm == 1) {
                        // An upward move cannot reach row 3, as the piece would have to start at
                        // row 4, so only the other three moves of the 2x2 piece are tested with
                        // isWinning; a win leaves the column loop for this row.
                        if (j > 0 && bc[j - 1][m + 1] == 0 && bc[j - 1][m] == 0) {
                            int[][] next = toNext(bc);
                            next[j + 1][m] = 0;
                            next[j + 1][m + 1] = 0;
                            next[j - 1][m] = 1;
                            next[j - 1][m + 1] = -1;
                            next[j][m] = -1;
                            next[j][m + 1] = -1;
                            if (!isVisited(next, bc))
                                list.add(next);
                        }
                        if (j < 3 && bc[j + 2][m + 1] == 0 && bc[j + 2][m] == 0) {
                            int[][] next = toNext(bc);
                            next[j][m] = 0;
                            next[j][m + 1] = 0;
                            next[j + 1][m] = 1;
                            next[j + 1][m + 1] = -1;
                            next[j + 2][m] = -1;
                            next[j + 2][m + 1] = -1;
                            if (!isVisited(next, bc))
                                list.add(next);
                            if (isWinning(next))
                                break;
                        }
                        if (m > 0 && bc[j + 1][m - 1] == 0 && bc[j][m - 1] == 0) {
                            int[][] next = toNext(bc);
                            next[j][m + 1] = 0;
                            next[j + 1][m + 1] = 0;
                            next[j][m - 1] = 1;
                            next[j][m] = -1;
                            next[j + 1][m - 1] = -1;
                            next[j + 1][m] = -1;
                            if (!isVisited(next, bc))
                                list.add(next);
                            if (isWinning(next))
                                break;
                        }
                        if (m < 2 && bc[j + 1][m + 2] == 0 && bc[j][m + 2] == 0) {
                            int[][] next = toNext(bc);
                            next[j][m] = 0;
                            next[j + 1][m] = 0;
                            next[j][m + 1] = 1;
                            next[j][m + 2] = -1;
                            next[j + 1][m + 1] = -1;
                            next[j + 1][m + 2] = -1;
                            if (!isVisited(next, bc))
                                list.add(next);
                            if (isWinning(next))
                                break;
                        }
                    }

                }
            }
        }
        return list;
    }

    /**
     * Deep copy of a 5x4 board, so each candidate move edits its own array and bc stays intact for
     * the other candidates.
     */
    private int[][] toNext(int[][] bc) {
        int[][] next = new int[5][4];
        for (int j = 0; j < 5; j++) {
            for (int m = 0; m < 4; m++) {
                next[j][m] = bc[j][m];
            }
        }
        return next;
    }

    // 寻找棋局解
    private void find(List<int[][]> list) {
        // Breadth-first: gathers the successors of every board in the current level into one list
        // and recurses on it, one level per move. It stops when won is set, since next then
        // returns empty lists and the check on entry fails, or when a level yields no new board;
        // the recursion is as deep as the number of levels searched.
        if (!won) {
            int size = list.size();
            List<int[][]> next = new ArrayList<int[][]>();
            for (int i = 0; i < size; i++) {
                List<int[][]> temp = next(list.get(i));
                int tem = temp.size();
                if (tem != 0) {
                    for (int j = 0; j < tem; j++) {
                        next.add(temp.get(j));
                    }
                }

            }
            if (next.size() != 0) {
                find(next);
            }
        }
    }

    // 将二维棋子布局码数组化为字符串
    private String toStr(int[][] bc) {
        // Writes the 20 cells row by row as absolute values, giving a 20-digit string in the same
        // form as the hrd.txt keys; signs are lost and parseBoardCodes restores them from the
        // shapes. Example: a top row holding 3, 1, -1, 3 gives "3113".
        String str = "";
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 4; j++) {
                str += Math.abs(bc[i][j]);
            }
        }
        return str;
    }

    // 是否是解布局 并保存过程
    private boolean isWinning(int[][] bc) {
        // When the 2x2 piece's top-left cell is at (3,1), sets won and rebuilds path by following
        // visited from this board back toward layout, adding each board on the way but not the
        // start. It returns won, which stays true once set, so it is also true after a win found
        // earlier in the search.
        if (bc[3][1] == 1) {
            won = true;
            String step = toStr(bc);
            path = new ArrayList<String>();
            do {
                path.add(step);
                step = visited.get(step);
            } while (!layout.equals(step));
        }
        return won;
    }

    /**
     * Decides whether next should keep next, reached from bc. A board already in visited, or whose
     * mirror is, returns true and is dropped. A new board is recorded with bc as its parent; if
     * solutions knows it, the stored chain is followed to one of the two end boards the loop
     * names, each link also written into visited, path is rebuilt from that end back to layout,
     * won is set and true is returned. Otherwise it returns false and the board joins the next
     * level.
     */
    private boolean isVisited(int[][] next, int[][] bc) {
        String str_position = toStr(bc);
        String str_next = toStr(next);
        // Checking the mirror too keeps just one board of each left-right pair; the goal cells,
        // rows 3 and 4 of columns 1 and 2, map onto themselves under the flip.
        String str_mirror = mirrorBoard(next);
        boolean flag = true;
        if (visited.get(str_next) == null && visited.get(str_mirror) == null
                && visited.get(str_position) != str_next) {
            visited.put(str_next, str_position);
            // 有解
            if (solutions.get(str_next) != null) {
                won = true;
                String step = str_next;
                // Each pass moves one link along the table and records the reverse link, so the
                // walk from the end board back through visited crosses the table's part and then
                // the searched part.
                while (!"33333333442201140114".equals(step)
                        && !"33333333224441104110".equals(step)) {
                    // 沿已知解法走到终局，并记录每一步的来路
                    str_next = step;
                    step = solutions.get(str_next);
                    visited.put(step, str_next);
                }

                path = new ArrayList<String>();
                do {
                    path.add(step);
                    step = visited.get(step);
                } while (!layout.equals(step));
                flag = true;
            } else
                flag = false;
        }
        return flag;
    }

    /*
     * 左右翻转 整型二位数组化为字符串
     */
    private String mirrorBoard(int[][] bc) {
        // Each top-left cell is copied to the flipped column: a one-wide piece at column j goes to
        // 3 - j, and a two-wide piece on columns j and j + 1 starts at 2 - j. Negative cells are
        // skipped because their top-left cell rebuilds them. Example: a row 2, -2, 4, 0 becomes 0,
        // 4, 2, -2, written "0422".
        int[][] mirror = new int[5][4];
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 4; j++) {
                int tem = bc[i][j];
                if (tem == 4) {
                    mirror[i][3 - j] = tem;
                } else if (tem == 3) {
                    mirror[i][3 - j] = tem;
                    mirror[i + 1][3 - j] = -tem;
                } else {
                    if (tem == 2) {
                        mirror[i][2 - j] = tem;
                        mirror[i][3 - j] = -tem;
                        j += 1;
                    } else if (tem == 1) {
                        mirror[i][2 - j] = tem;
                        mirror[i][3 - j] = -tem;
                        mirror[i + 1][2 - j] = -tem;
                        mirror[i + 1][3 - j] = -tem;
                        j += 1;
                    }
                }
            }
        }
        return toStr(mirror);
    }

    /**
     * Maps the live grid to search codes: tall kinds 3 to 6 and their lower halves become 3 and
     * -3, singles become 4, and 1, -1, 2, -2 and 0 stay. It writes into the boardCodes field and
     * returns that same array, so each call replaces what the previous call returned.
     */
    private int[][] toBoardCodes(int[][] position) {
        boardCodes = new int[5][4];
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 4; c++) {
                int tem = position[r][c];
                if (tem > 2 && tem < 7) {
                    boardCodes[r][c] = 3;
                } else if (tem == 7) {
                    boardCodes[r][c] = 4;
                } else if (tem < -2) {
                    boardCodes[r][c] = -3;
                } else {
                    boardCodes[r][c] = tem;
                }
            }
        }
        return boardCodes;
    }

    // 由布局串还原布局码
    private int[][] parseBoardCodes(String str) {
        // Scans row by row and treats each digit at a cell not yet filled as a piece's top-left
        // cell, filling the piece's other cells with the negative code; row order meets every
        // top-left cell before the rest of its piece. Example: "3113" as the top row puts 3 at
        // (0,0) and -3 at (1,0), then the 2x2 piece from (0,1), after which (0,2) is already
        // filled and skipped.
        int[][] bc = new int[5][4];
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 4; c++) {
                if (bc[r][c] == 0) {
                    int tem = Integer.valueOf(String.valueOf(str.charAt(r * 4
                            + c)));
                    if (tem == 4) {
                        bc[r][c] = 4;
                    } else if (tem == 3) {
                        bc[r][c] = 3;
                        bc[r + 1][c] = -3;
                    } else if (tem == 2) {
                        bc[r][c] = 2;
                        bc[r][c + 1] = -2;
                    } else if (tem == 1) {
                        bc[r][c] = 1;
                        bc[r][c + 1] = -1;
                        bc[r + 1][c] = -1;
                        bc[r + 1][c + 1] = -1;
                    }
                }

            }
        }
        return bc;
    }

    // 解棋一步
    private static int[][] applyStep(int[][] bc, int[][] next) {
        // bc and next are both in search codes; a positive cell whose code differs in next marks
        // the piece that moved, and the direction is the side where next shows that code beside
        // it. The shift copies entries of position rather than codes, so kinds 3 to 7 and their
        // negative halves keep their values, and row and col move to the piece's new top-left
        // cell. Example: a kind-6 piece on (2,0) and (3,0) with (4,0) empty, and next holding 3 at
        // (3,0), writes -6 to (4,0), 6 to (3,0) and 0 to (2,0). The array returned is position
        // itself.
        for (int r = 0; r < 5; r++) {
            for (int c = 0; c < 4; c++) {
                int tem = bc[r][c];
                if (tem > 0 && tem != next[r][c]) {
                    if (r > 0 && next[r - 1][c] == tem && bc[r - 1][c] == 0) {
                        row = r - 1;
                        col = c;
                        if (tem == 1 && bc[r - 1][c + 1] == 0) {
                            position[r - 1][c] = position[r][c];
                            position[r - 1][c + 1] = position[r][c + 1];
                            position[r][c] = position[r + 1][c];
                            position[r][c + 1] = position[r + 1][c + 1];
                            position[r + 1][c] = 0;
                            position[r + 1][c + 1] = 0;
                            boardView.postInvalidate();
                            break;
                        } else if (tem == 2 && bc[r - 1][c + 1] == 0) {
                            position[r - 1][c] = position[r][c];
                            position[r - 1][c + 1] = position[r][c + 1];
                            position[r][c] = 0;
                            position[r][c + 1] = 0;
                            boardView.postInvalidate();
                            break;
                        } else if (tem == 3) {
                            position[r - 1][c] = position[r][c];
                            position[r][c] = position[r + 1][c];
                            position[r + 1][c] = 0;
                            boardView.postInvalidate();
                            break;
                        } else if (tem == 4) {
                            position[r - 1][c] = position[r][c];
                            position[r][c] = 0;
                            boardView.postInvalidate();
                            break;
                        }
                    }
                    if (r < 4 && next[r + 1][c] == tem) {
                        row = r + 1;
                        col = c;
                        if (tem == 1 && bc[r + 2][c] == 0
                                && bc[r + 2][c + 1] == 0) {
                            position[r + 2][c] = position[r + 1][c];
                            position[r + 2][c + 1] = position[r + 1][c + 1];
                            position[r + 1][c] = position[r][c];
                            position[r + 1][c + 1] = position[r][c + 1];
                            position[r][c] = 0;
                            position[r][c + 1] = 0;
                            boardView.postInvalidate();
                            break;
                        } else if (tem == 2 && bc[r + 1][c] == 0
                                && bc[r + 1][c + 1] == 0) {
                            position[r + 1][c] = position[r][c];
                            position[r + 1][c + 1] = position[r][c + 1];
                            position[r][c] = 0;
                            position[r][c + 1] = 0;
                            boardView.postInvalidate();
                            break;
                        } else if (tem == 3 && bc[r + 2][c] == 0) {
                            position[r + 2][c] = position[r + 1][c];
                            position[r + 1][c] = position[r][c];
                            position[r][c] = 0;
                            boardView.postInvalidate();
                            break;
                        } else if (tem == 4 && bc[r + 1][c] == 0) {
                            position[r + 1][c] = position[r][c];
                            position[r][c] = 0;
                            boardView.postInvalidate();
                            break;
                        }
                    }
                    if (c > 0 && next[r][c - 1] == tem && bc[r][c - 1] == 0) {
                        row = r;
                        col = c - 1;
                        if (tem == 1 && bc[r + 1][c - 1] == 0) {
                            position[r][c - 1] = position[r][c];
                            position[r + 1][c - 1] = position[r + 1][c];
                            position[r][c] = position[r][c + 1];
                            position[r + 1][c] = position[r + 1][c + 1];
                            position[r][c + 1] = 0;
                            position[r + 1][c + 1] = 0;
                            boardView.postInvalidate();
                            break;
                        } else if (tem == 2) {
                            position[r][c - 1] = position[r][c];
                            position[r][c] = position[r][c + 1];
                            position[r][c + 1] = 0;
                            boardView.postInvalidate();
                            break;
                        } else if (tem == 3 && bc[r + 1][c - 1] == 0) {
                            position[r][c - 1] = position[r][c];
                            position[r + 1][c - 1] = position[r + 1][c];
                            position[r][c] = 0;
                            position[r + 1][c] = 0;
                            boardView.postInvalidate();
                            break;
                        } else if (tem == 4) {
                            position[r][c - 1] = position[r][c];
                            position[r][c] = 0;
                            boardView.postInvalidate();
                            break;
                        }

                    }
                    if (c < 3 && next[r][c + 1] == tem) {
                        row = r;
                        col = c + 1;
                        if (tem == 1 && bc[r][c + 2] == 0
                                && bc[r + 1][c + 2] == 0) {
                            position[r][c + 2] = position[r][c + 1];
                            position[r + 1][c + 2] = position[r + 1][c + 1];
                            position[r][c + 1] = position[r][c];
                            position[r + 1][c + 1] = position[r + 1][c];
                            position[r][c] = 0;
                            position[r + 1][c] = 0;
                            boardView.postInvalidate();
                            break;
                        } else if (tem == 2 && bc[r][c + 2] == 0) {
                            position[r][c + 2] = position[r][c + 1];
                            position[r][c + 1] = position[r][c];
                            position[r][c] = 0;
                            boardView.postInvalidate();
                            break;
                        } else if (tem == 3 && bc[r][c + 1] == 0
                                && bc[r + 1][c + 1] == 0) {
                            position[r][c + 1] = position[r][c];
                            position[r + 1][c + 1] = position[r + 1][c];
                            position[r][c] = 0;
                            position[r + 1][c] = 0;
                            boardView.postInvalidate();
                            break;
                        } else if (tem == 4 && bc[r][c + 1] == 0) {
                            position[r][c + 1] = position[r][c];
                            position[r][c] = 0;
                            boardView.postInvalidate();
                            break;
                        }
                    }
                }

            }
        }
        return position;
    }

    /**
     * Only logs the raw screen coordinates; returning false lets the board's normal touch handling
     * go on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d("getRawX", String.valueOf(event.getRawX()));
        Log.d("getRawY", String.valueOf(event.getRawY()));
        return false;
    }

    /**
     * Registered on the board only; gaining focus calls setFirst(true), which setBoardFocus(false)
     * reverses with setFirst(false).
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            boardView.setFirst(true);
        }
    }

    /**
     * 通关动画
     */
    public void showWin() {
        // Builds the same shared dialog as showSolution if neither has built it yet.
        if (!dialogBuilt) {
            dialog = new Dialog(this, R.style.dialog1);
            LinearLayout ll = new LinearLayout(this);
            LinearLayout ll1 = new LinearLayout(this);
            LinearLayout ll2 = new LinearLayout(this);
            LinearLayout ll3 = new LinearLayout(this);
            LinearLayout ll4 = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll1.setOrientation(LinearLayout.VERTICAL);
            ll2.setOrientation(LinearLayout.VERTICAL);
            ll3.setOrientation(LinearLayout.VERTICAL);
            ll4.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    w(820), h(1034));
            params2.setMargins(0, 0, 0, 0);
            dialog.addContentView(ll, params2);

            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                    w(70), h(884));
            params3.setMargins(w(300), h(150), 0, 0);

            ll.addView(ll1, params3);

            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                    w(70), h(966));
            params4.setMargins(w(30), h(68), 0, 0);
            ll.addView(ll2, params4);

            LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
                    w(70), h(978));
            params5.setMargins(w(30), h(56), 0, 0);
            ll.addView(ll3, params5);

            LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
                    w(70), h(1034));
            params6.setMargins(w(30), 0, 0, 0);
            ll.addView(ll4, params6);

            LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(
                    w(70), h(70));
            params7.setMargins(0, h(35), 0, 0);
            ll4.addView(pieceViews[0], params7);

            ll4.addView(pieceViews[1], params7);
            ll4.addView(pieceViews[2], params7);
            ll4.addView(pieceViews[3], params7);
            ll4.addView(pieceViews[4], params7);
            ll4.addView(pieceViews[5], params7);
            ll4.addView(pieceViews[6], params7);

            ll3.addView(pieceViews[7], params7);
            ll3.addView(pieceViews[8], params7);
            ll3.addView(pieceViews[9], params7);
            ll3.addView(pieceViews[10], params7);
            ll3.addView(pieceViews[11], params7);
            ll3.addView(pieceViews[12], params7);
            ll3.addView(pieceViews[13], params7);

            ll2.addView(pieceViews[14], params7);
            ll2.addView(pieceViews[15], params7);
            ll2.addView(pieceViews[16], params7);
            ll2.addView(pieceViews[17], params7);
            ll2.addView(pieceViews[18], params7);
            ll2.addView(pieceViews[19], params7);
            ll2.addView(pieceViews[20], params7);

            ll1.addView(pieceViews[21], params7);
            ll1.addView(pieceViews[22], params7);
            ll1.addView(pieceViews[23], params7);
            ll1.addView(pieceViews[24], params7);
            ll1.addView(pieceViews[25], params7);
            ll1.addView(pieceViews[26], params7);
            ll1.addView(pieceViews[27], params7);

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = w(742);
            lp.y = h(10);
            dialog.onWindowAttributesChanged(lp);
            dialogBuilt = true;
        }
        // The solved sound starts before the reveal; its stream id in streamIds[2] lets the worker
        // and onDismiss stop it.
        playSound(2, 0);
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The reveal takes 28 x 500 ms, about 14 s, after which the images hide, the cover
                // flag is cleared and the board reloads from layouts[layoutIndex].
                boardView.setShowCover(true);
                for (int i = 0; i < 28; i++) {
                    tv_n = pieceViews[i];
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_n.setVisibility(View.VISIBLE);
                        }
                    });
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < 28; i++) {
                            pieceViews[i].setVisibility(View.INVISIBLE);
                        }
                    }
                });

                boardView.setShowCover(false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        row = 0;
                        col = 0;
                        move = false;
                        boardView.setAll(false);
                        setBoardFocus(false);
                        tv_steps.setText("0");
                        setFocus(iv_init[layoutIndex]);
                        position = toArray(layouts[layoutIndex]);
                        boardView.setPosition(position);
                        boardView.focus(row, col, move);
                        boardView.postInvalidate();
                    }
                });
                if (soundPool != null) {
                    soundPool.stop(streamIds[2]);
                }
                dialog.dismiss();
            }

        });
        thread.start();

        dialog.setOnDismissListener(this);
        dialog.show();
        // Runs on the UI thread right after the dialog opens, not after the reveal: the board
        // gives up the D-pad and focus goes to the selected layout button.
        setBoardFocus(false);
        setFocus(iv_init[layoutIndex]);

    }

    /**
     * Markers beside the five layout buttons, index-matched to iv_init and layouts; setVisibility
     * and onClick keep only the selected one visible.
     */
    private static TextView[] tv_init;

    /**
     * Turns the asset into a successor table: each pair of consecutive non-empty lines becomes key
     * = first line, value = second, so a file of boards, each followed by the next, builds chains
     * that lookups can walk. A blank line ends a chain, since it pairs with neither neighbour:
     * lines A, B, blank, C, D give A to B and C to D. A repeated key keeps its last value. Read
     * errors are printed and whatever was read so far is returned, possibly an empty map.
     */
    public Map<String, String> readSolutions(String fileName) {
        Map<String, String> nextBoards = new HashMap<String, String>();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(getAssets().open(fileName)));
            String str1;
            String str = "";
            while (in.ready()) {
                str1 = in.readLine();
                if (!"".equals(str) && !"".equals(str1))
                    nextBoards.put(str, str1);
                str = str1;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return nextBoards;

    }

    /**
     * Runs however the shared dialog closes, including the dismiss calls at the end of both
     * workers; the null check covers a dismissal after onDestroy released the pool.
     */
    @Override
    public void onDismiss(DialogInterface arg0) {
        if (soundPool != null) {
            // 停止音效
            soundPool.stop(streamIds[2]);
        }
    }
}
