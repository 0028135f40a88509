/*
 * Builds a full-screen start menu in code, with four image buttons in a column toward the right
 * and a marker beside the selected entry, and reacts to taps, focus changes and the Back key.
 * onCreate reads the screen size first, and every size and margin after it goes through w() and
 * h(), which scale values laid out for a 1920 by 1080 screen. Start opens the play activity, help
 * and about show a picture dialog, and exit and Back open a confirmation dialog whose sure button
 * ends the process. The exit dialog's buttons come from the int overload of getImageButton, which
 * recolors their surrounding cells through the shared static layout array.
 */
package Com.Selsarix.AhZk.Hrd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Implementing OnClickListener makes the activity the one click handler for all four menu buttons.
 */
public class StratActivity extends Activity implements OnClickListener {
	private ImageView start;
	private ImageView help;
	private ImageView about;
	private ImageView exit;
	 
	private Dialog dialog; 
	private TextView start_q;
	private TextView help_q;
	private TextView about_q;
	private TextView exit_q;
	/**
	 * Reference resolution that every hard-coded size in this class is measured against; w() and
	 * h() divide by these values, so they must not be zero.
	 */
	public static int baseWidth=1920;//分辨率宽
	public static int baseHeight=1080;//分辨率高
	/**
	 * Holds the reference width until onCreate replaces it with the real pixel width, so w()
	 * returns its argument unchanged before then.
	 */
	private int width=1920;
	public int w(int w){//根据当前分辨率对应的缩放系数缩放当前宽的大小
		// Multiplying before dividing keeps integer precision, and the result is truncated; on a
		// 1280-wide screen w(410) = 1280*410/1920 = 273.
		return width*w/baseWidth;
	}
	private int height=1080;
	public int h(int h){//根据当前分辨率对应的缩放系数缩放当前高的大小		
		// Same truncating scale on the vertical axis; with a 720-pixel height h(880) =
		// 720*880/1080 = 586.
		return height*h/baseHeight;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			DisplayMetrics dm = new DisplayMetrics();//获取屏幕分辨率的类
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// These must be set before any w() or h() call below, or the whole menu would be sized
			// for the reference screen.
			width=dm.widthPixels;//当前的宽
			height=dm.heightPixels;//当前的高
			//主要代码
			LinearLayout mainLayout=new LinearLayout(this);//主布局
			mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));//设置布局位置
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setBackgroundResource(R.drawable.bg);
			//以下对按钮布局
			LinearLayout buttonsLayout=new LinearLayout(this);
			buttonsLayout.setOrientation(LinearLayout.VERTICAL);//垂直分布
			buttonsLayout.setGravity(Gravity.LEFT);//子控件居于左边
			LinearLayout.LayoutParams buttonsLayoutParams=new LinearLayout.LayoutParams
					(w(410),h(880));//设置布局的大小
			// The large left margin pushes the button column toward the right edge; at the
			// reference size it spans 1456 plus 410 of the 1920 width.
			buttonsLayoutParams.setMargins(w(1456), h(166), w(0), 0);//设置布局的外边距
			mainLayout.addView(buttonsLayout, buttonsLayoutParams);//将此布局添加至主布局
			
				LinearLayout startLayout=new LinearLayout(this);
				LinearLayout.LayoutParams startLayoutParams=new LinearLayout.LayoutParams
						(w(410), h(260));
				startLayoutParams.setMargins(0, 0, 0,0);
				buttonsLayout.addView(startLayout, startLayoutParams);
				
					LinearLayout.LayoutParams start_qParams=new LinearLayout.LayoutParams
							(w(76), h(71));
					// Each row is a LinearLayout with the default horizontal orientation, so the
					// marker sits left of its button; the start row is taller, and its larger top
					// margins push both views lower than in the other rows.
					start_qParams.setMargins(w(18),h(163), 0,0);
					start_q	= new TextView(this);
					start_q.setBackgroundResource(R.drawable.chess);
					// The start marker is never hidden here, so the start entry shows as selected
					// when the menu first appears, while the other three markers are hidden below.
					startLayout.addView(start_q,start_qParams);
					
					LinearLayout.LayoutParams paramStart=new LinearLayout.LayoutParams
							(w(225),h(115));
					paramStart.setMargins(0,h(130),0 ,0);
					start=getImageButton(this,R.drawable.strat2,R.drawable.strat1,start_q);
					startLayout.addView(start,paramStart);
					start.setOnClickListener(this);
					// Only the start button is focusable in touch mode; while it lacks focus, a
					// tap gives it focus rather than firing onClick, and its focus listener then
					// shows the pressed image and marker.
					start.setFocusable(true);//让该view获取焦点
			        start.setFocusableInTouchMode(true);//触摸时也可获取焦点	
					
				LinearLayout helpLayout=new LinearLayout(this);
				LinearLayout.LayoutParams helpLayoutParams=new LinearLayout.LayoutParams(w(410), h(170));
				helpLayoutParams.setMargins(0, 0, 0,0);
				buttonsLayout.addView(helpLayout, helpLayoutParams);
				
					LinearLayout.LayoutParams help_qParams=new LinearLayout.LayoutParams(w(76), h(71));
					help_qParams.setMargins(w(18),h(60), 0,0);
					help_q	= new TextView(this);
					help_q.setBackgroundResource(R.drawable.chess);
					helpLayout.addView(help_q,help_qParams);
					help_q.setVisibility(View.INVISIBLE);
					
					LinearLayout.LayoutParams paramHelp=new LinearLayout.LayoutParams(w(226), h(121));
					paramHelp.setMargins(0, h(30), 0, 0);
					// The pressed image is passed second; the helper switches to it on touch down
					// and whenever the button gains focus.
					help=getImageButton(this,R.drawable.help2,R.drawable.help1,help_q);
					helpLayout.addView(help,paramHelp);
					help.setOnClickListener(this);
					
				LinearLayout aboutLayout=new LinearLayout(this);
				LinearLayout.LayoutParams aboutLayoutParams=new LinearLayout.LayoutParams
						(w(410), h(170));
				aboutLayoutParams.setMargins(0, 0, 0,0);
				buttonsLayout.addView(aboutLayout, aboutLayoutParams);
					
					LinearLayout.LayoutParams about_qParams=new LinearLayout.LayoutParams
							(w(76), h(71));
					about_qParams.setMargins(w(18),h(60), 0,0);
					about_q	= new TextView(this);
					about_q.setBackgroundResource(R.drawable.chess);
					aboutLayout.addView(about_q,about_qParams);
					about_q.setVisibility(View.INVISIBLE);
					
					LinearLayout.LayoutParams paramAbout=new LinearLayout.LayoutParams(w(226), h(119));
					paramAbout.setMargins(w(8),h(30), 0,0);
					about=getImageButton(this,R.drawable.about2,R.drawable.about1,about_q);
					aboutLayout.addView(about,paramAbout);
					about.setOnClickListener(this);
					
				LinearLayout exitLayout=new LinearLayout(this);
				LinearLayout.LayoutParams exitLayoutParams=new LinearLayout.LayoutParams
						(w(410), h(170));
				exitLayoutParams.setMargins(0, 0, 0,0);
				buttonsLayout.addView(exitLayout, exitLayoutParams);
					
					LinearLayout.LayoutParams exit_qParams=new LinearLayout.LayoutParams
							(w(76), h(71));
					exit_qParams.setMargins(w(18),h(60), 0,0);
					exit_q = new TextView(this);
					exit_q.setBackgroundResource(R.drawable.chess);
					exitLayout.addView(exit_q,exit_qParams);
					exit_q.setVisibility(View.INVISIBLE);
						
					LinearLayout.LayoutParams paramExit=new LinearLayout.LayoutParams
							(w(212), h(108));
					paramExit.setMargins(w(8),h(30), 0,0);
					exit=getImageButton(this,R.drawable.exit2,R.drawable.exit1,exit_q);
					exitLayout.addView(exit,paramExit);
					exit.setOnClickListener(this);
			
			setContentView(mainLayout);//设置主页面
	}
	/*
	 * getImageButton函数就是创建一个图形按钮，
	 * resid和residFocus为按钮未点击和点击时图
	 * 片的ID，tv为按钮旁的提示标记
	 */
	public static ImageView getImageButton(final Activity context,final int resid,final int residFocus, final TextView tv) {
		final ImageView bn = new ImageView(context);
		bn.setBackgroundResource(resid);
		bn.setFocusable(true);//让该view获取焦点
        bn.setScaleType(ScaleType.CENTER_INSIDE);//居中
        // On any touch event the marker is shown, and the image swaps on down and up; the marker
        // is hidden again only by focus loss or setVisibility. Returning false leaves the event to
        // the view's own handling, so clicks and focus still work.
        bn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tv.setVisibility(View.VISIBLE);
				if (event.getAction() == MotionEvent.ACTION_UP) {
                       v.setBackgroundResource(resid);//弹起
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                       v.setBackgroundResource(residFocus);//点下去
                }
				return false;
			}
		});
        // Gaining focus shows the pressed image and marker, and losing it restores both, so with
        // keys or a remote only the focused entry is marked.
        bn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                 @Override
                 public void onFocusChange(View v, boolean hasFocus) {
                       if (hasFocus) {//获取焦点
                       v.setBackgroundResource(residFocus);
                       tv.setVisibility(View.VISIBLE);
                  } else {//失去焦点
                     v.setBackgroundResource(resid);
                     tv.setVisibility(View.INVISIBLE);
                       }
                 }
        });
		return bn;
	}
	/**
	 * Shows only the marker passed in and hides the other three; matching is by reference, so a
	 * view that is none of the four hides them all.
	 */
	private void setVisibility(TextView tv){
		if (tv == start_q) {
			start_q.setVisibility(View.VISIBLE);		
		}else{
			start_q.setVisibility(View.INVISIBLE);	
		}
		if (tv == about_q) {
			about_q.setVisibility(View.VISIBLE);		
		}else{
			about_q.setVisibility(View.INVISIBLE);	
		}
		if (tv == help_q) {
			help_q.setVisibility(View.VISIBLE);		
		}else{
			help_q.setVisibility(View.INVISIBLE);	
		}
		if (tv == exit_q) {
			exit_q.setVisibility(View.VISIBLE);		
		}else{
			exit_q.setVisibility(View.INVISIBLE);	
		}
	}
	@Override
	public void onClick(View v) {
		// Buttons are told apart by reference against the fields set in onCreate; a view that
		// matches none of them does nothing.
		if (v==start) {
			Intent it=new Intent();
			it.setClass(this, PalyActivity.class);
			// With both flags, an instance of the play activity already in the task is reused and
			// the activities above it cleared, instead of stacking a new copy.
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			setVisibility(start_q);
			startActivity(it);	
		}
		else if(v==about){
			setVisibility(about_q);
			// Type 2 selects the about picture and type 1 the help picture.
			getDialog(2,w(1002), h(720),this);
		}else if(v==help){
			setVisibility(help_q);
			getDialog(1,w(1002), h(713),this);
		}else if(v==exit){
			setVisibility(exit_q);
			exitConfirm();
		}
		
	}
	
	public Dialog getDialog(int type,int w,int h,Activity context){
				Dialog dialog=new Dialog(context,R.style.dialog);
				LinearLayout layout=new LinearLayout(context);
				layout.setLayoutParams(new LinearLayout.LayoutParams(w, h));
				layout.setGravity(Gravity.BOTTOM);//布局靠底
				// The picture's cell is fixed at w(1002) by h(720), and the same params are handed
				// to setContentView for the whole layout.
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(w(1002), h(720));
				params.setMargins(w(0), h(0), 0, 0);//设置间距
		
				Window mWindow=dialog.getWindow();
				WindowManager.LayoutParams lp=mWindow.getAttributes();
				// Shifts the dialog window by scaled offsets, and onWindowAttributesChanged pushes
				// the changed attributes back to the window.
				lp.x = w(25);
				lp.y = h(160);
				dialog.onWindowAttributesChanged(lp);
				
				ImageView iv=new ImageView(context);
				// Only types 1 and 2 set a picture; any other type shows the dialog with an empty
				// image view.
				if (type==1) iv.setImageDrawable(context.getResources().getDrawable(R.drawable.help));
				if (type==2) iv.setImageDrawable(context.getResources().getDrawable(R.drawable.about));
				layout.addView(iv,params);
			
				dialog.setContentView(layout,params);	
				dialog.show();
		// The dialog is returned and not stored in the dialog field, which only the exit dialog
		// uses.
		return dialog;
	}	
	/**
	 * Static so the static getImageButton overload can reach the exit dialog's button backgrounds;
	 * each exitConfirm call replaces the array, so only the latest dialog's layouts are updated.
	 * onDestroy drops it, so it holds no views of a destroyed activity.
	 */
	private static LinearLayout[] layout;
	public void exitConfirm() {
			// Kept in a field because the two button listeners below read it when clicked, not
			// when created, and dismiss whichever dialog it holds at that moment.
			dialog = new Dialog(this,R.style.dialog);
			final LinearLayout	alertLayout=new LinearLayout(this);
			alertLayout.setOrientation(LinearLayout.VERTICAL);	
			alertLayout.setBackgroundResource(R.drawable.exit);
			alertLayout.setPadding(w(20), w(20), w(20), w(20));
			LinearLayout btLayout=new LinearLayout(this);//按钮
			btLayout.setOrientation(LinearLayout.HORIZONTAL);
			btLayout.setGravity(Gravity.CENTER);
					// Must be assigned before either button can be touched or focused, since the
					// int overload's listeners index into it by button id.
					layout=new LinearLayout[2];
					layout[0] = new LinearLayout(this);
					layout[0].setGravity(Gravity.CENTER);
					// The left cell starts in the focused look (key2) and the right cell in the
					// plain look (key1).
					layout[0].setBackgroundResource(R.drawable.key2);
					ImageView ib=getImageButton(this,R.drawable.sure1,R.drawable.sure2, R.drawable.sure3);
					// The int overload picks the cell to recolor by id: 1001 maps to layout[0],
					// and any other id to layout[1].
					ib.setId(1001);
					ib.setOnClickListener(new OnClickListener() {			
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// 杀掉进程
							    android.os.Process.killProcess(android.os.Process.myPid());
							}
					});
					ib.setFocusableInTouchMode(true);
					LinearLayout.LayoutParams one=new LinearLayout.LayoutParams(w(217), h(112));
					one.setMargins(w(100), 0, w(100), 0);//设置间距		
					btLayout.addView(layout[0], one);//将此布局添加至按钮布局	
						LinearLayout.LayoutParams two=new LinearLayout.LayoutParams(w(72), h(77));
						two.setMargins(0, 0, 0, 0);//设置间距		
						layout[0].addView(ib, two);//将按钮添加至此布局	
								
										
					layout[1] = new LinearLayout(this);
					layout[1].setGravity(Gravity.CENTER);
					layout[1].setBackgroundResource(R.drawable.key1);
					ib=getImageButton(this,R.drawable.concel1,R.drawable.concel2, R.drawable.concel3);
					ib.setId(1002);
					ib.setOnClickListener(new OnClickListener() {			
						@Override
						public void onClick(View v) {
								// Cancel only dismisses, so the menu keeps the exit marker shown.
								dialog.dismiss();						
							}
					});
					LinearLayout.LayoutParams three=new LinearLayout.LayoutParams(w(217), h(112));
					three.setMargins(w(100), 0, w(100), 0);//设置间距		
					btLayout.addView(layout[1], three);//将此布局添加至按钮布局	
						LinearLayout.LayoutParams four=new LinearLayout.LayoutParams(w(64), h(66));
						four.setMargins(0, 0, 0, 0);//设置间距		
						layout[1].addView(ib, four);//将按钮添加至此布局	
				
			LinearLayout.LayoutParams paramBt=new LinearLayout.LayoutParams// 设置大小与位置
			(LinearLayout.LayoutParams.MATCH_PARENT, h(112));
			// The top margin is scaled by width, not height, and pushes the button row down over
			// the dialog background.
			paramBt.setMargins(w(0), w(300), w(0), 0);//设置间距		
			alertLayout.addView(btLayout, paramBt);//将此布局添加至对话框布局	
				
			LinearLayout.LayoutParams paramAlert=new LinearLayout.LayoutParams(w(1002), h(601));
			alertLayout.setLayoutParams(paramAlert);
			Window mWindow=dialog.getWindow();
			WindowManager.LayoutParams lp=mWindow.getAttributes();
			lp.x = w(25);
			lp.y = h(160);
			dialog.onWindowAttributesChanged(lp);
			
			// The dialog is created anew on each call, so this layout is its only content.
			dialog.addContentView(alertLayout,paramAlert);
			dialog.show();
		}

	/**
	 * Overload for the exit dialog: resid is the plain look, residFocus the look on focus and
	 * after release, and residDown the look while pressed. Touch down, touch up and each focus
	 * change also recolor the button's cell in the static layout array: key3 while pressed, key2
	 * on focus, and key1 after release or focus loss. Returning false lets the click listener
	 * still run.
	 */
	public static ImageView getImageButton(final Activity context,final int resid,final int residFocus, final int residDown) {
		final ImageView bn = new ImageView(context);
		bn.setBackgroundResource(resid);
		bn.setFocusable(true);//让该view获取焦点
        bn.setScaleType(ScaleType.CENTER_INSIDE);//居中
        bn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundResource(residDown);//点击
						// The array is read at event time, so the cells recolored are those of the
						// most recently built exit dialog.
						if (v.getId()==1001) layout[0].setBackgroundResource(R.drawable.key3);
						else layout[1].setBackgroundResource(R.drawable.key3);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
                       v.setBackgroundResource(residFocus);//弹起
					   if (v.getId()==1001) layout[0].setBackgroundResource(R.drawable.key1);
					   else layout[1].setBackgroundResource(R.drawable.key1);
                }
				return false;
			}
		});
        bn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                 @Override
                 public void onFocusChange(View v, boolean hasFocus) {
                       if (hasFocus) {//获取焦点
                       v.setBackgroundResource(residFocus);
                       if (v.getId()==1001) layout[0].setBackgroundResource(R.drawable.key2);
   					   else layout[1].setBackgroundResource(R.drawable.key2);
                  } else {//失去焦点
                     v.setBackgroundResource(resid);
                     if (v.getId()==1001) layout[0].setBackgroundResource(R.drawable.key1);
  					 else layout[1].setBackgroundResource(R.drawable.key1);
                       }
                 }
        });
		return bn;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ev) {
			// Back opens the exit confirmation and leaves the choice to it; super is not
			// asked, since by default it finishes this activity.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				exitConfirm();
				return true;
			}
			// Any other key keeps the default activity handling.
			return super.onKeyDown(keyCode, ev);
		}
	@Override
	protected void onDestroy() {
		layout = null;
		super.onDestroy();
	}
	}
