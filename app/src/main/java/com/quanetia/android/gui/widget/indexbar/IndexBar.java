/*
 * Letter index for a RecyclerView list. setmSourceDatas fills in each entry's pinyin and tag,
 * sorts the caller's list in place and, in real-index mode, rebuilds the shown letters from that
 * list. onSizeChanged and onDraw split the height into one slot per letter. onTouchEvent maps the
 * touch Y to a slot, shows that letter in the optional pressed TextView and scrolls the layout
 * manager to the first entry carrying that tag. setNeedRealIndex must be called before
 * setmSourceDatas, because the flag is read only there.
 */
package com.quanetia.android.gui.widget.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quanetia.android.gui.widget.indexbar.bean.BaseIndexPinyinBean;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The letter bar beside a list: it sorts the list's entries by the pinyin of their names, shows the
 * index letters, and scrolls the list to a letter's first entry when the letter is touched.
 */
public class IndexBar extends View {
    /**
     * Tag for every entry whose pinyin does not start with A-Z; it is always sorted and shown
     * last.
     */
    public static final String INDEX_OTHERS = "#";
    /**
     * Default index: 26 letters plus "#", 27 slots.
     */
    private static final String[] INDEX_STRING = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", INDEX_OTHERS};

    /**
     * A mutable copy is needed because real-index mode clears it and adds to it, which the
     * fixed-size Arrays.asList view would not allow.
     */
    private final List<String> mIndexDatas = new ArrayList<>(Arrays.asList(INDEX_STRING));
    /**
     * Kept by reference and sorted in place; scrollTo uses positions in this list, so the adapter
     * must show this same list.
     */
    private List<? extends BaseIndexPinyinBean> mSourceDatas;
    private boolean mNeedRealIndex;
    private TextView mPressedShowTextView;
    private LinearLayoutManager mLayoutManager;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();
    /**
     * Height in pixels of one letter slot; it stays 0 until the view has a size.
     */
    private int mGapHeight;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public IndexBar setmPressedShowTextView(TextView pressedShowTextView) {
        mPressedShowTextView = pressedShowTextView;
        return this;
    }

