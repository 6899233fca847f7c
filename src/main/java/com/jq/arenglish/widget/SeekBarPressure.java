/*
 * Draws a horizontal track with up to four positions: an A thumb above it, a B thumb below it, a
 * round center thumb that fills the played part, and a labelled marker. Each position is kept as a
 * pixel offset of the thumb's center and is converted to and from a value in units of total across
 * the usable width. Callers set total and then push values through the setProgress methods. Those
 * methods store the raw value so onMeasure can rebuild offsets after a resize, and they set isEdit
 * so the redraw does not report the change back. On touch, ACTION_DOWN picks a thumb with
 * getAreaFlag, each ACTION_MOVE moves that offset and invalidates, and onDraw turns the offsets
 * back into values for the listener.
 */
package com.jq.arenglish.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jq.arenglish.R;

public class SeekBarPressure extends View {
    private static final String TAG = "SeekBarPressure";

    /**
     * Callback order: onProgressBefore on each ACTION_DOWN, then onProgressChanged from every draw
     * not caused by a setter, then onProgressAfter on ACTION_UP or ACTION_CANCEL.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBarPressure seekBar, double progressbiaojia, double prLow, double progressCenter, double prHigh);
        void onProgressBefore();
        void onProgressAfter();

    }

    private OnSeekBarChangeListener mBarChangeListener;

    /**
     * The empty state set returns a drawable to its default look, and STATE_PRESSED is applied
     * while a thumb is held.
     */
    private static final int[] STATE_NORMAL = {};
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed, android.R.attr.state_window_focused};

    /**
     * Only CLICK_ON_LOW, CLICK_ON_HIGH and CLICK_ON_CENTER start a drag. getAreaFlag reports every
     * other touch as 99, which matches none of these, so ACTION_MOVE then changes nothing.
     */
    private static final int CLICK_INVAILD = 0;
    private static final int CLICK_ON_LOW = 1;
    private static final int CLICK_ON_HIGH = 2;
    private static final int CLICK_IN_LOW_AREA = 3;
    private static final int CLICK_IN_HIGH_AREA = 4;
    private static final int CLICK_OUT_AREA = 5;
    private int CLICK_ON_CENTER =7;//中间滑块点击
    /**
     * Offsets are x positions of thumb centers in pixels. For a thumb width w, values 0..total map
     * to w/2 .. w/2 + mDistance.
     */
    private double mOffsetLow = 0, mOffsetHigh = 0,mOffsetCenter = 0,mOffsetBiaojia = 0;// 滚动偏移量
    private Drawable hasScrollBarBg;// 常驻背景
    private Drawable notScrollBarBg;// AB滑块之间背景
    private final Drawable currentScrollBarBg;// 实时进度条背景 复读,备课均有
    private int mScollBarHeight, mScollBarWidth;// 滚动条的尺寸
    private Drawable mThumbLow, mThumbHigh;// 低端滑块,高端滑块
    private final Drawable mThumbCenter;// 中间滑块，和主动调速一致
    private final Drawable mThumbbiaojia;//标记滑块
    /**
     * mDistance is the view width minus the A/B thumb width. Every conversion between offset and
     * value uses it, including those for the center thumb and the marker.
     */
    private int mDistance = 0;// 滑块可移动的偏移量
    private int mDistanceC = 0;//中间滑块可以移动的偏移量
    private int mDistancea = 0;//标记滑块可以移动的偏移量

    private int mThumbWidth, mThumbHeight;// 滑块的尺寸
    private int mThumbMarginTop = 0;// 滑块离上方的距离
    private int mFlag = 0;// 本次点击事件ACTION_DOWN的位置标记
    /**
     * Raw values last passed to the setters, in units of total, which onMeasure rescales to
     * offsets whenever the width is measured.
     */
    private double defaultScreenLow = 0;// 上次滑块滑动位置距离属性动画所拉动进度条的距离
    private double defaultScreenHigh = 0;
    private double defaultScreenCenter = 0;
    private double defaultScreenbiaojia = 0;
    /**
     * Must be positive before measuring or calling a setter, because every value-to-offset
     * conversion divides by it.
     */
    private int total = 0;// 属性动画所拉动的进度条总长带入SeekBarPressure中的total以计算返回的值

    private final int mThumbWidthC,mThumbHeightC,mThumbWidtha,mThumbHeighta;//中间滑块，标记滑块的宽高
    /**
     * Set by each setter so that the redraw it triggers does not call onProgressChanged. It is
     * cleared only on ACTION_DOWN, and only while a listener is attached.
     */
    private boolean isEdit = false;// 是否为主动性改动
    public boolean isGenDu = false;// 是否为AB点跟读和所有复读之一
    public boolean isBiaJi = true;// 是否为备课
    public SeekBarPressure(Context context) {
        this(context, null);
    }

    public SeekBarPressure(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarPressure(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Resources res = getResources();

        hasScrollBarBg = res.getDrawable(R.mipmap.fudu_jindutiao_bj_2x);
        notScrollBarBg = res.getDrawable(R.mipmap.jindutiao_2_img_2x);
        currentScrollBarBg = res.getDrawable(R.mipmap.fudu_jindutiao_img_2x);

        mThumbLow = res.getDrawable(R.mipmap.a_img_2x);
        mThumbHigh = res.getDrawable(R.mipmap.b_img_2x);
        mThumbCenter = res.getDrawable(R.mipmap.fudu_jindutiao_yuandian_img_2x);

        mThumbbiaojia = res.getDrawable(R.mipmap.icon_biaojia);
        mThumbLow.setState(STATE_NORMAL);
        mThumbHigh.setState(STATE_NORMAL);
        mThumbCenter.setState(STATE_NORMAL);

        mScollBarWidth = notScrollBarBg.getIntrinsicWidth();
        mScollBarHeight = notScrollBarBg.getIntrinsicHeight();

        mThumbWidth = mThumbLow.getIntrinsicWidth();
        mThumbHeight = mThumbLow.getIntrinsicHeight();

        // onDraw sizes the center thumb and the marker as squares of side mThumbWidthC and
        // mThumbWidtha.
        mThumbWidthC = mThumbCenter.getIntrinsicHeight();//中间滑块的数据
        mThumbHeightC = mThumbCenter.getIntrinsicWidth();

        mThumbWidtha = mThumbbiaojia.getIntrinsicHeight();//标记的宽度和高度(高度=宽度)
        mThumbHeighta = mThumbbiaojia.getIntrinsicWidth();

        // Track middle line, measured from the top of the view. getAreaFlag splits the A and B
        // touch bands at this y.
        mThumbMarginTop = mThumbHeight + mScollBarHeight / 2;//滑块离上方的距离
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is used whatever the mode, so under AT_MOST the view takes the largest
        // width it is allowed.
        int width = measureWidth(widthMeasureSpec);
        mScollBarWidth = width;
        mOffsetHigh = width - mThumbWidth / 2;
        mOffsetLow = mThumbWidth / 2;
        mOffsetCenter = mThumbWidthC / 2;
        mOffsetBiaojia = mThumbWidthC / 2;
        mDistance = width - mThumbWidth;// 在总长-指示器长度上移动 设置常量以计算真实时间
        mDistanceC = width - mThumbWidthC;//这里在原始长度的基础上直接减去
        mDistancea = width - mThumbWidtha;

        // Rebuilds offsets from the stored values, replacing the starting offsets set just above.
        // With width 1000 and thumb width 40, mDistance is 960, so a low value of 15000 out of a
        // total of 60000 gives 15000/60000*960 + 20 = 260 px.
        mOffsetLow = formatDouble(defaultScreenLow / total * mDistance) + mThumbWidth / 2;
        mOffsetHigh = formatDouble(defaultScreenHigh / total * mDistance) + mThumbWidth / 2;
        Log.i("ceshihouhaukuai", "onMeasure 159" + mOffsetHigh);

        mOffsetCenter = formatDouble(defaultScreenCenter / total * mDistance) + mThumbWidth / 2;//默认显示的中间滑块位置
        mOffsetBiaojia = formatDouble(defaultScreenbiaojia / total * mDistance) + mThumbWidth / 2;//默认显示的标记滑块位置

        // Room for a thumb above and a thumb below the track: two thumb heights plus two track
        // heights.
        setMeasuredDimension(width, mThumbHeight * 2 + mScollBarHeight * 2);
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        return specSize;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 100;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i("touchshijian", "onDraw");
        Paint text_Paint = new Paint();
        text_Paint.setTextAlign(Paint.Align.CENTER);
        text_Paint.setColor(Color.RED);
        text_Paint.setTextSize(25);
        // 绘制背景
        int trackTop = mThumbHeight;
        int trackBottom = trackTop + mScollBarHeight;
        // 绘制背景
        hasScrollBarBg.setBounds(mThumbWidth / 2, trackTop, mScollBarWidth - mThumbWidth / 2, trackBottom);
        hasScrollBarBg.draw(canvas);
        // 绘制当前背景
        currentScrollBarBg.setBounds(mThumbWidth / 2, trackTop, (int) mOffsetCenter, trackBottom);

        currentScrollBarBg.draw(canvas);
        // Without isGenDu the A/B span and both thumbs are not drawn. Their offsets are kept, but
        // touch cannot move them.
        if (isGenDu) // 复读状态考虑是AB跟读之一
        {
            Log.i("widget_ondraw", "进入AB滑块");
            notScrollBarBg.setBounds((int) mOffsetLow, trackTop, (int) mOffsetHigh, trackBottom);
            notScrollBarBg.draw(canvas);
            // 绘制低端滑块
            mThumbLow.setBounds((int) (mOffsetLow - mThumbWidth / 2), trackTop - mThumbHeight,
                    (int) (mOffsetLow + mThumbWidth / 2), trackTop);
            mThumbLow.draw(canvas);
            // 绘制高端滑块
            mThumbHigh.setBounds((int) (mOffsetHigh - mThumbWidth / 2), trackBottom, (int) (mOffsetHigh + mThumbWidth / 2),
                    mThumbHeight + trackBottom);
            mThumbHigh.draw(canvas);
        }

        // 绘制中间滑块
        mThumbCenter.setBounds((int) (mOffsetCenter - mThumbWidthC / 2), mScollBarHeight / 2 + trackTop - mThumbWidthC / 2,
                (int) (mOffsetCenter + mThumbWidthC / 2), mScollBarHeight / 2 + trackTop + mThumbWidthC / 2);
        mThumbCenter.draw(canvas);
        Log.i("zhongjianhuakuai","mThumbWidthC="+mThumbWidthC);

        //绘制标记滑块
        if (isBiaJi){//标记只在听力备课里面看到
            mThumbbiaojia.setBounds((int) (mOffsetBiaojia - mThumbWidtha / 2), mScollBarHeight / 2 + trackTop - mThumbWidtha / 2,
                    (int) (mOffsetBiaojia + mThumbWidtha / 2), mScollBarHeight / 2 + trackTop + mThumbWidtha / 2);
            mThumbbiaojia.draw(canvas);
        }



        // Inverse of the setter mapping, (offset - w/2) * total / mDistance. With the numbers
        // above, 260 px gives (260 - 20) * 60000 / 960 = 15000.
        double progressLow = formatDouble((mOffsetLow - mThumbWidth / 2) * total / mDistance);// 指示器移动区域长度,实际长度
        double progressHigh = formatDouble((mOffsetHigh - mThumbWidth / 2) * total / mDistance);
        double progressCenter = formatDouble((mOffsetCenter - mThumbWidth / 2) * total / mDistance);
        double progressbiaojia = formatDouble((mOffsetBiaojia - mThumbWidth / 2) * total / mDistance);
        Log.d(TAG, "onDraw-->mOffsetLow: " + mOffsetLow + "  mOffsetHigh: " + mOffsetHigh +
                "  progressLow: " + progressLow + "  progressHigh: " + progressHigh);




        if (isBiaJi) {
            // The label is center-aligned 2 px left of the marker, with its baseline 20 px above
            // the marker's bottom edge.
            canvas.drawText("A", (int) mOffsetBiaojia-2, mScollBarHeight / 2 +trackTop +mThumbWidtha/2 -20 , text_Paint); //在标记滑块处绘制文本标记
        }

        // 调用监听事件
        if (mBarChangeListener != null && !isEdit) { // 状态返回 AB点变更，中间进度条变更 ，标记点(A点)变更
            Log.i("ceshihouhaukuai","mOffsetBiaojia="+mOffsetBiaojia+"  mThumbWidth="+mThumbWidth+" total="+total+" mDistance="+mDistance);
            mBarChangeListener.onProgressChanged(this,progressbiaojia, progressLow, progressCenter, progressHigh);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (mBarChangeListener != null) {
                mBarChangeListener.onProgressBefore();
                isEdit = false;
            }
            // The thumb is chosen once per gesture. Later MOVE events act on mFlag even after the
            // finger leaves that thumb's band.
            mFlag = getAreaFlag(e);
            if (mFlag == CLICK_ON_LOW) { // 在低端滑块上按下
                mThumbLow.setState(STATE_PRESSED);
            } else if (mFlag == CLICK_ON_HIGH) { // 在高端滑块上按下
                mThumbHigh.setState(STATE_PRESSED);
            } else if (mFlag == CLICK_ON_CENTER) { // 在中间滑块上按下
                mThumbCenter.setState(STATE_PRESSED);
            } else if (mFlag == CLICK_IN_LOW_AREA) { // 在低端滑块左侧按下
            } else if (mFlag == CLICK_IN_HIGH_AREA) { // 在高端滑块右侧按下
            }
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            if (mFlag == CLICK_ON_LOW) {
                if (isGenDu) { // 备课模式不让动
                    // A thumb: at or left of half a thumb width it pins to the start. At or past
                    // the right end, both A and B pin to the end. Otherwise A follows x and pushes
                    // B along, so B never lies left of A.
                    if (e.getX() < 0 || e.getX() <= mThumbWidth / 2) {
                        mOffsetLow = mThumbWidth / 2;
                    } else if (e.getX() >= mScollBarWidth - mThumbWidth / 2) {
                        mOffsetLow = mThumbWidth / 2 + mDistance;
                        mOffsetHigh = mOffsetLow;
                    } else {
                        mOffsetLow = formatDouble(e.getX());
                        if (mOffsetHigh - mOffsetLow <= 0) {
                            mOffsetHigh = mOffsetLow <= mDistance + mThumbWidth / 2 ? mOffsetLow : mDistance
                                    + mThumbWidth / 2;
                        }
                    }
                }
            } else if (mFlag == CLICK_ON_CENTER) {

                // Center thumb: left of the start, both center and marker snap to the start.
                // Between the ends, center follows x, and a marker at or right of it is pulled
                // back onto it. At or past the right end nothing moves.
                if (e.getX() < 0 || e.getX() <= mThumbWidth / 2) {
                    mOffsetCenter = mThumbWidth / 2;
                    Log.i("biaojiaposition","biaojiaposition");
                    mOffsetBiaojia = mThumbWidth / 2;

                } else if (e.getX() < mScollBarWidth - mThumbWidth / 2) {//不让移动到尾部去
                    mOffsetCenter = formatDouble(e.getX());

                    if(mOffsetBiaojia - mOffsetCenter >=0){//备课模式B带动标记
                        mOffsetBiaojia = mOffsetCenter <= mDistance + mThumbWidth / 2 ? mOffsetCenter : mDistance
                                + mThumbWidth / 2;
                    }


                }
            } else if (mFlag == CLICK_ON_HIGH && isGenDu) { // 备课模式不让动
                // B thumb: left of the start moves both thumbs to the start, and past the end pins
                // only B. Otherwise B follows x and drags A back, so A never lies right of B.
                if (e.getX() < mThumbWidth / 2) {
                    mOffsetHigh = mThumbWidth / 2;
                    mOffsetLow = mThumbWidth / 2;
                } else if (e.getX() > mScollBarWidth - mThumbWidth / 2) {

                    mOffsetHigh = mThumbWidth / 2 + mDistance;
                } else {
                    mOffsetHigh = formatDouble(e.getX());
                    if (mOffsetHigh - mOffsetLow <= 0) {
                        mOffsetLow = mOffsetHigh >= mThumbWidth / 2 ? mOffsetHigh : mThumbWidth / 2;
                    }
                }
            }
            // Each move redraws, and that draw reports the new values to the listener.
            refresh();
        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            Log.i("touchshijian", "ACTION_UP");
            // Only the A and B drawables are returned to the normal state here.
            mThumbLow.setState(STATE_NORMAL);
            mThumbHigh.setState(STATE_NORMAL);
            if (mBarChangeListener != null) {
                mBarChangeListener.onProgressAfter();
            }
        }

        // Returns true for every event so this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Hit test runs in the order A, center, B, so where bands overlap the earlier thumb wins. With
     * thumb height 30 and track height 10, mThumbMarginTop is 35, A's band is y 5..35 and B's is
     * 35..65. A touch at y 35 over both thumbs therefore picks A. All three thumbs use the A/B
     * thumb width as their horizontal hit width.
     */
    public int getAreaFlag(MotionEvent e) {
        int top = mThumbMarginTop;
        int bottom = mThumbHeight + mThumbMarginTop;
        //低端滑块点击范围
        int top2 = mThumbMarginTop - mThumbHeight;
        int bottom2 = mThumbMarginTop;
        //中间滑块点击范围
        int top1 = mThumbMarginTop - mThumbHeightC / 2;
        // The center band runs from half the center thumb's height above the track middle down to
        // 1.5 times mThumbMarginTop.
        int bottom1 = mThumbMarginTop + mThumbMarginTop / 2;

        Log.i("zuobiao", "Y轴坐标" + e.getY() + "top1=" + top1 + "bottom1=" + bottom1);
        Log.i("zuobiao", "X轴坐标" + e.getX());

        // 滑块以外的位置都返回 99，不响应拖动
        if (e.getY() >= top2 && e.getY() <= bottom2 && e.getX() >= mOffsetLow - mThumbWidth / 2
                && e.getX() <= mOffsetLow + mThumbWidth / 2) {
            Log.i("zuobiaozuobiuao", "前滑块");
            return CLICK_ON_LOW;
        } else if (e.getY() >= top1 && e.getY() <= bottom1 && e.getX() >= mOffsetCenter - mThumbWidth / 2
                && e.getX() <= mOffsetCenter + mThumbWidth / 2) {
            Log.i("zuobiaozuobiuao", "中间滑块");
            return CLICK_ON_CENTER;
        } else if (e.getY() >= top && e.getY() <= bottom && e.getX() >= mOffsetHigh - mThumbWidth / 2
                && e.getX() <= mOffsetHigh + mThumbWidth / 2) {
            Log.i("zuobiaozuobiuao", "后滑块");
            Log.i("ceshihouhaukuai","getAreaFlag 435="+mOffsetHigh);

            return CLICK_ON_HIGH;
        } else if (e.getY() >= top && e.getY() <= bottom && ((e.getX() >= 0 && e.getX() < mOffsetLow - mThumbWidth / 2)
                || (e.getX() > mOffsetLow + mThumbWidth / 2 && e.getX() <= (mOffsetHigh + mOffsetLow) / 2))) {
            return 99;
        } else if (e.getY() >= top && e.getY() <= bottom && ((e.getX() > (mOffsetHigh + mOffsetLow) / 2  && e.getX() < mOffsetHigh - mThumbWidth / 2)
                || (e.getX() > mOffsetHigh + mThumbWidth / 2 && e.getX() <= mScollBarWidth))) { // 点击后滑块右侧
            Log.i("zuobiaozuobiuao", "点击在后滑块区域");
            return 99;
        }  else if ((e.getX() >= 0 && e.getX() <= mScollBarWidth) && (e.getY() >= top && e.getY() <= bottom)) {
            Log.i("zuobiaozuobiuao", "触摸点无效");
            return 99;
        } else {
            Log.i("zuobiaozuobiuao", "触摸点在区域外");
            return 99;
        }
    }

    private void refresh() {
        invalidate();
    }

    public void setProgressLow(double progressLow) {// 设置低端返回进度条滑块位置
        // Stores the raw value for onMeasure and converts it as value / total * mDistance + w/2.
        // Values outside 0..total are not clamped and land beyond the track ends.
        defaultScreenLow = progressLow;
        //此处在这里已经有了加上滑块宽度的后的真实值
        mOffsetLow = formatDouble(progressLow / total * mDistance) + mThumbWidth / 2;
        isEdit = true;
        // 重新让控件绘制自己
        refresh();
    }

    //设置B点滑块移动
    public void setProgressHigh(double progressHigh) {// 设置高端返回进度条滑块位置
        // Same mapping and isEdit handling as setProgressLow. No ordering against the A thumb is
        // applied here.
        defaultScreenHigh = progressHigh;
        mOffsetHigh = formatDouble(progressHigh / total * mDistance) + mThumbWidth / 2;
        isEdit = true;
        // 重新让控件绘制自己
        refresh();
    }

    //设置中间滑块移动
    public void setProgressCenter(double progressCenter) {// 设置中间位置进度条滑块
        defaultScreenCenter = progressCenter;
        // Uses the A/B thumb width and mDistance, the same as the drag code, so setter and touch
        // positions agree.
        mOffsetCenter = formatDouble(progressCenter / total * mDistance) + mThumbWidth / 2;

        isEdit = true;
        // 重新让控件绘制自己
        refresh();
    }

    //设置标记点位置移动
    public void setProgressbiaojia(double biaojia) {// 设置标记滑块位置
        defaultScreenbiaojia = biaojia;
        // Moving the marker here does not move the center thumb.
        mOffsetBiaojia = formatDouble(biaojia / total * mDistance) + mThumbWidth / 2;
        isEdit = true;
        // 重新让控件绘制自己
        refresh();
    }



    /**
     * Only stores the value. Existing offsets are not rescaled until the next onMeasure or setter
     * call.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener mListener) {
        this.mBarChangeListener = mListener;
    }

    // 返回当前滑块滑动区域长度比例的真实累加值
    public static double formatDouble( double pDouble) {
        // Returns its argument unchanged, so offsets and values keep their fractional part.
        return pDouble;
    }

    /**
     * Formats milliseconds as mm:ss with minutes wrapped at 60. For example, 3725000 ms is 3725 s,
     * or 62 min 5 s, shown as 02:05. Remainders below one second are dropped.
     */
    public String ShowTime(int time) {
        time /= 1000;
        int minute = time / 60;
        int second = time % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }
}
