/*
 * Draws a scrollbar for one horizontal keyboard scroll view: a stretched slider image with a
 * translucent rectangle whose position and width mirror the visible part of the piano. Its size is
 * fixed in init at 60% of the display width and a ninth of its height. onDraw recomputes the
 * rectangle and the piano width, and onTouchEvent reuses them to jump the view so the rectangle
 * centres under the finger, clamped to the white-key range set for the current instrument.
 * setLocalHorizontalScrollView must be called before the first draw, and setResizeWhiteKeyWidth
 * before setInstrument.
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
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dalrivia.piano.activity.R;

public class ScrollbarView extends View {
    private Bitmap resizeSlider, slider;
    // 滚动条宽度和滑条图片宽度
    private int scrollbarViewWidth, sliderWidth;
    //滚动条高度和滑条图片高度
    private int scrollbarViewHeight, sliderHeight;
    //键盘View的滚动条里矩形的画笔
    private Paint paint;
    //钢琴的宽度
    private int fullPianoWidth = 0;
    //滚动条上矩形的位置
    private Rect rect = new Rect();
    //滚动条关联的水平滚动View
    private MyHorizontalScrollView localHorizontalScrollView;
    /**
     * This must be an Activity, because init casts it to read the display size.
     */
    private Context mContext = null;
    //	 当前乐器
    private int instrument = 0;
    //    滚动条左右边界
    private int edgeLeft = 0, edgeRight = 0;
    /**
     * setInstrument multiplies key indices by this pixel width, so it must be set first or both
     * edges come out 0.
     */
    private int resizeWhiteKeyWidth = 0;
    /**
     * onTouchEvent uses this as the visible width of the scroll view when clamping against the
     * right edge.
     */
    private int screenWidth = 0;
    //    用于计算滚动条的高度
    private int screenHeight = 0;

    public ScrollbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public void init() {
        //        读取图片
        slider = BitmapFactory.decodeResource(getResources(), R.drawable.slider_phone);
        sliderWidth = slider.getWidth();
        sliderHeight = slider.getHeight();
        WindowManager manage = ((Activity) mContext).getWindowManager();
        Display display = manage.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // 60% of the width matches the 20%–80% band in which MyLinearLayout forwards touches to
        // the scrollbar.
        scrollbarViewWidth = (int) (screenWidth * 0.6);
        scrollbarViewHeight = (int) (screenHeight / 9.0);
        float scaleWidth = (float) scrollbarViewWidth / sliderWidth;
        float scaleHeight = (float) scrollbarViewHeight / sliderHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The image is scaled to exactly the view's measured size, so onDraw can place it at 0,0.
        resizeSlider = Bitmap.createBitmap(slider, 0, 0, sliderWidth, sliderHeight, matrix, true);
        paint = new Paint();
        paint.setColor(Color.argb(100, 0, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //画滚动条的底部
        canvas.drawBitmap(resizeSlider, 0, 0, null);
        // The piano width is the width of the scroll view's first child; it is cached here for
        // onTouchEvent, so a touch before the first draw gets a gap of 0 and does not scroll.
        fullPianoWidth = localHorizontalScrollView.getChildAt(0).getWidth();
        int scrollX = localHorizontalScrollView.getScrollX();
        // Scroll offset and visible width are scaled by bar width over piano width: bar 600, piano
        // 6000, scrollX 1200 and visible 1000 give a rectangle from 120 to 220.
        float left = (float) scrollX * scrollbarViewWidth / fullPianoWidth;
        float top = 0;
        float right = left + (float) localHorizontalScrollView.getWidth() * scrollbarViewWidth / fullPianoWidth;
        float bottom = this.getHeight();
        canvas.drawRect(left, top, right, bottom, paint);
        rect.set((int) left, (int) top, (int) right, (int) bottom);
    }

    /**
     * @param myHorizontalScrollView
     * @des 记录滚动条关联的水平滚动View
     */
    public void setLocalHorizontalScrollView(MyHorizontalScrollView myHorizontalScrollView) {
        this.localHorizontalScrollView = myHorizontalScrollView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        setMeasuredDimension(scrollbarViewWidth, scrollbarViewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        int rectRight = rect.right;
        float rectWidthHalf = rect.width() / 2.0f;
        // This is the distance from the rectangle's centre to the finger. Continuing the example,
        // a touch at 300 gives a gap of 130, which becomes a scroll of 1300 piano pixels.
        float gap = (touchX - (rectRight - rectWidthHalf));
        int keyBoardGap = (int) ((fullPianoWidth * gap) / (scrollbarViewWidth));
        int scrollX = localHorizontalScrollView.getScrollX();
        if (keyBoardGap < 0) {
            // Leftward moves stop at edgeLeft, and rightward moves stop where the visible right
            // side reaches edgeRight.
            if (scrollX + keyBoardGap <= edgeLeft) {
                localHorizontalScrollView.scrollBy(edgeLeft - scrollX, 0);
            } else {
                localHorizontalScrollView.scrollBy(keyBoardGap, 0);
            }
        } else {
            if (screenWidth + scrollX + keyBoardGap >= edgeRight) {
                localHorizontalScrollView.scrollBy(edgeRight - screenWidth - scrollX, 0);
            } else {
                localHorizontalScrollView.scrollBy(keyBoardGap, 0);
            }
        }
        // Redraw so that the rectangle follows the new scroll position.
        invalidate();
        return true;
    }

    // 按乐器设定滚动条可滚动的白键范围
    public void setInstrument(int instrument) {
        this.instrument = instrument;
        int[] whiteKeyRange = new int[2];
        // Instrument codes without a case keep the range 0 to 0, which allows only one key width.
        switch (instrument) {
            case 0:
                whiteKeyRange[0] = 0;
                whiteKeyRange[1] = 51;
                break;
            case 22:
                whiteKeyRange[0] = 23;
                whiteKeyRange[1] = 44;
                break;
            case 26:
                whiteKeyRange[0] = 0;
                whiteKeyRange[1] = 51;
                break;
            case 28:
                whiteKeyRange[0] = 0;
                whiteKeyRange[1] = 44;
                break;
            case 40:
                whiteKeyRange[0] = 20;
                whiteKeyRange[1] = 51;
                break;
            case 56:
                whiteKeyRange[0] = 2;
                whiteKeyRange[1] = 51;
                break;
            case 65:
                whiteKeyRange[0] = 2;
                whiteKeyRange[1] = 44;
                break;
            case 107:
                whiteKeyRange[0] = 2;
                whiteKeyRange[1] = 51;
                break;
            case 116:
                whiteKeyRange[0] = 9;
                whiteKeyRange[1] = 37;
                break;
            default:
                break;
        }
        // For example, instrument 22 with a key width of 40 allows scrolling from 920 to 1800
        // pixels.
        edgeLeft = whiteKeyRange[0] * resizeWhiteKeyWidth;
        edgeRight = (whiteKeyRange[1] + 1) * resizeWhiteKeyWidth;
    }

    public void setResizeWhiteKeyWidth(int resizeWhiteKeyWidth) {
        this.resizeWhiteKeyWidth = resizeWhiteKeyWidth;
    }
}
