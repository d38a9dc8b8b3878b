/*
 * Draws a recording's heart-rate and toco curves as one long strip that scrolls through the view's
 * own scrollX. Data point i sits at x = screenWidth/3 + i*wide. scrollX is kept at currIndex*wide,
 * so the current point always lands under the vertical line drawn at a third of the width.
 * Playback time (setTime) and finger drags both move currIndex. Drags report currIndex*500 ms to
 * the listener, and on release they also seek the MediaPlayer. A time passed to setTime is ignored
 * while a finger is down.
 */
package com.rendatra.yunjiantool.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rendatra.yunjiantool.R;
import com.rendatra.yunjiantool.bluetoothbean.BitmapLinUtils;
import com.rendatra.yunjiantool.bluetoothbean.Listener;

/**
 * 回放的胎心率和宫缩曲线。一屏三分钟，每个数据点500ms；曲线从屏幕三分之一处(0min)开始，
 * 当前数据点始终在这条线上。拖动曲线滚动它，松手时播放器跳到该点，并通知当前数据点。
 * 通知的是当前数据点的时间(ms)，与setTime一致。
 * 用View自己的scrollX滚动：draw(Canvas)不带滚动，所以保存图片时画出的是整条曲线。
 */
public class RecordTocoEcgView extends View {

    /**
     * The value passed is a time in ms (currIndex*500), not an index.
     */
    public interface notifyScrolledListener {
        void notifyScrolled(int currIndex);
    }

    public float wide;//一个数据点的宽度
    public int screenWidth;//一屏的宽度
    public int stepWidth;//一分钟的宽度
    public float tocoTop;//宫缩区的顶部，分钟刻度写在这里

    private static final int RATE_MIN = 50;
    private static final int RATE_MAX = 210;

    private Listener.TimeData[] datas;
    private MediaPlayer player;
    private notifyScrolledListener listener;
    private int currIndex = 0;
    private float lastX;
    private boolean isTouching = false;
    private Bitmap curve;
    private Paint ratePaint, tocoPaint, linePaint, textPaint;

