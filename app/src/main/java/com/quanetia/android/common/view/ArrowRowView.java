/*
 * A settings-style row showing a label, a value with an optional unit suffix, a summary, an arrow,
 * a divider and a star, all inflated into this LinearLayout. XML attributes are read into the
 * protected fields first, then initView pushes them into the child views. Subclasses can read a
 * different styleable by overriding getAttrs and obtainAttrs. Value changes made through setValue
 * reach an OnDataChangedListener. A nested fragment helper starts an activity for a result and
 * hands that result to a callback.
 */
package com.quanetia.android.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.quanetia.android.common.R;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * The single-argument constructor skips obtainAttrs, so the boolean fields keep Java defaults
 * (false) and the arrow and divider start hidden, unlike the XML defaults of true.
 */
public class ArrowRowView extends LinearLayout {
    protected String mLabel;
    protected String mValue;
    protected String mSummary;
    protected boolean mArrowVisible;
    protected boolean mDividerVisible;
    protected boolean mEditable;
    protected String mUnit;
    protected boolean mStarVisible;

    private TextView mLabelView;
    protected TextView mValueView;
    protected TextView mSummaryView;
    private ImageView mArrowView;
    private View mDividerView;
    private ImageView mStarView;
    protected OnDataChangedListener mOnDataChangedListener;

    protected View mRootView;

    @SuppressLint("ValidFragment")
    public static class FragmentForResult extends Fragment {
        /**
         * Stays null when the fragment was built with the no-arg or Bundle constructor, so the
         * null check in onActivityResult is what keeps those instances from failing.
         */
        private OnActivityResult cb;

        public FragmentForResult() {
        }

        public FragmentForResult(Bundle bundle) {
            setArguments(bundle);
        }

