/*
 * Draws a live chart from a list of TimeData points, with heart rate in the top 65% of the height
 * and toco in the band from 70% down to the bottom. addBeat and clear change the list while
 * holding its lock and then post a redraw. onDraw reads the list under the same lock, so points
 * can be added from another thread while the view draws. Only the newest SCREEN_POINTS points are
 * drawn, spread evenly across the width.
 */
package com.rendatra.yunjiantool.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.rendatra.yunjiantool.bluetoothbean.Listener;

import java.util.LinkedList;

/**
 * Live chart of a monitoring: heart rate (50 to 210) above, toco (0 to 100) below, 180 s across
 * the width, one point each 500 ms; the newest points show once the width is full.
 */
public class MonitorTocoEcgView extends View {
    /**
     * One point every 500 ms, so 360 points fill 180 s of width.
     */
    private static final int SCREEN_POINTS = 360;
    private LinkedList<Listener.TimeData> dataList = new LinkedList<>();
    private Paint gridPaint = new Paint();
    private Paint ratePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint tocoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MonitorTocoEcgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setColor(Color.LTGRAY);
        ratePaint.setColor(Color.RED);
        ratePaint.setStrokeWidth(3);
        tocoPaint.setColor(Color.BLUE);
        tocoPaint.setStrokeWidth(3);
    }

    /**
     * Called from a timer thread, hence postInvalidate.
     */
    public void addBeat(Listener.TimeData data) {
        synchronized (dataList) {
            dataList.add(data);
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (dataList) {
            dataList.clear();
        }
        postInvalidate();
    }

    public LinkedList<Listener.TimeData> getDataList() {
        return dataList;
    }

    /**
     * The new list also becomes the object that addBeat, clear and onDraw lock on.
     */
    public void setDataList(LinkedList<Listener.TimeData> dataList) {
        this.dataList = dataList;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float rateHeight = getHeight() * 0.65f;
        float tocoTop = getHeight() * 0.7f;
        float tocoHeight = getHeight() - tocoTop;
        for (int rate = 60; rate <= 210; rate += 30) {
            // Maps 210 to the top and 50 to rateHeight. For example, rate 130 gives y =
            // rateHeight*80/160, which is half way down the band.
            float y = rateHeight * (210 - rate) / 160;
            canvas.drawLine(0, y, width, y, gridPaint);
        }
        for (int toco = 0; toco <= 100; toco += 25) {
            float y = tocoTop + tocoHeight * (100 - toco) / 100;
            canvas.drawLine(0, y, width, y, gridPaint);
        }
        synchronized (dataList) {
            // With 400 points, first is 40, so points 40 to 399 are drawn at x = width*0/360 up to
            // width*359/360. With fewer than 360 points, the curve stops short of the right edge.
            int first = Math.max(0, dataList.size() - SCREEN_POINTS);
            Listener.TimeData last = null;
            float lastX = 0;
            int i = 0;
            for (Listener.TimeData data : dataList) {
                if (i++ < first)
                    continue;
                float x = width * (i - 1 - first) / SCREEN_POINTS;
                if (last != null) {
                    // A rate segment is drawn only when both of its ends lie in 50..210, which
                    // leaves gaps where the rate is missing or out of range.
                    if (isRate(last.heartRate) && isRate(data.heartRate))
                        canvas.drawLine(lastX, rateHeight * (210 - last.heartRate) / 160,
                                x, rateHeight * (210 - data.heartRate) / 160, ratePaint);
                    // Toco values above 100 are drawn at the 100 line, the top of the toco band.
                    canvas.drawLine(lastX, tocoTop + tocoHeight * (100 - Math.min(100, last.tocoWave)) / 100,
                            x, tocoTop + tocoHeight * (100 - Math.min(100, data.tocoWave)) / 100, tocoPaint);
                }
                last = data;
                lastX = x;
            }
        }
    }

    private static boolean isRate(int rate) {
        return rate >= 50 && rate <= 210;
    }
}
