/*
 * RecyclerView decoration for lists grouped by index tag. getItemOffsets reserves mTitleHeight
 * above each row that starts a group. onDraw paints that group's title bar in the gap. onDrawOver
 * paints the topmost visible row's tag over the rows at the top of the list. Positions are read
 * from mDatas, so it must be the adapter's list in the adapter's order.
 */
package com.quanetia.android.gui.widget.indexbar.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quanetia.android.gui.widget.indexbar.bean.BaseIndexPinyinBean;

import java.util.List;

/**
 * Draws the index letter of a group as a title bar above the group's first row, and keeps the
 * current group's title pinned at the top of the list.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {
    /**
     * Indexed by adapter layout position; a null list means no titles are drawn and no space is
     * reserved.
     */
    private List<? extends BaseIndexPinyinBean> mDatas;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mBounds = new Rect();
    private int mTitleHeight;
    private int mColorTitleBg = Color.LTGRAY;
    private int mColorTitleFont = Color.DKGRAY;
    private int mTitlePaddingLeft;

    public SuspensionDecoration(Context context, List<? extends BaseIndexPinyinBean> datas) {
        mDatas = datas;
        float density = context.getResources().getDisplayMetrics().density;
        // 30 dp in pixels, for example 60 px at density 2; the cast drops any fraction.
        mTitleHeight = (int) (30 * density);
        mTitlePaddingLeft = (int) (16 * density);
        // 16 sp-like size derived from density alone, so the user's font scale is not applied.
        mPaint.setTextSize(16 * density);
    }

    public SuspensionDecoration setmDatas(List<? extends BaseIndexPinyinBean> datas) {
        mDatas = datas;
        return this;
    }

    public SuspensionDecoration setmTitleHeight(int titleHeight) {
        mTitleHeight = titleHeight;
        return this;
    }

    public SuspensionDecoration setColorTitleBg(int colorTitleBg) {
        mColorTitleBg = colorTitleBg;
        return this;
    }

    public SuspensionDecoration setColorTitleFont(int colorTitleFont) {
        mColorTitleFont = colorTitleFont;
        return this;
    }

    /**
     * Size in pixels; it replaces the density-based default.
     */
    public SuspensionDecoration setTitleFontSize(int titleFontSize) {
        mPaint.setTextSize(titleFontSize);
        return this;
    }

    public SuspensionDecoration setTitlePaddingLeft(int titlePaddingLeft) {
        mTitlePaddingLeft = titlePaddingLeft;
        return this;
    }

    /**
     * A row starts a group when it shows a title and its tag differs from the row before it.
     */
    private boolean isGroupStart(int position) {
        // Also covers layout positions of -1 for views that are not bound to an item.
        if (mDatas == null || position < 0 || position >= mDatas.size()) {
            return false;
        }
        BaseIndexPinyinBean bean = mDatas.get(position);
        String tag = bean.getSuspensionTag();
        if (!bean.isShowSuspension() || tag == null) {
            return false;
        }
        // Example: tags A, A, B give group starts at positions 0 and 2. A row with the same tag as
        // the row above gets no title.
        return position == 0 || !tag.equals(mDatas.get(position - 1).getSuspensionTag());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Only the top edge is offset, so the row is pushed down by exactly one title height.
        outRect.set(0, isGroupStart(position) ? mTitleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if (isGroupStart(position)) {
                // The title ends above the row's top margin, inside the space reserved by
                // getItemOffsets.
                int bottom = child.getTop() - params.topMargin;
                drawTitle(c, left, right, bottom - mTitleHeight, bottom, mDatas.get(position).getSuspensionTag());
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDatas == null || parent.getChildCount() == 0) {
            return;
        }
        // Child 0 is the topmost laid-out row, whose tag names the group currently at the top.
        View child = parent.getChildAt(0);
        int position = ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition();
        if (position < 0 || position >= mDatas.size()) {
            return;
        }
        BaseIndexPinyinBean bean = mDatas.get(position);
        if (!bean.isShowSuspension() || bean.getSuspensionTag() == null) {
            return;
        }
        // The pinned title is always drawn at the list's top padding. It does not move as the next
        // group's title comes up underneath.
        int top = parent.getPaddingTop();
        drawTitle(c, parent.getPaddingLeft(), parent.getWidth() - parent.getPaddingRight(),
                top, top + mTitleHeight, bean.getSuspensionTag());
    }

    private void drawTitle(Canvas c, int left, int right, int top, int bottom, String tag) {
        mPaint.setColor(mColorTitleBg);
        c.drawRect(left, top, right, bottom, mPaint);
        mPaint.setColor(mColorTitleFont);
        mPaint.getTextBounds(tag, 0, tag.length(), mBounds);
        // Vertical centring: top plus half the bar plus half the text bounds. For example, a 60 px
        // bar and 22 px text give a baseline 41 px below the top.
        c.drawText(tag, left + mTitlePaddingLeft, top + (bottom - top) / 2f + mBounds.height() / 2f, mPaint);
    }
}