    /**
     * @param needRealIndex true to show only the letters the list holds, false for A-Z and #
     */
    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        mNeedRealIndex = needRealIndex;
        return this;
    }

    public IndexBar setmLayoutManager(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        return this;
    }

    /**
     * Fills in the pinyin and index tag of each entry and sorts the list in place: entries that
     * take no part in the index stay first, then by tag (# last), then by pinyin.
     */
    public IndexBar setmSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas) {
        // The list is stored even when null; touches then change the letter shown but never
        // scroll.
        mSourceDatas = sourceDatas;
        if (sourceDatas == null) {
            return this;
        }
        for (BaseIndexPinyinBean bean : sourceDatas) {
            // Skipped entries keep whatever pinyin and tag they had; the comparator deals with
            // them before it reads either one.
            if (!bean.isNeedToPinyin()) {
                continue;
            }
            String pinyin = toPinyin(bean.getTarget());
            bean.setBaseIndexPinyin(pinyin);
            // Examples: "李" gives "LI", so the tag is "L". "3D" gives "3D", and "3" fails [A-Z],
            // so the tag is "#". A null or blank name gives "", which becomes "#".
            String tag = pinyin.isEmpty() ? INDEX_OTHERS : pinyin.substring(0, 1);
            bean.setBaseIndexTag(tag.matches("[A-Z]") ? tag : INDEX_OTHERS);
        }
        Collections.sort(sourceDatas, new Comparator<BaseIndexPinyinBean>() {
            @Override
            public int compare(BaseIndexPinyinBean l, BaseIndexPinyinBean r) {
                if (!l.isNeedToPinyin() || !r.isNeedToPinyin()) {
                    // Boolean.compare(false, true) is negative, so non-indexed entries come first.
                    // Two of them compare equal, and the stable sort keeps their order.
                    return Boolean.compare(l.isNeedToPinyin(), r.isNeedToPinyin());
                }
                boolean lOthers = INDEX_OTHERS.equals(l.getBaseIndexTag());
                boolean rOthers = INDEX_OTHERS.equals(r.getBaseIndexTag());
                // "#" entries go after all lettered ones, even though a digit or symbol would sort
                // before "A" as a string.
                if (lOthers != rOthers) {
                    return lOthers ? 1 : -1;
                }
                // The tag is the first character of the pinyin, so sorting by pinyin also keeps
                // each tag's entries together.
                return l.getBaseIndexPinyin().compareTo(r.getBaseIndexPinyin());
            }
        });
        // The letters are collected from the sorted list, so they come out in list order with "#"
        // last. When the flag is false, the current letters are left unchanged.
        if (mNeedRealIndex) {
            mIndexDatas.clear();
            for (BaseIndexPinyinBean bean : sourceDatas) {
                String tag = bean.getBaseIndexTag();
                if (bean.isNeedToPinyin() && !mIndexDatas.contains(tag)) {
                    mIndexDatas.add(tag);
                }
            }
        }
        // The number of letters may have changed, so the slot height and the drawing must be
        // redone.
        requestLayout();
        invalidate();
        return this;
    }

    /**
     * Upper-case pinyin of the Chinese characters of the name; other characters are kept as they
     * are (letters upper-cased).
     */
    static String toPinyin(String target) {
        if (target == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        // Each character is converted on its own. A character with several readings takes its
        // first one.
        for (char c : target.trim().toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0]);
            } else {
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a height of 540 px with no padding and 27 letters gives 20 px per slot. Integer
        // division drops the remainder.
        mGapHeight = mIndexDatas.isEmpty() ? 0 : (h - getPaddingTop() - getPaddingBottom()) / mIndexDatas.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndexDatas.isEmpty()) {
            return;
        }
        // Recomputed here because the letters can change without a size change, and onSizeChanged
        // would then not run.
        mGapHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / mIndexDatas.size();
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < mIndexDatas.size(); i++) {
            String index = mIndexDatas.get(i);
            mPaint.getTextBounds(index, 0, index.length(), mTextBounds);
            // fm.top is negative and fm.bottom positive, so this centres the glyphs in the slot.
            // With a 20 px slot, top -11 and bottom 3, the baseline is (20 - 3 + 11) / 2 = 14 px
            // into the slot.
            float baseline = getPaddingTop() + mGapHeight * i + (mGapHeight - fm.bottom - fm.top) / 2;
            // Centred horizontally by the measured width of this letter.
            canvas.drawText(index, (getWidth() - mTextBounds.width()) / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first layout mGapHeight is 0, and the division below would fail.
        if (mIndexDatas.isEmpty() || mGapHeight <= 0) {
            return super.onTouchEvent(event);
        }
        int index = (int) ((event.getY() - getPaddingTop()) / mGapHeight);
        // Clamped so that drags above or below the letters select the first or last one, for
        // example a y that maps to 30 with 27 letters becomes 26.
        index = Math.max(0, Math.min(index, mIndexDatas.size() - 1));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                String tag = mIndexDatas.get(index);
                if (mPressedShowTextView != null) {
                    mPressedShowTextView.setVisibility(View.VISIBLE);
                    mPressedShowTextView.setText(tag);
                }
                scrollTo(tag);
                break;
            // Up and cancel both hide the pressed letter.
            default:
                if (mPressedShowTextView != null) {
                    mPressedShowTextView.setVisibility(View.GONE);
                }
                break;
        }
        // Consuming every event keeps the MOVE events of the gesture coming to this view.
        return true;
    }

    private void scrollTo(String tag) {
        if (mLayoutManager == null || mSourceDatas == null) {
            return;
        }
        // Because the list is sorted by tag, the first match is the group's first row. A letter
        // with no entries, possible with the fixed A-Z list, scrolls nothing.
        for (int i = 0; i < mSourceDatas.size(); i++) {
            if (tag.equals(mSourceDatas.get(i).getBaseIndexTag())) {
                // An offset of 0 puts that row at the top edge of the list.
                mLayoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }
}
