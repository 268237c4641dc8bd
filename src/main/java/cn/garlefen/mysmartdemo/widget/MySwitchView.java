/*
 * A two-state switch: a RelativeLayout holding one ImageView thumb, with background and thumb
 * images that swap between closed and open resources taken from XML attributes. A touch listener
 * on the thumb drags it horizontally within the view. On release it toggles when the finger did
 * not move, or otherwise snaps to the side holding the thumb's centre. open and close set the
 * images, place the thumb and notify the listener, and onLayout puts the thumb back on the side
 * matching the stored state after each layout pass.
 */
package cn.garlefen.mysmartdemo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garlefen.mysmartdemo.R;

/**
 * 描述：开关控件
 */

public class MySwitchView extends RelativeLayout {

    private ImageView iv_switch;
    /**
     * -1 marks that no touch-down x has been recorded yet.
     */
    private float startX = -1;
    private int transX = 0;
    private static final int CLOSE = 0;
    private static final int OPEN = 1;

    private int bg_res_close;
    private int bg_res_open;
    private int thumb_close;
    private int thumb_open;
    /**
     * Every switch starts closed, with the closed images set in init.
     */
    private int CURRENT_SWITCH_STATE = CLOSE;
    private OnSwitchStateListener mListener;
    /**
     * When false, the touch listener returns false and the thumb ignores touches.
     */
    private boolean mIsTouch = true;

    /**
     * open notifies the listener only when the state actually changes, while close notifies on
     * every call.
     */
    public void setIsSwitch(boolean isSwitch) {
        if (isSwitch)
            open();
        else
            close();
    }

    public boolean isTouch() {
        return mIsTouch;
    }

    public void setTouch(boolean mIsTouch) {
        this.mIsTouch = mIsTouch;
    }

    public void setOnSwitchStateListener(OnSwitchStateListener listener) {
        mListener = listener;
    }

    public MySwitchView(Context context) {
        this(context, null);
    }

    public MySwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MySwitch);
        // A missing attribute gives resource id 0.
        bg_res_close = a.getResourceId(R.styleable.MySwitch_bg_res_close, 0);
        bg_res_open = a.getResourceId(R.styleable.MySwitch_bg_res_open, 0);
        thumb_close = a.getResourceId(R.styleable.MySwitch_thumb_close, 0);
        thumb_open = a.getResourceId(R.styleable.MySwitch_thumb_open, 0);
        a.recycle();

        iv_switch = new ImageView(context);
        setBackgroundResource(bg_res_close);

        iv_switch.setImageResource(thumb_close);
        RelativeLayout.LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iv_switch.setLayoutParams(p);
        addView(iv_switch);
        iv_switch.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mIsTouch)
                    return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // event.getX is relative to the thumb, which moves with the finger, so
                        // each move's difference from startX is the step since the last layout
                        // rather than the total drag.
                        startX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 处理移动
                        // 1.记录手指的初始化位置
                        if (startX == -1) {
                            startX = event.getX();
                        }

                        // 2.记录手指移动过程中的坐标
                        float moveX = event.getX();
                        // 后一个位置减去之前的位置
                        transX = (int) (moveX - startX);

                        // 3.初始化位置,通过控件的left和top.(y的变化无效.)
                        // bottom和right也需要指定
                        iv_switch.layout(iv_switch.getLeft() + transX, iv_switch.getTop(),
                                iv_switch.getRight() + transX, iv_switch.getBottom());

                        // 校验imageview是否越界
                        if (iv_switch.getLeft() + transX <= 0) {
                            iv_switch.layout(0, iv_switch.getTop(),
                                    iv_switch.getMeasuredWidth(), iv_switch.getBottom());
                        }
                        // Pins the thumb to the right edge if the step would push it past the
                        // view's width.
                        if (iv_switch.getRight() + transX >= getWidth()) {
                            iv_switch.layout(getWidth() - iv_switch.getMeasuredWidth(), iv_switch.getTop(),
                                    getWidth(), iv_switch.getBottom());
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // 处理抬起
                        if (Math.abs((event.getX() - startX)) <= 0.05) {
                            if (CURRENT_SWITCH_STATE == CLOSE)
                                open();
                            else
                                close();
                        } else if (iv_switch.getLeft() + (iv_switch.getMeasuredWidth() / 2) < getWidth() / 2) {// 求中线
                            close();
                        } else {
                            open();
                        }
                        break;
                }
                return true;
            }
        });
    }

    private void open() {
        setBackgroundResource(bg_res_open);
        iv_switch.setImageResource(thumb_open);
        // Open places the thumb against the right edge with a 1 px inset, 2 px from the top.
        iv_switch.layout(getWidth() - iv_switch.getMeasuredWidth() - 1, 2,
                getWidth() - 1, iv_switch.getMeasuredHeight() + 2);
        if (CURRENT_SWITCH_STATE != OPEN) {
            CURRENT_SWITCH_STATE = OPEN;
            if (mListener != null)
                mListener.open();
        }
    }

    private void close() {
        setBackgroundResource(bg_res_close);
        iv_switch.setImageResource(thumb_close);
        // Close places the thumb at the left edge and keeps its current top and bottom.
        iv_switch.layout(0, iv_switch.getTop(),
                iv_switch.getMeasuredWidth(), iv_switch.getBottom());
        CURRENT_SWITCH_STATE = CLOSE;
        if (mListener != null)
            mListener.close();
    }

    public boolean getIsSwitch() {
        return CURRENT_SWITCH_STATE == OPEN;
    }

    public int getSwitchState() {
        return CURRENT_SWITCH_STATE;
    }

    /**
     * Runs after RelativeLayout positions its children, so the thumb is moved back to the side for
     * the current state instead of staying where that pass put it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (CURRENT_SWITCH_STATE == OPEN)
            iv_switch.layout(getWidth() - iv_switch.getMeasuredWidth() - 1, 2,
                    getWidth() - 1, iv_switch.getMeasuredHeight() + 2);
        else
            iv_switch.layout(0, iv_switch.getTop(),
                    iv_switch.getMeasuredWidth(), iv_switch.getBottom());
    }

    /**
     * Called from open and close; set it with setOnSwitchStateListener.
     */
    public interface OnSwitchStateListener {
        void open();

        void close();
    }
}
