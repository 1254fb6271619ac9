/*
 * Draws and plays an 88-key piano keyboard of 52 white and 36 black keys inside a horizontal
 * scroll view, with all sizes derived from the screen height in init. The key rectangles built
 * once in init serve both drawing and hit testing, and onDraw and onTouchEvent both start from the
 * scroll offset of the view given to setHsv. A touch marks a key in the pressed arrays that onDraw
 * overlays, maps it to a note number from 0 to 87, optionally appends start and end time stamps to
 * the shared list, and plays the note through a SoundPool. setInstrument chooses the sound
 * resources and the note range used by later presses.
 */
package com.dalrivia.piano.myView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dalrivia.piano.activity.R;
import com.dalrivia.piano.activity.TimeStamp;
import com.dalrivia.piano.midi.Midi;

import java.util.ArrayList;

public class KeyBoardView extends View {

	private Context mContext = null;
	private Paint paintNote;
	private Paint paintNoteBack;
	/**分别代表：白键，黑键，白键按下效果，黑键按下效果的宽，高，和键盘View的高 */
	private int whiteKeyWidth,whiteKeyHeight,blackKeyWidth,blackKeyHeight,resizeWhiteKeyWidth,resizeWhiteKeyHeight,resizeBlackKeyWidth,resizeBlackKeyHeight,keyBoardViewHeight=0;
	/** 同上 */
	private Bitmap whiteKey,blackKey,resizeWhiteKey,resizeBlackKey,whitePressKey,blackPressKey,resizeWhitePressKey,resizeBlackPressKey;
	/**
	 * 每个白键的绘制区域，索引从0到51
	 */
	private Rect[] resizeWhiteKeyRects = new Rect[WHITE_KEY_NUM];

	/**
	 * 每个黑键的绘制区域，索引从0到35
	 */	
	private Rect[] resizeBlackKeyRects = new Rect[BLACK_KEY_NUM];
	/**
	 * Up to ten white-key indices shown as pressed, with -1 marking a free slot; ACTION_DOWN
	 * stores each index at most once, and when all ten slots are taken a further key is not marked
	 * but can still sound.
	 */
	private int[] pressNumWhite = new int[10];//指出某个白键被按下了
	private int[] pressNumBlack = new int[10];//指出某个黑键被按下了
	/** 当action_move的时候，这个数组是用来记录是否有键被刷新，防止在action_down刷新了，
	 * 在action_move又被接着刷新的。*/	
	private int[] actionMoveRefreshedWhite = new int[10]; //注意避免溢出
	/**
	 * In both of these arrays, a listed key is still marked as pressed on ACTION_DOWN but is not
	 * played; refreshKeyBoard fills them and an ACTION_UP over the key removes it.
	 */
	private int[] actionMoveRefreshedBlack = new int[10];//注意避免溢出
	