        public FragmentForResult(OnActivityResult cb) {
            this.cb = cb;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (cb != null) {
                cb.onActivityResult(requestCode, resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
            // Removes this helper fragment once it has delivered the result, so each
            // startActivityForResult call leaves no fragment behind.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    public static void startActivityForResult(FragmentActivity fa, Intent i, int requestCode, OnActivityResult cb) {
        Fragment fr = new FragmentForResult(cb);
        FragmentManager fm = fa.getSupportFragmentManager();

        fm.beginTransaction().add(fr, "FakeFragment").commit();
        // Runs the add right away so the fragment is attached before it starts the activity; a
        // detached fragment cannot call startActivityForResult.
        fm.executePendingTransactions();

        fr.startActivityForResult(i, requestCode);
    }

    public interface OnActivityResult {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public ArrowRowView(Context context) {
        super(context);
        initView(context);
    }

    public ArrowRowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This runs inside the superclass constructor, so subclass fields set by an overridden
        // obtainAttrs must have no field initializers, or those initializers would overwrite them
        // afterwards.
        TypedArray array = context.obtainStyledAttributes(attrs, getAttrs(), defStyleAttr, 0);
        if (array != null) {
            obtainAttrs(array);
            array.recycle();
        }
        initView(context);
    }

    protected int[] getAttrs() {
        return R.styleable.ArrowRowViewStyle;
    }

    protected void obtainAttrs(TypedArray array) {
        mLabel = array.getString(R.styleable.ArrowRowViewStyle_label);
        mValue = array.getString(R.styleable.ArrowRowViewStyle_value);
        mSummary = array.getString(R.styleable.ArrowRowViewStyle_summary);
        mArrowVisible = array.getBoolean(R.styleable.ArrowRowViewStyle_arrowVisible, true);
        mDividerVisible = array.getBoolean(R.styleable.ArrowRowViewStyle_dividerVisible, true);
        mEditable = array.getBoolean(R.styleable.ArrowRowViewStyle_editable, true);
        mUnit = array.getString(R.styleable.ArrowRowViewStyle_unit);
        mStarVisible = array.getBoolean(R.styleable.ArrowRowViewStyle_starVisible, false);
    }

    protected void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_arrow_row_view, this);
        mLabelView = (TextView) view.findViewById(R.id.label);
        mValueView = (TextView) view.findViewById(R.id.value);
        mSummaryView = (TextView) view.findViewById(R.id.summary);
        mArrowView = (ImageView) view.findViewById(R.id.arrow);
        mDividerView = view.findViewById(R.id.divider);
        mStarView = (ImageView) view.findViewById(R.id.star);

        // The listener is still null during construction, so setValue here only fills the views
        // and fires no change callback.
        setLabel(mLabel);
        setValue(mValue);
        setSummary(mSummary);
        setArrowVisible(mArrowVisible);
        setDividerVisible(mDividerVisible);
        setStarVisible(mStarVisible);

        // mRootView must be set before setOnEntityViewClickListener is called, which subclasses do
        // after super.initView.
        mRootView = view.findViewById(R.id.root);
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
        mLabelView.setText(this.mLabel);
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Updates the field and the shown text without notifying listeners. The unit is appended only
     * when both value and unit are non-empty: value "5" with unit "kg" shows "5kg", while an empty
     * value shows nothing and no unit.
     */
    public void initValue(String value) {
        this.mValue = value;
        if (!TextUtils.isEmpty(mValue) && !TextUtils.isEmpty(mUnit)) {
            this.mValueView.setText(mValue + mUnit);
        } else {
            this.mValueView.setText(mValue);
        }
    }

    public void setValue(String value) {
        String oldValue = mValue;
        initValue(value);

        if (mOnDataChangedListener != null) {
            // The callback fires unless the old value is non-null and equal to the new one. For
            // example, "5" to "5" is silent, but null to null still fires. The callback gets the
            // raw value without the unit.
            if (oldValue == null || !oldValue.equals(value)) {
                mOnDataChangedListener.onDataChanged(this, mValue);
            }
        }
    }

    /**
     * Changes only the displayed text; mValue and the unit are untouched and no listener fires.
     */
    public void setText(String value) {
        this.mValueView.setText(value);
    }

    public void setValue(String value, boolean checkChanged) {
        if (checkChanged) {
            setValue(value);
        } else {
            initValue(value);
        }
    }

    public void setSummary(String summary) {
        this.mSummary = summary;
        this.mSummaryView.setText(summary);
        // An empty or null summary collapses the summary view instead of leaving a blank line.
        this.mSummaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }

    public boolean isArrowVisible() {
        return mArrowVisible;
    }

    public void setArrowVisible(boolean arrowVisible) {
        this.mArrowVisible = arrowVisible;
        mArrowView.setVisibility(arrowVisible ? VISIBLE : GONE);
    }

    public boolean isDividerVisible() {
        return mDividerVisible;
    }

    public void setDividerVisible(boolean dividerVisible) {
        this.mDividerVisible = dividerVisible;
        mDividerView.setVisibility(dividerVisible ? VISIBLE : GONE);
    }

    public boolean isEditable() {
        return mEditable;
    }

    public void setEditable(boolean editable) {
        this.mEditable = editable;
        // Turning editing off hides the star, but turning it back on does not show the star again.
        if(mStarVisible && !mEditable){
            setStarVisible(false);
        }
    }

    public boolean isStarVisible() {
        return mStarVisible;
    }

    public void setStarVisible(boolean mStarVisible) {
        this.mStarVisible = mStarVisible;
        mStarView.setVisibility(mStarVisible ? VISIBLE : GONE);
    }

    public void setOnEntityViewClickListener(final View.OnClickListener listener) {
        // A null listener leaves the row unchanged. RxView throttling passes only the first click
        // in each one-second window to the listener and drops the rest.
        if (listener != null) {
            mRootView.setClickable(true);
            mRootView.setOnClickListener(listener);
            RxView.clicks(mRootView)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) {
                            listener.onClick(mRootView);
                        }
                    });
        }
    }

    public interface OnDataChangedListener {
        /**
         * Receives this row and its new raw value, which may be null.
         */
        void onDataChanged(View view, String value);
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }
}