    public RecordTocoEcgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratePaint = newPaint(Color.parseColor("#D33C59"));
        tocoPaint = newPaint(Color.parseColor("#3C7BD3"));
        ratePaint.setStyle(Paint.Style.STROKE);
        tocoPaint.setStyle(Paint.Style.STROKE);
        linePaint = newPaint(Color.parseColor("#363636"));
        textPaint = newPaint(Color.GRAY);
        textPaint.setTextSize(22);
        textPaint.setTextAlign(Paint.Align.CENTER);
        curve = BitmapLinUtils.readBitmap(context, R.mipmap.monitor_curve);
        setScreenWidth(getResources().getDisplayMetrics().widthPixels);
    }

    private Paint newPaint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        return paint;
    }

    private void setScreenWidth(int width) {
        screenWidth = width;
        // A third of the width is one minute, and one minute holds 120 points of 500 ms. For
        // example, width 1080 gives stepWidth 360 and wide 3.0.
        stepWidth = width / 3;
        wide = stepWidth / 120F;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width before layout keeps the display width set in the constructor.
        if (w > 0) {
            setScreenWidth(w);
        }
        tocoTop = h * 0.65F;
        // wide may have changed, so scrollX is recomputed to keep currIndex under the
        // current-position line.
        scrollToIndex(currIndex);
    }

    public void setDatas(Listener.TimeData[] datas) {
        this.datas = datas;
        scrollToIndex(currIndex);
    }

    /**
     * 播放进度(ms)，拖动时不跟随
     */
    public void setTime(int time) {
        if (!isTouching) {
            // For example, time 61250 ms gives index 122, clamped to the last data point.
            scrollToIndex(time / 500);
        }
    }

    public void setMediaPlay(MediaPlayer player) {
        this.player = player;
    }

    public void setNotifycrolledListener(notifyScrolledListener listener) {
        this.listener = listener;
    }

    private int maxIndex() {
        // With no data this returns 0, so scrolling and dragging are pinned to the start.
        return (datas == null || datas.length == 0) ? 0 : datas.length - 1;
    }

    private void scrollToIndex(int index) {
        currIndex = Math.max(0, Math.min(index, maxIndex()));
        scrollTo((int) (currIndex * wide), 0);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left scrolls forward by the same number of pixels. The offset
                // is clamped to 0..maxIndex*wide, so it never passes the first or last point.
                float offset = Math.max(0, Math.min(getScrollX() + lastX - event.getX(), maxIndex() * wide));
                lastX = event.getX();
                scrollTo((int) offset, 0);
                int index = Math.min((int) (offset / wide), maxIndex());
                // The listener is called only when the drag crosses into a new data point, not on
                // every move.
                if (index != currIndex) {
                    currIndex = index;
                    if (listener != null) {
                        listener.notifyScrolled(currIndex * 500);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                // On release the player always seeks and the listener is always notified, even if
                // the index did not change.
                if (player != null) {
                    player.seekTo(currIndex * 500);
                }
                if (listener != null) {
                    listener.notifyScrolled(currIndex * 500);
                }
                break;
        }
        // Every event is consumed, which is needed to keep receiving the MOVE and UP events of the
        // gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        int left = getScrollX();
        int right = left + getWidth();
        //背景网格，每屏一张，只画看得见的部分(保存图片时其余的由Activity画)
        if (curve != null && screenWidth > 0) {
            canvas.save();
            canvas.clipRect(left, 0, right, h);
            // Starts at the screen-width multiple at or left of left. For example, left 1500 and
            // screenWidth 1080 give tiles at 1080 and 2160, until one begins at or past right.
            for (int x = left / screenWidth * screenWidth; x < right; x += screenWidth) {
                canvas.drawBitmap(curve, null, new Rect(x, 0, x + screenWidth, h), null);
            }
            canvas.restore();
        }
        //分钟刻度
        for (int i = 0; screenWidth / 3.0F + stepWidth * (i - 1) <= right; i++) {
            canvas.drawText(i + "min", screenWidth / 3.0F + stepWidth * i, tocoTop, textPaint);
        }
        float rateTop = 10;
        // The rate band runs from y=10 down to 30 px above tocoTop, leaving room for the minute
        // labels drawn at tocoTop.
        float rateBottom = tocoTop - 30;
        float tocoBottom = h - 5;
        float start = screenWidth / 3.0F;
        // The normal-range lines reach at least the right edge, or the last data point if that
        // lies further on.
        float end = Math.max(right, start + (maxIndex() + 1) * wide);
        //正常范围110~160
        for (int rate : new int[]{110, 160}) {
            // Maps 50 to rateBottom and 210 to rateTop, the same formula the curve uses.
            float y = rateBottom - (rate - RATE_MIN) * (rateBottom - rateTop) / (RATE_MAX - RATE_MIN);
            canvas.drawLine(0, y, end, y, textPaint);
        }
        if (datas != null) {
            Path ratePath = new Path();
            Path tocoPath = new Path();
            boolean lastRate = false;
            for (int i = 0; i < datas.length; i++) {
                float x = start + i * wide;
                int rate = datas[i].heartRate;
                // An out-of-range rate ends the current subpath, so the next valid point starts a
                // new one with moveTo instead of joining across the gap.
                if (rate < RATE_MIN || rate > RATE_MAX) {
                    lastRate = false;
                } else {
                    float y = rateBottom - (rate - RATE_MIN) * (rateBottom - rateTop) / (RATE_MAX - RATE_MIN);
                    if (lastRate) {
                        ratePath.lineTo(x, y);
                    } else {
                        ratePath.moveTo(x, y);
                    }
                    lastRate = true;
                }
                // Toco is clamped to 0..100 and drawn from tocoBottom (0) up to tocoTop+10 (100).
                float toco = Math.min(100, Math.max(0, datas[i].tocoWave));
                float y = tocoBottom - toco * (tocoBottom - tocoTop - 10) / 100;
                if (i == 0) {
                    tocoPath.moveTo(x, y);
                } else {
                    tocoPath.lineTo(x, y);
                }
            }
            canvas.drawPath(ratePath, ratePaint);
            canvas.drawPath(tocoPath, tocoPaint);
        }
        //当前位置
        canvas.drawLine(left + start, 0, left + start, h, linePaint);
    }
}