	/**
	 * At most 14 samples sound at once in the initial pool and in each pool setInstrument creates.
	 */
	private final static int MAX_STREAMS = 14;
	public final static int WHITE_KEY_NUM = 52;
	public final static int BLACK_KEY_NUM = 36;
	/**
	 * Drawing and hit testing cover at most 20 white keys counted from the scroll position.
	 */
	private final static int WHITE_KEY_IN_SCREEN = 20;
	private final static double BW_WIDTH_RATE = 0.80;
	private final static double BW_HEIGHT_RATE = 0.60;
	private boolean isLabelOn = true;
	private boolean isRecord = false;
	private int instrument = 0;
	private MyHorizontalScrollView hsv;
	private SoundPool snd = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC,0);
	/**
	 * One sample id per note 0 to 87; 0 means that note's sample is not loaded into the current
	 * pool.
	 */
	private int[] sndId = new int[88];//sound的id，用于播放音效
	private ArrayList<TimeStamp> timeStampArrayList;
	private int rawStart = 0;//当前乐器的第一个声音资源id
	public KeyBoardView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.setFocusable(true);//取得焦点
		this.setFocusableInTouchMode(true);
		this.mContext = context;
		init();
	}

	/**
	 * 一加载，就调用
	 */
	private void init() {					
		//尺寸分配
		WindowManager manage = ((Activity)mContext).getWindowManager();
		Display display = manage.getDefaultDisplay();
		int screenHeight = display.getHeight();
		// The keyboard takes 3/8 of the screen height, e.g. a 1080-pixel-high screen gives 405.
		keyBoardViewHeight = (int) (screenHeight*3/8.0);
		
		
		//白些键盘设置
		whiteKey = BitmapFactory.decodeResource(this.getResources(), R.drawable.white_phone);
		whiteKeyWidth = whiteKey.getWidth();
		whiteKeyHeight = whiteKey.getHeight();
		// A white key is scaled to half the view height in width and exactly the view height, so a
		// 405 view gives keys about 202 pixels wide.
		float scaleWidth = keyBoardViewHeight*0.5f/whiteKeyWidth;
		float scaleHeight = keyBoardViewHeight/(float)whiteKeyHeight;
		Matrix matrix = new Matrix();	
		matrix.postScale(scaleWidth, scaleHeight);//缩放
		resizeWhiteKey = Bitmap.createBitmap(whiteKey,0,0,whiteKeyWidth,whiteKeyHeight,matrix,true);
		resizeWhiteKeyWidth = resizeWhiteKey.getWidth();		
		resizeWhiteKeyHeight = keyBoardViewHeight;
		
		//黑键盘设置
		blackKey = BitmapFactory.decodeResource(this.getResources(), R.drawable.black_phone);
		blackKeyWidth = blackKey.getWidth();
		blackKeyHeight = blackKey.getHeight();
		// A black key is 0.8 of the scaled white width and 0.6 of the view height, e.g. about 162
		// by 243 next to a 202 by 405 white key.
		float blackScaleWidth = (float) (resizeWhiteKeyWidth*BW_WIDTH_RATE/blackKeyWidth);
		float blackScaleHeight = (float) (resizeWhiteKeyHeight*BW_HEIGHT_RATE/blackKeyHeight);
		Matrix matrix2 = new Matrix();
		matrix2.postScale(blackScaleWidth, blackScaleHeight);
		resizeBlackKey = Bitmap.createBitmap(blackKey,0,0,blackKeyWidth,blackKeyHeight,matrix2,true);	
		resizeBlackKeyWidth = resizeBlackKey.getWidth();
		// The pressed images decoded next are cut with the normal images' widths and heights and
		// scaled by the same matrices, so they must be at least that large; they then come out the
		// same size as the keys they cover.
		resizeBlackKeyHeight = resizeBlackKey.getHeight();
		
		//白色按下图
		whitePressKey = BitmapFactory.decodeResource(this.getResources(), R.drawable.white_pressed_phone);
		//黑色按下图
		blackPressKey = BitmapFactory.decodeResource(this.getResources(), R.drawable.black_pressed_phone);
		//白色按下细小按钮
		resizeWhitePressKey = Bitmap.createBitmap(whitePressKey,0,0,whiteKeyWidth,whiteKeyHeight,matrix,true);
		//黑色按下细小按钮
		resizeBlackPressKey = Bitmap.createBitmap(blackPressKey,0,0,blackKeyWidth,blackKeyHeight,matrix2,true);
				
		//将音符的相关设置
		paintNote = new Paint();
		paintNote.setColor(Color.BLACK);
		paintNote.setTextSize((int)(resizeWhiteKeyWidth*0.35));
		paintNote.setAntiAlias(true); //消除锯齿 
		paintNoteBack = new Paint();
		paintNoteBack.setStyle(Paint.Style.FILL);
		
		//初始化以下这两个，即表示没有键按下
		for(int i=0;i<pressNumWhite.length;i++){
			// -1 is the empty-slot marker that every press-tracking array uses.
			pressNumWhite[i] = -1;
		}
		for(int i=0;i<pressNumBlack.length;i++){
			pressNumBlack[i] = -1;
		}
		for(int i=0;i<actionMoveRefreshedWhite.length;i++){
			actionMoveRefreshedWhite[i] = -1;
		}
		for(int i=0;i<actionMoveRefreshedBlack.length;i++){
			actionMoveRefreshedBlack[i] = -1;
		}
		
		//给白键，黑键分配矩阵
		double widthGain = 0.6;
		int rightUpBlackTemp = -1;
		// White key i spans from i*w to (i+1)*w, and the black key to its upper right starts at
		// 0.6 of that key and is 0.8 wide, so it straddles the boundary with key i+1; with w=200
		// the black key over white 0 spans 120 to 280.
		for(int i=0;i<WHITE_KEY_NUM;i++){
			resizeWhiteKeyRects[i] = new Rect(
					(int)(resizeWhiteKeyWidth*i),0,
					(int)(resizeWhiteKeyWidth*(i+1)),resizeWhiteKeyHeight);
			rightUpBlackTemp = rightUpBlack(i);
			if(rightUpBlackTemp != -1){
				resizeBlackKeyRects[rightUpBlackTemp] = new Rect(
						(int)(resizeWhiteKeyWidth*(i+widthGain)),0,
						(int)(resizeWhiteKeyWidth*(i+widthGain)+resizeBlackKeyWidth),resizeBlackKeyHeight);
			}
		}	
	}
	
	/**
	 * 描画黑白键，音符，以及当按键按下的时候的效果，首先描画白键及其按下效果，后将音符描画，最后描画黑键及其按下效果
	 */
	@Override
	protected void onDraw(Canvas canvas) {	
		super.onDraw(canvas);
		
		//白键
		int start = hsv.getScrollX(); //起始像素
		// Dividing scrollX by the white width gives the first white key at least partly visible,
		// e.g. scrollX 450 with w=200 gives key 2.
		int startIndex = start/resizeWhiteKeyWidth;	
		for(int i=0;i<WHITE_KEY_IN_SCREEN && startIndex+i<WHITE_KEY_NUM;i++){
			canvas.drawBitmap(resizeWhiteKey, resizeWhiteKeyRects[startIndex+i].left, resizeWhiteKeyRects[startIndex+i].top, null);
		}				
		//白键的按下效果
		for(int k=0;k<pressNumWhite.length;k++){
			if(pressNumWhite[k]==-1){
				continue;
			}
			canvas.drawBitmap(resizeWhitePressKey, resizeWhiteKeyRects[pressNumWhite[k]].left, resizeWhiteKeyRects[pressNumWhite[k]].top, null);
		}
		
		//音符
		if(isLabelOn){
			for(int i=0;i<WHITE_KEY_IN_SCREEN && startIndex+i<WHITE_KEY_NUM;i++){			
				// Label backgrounds cycle through four translucent colours by absolute key index,
				// so a key keeps its colour while scrolling; each background covers the middle 60
				// percent of the key's width, from 5/8 to 15/16 of its height.
				switch ((startIndex+i)%4) {
				case 0:
					paintNoteBack.setARGB(100, 180, 254, 184);
					break;
				case 1:
					paintNoteBack.setARGB(100, 234, 234, 134);
					break;
				case 2:
					paintNoteBack.setARGB(100, 167, 200, 243);
					break;
				case 3:
					paintNoteBack.setARGB(100, 240, 199, 248);
					break;
				default:
					break;
				}
				//底色
				canvas.drawRect((int)(resizeWhiteKeyWidth*(startIndex+i+0.2)), (int)(keyBoardViewHeight*5.0/8),
						(int)(resizeWhiteKeyWidth*(startIndex+i+0.8)), (int)(keyBoardViewHeight*7.5/8), paintNoteBack);
				
				//描绘音符
				char[] chars = getChar(startIndex+i);
				// Draws both label characters starting at 0.3 of the key's width, with the
				// baseline at 7/8 of the height.
				canvas.drawText(chars, 0, 2, 
						(int)(resizeWhiteKeyWidth*(startIndex+i+0.3)), (int)(keyBoardViewHeight*7.0/8), paintNote);				
			}
		}
		
		//黑键
		if(startIndex != 0)	startIndex--;
		// Starting one white key earlier catches the black key of the white key just left of the
		// view, whose right part can reach into view; the loop stops before white 51, which has no
		// black key.
		int rightBlack = -1;
		for(int i=0;i<WHITE_KEY_IN_SCREEN && startIndex+i<WHITE_KEY_NUM-1;i++){
			rightBlack = rightUpBlack((startIndex+i));//返回-1表示该白键右上没有黑键			
			if(rightBlack != -1){
				canvas.drawBitmap(resizeBlackKey, resizeBlackKeyRects[rightBlack].left, resizeBlackKeyRects[rightBlack].top, null);
			}
		}
		//黑键的按下效果
		for(int k=0;k<pressNumBlack.length;k++){
			if(pressNumBlack[k]==-1){
				continue;
			}			
			// Black overlays go last so a pressed black key stays above the white keys and the
			// labels.
			canvas.drawBitmap(resizeBlackPressKey, 
					resizeBlackKeyRects[pressNumBlack[k]].left, resizeBlackKeyRects[pressNumBlack[k]].top, null);
		}
	}
		
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs, so the view is always 52 white keys wide, several
		// screens across, and 3/8 of the screen high.
		this.setMeasuredDimension(WHITE_KEY_NUM*resizeWhiteKeyWidth, keyBoardViewHeight);  
	}
	
	/**
	 * 点击OnTouchEvent，分别对白键和黑键的情况做处理。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {				
		int motion = event.getAction();//触屏动作（ＭｏｔｉｏｎＥｖｅｎｔ类中定义的常量来描述不同的手势）
		
		//起始像素
		int start = hsv.getScrollX();
		int startIndex = start/resizeWhiteKeyWidth;
		// As in onDraw: the black key of the white key left of the screen may reach into view.
		if(startIndex != 0)	startIndex--;
		
		// x is in this view's own coordinates, which span the whole keyboard, so no scroll offset
		// is added before dividing by the key width.
		float x = event.getX(); 
		float y = event.getY();
		int rightBlack = -1;
		int i;
		switch (motion) {	
		// Moves are ignored, so a finger sliding onto another key does not press it.
		case MotionEvent.ACTION_MOVE:			
			break;
		case MotionEvent.ACTION_DOWN:		
			int note = -1;
			// Black keys are tested first because they lie on top of the white keys; only y below
			// the black key's bottom is checked, since every black rect starts at 0.
			for(i=0;i< WHITE_KEY_IN_SCREEN && startIndex+i<WHITE_KEY_NUM-1;i++){
				rightBlack = rightUpBlack(startIndex+i);
				if(rightBlack != -1 && x>resizeBlackKeyRects[rightBlack].left
						&&x<resizeBlackKeyRects[rightBlack].right&&y<resizeBlackKeyRects[rightBlack].bottom){
					// A key already in the pressed array is neither added again nor played, so a
					// repeated down on a held key stays silent.
					int k = 0;
					for(;k<pressNumBlack.length;k++){
						if(pressNumBlack[k]==rightBlack){
							break; //防止一个键多次被引用pressNumBlack引用
						}
					}
					if(k == pressNumBlack.length){//这个键没有被引用
						for(k=0;k<pressNumBlack.length;k++){
							if(pressNumBlack[k]==-1){																
								pressNumBlack[k] = rightBlack;
								break;
							}
						}	
						for(k=0;k<actionMoveRefreshedBlack.length;k++){
							if(actionMoveRefreshedBlack[k]==rightBlack){
								break;
							}
						}
						if(k==actionMoveRefreshedBlack.length){//这个键没有被refrash频繁刷新	
							note = getBlackNote(rightBlack);
						}
					}
					break;
				}				
			}
			// Finishing the loop without a break means no black key was hit, so the touch falls to
			// the white key underneath.
			if(i==WHITE_KEY_IN_SCREEN||startIndex+i==WHITE_KEY_NUM-1){//白键
				int whiteIndex = (int)(x/resizeWhiteKeyWidth);
				if(whiteIndex == WHITE_KEY_NUM){//防止点到最右边时越界				
					whiteIndex--;
				}
				int k = 0;
				for(;k<pressNumWhite.length;k++){
					if(pressNumWhite[k]==whiteIndex){
						break; //防止action_down的时候，统一个键多次被引用引用,保证每个键只有一个或零个效果
					}
				}
				if(k==pressNumWhite.length){//这个键没有被引用
					for(k=0;k<pressNumWhite.length;k++){
						if(pressNumWhite[k]==-1){
							pressNumWhite[k] = whiteIndex;
							break;
						}
					}
					for(k=0;k<actionMoveRefreshedWhite.length;k++){//这个键没有被refrash频繁刷新
						if(actionMoveRefreshedWhite[k]==whiteIndex){
							break;
						}
					}
					if(k==actionMoveRefreshedWhite.length){//这个键没有被refrash频繁刷新
						note = getWhiteNote(whiteIndex);
					}
				}				
			}
			
			// The key stays marked as pressed even when its note is -1 or outside the current
			// instrument's range.
			if(note == -1 || !isInNoteDomain(note)){
				break;//无效音符则不处理
			}
			
			//记录
			if(isRecord){
				// Each press adds a start stamp and an end stamp placed the instrument's duration
				// for that note later; the list from setPlayStartArray must be non-null while
				// recording.
				long currentTime = System.currentTimeMillis();
				//将此时弹下的音放入到时间数组里
				timeStampArrayList.add(new TimeStamp(currentTime,
						true, instrument, note));	
				//将结束弹此音的时间放入时间数组里
				timeStampArrayList.add(new TimeStamp(currentTime+
						Midi.getDuration(instrument, note),false, instrument, note));
			}					
			
			// A value of 0 means not yet loaded. The first press only starts loading, and playback
			// then happens in the load-complete listener, which plays the sample just loaded. That
			// listener is installed only in setInstrument. rawStart+note assumes an instrument's raw
			// resources have consecutive ids in note order.
			if(sndId[note] == 0){//还没加载这个声音
				sndId[note] = snd.load(mContext, rawStart+note, 1); //记录一下这个sndId
			}else{//已经加载过这个声音
				snd.play(sndId[note], 1, 1, 0, 0, 1);		
			}							
			break;				
		case MotionEvent.ACTION_UP:
			// Repeats the hit test at the point where the finger lifts and frees that key in both
			// arrays, which also lets a key suppressed by refreshKeyBoard sound again.
			for(i=0;i<WHITE_KEY_IN_SCREEN && startIndex+i<WHITE_KEY_NUM-1;i++){
				rightBlack = rightUpBlack(startIndex+i);
				if(rightBlack!=-1 && x>resizeBlackKeyRects[rightBlack].left
						&&x<resizeBlackKeyRects[rightBlack].right&&y<resizeBlackKeyRects[rightBlack].bottom){
					//清除pressNumBlack
					for(int k=0;k<pressNumBlack.length;k++){
						if(pressNumBlack[k]==rightBlack){							
							pressNumBlack[k]=-1;							
							break;
						}
					}
					//清除actionMoveRefreshedBlack
					for(int k=0;k<actionMoveRefreshedBlack.length;k++){
						if(actionMoveRefreshedBlack[k]==rightBlack){
							actionMoveRefreshedBlack[k]=-1;
							break;
						}
					}
					break;
				}			
			}
			if(i==WHITE_KEY_IN_SCREEN||startIndex+i==WHITE_KEY_NUM-1){
				int whiteIndex = (int)(x/resizeWhiteKeyWidth);
				if(whiteIndex == WHITE_KEY_NUM){//防止点到最右边时越界				
					whiteIndex--;
				}				
				//清除pressNumWhite
				for(int k=0;k<pressNumWhite.length;k++){
					if(pressNumWhite[k]==whiteIndex){
						pressNumWhite[k]=-1;						
						break;
					}
				}
				//清除actionMoveRefreshedWhite
				for(int k=0;k<actionMoveRefreshedWhite.length;k++){
					if(actionMoveRefreshedWhite[k]==whiteIndex){
						actionMoveRefreshedWhite[k]=-1;
						break;
					}
				}								
			}
			break;
		}	
		// Always consumes the event, so later move and up events keep arriving.
		return true;
	}
	
	public void refresh(){
		// Only schedules a redraw; onTouchEvent does not invalidate by itself.
		this.invalidate();
	}
	
	/**
	 * 返回白键的note,通过总的个数，也就是白键的whiteIndex。
	 * @param white
	 * @return
	 */
	public static int getWhiteNote(int white){
		// Whites 0 and 1 lie below the first full octave (notes 0 and 2); from white 2 on, each
		// seven whites cover twelve notes starting at note 3 with offsets 0, 2, 4, 5, 7, 9 and 11,
		// e.g. white 9 gives (9-2)/7=1, remainder 0, so 15, and white 51 gives 87.
		int temp = -1;
		if(white == 0){
			temp = 0;
		}else if(white == 1){
			temp = 2;
		}else{
			int div =(white-2)/7; //除数
			temp = div*12+3;
			switch ((white-2)%7) {
			case 0:
				break;
			case 1:temp+=2;
				break;
			case 2:temp+=4;
				break;
			case 3:temp+=5;
				break;
			case 4:temp+=7;
				break;
			case 5:temp+=9;
				break;
			case 6:temp+=11;
				break;			
			default:System.out.println("没有正确得到音符");
				temp = -1;
				break;
			}		
		}
		return temp;
	}
	
	/**
	 * 返回黑键的note
	 * @param black
	 * @return
	 */
	public static int getBlackNote(int black){
		// Black 0 is note 1, between whites 0 and 1; from black 1 on, five blacks per octave start
		// at note 3 with offsets 1, 3, 6, 8 and 10, e.g. black 1 gives 4 and black 35 gives
		// 6*12+3+10=85.
		int temp = -1;
		if(black == 0){
			temp = 1;
		}else{
			int div = (black-1)/5;
			temp = div*12+3;
			switch ((black-1)%5) {
			case 0:temp+=1;
				break;
			case 1:temp+=3;
				break;
			case 2:temp+=6;
				break;
			case 3:temp+=8;
				break;
			case 4:temp+=10;
				break;
			default:System.out.println("没有正确得到音符");
				temp = -1;
				break;
			}
		}
		return temp;
	}
	/**
	 * 返回白键对应的右上黑键
	 * @param whiteKey 白键的索引，从0到51
	 * @return 黑键对应的索引，没有则返回-1
	 */
	private static int rightUpBlack(int whiteKey){
		// White 0 has black 0, and white 1 gets -1 because (1-2)%7 is -1 in Java and matches no
		// case; from white 2, octave positions 0, 1, 3, 4 and 5 carry blacks, and white 51 gets
		// none, giving 36 blacks, e.g. white 10 is octave 1, position 1, so black 7.
		int rightUpBlack = -1;
		if(whiteKey == 0){//whiteKeyRects[0]
			rightUpBlack = 0;
		}else if(whiteKey != WHITE_KEY_NUM-1){//不等于最后一个，
			int octave = (whiteKey-2)/7;
			int keyInOctave = (whiteKey-2)%7;
			switch (keyInOctave) {
			case 0:rightUpBlack = octave*5+1;
				break;
			case 1:rightUpBlack = octave*5+2;
				break;
			case 3:rightUpBlack = octave*5+3;
				break;
			case 4:rightUpBlack = octave*5+4;
				break;
			case 5:rightUpBlack = octave*5+5;
				break;
			case 2:
			case 6:break;
			default:
				break;
			}
		}
		return rightUpBlack;
	}
	
	/**
	 * 得到白键的下部标记字符
	 * @param numWhite
	 * @return
	 */
	private static char[] getChar(int numWhite){
		// The letter is 'A' plus the index mod 7 and the digit is index/7, raised by one from C to
		// G, e.g. 0 gives A0, 2 gives C1 and 51 gives C8.
		char[] chars = new char[2];
		chars[0] =(char)('A'+numWhite%7);
		int temp = numWhite/7;
		switch (chars[0]) {
		case 'A':
		case 'B':{
			chars[1] = (char)('0'+temp);
		}
			break;
		default:
			chars[1] =(char)('0'+temp+1);
			break;			
		}
		return chars;
	}

	public void refreshKeyBoard() {		
		// Moves every pressed key into the suppression arrays and clears the pressed ones, so
		// overlays vanish on the next draw and those keys stay silent on ACTION_DOWN until an
		// ACTION_UP over them; each colour has at most ten pressed keys, so m and n stay in range.
		int m = 0;//为actionMoveRefreshedWhite计数
		int n = 0;//为actionMoveRefreshedBlack计数
		for(int i=0;i<actionMoveRefreshedWhite.length;i++){//防止后面有重复的overlap
			actionMoveRefreshedWhite[i] = -1;
		}
		for(int i=0;i<actionMoveRefreshedBlack.length;i++){//防止后面有重复的overlap
			actionMoveRefreshedBlack[i] = -1;
		}
		
		for(int i=0;i<pressNumWhite.length;i++){
			if(pressNumWhite[i]!=-1){
				actionMoveRefreshedWhite[m++] = pressNumWhite[i];
				pressNumWhite[i] = -1;								
			}
		}
		for(int i=0;i<pressNumBlack.length;i++){
			if(pressNumBlack[i]!=-1){
				actionMoveRefreshedBlack[n++] = pressNumBlack[i];
				pressNumBlack[i] = -1;
			}
		}
	}

	public boolean isInNoteDomain(int note) {
		// Ranges are inclusive note numbers; codes 0 and 26 accept every note, and a code with no
		// case rejects every note, so nothing plays or is recorded.
		switch (instrument) {
		case 0:
		case 26:return true;
		case 22:return note >= 39 && note <= 75;
		case 28:return note <= 75;
		case 40:return note >= 34;
		case 56:return note >= 3;
		case 65:return note >= 3 && note <= 75;
		case 107:return note >= 3;
		case 116:return note >= 15 && note <= 63;
		}
		return false;
	}

	public void setInstrument(int instrument) {
		// Replacing the pool discards all loaded samples, which is why every sndId is reset to 0
		// below, so the next press of each note loads it again from the new rawStart.
		snd.release();//释放旧的声音资源
		snd = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC,0);
		snd.setOnLoadCompleteListener(new OnLoadCompleteListener() {			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {		
				// Plays each sample as soon as it finishes loading, which is how the first press
				// of a note is heard.
				snd.play(sampleId, 1,1, 0, 0, 1);			
			}
		});		
		this.instrument = instrument;
		for(int i=0;i<sndId.length;i++){
			sndId[i] = 0;
		}
		// A code with no case leaves rawStart as it was.
		switch (instrument) {
		case 0:rawStart = R.raw.piano21;
			break;
		case 22:rawStart = R.raw.koto70;
			break;
		case 26:rawStart = R.raw.guita21;
			break;
		case 65:rawStart = R.raw.piano99_7;
			break;
		case 107:rawStart = R.raw.guita99_7;//guita
			break;
		case 28:rawStart = R.raw.bass21;
			break;
		case 116:rawStart = R.raw.bass82;
			break;
		case 56:rawStart = R.raw.sax94;
			break;
		case 40:rawStart = R.raw.trumpet75;
			break;
		}
	}

	/**
	 * Must be called before the first draw or touch, since both read this view's scroll position.
	 */
	public void setHsv(MyHorizontalScrollView hsv) {
		this.hsv = hsv;		
	}

	public void setIsRecord(boolean record) {
		isRecord = record;		
	}

	/**
	 * The list is held as given, and presses append to it while recording is on.
	 */
	public void setPlayStartArray(ArrayList<TimeStamp> list) {
		timeStampArrayList = list;
	}
	
	public int getBlackKeyNum(){
		return BLACK_KEY_NUM;
	}
	
	public int getWhiteKeyNum(){
		return WHITE_KEY_NUM;
	}

	/**
	 * The array getters here return the live arrays, so writes through them change what is drawn
	 * and which keys sound.
	 */
	public int[] getPressNumWhite() {
		return pressNumWhite;
	}

	public int[] getPressNumBlack() {
		return pressNumBlack;
	}

	public Rect[] getResizeWhiteKeyRects() {
		return resizeWhiteKeyRects;
	}

	public Rect[] getResizeBlackKeyRects() {
		return resizeBlackKeyRects;
	}

	public int[] getActionMoveRefreshedWhite() {
		return actionMoveRefreshedWhite;
	}

	public int[] getActionMoveRefreshedBlack() {
		return actionMoveRefreshedBlack;
	}

	public int getResizeWhiteKeyWidth() {
		return resizeWhiteKeyWidth;
	}

	/**
	 * setInstrument releases this pool and creates a new one, so a reference held from here refers
	 * to the released pool afterwards.
	 */
	public SoundPool getSnd() {
		return snd;
	}

	public void setIsLabelOn(boolean labelOn) {
		isLabelOn = labelOn;		
	}
	
}
