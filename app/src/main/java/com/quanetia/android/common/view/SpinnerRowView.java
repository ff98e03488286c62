/*
 * Shows a labelled dropdown whose items are the entry texts and whose value is the entry value at
 * the selected position. Attributes come from the same ListArrowRowViewStyle set as the arrow list
 * row, through the overridable getAttrs and obtainAttrs called in the constructor. initView builds
 * the adapter from the entries read at that point. User selections arrive in selectedListener,
 * which updates the index and value and reports the position as text to the data-changed listener.
 * setValue(value, false) moves the spinner without notifying by recording the target position in
 * mSilentPosition, so the selection callback that follows for it is ignored.
 */
package com.quanetia.android.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quanetia.android.common.R;

import java.util.Arrays;

public class SpinnerRowView extends LinearLayout {

    protected View mRootView;
    protected String mLabel;
    protected String mSummary;
    protected String mValue;
    protected boolean mEditable;
    protected boolean mDividerVisible;
    private TextView mLabelView;
    private TextView mSummaryView;
    private View mDividerView;
    private int mCheckedEntryIndex;
    private int mHintIcon;
    /**
     * Position whose next selection callback must not notify; -1 means none. It is cleared on
     * every selection callback and by setValue(value).
     */
    private int mSilentPosition = -1;

    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;
    private String mHint;

    protected ArrowRowView.OnDataChangedListener mOnDataChangedListener;

    private Spinner spinner;

    private Context context;

    private ArrayAdapter<CharSequence> arrayAdapter;

    public SpinnerRowView(Context context) {
        super(context);
        // Without attributes mEntries stays null, so the spinner gets an empty adapter and
        // mEntryValues remains null.
        initView(context);
    }

    public SpinnerRowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpinnerRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A subclass override of getAttrs or obtainAttrs runs here, before that subclass's own
        // field initializers.
        TypedArray attributes = context.obtainStyledAttributes(attrs, getAttrs(), defStyleAttr, 0);
        if (attributes != null) {
            obtainAttrs(attributes);
            attributes.recycle();
        }
        initView(context);
    }

    public int[] getAttrs() {
        return R.styleable.ListArrowRowViewStyle;
    }

    public void obtainAttrs(TypedArray attrs) {
        mLabel = attrs.getString(R.styleable.ListArrowRowViewStyle_label);
        mSummary = attrs.getString(R.styleable.ListArrowRowViewStyle_summary);
        mDividerVisible = attrs.getBoolean(R.styleable.ListArrowRowViewStyle_dividerVisible, true);
        // No editable flag is read here; mEditable changes only through setEditable.
        mCheckedEntryIndex = attrs.getInt(R.styleable.ListArrowRowViewStyle_checkEntryIndex, 0);
        mHintIcon = attrs.getResourceId(R.styleable.ListArrowRowViewStyle_hintIcon, 0);
        mEntries = attrs.getTextArray(R.styleable.ListArrowRowViewStyle_android_entries);
        mEntryValues = attrs.getTextArray(R.styleable.ListArrowRowViewStyle_android_entryValues);
        if (mEntryValues == null) {
            mEntryValues = Arrays.copyOf(mEntries, mEntries.length);
        }
        mHint = attrs.getString(R.styleable.ListArrowRowViewStyle_android_hint);
        mValue = mEntryValues[mCheckedEntryIndex].toString();
    }

    public void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.layout_spinner_row_view, this);
        mLabelView = (TextView) rootView.findViewById(R.id.label);
        mDividerView = rootView.findViewById(R.id.divider);
        mSummaryView = (TextView) rootView.findViewById(R.id.summary);

        spinner = (Spinner) rootView.findViewById(R.id.spinner);

        // The adapter wraps the entries present now; setEntries afterwards only replaces the field
        // and does not refill the dropdown.
        arrayAdapter = new ArrayAdapter<>(context, R.layout.item_spinner,
                mEntries != null ? mEntries : new CharSequence[0]);

        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(selectedListener);


        setLabel(mLabel);
        setSummary(mSummary);
        setHint(mHint);
        setDividerVisible(mDividerVisible);
        mRootView = rootView.findViewById(R.id.root);

    }

    public String getValue() {
        return mValue;
    }

    public void setDividerVisible(boolean dividerVisible) {
        this.mDividerVisible = dividerVisible;
        mDividerView.setVisibility(mDividerVisible ? View.VISIBLE : View.GONE);
    }

    public void initValue(String value) {
        mValue = value;
        // Falls back to position 0 when value is null or not among the entry values. For example,
        // with values {"x","y"}, "y" selects 1, while "q" selects 0 but mValue stays "q".
        int i = 0;
        for (int j = 0; j < mEntryValues.length; j++) {
            String entryValue = mEntryValues[j].toString();
            if (value != null && value.equals(entryValue)) {
                i = j;
                break;
            }
        }

        mCheckedEntryIndex = i;

        // When the position changes, the spinner's selection callback later sets mValue to the
        // entry value at this position.
        spinner.setSelection(mCheckedEntryIndex);

    }

    public void setEditable(boolean editable) {
        mEditable = editable;

        spinner.setEnabled(mEditable);
        spinner.setClickable(mEditable);
    }

    public void setValue(String value) {
        // Clearing any pending silent position makes the coming selection callback notify the
        // listener.
        mSilentPosition = -1;
        initValue(value);
    }

    public void setValue(String value, boolean notifyListener) {
        if (notifyListener) {
            setValue(value);
        } else {
            initValue(value);
            // Set after initValue because the spinner reports the new selection during its next
            // layout, not inside setSelection.
            mSilentPosition = mCheckedEntryIndex;
        }
    }

    public void setLabel(String label) {
        mLabel = label;
        mLabelView.setText(mLabel);
    }

    public void setSummary(String summary) {
        mSummary = summary;
        mSummaryView.setText(mSummary);
        int visible = TextUtils.isEmpty(mSummary) ? View.GONE : View.VISIBLE;
        mSummaryView.setVisibility(visible);
    }

    public int getCheckedEntryIndex() {
        return mCheckedEntryIndex;
    }

    public void setCheckedEntryIndex(int checkedEntryIndex) {
        // Only the field changes; the spinner selection and mValue are left as they are.
        mCheckedEntryIndex = checkedEntryIndex;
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

    public void setEntries(CharSequence[] entries) {
        mEntries = entries;
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        mEntryValues = entryValues;
    }

    public String getHint() {
        return mHint;
    }

    public void setHint(String hint) {
        mHint = hint;
    }

    private AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
        //选择项发生改变时触发该事件
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // Index and value follow every selection, silent ones included, so getValue matches
            // the spinner even when no listener is told.
            mCheckedEntryIndex = position;
            mValue = mEntryValues[position].toString();
            // Compared before clearing: a silent position swallows only one callback, and only for
            // that exact position.
            boolean silent = position == mSilentPosition;
            mSilentPosition = -1;
            if (mOnDataChangedListener != null && !silent) {

                // The listener receives the position as text, not the entry value: picking the
                // third item passes "2".
                mOnDataChangedListener.onDataChanged(SpinnerRowView.this, position + "");
            }

        }
        //没有选中时触发
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };


    public void setOnDataChangedListener(ArrowRowView.OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }
}
