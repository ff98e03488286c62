/*
 * Shows one choice out of a list as an arrow row and lets the user change it through a separate
 * picker activity. Entries are the display texts and entry values are the stored values, matched
 * by index. initValue keeps mValue, mCheckedEntryIndex and the shown entry text in step. A tap on
 * an editable row sends the current index, label, entries, hint and hint icon in a PICK_ENTITY
 * intent. The chosen index comes back in onActivityResult under the same default-entry key and
 * goes through setCheckedEntryIndex and setValue, which notifies the data-changed listener only
 * when the value differs.
 */
package com.quanetia.android.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import com.quanetia.android.common.R;

import java.util.Arrays;

public class ListArrowRowView extends ArrowRowView implements ArrowRowView.OnActivityResult {

    /**
     * Request code passed with the picker intent and checked in onActivityResult, so results for
     * other requests are ignored.
     */
    private static final int REQUEST_CODE_PICK = 65500;

    private int mCheckedEntryIndex;
    private int mHintIcon;

    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;
    private String mHint;

    public ListArrowRowView(Context context) {
        super(context);
    }

    public ListArrowRowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ListArrowRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int[] getAttrs() {
        return R.styleable.ListArrowRowViewStyle;
    }

    @Override
    public void obtainAttrs(TypedArray attrs) {
        mLabel = attrs.getString(R.styleable.ListArrowRowViewStyle_label);
        mSummary = attrs.getString(R.styleable.ListArrowRowViewStyle_summary);
        mArrowVisible = attrs.getBoolean(R.styleable.ListArrowRowViewStyle_arrowVisible, true);
        mDividerVisible = attrs.getBoolean(R.styleable.ListArrowRowViewStyle_dividerVisible, true);
        mEditable = attrs.getBoolean(R.styleable.ListArrowRowViewStyle_editable, true);
        mStarVisible = attrs.getBoolean(R.styleable.ListArrowRowViewStyle_starVisible, false);
        // Index into both arrays; the starting mValue at the end of this method is read from the
        // entry values at this index, so it must be within their length.
        mCheckedEntryIndex = attrs.getInt(R.styleable.ListArrowRowViewStyle_checkEntryIndex, 0);
        mHintIcon = attrs.getResourceId(R.styleable.ListArrowRowViewStyle_hintIcon, 0);
        mEntries = attrs.getTextArray(R.styleable.ListArrowRowViewStyle_android_entries);
        mEntryValues = attrs.getTextArray(R.styleable.ListArrowRowViewStyle_android_entryValues);
        // Without android:entryValues the display entries double as stored values, so each value
        // equals its label.
        if (mEntryValues == null) {
            mEntryValues = Arrays.copyOf(mEntries, mEntries.length);
        }
        mHint = attrs.getString(R.styleable.ListArrowRowViewStyle_android_hint);
        mValue = mEntryValues[mCheckedEntryIndex].toString();
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        setOnEntityViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A read-only row swallows the tap, so no picker is started.
                if (!isEditable()) {
                    return;
                }
                onBuiltinClicked(v);
            }
        });
    }

    public void onBuiltinClicked(View view) {
        Intent intent = new Intent("com.quanetia.android.common.action.PICK_ENTITY");
        intent.putExtra("extra_key_defaultEntry"    , getCheckedEntryIndex());
        intent.putExtra("extra_key_label"           , getLabel());
        intent.putExtra("extra_key_entries"         , getEntries());
        intent.putExtra("extra_key_hint"            , getHint());
        intent.putExtra("extra_key_hintIcon"        , getHintIcon());
        // The context is cast to FragmentActivity, so this row must be inflated with a
        // FragmentActivity as its context or the cast throws ClassCastException.
        startActivityForResult((FragmentActivity) getContext(), intent, REQUEST_CODE_PICK, this);
    }

    public int getCheckedEntryIndex() {
        return mCheckedEntryIndex;
    }

    public void setCheckedEntryIndex(int checkedEntryIndex) {
        mCheckedEntryIndex = checkedEntryIndex;
        // setValue searches the values again and takes the first match, so with duplicate values
        // such as {"a","b","a"} index 2 ends up stored as 0. The index is not bounds-checked
        // before the array read.
        setValue(mEntryValues[mCheckedEntryIndex].toString());
    }

    public int getHintIcon() {
        return mHintIcon;
    }

    public void setHintIcon(int hintIcon) {
        mHintIcon = hintIcon;
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    /**
     * Only replaces the array; the shown text changes at the next initValue or setValue.
     */
    public void setEntries(CharSequence[] entries) {
        mEntries = entries;
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    /**
     * Must stay index-aligned with the entries, since initValue shows the entry text at the index
     * it finds in this array.
     */
    public void setEntryValues(CharSequence[] entryValues) {
        mEntryValues = entryValues;
    }

    public String getHint() {
        return mHint;
    }

    public void setHint(String hint) {
        mHint = hint;
    }

    @Override
    public void initValue(String value) {
        mValue = value;
        // Falls back to index 0 when value is null or matches no entry value. With values
        // {"a","b","c"}, "b" gives index 1 and shows entries[1], while "z" shows entries[0] yet
        // keeps mValue as "z".
        int index = 0;
        for (int i = 0; i < mEntryValues.length; i++) {
            String entryValue = mEntryValues[i].toString();
            if (value != null && value.equals(entryValue)) {
                index = i;
                break;
            }
        }
        mCheckedEntryIndex = index;
        mValueView.setText(mEntries[index]);
    }

    @Override
    public void setValue(String value) {
        String oldValue = mValue;
        initValue(value);
        if (mOnDataChangedListener != null) {
            // Compares against the raw argument; a null old value always counts as a change, so
            // even setValue(null) after a null value notifies.
            if (oldValue == null || !oldValue.equals(value)) {
                mOnDataChangedListener.onDataChanged(this, mValue);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE_PICK && resultCode == Activity.RESULT_OK) {
            // The picker returns its choice under the key used for the default index; a missing
            // extra selects entry 0, and a non-OK result leaves the row unchanged.
            setCheckedEntryIndex(data.getIntExtra("extra_key_defaultEntry", 0));
        }
    }
}
