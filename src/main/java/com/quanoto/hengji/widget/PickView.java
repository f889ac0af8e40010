/*
 * Draws up to five rows of mDataList centred on mCurrentSelected, and shrinks and fades each row
 * by its distance from the middle. Dragging adds to mMoveLen and moves the selected index each
 * time the offset passes half a row height. Releasing resets the offset and reports the selected
 * string. Touch handling assumes setData has supplied a non-empty list and a valid index.
 */
package com.quanoto.hengji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * 滚轮选择器：选中项居中显示，上下拖动切换，松手时回调选中的文字
 */
public class PickView extends View {

    /**
     * 可见的行数
     */
    private static final int VISIBLE_ITEMS = 5;

    private List<String> mDataList;
    /**
     * This index stays within the list during drags, because the move loops stop at index 0 and at
     * the last index.
     */
    private int mCurrentSelected;
    /**
     * Vertical pixel offset applied to every row. It is clamped to within half a row height either
     * way while dragging and reset to 0 on release.
     */
    private float mMoveLen;
    /**
     * Holds the y of the previous event, so each move adds only the distance moved since that
     * event.
     */
    private float mLastDownY;
    private float mItemHeight;
    private float mMaxTextSize;
    private float mMinTextSize;
    private Paint mPaint;
    private onSelectListener mSelectListener;

    public PickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.BLACK);
    }

    /**
     * @param datas    要显示的文字
     * @param selected 初始选中的下标
     */
    public void setData(List<String> datas, int selected) {
        mDataList = datas;
        mCurrentSelected = selected;
        mMoveLen = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a height of 500 px gives 100 px rows, a largest text size of 60 and a smallest
        // of 30.
        mItemHeight = h / (float) VISIBLE_ITEMS;
        mMaxTextSize = mItemHeight * 0.6f;
        mMinTextSize = mMaxTextSize / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDataList == null) {
            return;
        }
        float half = getHeight() / 2f;
        // With 5 visible rows, integer division makes i run from -2 to 2.
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            int index = mCurrentSelected + i;
            // Rows past either end of the list are skipped, so fewer than five are drawn near the
            // ends.
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            float offset = i * mItemHeight + mMoveLen;
            // 越靠近中间字越大越清楚
            float scale = Math.max(0, 1 - Math.abs(offset) / half);
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Subtracting half of ascent plus descent puts the middle of the glyphs, rather than
            // the baseline, at the row's centre.
            canvas.drawText(mDataList.get(index), getWidth() / 2f, half + offset - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                // 向下拖动露出前面的项，向上拖动露出后面的项
                while (mMoveLen > mItemHeight / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= mItemHeight;
                }
                while (mMoveLen < -mItemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += mItemHeight;
                }
                // At either end the loops stop, and this clamp caps the offset at half a row, so
                // the list cannot be dragged past its first or last item.
                mMoveLen = Math.max(-mItemHeight / 2, Math.min(mItemHeight / 2, mMoveLen));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The rows jump back into place without any animation.
                mMoveLen = 0;
                invalidate();
                if (mSelectListener != null) {
                    // A cancelled gesture reports the current selection too, just like a release.
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                }
                break;
        }
        // Returning true on ACTION_DOWN is what makes the view receive the move and up events that
        // follow.
        return true;
    }

    public interface onSelectListener {
        void onSelect(String text);
    }
}
