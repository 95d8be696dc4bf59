/*
 * Detects horizontal swipes on list rows and reports which side of the row they ended on. Until a
 * slide starts, checkSlide compares movement from the down point against xRange and yRange. Once a
 * slide is active, events go to sliding and are turned into cancels before the ListView sees them.
 * drawChild paints a gradient overlay and a label over the touched row on every frame. On release,
 * the final X against thirds of the row width picks LEFT, RIGHT or NONE, which is passed to
 * TriggerListener.onTrigger with the row position and adapter item id.
 */
package com.velnotro.applib.custom.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

@SuppressLint("ClickableViewAccessibility")
public class TouchListView extends ListView {
    /* 繪圖用類別 */
    private Paint mPaint, textPaint;
    // 當前觸碰位置
    private float mx, my;
    // 動作開始時的位置
    private float sx, sy;
    // 動作抬起時的位置
    private float fx;
    // 當前觸碰的ListView項目位置、ID
    private int position;
    private long id;
    // 判斷是否處於橫向滑動狀態
    private boolean isSliding = false;
    // 當前觸碰到的View物件
    private View touchedView;
    private TriggerListener tl;
    /**
     * The trigger zones are the outer thirds of the row width. A slide starts after more than 20px
     * of horizontal and less than 100px of vertical movement from the down point.
     */
    private final float leftOffset = 1f / 3, rightOffset = 2f / 3,
            xRange = 20, yRange = 100;

    public TouchListView(Context context) {
        super(context);
        init();
    }

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    // 初始化
    private void init() {
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(25);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 更新當前觸碰的位置
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            mx = ev.getX();
            my = ev.getY();
        }
        // sliding reads the original action first; the event is then changed to ACTION_CANCEL, so
        // the ListView neither scrolls nor clicks during a slide.
        if (isSliding) {
            sliding(ev);
            ev.setAction(MotionEvent.ACTION_CANCEL);
        } else {
            checkSlide(ev);
        }
        return super.onTouchEvent(ev);
    }

    // 確認是否進入橫向滑動的狀態
    private void checkSlide(MotionEvent ev) {
        switch (ev.getAction()) {
            // 當開始觸碰時，記錄座標
            case MotionEvent.ACTION_DOWN:
                sx = ev.getX(); //開始時的x座標
                sy = ev.getY(); //開始時的y座標
                break;

            // 向右或向左橫向滑動時，觸發重繪
            case MotionEvent.ACTION_MOVE:
                // mx and my change only on moves, and this runs after that update, so they hold
                // the current point. Example: 30px right and 10px down starts a slide.
                float dx = Math.abs(mx - sx);// 判斷是否有相對於xRange橫移
                float dy = Math.abs(my - sy);// 判斷是否有相對於yRange縱移
                if (dx > xRange && dy < yRange) {
                    // The row is found from the down point, and getChildAt needs its index
                    // relative to the first visible row; a null result means no visible row was
                    // hit, so no slide starts.
                    position = pointToPosition((int) sx, (int) sy);
                    int firstPosition = getFirstVisiblePosition();
                    touchedView = getChildAt(position - firstPosition);
                    if (touchedView != null) {
                        Log.i("Notebook", "開始橫向滑動");
                        isSliding = true;
                        id = getAdapter().getItemId(position);
                        postInvalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            default:
                break;
        }
    }

    // 滑動中
    private void sliding(MotionEvent ev) {
        // A cancel ends the slide without feedback.
        if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            isSliding = false;
        }
        // 滑動結束
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // ACTION_UP ends a slide with feedback.
            isSliding = false;
            Log.i("Notebook", "滑動結束");
            // Example: a width of 600 splits at 200 and 400; a release at 450 gives RIGHT, at 150
            // LEFT, and at 300 NONE.
            fx = ev.getX();
            int width = touchedView.getWidth();
            int feedback = TriggerListener.NONE;
            if (fx > rightOffset * width) {
                feedback = TriggerListener.RIGHT;
            } else if (fx < width * leftOffset) {
                feedback = TriggerListener.LEFT;
            }
            // 回饋響應
            if (tl != null) {
                tl.onTrigger(feedback, position, id);
            }
        }
    }

    @Override
    // 繪圖
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The overlay is drawn after the row's own content, and only on the touched row.
        boolean b = super.drawChild(canvas, child, drawingTime);
        if (isSliding) {
            if (touchedView == child) {
                Log.i("Notebook", "開始繪圖");
                int top = touchedView.getTop();
                int width = touchedView.getWidth();
                int height = touchedView.getHeight();
                // 以 mx 為中心、左右各半個寬度的漸層色
                LinearGradient shader = new LinearGradient(mx - width / 2, 0,
                        mx + width / 2, 0, Color.rgb(0x0B, 0x73, 0x06),
                        Color.RED, Shader.TileMode.CLAMP);
                mPaint.setShader(shader);
                // 不透明度由目前位置與中心點的距離決定
                float offset = (Math.abs(mx - width / 2f)) / (width / 2f);
                textPaint.setAlpha((int) (255 * offset));
                mPaint.setAlpha((int) (200 + 55 * offset));
                canvas.save();
                // Shifts to the row's top so the rectangle and label use row-local coordinates;
                // restore undoes the shift.
                canvas.translate(0, top);
                canvas.drawRect(0, 0, width, height, mPaint);
                // 當x軸大於右側2/3的地方，寫上編輯
                // 當x軸小於左側1/3的地方，寫上刪除
                String feedback = "";
                if (mx > rightOffset * width) {
                    feedback = "編輯";
                } else if (mx < leftOffset * width) {
                    feedback = "刪除";
                }
                canvas.drawText(feedback, width / 2f, height / 2f, textPaint);
                canvas.restore();
                // Requesting another frame keeps the overlay following the finger while the slide
                // lasts.
                postInvalidate();
            }
        }
        return b;
    }

    /**
     * feedback values sent to onTrigger: NONE means the release was in the middle third.
     */
    public interface TriggerListener {
        // 未觸發
        static int NONE = -1;
        // 觸發 左側 動作
        static int LEFT = 0;
        // 觸發 右側 動作
        static int RIGHT = 1;

        // 回饋觸發動作編號，觸發位置，與觸發位置之ID
        void onTrigger(int feedback, int position, long id);
    }

    // 設定當觸發動作時的回饋
    public void setTriggerListener(TriggerListener tl) {
        this.tl = tl;
    }
}
