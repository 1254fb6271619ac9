/*
 * Routes every touch on the piano screen by hand. It finds which of five horizontal bands the
 * pointer is in, shifts the coordinates into that target's own space and calls the upper or lower
 * KeyBoardView or ScrollbarView directly. Touches that match no band go to normal dispatch. A move
 * rebuilds the pressed keys by replaying every finger as a down event. setSize and the three
 * setRelative methods must all be called before the first touch, since every event reads both
 * scroll views' offsets.
 */
package com.dalrivia.piano.myView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 自定义LinearLayout:
 * 处理多点触控的多根手指同时滑动的状况,此时才用下面的做法:
 * 当滑动发生时,就刷新每个键的状态,然后手动给每个手指响应一次down的元素,使它们
 * 都按下这个琴键 ,这样每个键就有变量来标记它是否处于按下的状态,不处于按下的状态的键是没有变量的
 * 同时,这样做还有一个好处,就是，我在刷新键盘View的时候就不用再花一个变量存储每个按键的状态了，因为这些
 * 状态已经存到了它们自己里面
 */
public class MyLinearLayout extends LinearLayout {
    /**
     * The band limits are fractions of these sizes. With a height of 800, the upper keyboard spans
     * y 100 to 400, the lower scrollbar 400 to 500, and the lower keyboard everything below 500.
     */
    private int screenWidth, screenHeight;
    private KeyBoardView keyBoardViewUp, keyBoardViewDown;
    private MyHorizontalScrollView myHorizontalScrollViewUp, myHorizontalScrollViewDown;
    private ScrollbarView scrollbarViewUp, scrollbarViewDown;

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int pointerCount = ev.getPointerCount();
        int fullAction = ev.getAction();
        // This is the finger that went down or up; a move carries index 0, so x and y below belong
        // to the first finger.
        int index = (fullAction & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Modulo 5 folds ACTION_POINTER_DOWN (5) into ACTION_DOWN and ACTION_POINTER_UP (6) into
        // ACTION_UP, so a second finger is handled like the first; cancel and outside match no
        // case and are just consumed.
        int action = (fullAction & MotionEvent.ACTION_MASK) % 5;
        float x = ev.getX(index);
        float y = ev.getY(index);
        int scrollUpX = myHorizontalScrollViewUp.getScrollX();
        int scrollDownX = myHorizontalScrollViewDown.getScrollX();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                keyBoardViewUp.refreshKeyBoard();
                keyBoardViewDown.refreshKeyBoard();
                // All coordinates are copied first because setLocation shifts the whole event, so
                // getX(i) read after it would return moved values.
                float[] touchX = new float[pointerCount];
                float[] touchY = new float[pointerCount];
                for (int i = 0; i < pointerCount; ++i) {
                    touchX[i] = ev.getX(i);
                    touchY[i] = ev.getY(i);
                }
                // Each finger is replayed as a down so that every key under a finger marks itself
                // pressed again after refreshKeyBoard cleared the old state.
                ev.setAction(MotionEvent.ACTION_DOWN);
                for (int i = 0; i < pointerCount; ++i) {
                    if (touchY[i] > screenHeight * 1.0 / 8 && touchY[i] < screenHeight * 0.5) {
                        // Adding scrollX gives an x on the full keyboard, and subtracting an
                        // eighth of the height makes y band-relative; e.g. (300, 250) with scrollX
                        // 1200 and height 800 becomes (1500, 150).
                        ev.setLocation(touchX[i] + scrollUpX, touchY[i] - (float) (screenHeight * 1.0 / 8));
                        keyBoardViewUp.onTouchEvent(ev);
                    } else if (touchY[i] > screenHeight * 5.0 / 8) {
                        ev.setLocation(touchX[i] + scrollDownX, touchY[i] - (float) (screenHeight * 5.0 / 8));
                        keyBoardViewDown.onTouchEvent(ev);
                    } else if (touchY[i] < screenHeight * 1.0 / 8 && touchX[i] > screenWidth * 0.2 && touchX[i] < screenWidth * 0.8) {
                        // The scrollbars sit in the middle 60% of the width, so x is shifted left
                        // by a fifth of the width to start at the bar's own left edge.
                        ev.setLocation((float) (touchX[i] - screenWidth * 0.2), touchY[i]);
                        scrollbarViewUp.onTouchEvent(ev);
                    } else if (touchY[i] > screenHeight * 0.5
                            && touchY[i] < screenHeight * 5.0 / 8
                            && touchX[i] > screenWidth * 0.2
                            && touchX[i] < screenWidth * 0.8
                    ) {
                        ev.setLocation((float) (touchX[i] - screenWidth * 0.2), touchY[i]);
                        scrollbarViewDown.onTouchEvent(ev);
                    } else {
                        // Touches outside all four zones go through normal child dispatch, still
                        // as a down.
                        super.dispatchTouchEvent(ev);
                    }
                }
                // Both keyboards are redrawn once, after all fingers have been applied.
                keyBoardViewUp.refresh();
                keyBoardViewDown.refresh();
                break;
            case MotionEvent.ACTION_DOWN:
                ev.setAction(MotionEvent.ACTION_DOWN);
                if (y > screenHeight * 1.0 / 8 && y < screenHeight * 0.5) {
                    ev.setLocation(x + scrollUpX, y - (float) (screenHeight * 1.0 / 8));
                    keyBoardViewUp.onTouchEvent(ev);
                } else if (y > screenHeight * 5.0 / 8) {
                    ev.setLocation(x + scrollDownX, y - (float) (screenHeight * 5.0 / 8));
                    keyBoardViewDown.onTouchEvent(ev);
                } else if (y < screenHeight * 1.0 / 8 && x > screenWidth * 0.2 && x < screenWidth * 0.8) {
                    ev.setLocation((float) (x - screenWidth * 0.2), y);
                    scrollbarViewUp.onTouchEvent(ev);
                } else if (y > screenHeight * 0.5 && y < screenHeight * 5.0 / 8 && x > screenWidth * 0.2 && x < screenWidth * 0.8) {
                    ev.setLocation((float) (x - screenWidth * 0.2), (float) (y - screenWidth * 0.5));
                    scrollbarViewDown.onTouchEvent(ev);
                } else {
                    return super.dispatchTouchEvent(ev);
                }
                keyBoardViewUp.refresh();
                keyBoardViewDown.refresh();
                break;
            // An up only reaches the keyboards; a lift anywhere else returns the normal dispatch
            // result.
            case MotionEvent.ACTION_UP:
                ev.setAction(MotionEvent.ACTION_UP);
                if (y > screenHeight * 1.0 / 8 && y < screenHeight * 0.5) {
                    ev.setLocation(x + scrollUpX, y - (float) (screenHeight * 1.0 / 8));
                    keyBoardViewUp.onTouchEvent(ev);
                } else if(y > screenHeight * 5.0 / 8){
                    ev.setLocation(x + scrollDownX, y - (float) (screenHeight * 5.0 / 8));
                    keyBoardViewDown.onTouchEvent(ev);
                } else {
                    return super.dispatchTouchEvent(ev);
                }
                keyBoardViewUp.refresh();
                keyBoardViewDown.refresh();
                break;
        }
        return true;
    }

    public void setSize(int width, int height){
        this.screenWidth = width;
        this.screenHeight = height;
    }

    public void setRelativeKeyBoardView(KeyBoardView keyboardUp, KeyBoardView keyboardDown){
        this.keyBoardViewUp = keyboardUp;
        this.keyBoardViewDown = keyboardDown;
    }

    public void setRelativeMyHorizontalScrollView(MyHorizontalScrollView scrollViewUp, MyHorizontalScrollView scrollViewDown){
        this.myHorizontalScrollViewUp = scrollViewUp;
        this.myHorizontalScrollViewDown = scrollViewDown;
    }

    public void setRelativeScrollbarView(ScrollbarView scrollbarViewUp, ScrollbarView scrollbarViewDown){
        this.scrollbarViewUp = scrollbarViewUp;
        this.scrollbarViewDown = scrollbarViewDown;
    }
}
