/*
 * Draws a 5-row by 4-column sliding-block board from an int grid passed to setPosition, scaling
 * every size and offset from a 1920x1080 design to the width and height given by setWidth and
 * setHeight. Each cell holding a code from 1 to 7 draws that piece's image with its top-left
 * corner at the cell. The cell chosen by focus can then be drawn again on top from a second or
 * third image set, picked by the move flag. setShowCover swaps the whole board for one cover
 * image, and position must be set before any draw that shows the board or a selected piece.
 */
package Com.Selsarix.AhZk.Hrd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

public class MyView extends View {
	/**
	 * Reference resolution that w and h scale from, so every layout number below is in 1920x1080
	 * design pixels.
	 */
	public static int baseWidth=1920;
	public static int baseHeight=1080;
	// 要显示的图
	private Bitmap 		bitmap[]=new Bitmap[21];//图片
	/**
	 * Field initializers run after super(context), so getResources() is already usable here.
	 */
	private Bitmap 		coverBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.t);//封面图片
	/**
	 * Read as position[row][col] with rows 0–4 and columns 0–3; 0 or any value outside 1–7 draws
	 * nothing for that cell.
	 */
	private int[][] 	position;
	/**
	 * Defaults equal the base size, so w and h return their input unchanged until setWidth or
	 * setHeight is called.
	 */
	private int 		width=1920;
	private int 		height=1080;
	private Paint 		paint = new Paint();
	private int 		row, col;//已选中的块的行列数
	private boolean 	move;	//是否正在移动
	private boolean 	all;	//为true时不绘制棋盘上的各个块
	private boolean 	first;	//是否绘制选中的块
	private boolean 	showCover;	//是否显示封面图片
	
	/**
	 * 按屏幕宽度缩放
	 */
	public int w(int a) {
		// Multiplies before dividing so integer truncation happens once, e.g. width 1280 gives
		// w(197) = 252160 / 1920 = 131.
		return a * width / baseWidth;
	}

	/**
	 * 按屏幕高度缩放
	 */
	public int h(int a) {
		// Same truncation as w, e.g. height 720 gives h(199) = 143280 / 1080 = 132.
		return a * height / baseHeight;
	}
	
	/**
	 * 布局数组传递
	 */
	public void setPosition(int a[][]) {
		// Only the array reference is stored, so later edits by the caller show on the next draw.
		position = a;
	}

	//加载各个块的图片
	public MyView(Context context) {
		super(context);
		// The load order c, g, f, y, m, h, z fixes which resource each piece code shows, and
		// suffixes 1, 2 and 3 fill the three index ranges.
		bitmap[0] = BitmapFactory.decodeResource(getResources(), R.drawable.c1);
		bitmap[1] = BitmapFactory.decodeResource(getResources(), R.drawable.g1);
		bitmap[2] = BitmapFactory.decodeResource(getResources(), R.drawable.f1);
		bitmap[3] = BitmapFactory.decodeResource(getResources(), R.drawable.y1);
		bitmap[4] = BitmapFactory.decodeResource(getResources(), R.drawable.m1);
		bitmap[5] = BitmapFactory.decodeResource(getResources(), R.drawable.h1);
		bitmap[6] = BitmapFactory.decodeResource(getResources(), R.drawable.z1);
		bitmap[7] = BitmapFactory.decodeResource(getResources(), R.drawable.c2);
		bitmap[8] = BitmapFactory.decodeResource(getResources(), R.drawable.g2);
		bitmap[9] = BitmapFactory.decodeResource(getResources(), R.drawable.f2);
		bitmap[10] = BitmapFactory.decodeResource(getResources(), R.drawable.y2);
		bitmap[11] = BitmapFactory.decodeResource(getResources(), R.drawable.m2);
		bitmap[12] = BitmapFactory.decodeResource(getResources(), R.drawable.h2);
		bitmap[13] = BitmapFactory.decodeResource(getResources(), R.drawable.z2);
		bitmap[14] = BitmapFactory.decodeResource(getResources(), R.drawable.c3);
		bitmap[15] = BitmapFactory.decodeResource(getResources(), R.drawable.g3);
		bitmap[16] = BitmapFactory.decodeResource(getResources(), R.drawable.f3);
		bitmap[17] = BitmapFactory.decodeResource(getResources(), R.drawable.y3);
		bitmap[18] = BitmapFactory.decodeResource(getResources(), R.drawable.m3);
		bitmap[19] = BitmapFactory.decodeResource(getResources(), R.drawable.h3);
		bitmap[20] = BitmapFactory.decodeResource(getResources(), R.drawable.z3);
	}
		
	/**
	 * 传进来的值：题目重要信息（已拖动了block的区域之类的）
	 * 根据题目重要信息在地图上显示相应的block图片
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// One cell is 197x199 design pixels; the double values size the pieces that span two
		// cells.
		int widthUnit=w(197);
		int widthDouble=w(394);
		int heightUnit=h(199);
		int heightDouble=h(398);
		Log.e("all", all+"");
		// showCover wins over every other flag, while all hides only the board pieces and still
		// lets the selected piece draw.
		if(!showCover){
		if (!all) {//显示题目
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 4; j++) {
					//color是从刚刚传来的值：题目重要信息（已拖动了block的区域之类的）
					int color = position[i][j];
					// Board origin is offset 20 design pixels, e.g. at base size j=2 gives x =
					// 2*197 + 20 = 414.
					int x = j * widthUnit + w(20);
					int y = i * heightUnit + h(20);
					switch (color) {
					case 1:
						// The scaled copy is stored back into the array, so later draws scale from
						// this result and not from the decoded resource.
						bitmap[0] = Bitmap.createScaledBitmap(bitmap[0],
								widthDouble, heightDouble, true);//拉伸处理已锁定为需要的图片大小了
//绘制选中的图片到画布上，根据x、y值，x、y值是根据该区域的position动态变化的
						canvas.drawBitmap(bitmap[0], x, y, paint);
						break;
					case 2:
						bitmap[1] = Bitmap.createScaledBitmap(bitmap[1],
								widthDouble, heightUnit, true);
						canvas.drawBitmap(bitmap[1], x, y, paint);
						break;
					case 3:
						bitmap[2] = Bitmap.createScaledBitmap(bitmap[2],
								widthUnit, heightDouble, true);
						canvas.drawBitmap(bitmap[2], x, y, paint);
						break;
					case 4:
						bitmap[3] = Bitmap.createScaledBitmap(bitmap[3],
								widthUnit, heightDouble, true);
						canvas.drawBitmap(bitmap[3], x, y, paint);
						break;
					case 5:
						bitmap[4] = Bitmap.createScaledBitmap(bitmap[4],
								widthUnit, heightDouble, true);
						canvas.drawBitmap(bitmap[4], x, y, paint);
						break;
					case 6:
						bitmap[5] = Bitmap.createScaledBitmap(bitmap[5],
								widthUnit, heightDouble, true);
						canvas.drawBitmap(bitmap[5], x, y, paint);
						break;
					case 7:
						bitmap[6] = Bitmap.createScaledBitmap(bitmap[6],
								widthUnit, heightUnit, true);
						canvas.drawBitmap(bitmap[6], x, y, paint);
						break;
					default:
						break;
					}
				}
			}
		}
		if (first) {
			//绘制选中的块，移动中与未移动时用不同的图片
			int color = position[row][col];
			int x = col * widthUnit + w(20);
			int y = row * heightUnit + h(20);
			// A moving selection uses images 14–20; a resting one uses images 7–13.
			if (move) {
				switch (color) {
				case 1:
					bitmap[14] = Bitmap.createScaledBitmap(bitmap[14],
							widthDouble, heightDouble, true);
					canvas.drawBitmap(bitmap[14], x, y, paint);
					break;
				case 2:
					bitmap[15] = Bitmap.createScaledBitmap(bitmap[15],
							widthDouble, heightUnit, true);
					canvas.drawBitmap(bitmap[15], x, y, paint);
					break;
				case 3:
					bitmap[16] = Bitmap.createScaledBitmap(bitmap[16],
							widthUnit, heightDouble, true);
					canvas.drawBitmap(bitmap[16], x, y, paint);
					break;
				case 4:
					bitmap[17] = Bitmap.createScaledBitmap(bitmap[17],
							widthUnit, heightDouble, true);
					canvas.drawBitmap(bitmap[17], x, y, paint);
					break;
				case 5:
					bitmap[18] = Bitmap.createScaledBitmap(bitmap[18],
							widthUnit, heightDouble, true);
					canvas.drawBitmap(bitmap[18], x, y, paint);
					break;
				case 6:
					bitmap[19] = Bitmap.createScaledBitmap(bitmap[19],
							widthUnit, heightDouble, true);
					canvas.drawBitmap(bitmap[19], x, y, paint);
					break;
				case 7:
					bitmap[20] = Bitmap.createScaledBitmap(bitmap[20],
							widthUnit, heightUnit, true);
					canvas.drawBitmap(bitmap[20], x, y, paint);
					break;
				default:
					break;
				}
			} else {
				switch (color) {
				case 1:
					bitmap[7] = Bitmap.createScaledBitmap(bitmap[7],
							widthDouble, heightDouble, true);
					canvas.drawBitmap(bitmap[7], x, y, paint);
					break;
				case 2:
					bitmap[8] = Bitmap.createScaledBitmap(bitmap[8],
							widthDouble, heightUnit, true);
					canvas.drawBitmap(bitmap[8], x, y, paint);
					break;
				case 3:
					bitmap[9] = Bitmap.createScaledBitmap(bitmap[9],
							widthUnit, heightDouble, true);
					canvas.drawBitmap(bitmap[9], x, y, paint);
					break;
				case 4:
					bitmap[10] = Bitmap.createScaledBitmap(bitmap[10],
							widthUnit, heightDouble, true);
					canvas.drawBitmap(bitmap[10], x, y, paint);
					break;
				case 5:
					bitmap[11] = Bitmap.createScaledBitmap(bitmap[11],
							widthUnit, heightDouble, true);
					canvas.drawBitmap(bitmap[11], x, y, paint);
					break;
				case 6:
					bitmap[12] = Bitmap.createScaledBitmap(bitmap[12],
							widthUnit, heightDouble, true);
					canvas.drawBitmap(bitmap[12], x, y, paint);
					break;
				case 7:
					bitmap[13] = Bitmap.createScaledBitmap(bitmap[13],
							widthUnit, heightUnit, true);
					canvas.drawBitmap(bitmap[13], x, y, paint);
					break;
				default:
					break;
				}

			}
		}
		}else{
			// Cover is 788x995 design pixels placed at the same 20-pixel offset as the board.
			coverBitmap=Bitmap.createScaledBitmap(coverBitmap, w(788), h(995),true);
			canvas.drawBitmap(coverBitmap, w(20), h(20), paint);
		}
	}

	/**
	 * Does not redraw by itself; the new scale applies on the next onDraw.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * 初始化选中的坐标
	 * @param row 行
	 * @param col 列
	 * @param move 是否正在移动
	 */
	public void focus(int row, int col, boolean move) {
		// Sets the selection but not first, so setFirst(true) is also needed before the selected
		// piece is drawn.
		this.row = row; // 选中块的行
		this.col = col; // 选中块的列
		this.move = move;
	}

	public void setAll(boolean all) {
		this.all = all;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	/**
	 * Changes only the image set for the selected piece and keeps row and col.
	 */
	public void setMove(boolean move) {
		this.move = move;
	}

	public void setShowCover(boolean showCover) {
		this.showCover = showCover;
	}
}
