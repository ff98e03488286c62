/*
 * Shows a tappable row with a label, an optional summary, a radio button and a divider, configured
 * from the SwitchRowViewStyle attributes. Tapping the row while editable flips mChecked through
 * setChecked. initChecked pushes the state to the radio button and picks the label text from
 * textOn or textOff, falling back to the label. setChecked also calls the listener when the state
 * actually changes, while setChecked(checked, false) updates the view without telling it.
 * Construction calls setChecked before any listener can be attached, so the initial state is never
 * reported.
 */
package com.quanetia.android.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quanetia.android.common.R;

public class RadioButtonRowView extends LinearLayout {
    
    private String mLabel;
    private String mSummary;
    private String mTextOff;
    private String mTextOn;
    private boolean mChecked;
    private boolean mDividerVisible;
    private boolean mEditable;
    private TextView mLabelView;
    private TextView mSummaryView;
    private RadioButton mCheckedView;
    private View mDividerView;
    
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public RadioButtonRowView(Context context) {
        super(context);
        // Without attributes every field keeps its Java default: not editable, divider hidden and
        // no label text.
        initView(context);
    }
    
    public RadioButtonRowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public RadioButtonRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SwitchRowViewStyle, defStyleAttr, 0);
        if (attributes != null) {
            mLabel = attributes.getString(R.styleable.SwitchRowViewStyle_label);
            mSummary = attributes.getString(R.styleable.SwitchRowViewStyle_summary);
            mChecked = attributes.getBoolean(R.styleable.SwitchRowViewStyle_checked, false);
            mDividerVisible = attributes.getBoolean(R.styleable.SwitchRowViewStyle_dividerVisible, true);
            mEditable = attributes.getBoolean(R.styleable.SwitchRowViewStyle_editable, true);
            mTextOff = attributes.getString(R.styleable.SwitchRowViewStyle_android_textOff);
            mTextOn = attributes.getString(R.styleable.SwitchRowViewStyle_android_textOn);
            // Recycled only after every value has been copied into fields, since the TypedArray
            // must not be read once released.
            attributes.recycle();
        }
        initView(context);
    }
    
    protected void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's children to this LinearLayout, so the
        // lookups below search the row itself.
        View rootView = inflater.inflate(R.layout.layout_radio_button_view, this);
        mLabelView = (TextView) rootView.findViewById(R.id.label);
        mSummaryView = (TextView) rootView.findViewById(R.id.summary);
        mCheckedView = (RadioButton) rootView.findViewById(R.id.enable);
        mDividerView = rootView.findViewById(R.id.divider);

        // Order matters: setChecked writes the label view from mLabel, so it has to run after
        // setLabel has stored it.
        setLabel(mLabel);
        setSummary(mSummary);
        setChecked(mChecked);
        setDividerVisible(mDividerVisible);

        View root = rootView.findViewById(R.id.root);
        root.setClickable(true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isEditable()) {
                    return;
                }
                setChecked(!mChecked);
            }
        });
    }
    
    public void setOnCheckedChangeListener(RadioButtonRowView.OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        // Only stores the text; the label view is rewritten from mLabel at the next initChecked,
        // and only when the matching textOn or textOff is unset.
        mLabel = label;
    }

    public void setSummary(String summary) {
        mSummary = summary;
        mSummaryView.setText(mSummary);
        int visible = TextUtils.isEmpty(mSummary) ? View.GONE : View.VISIBLE;
        mSummaryView.setVisibility(visible);
    }
    
    public boolean getChecked() {
        return mChecked;
    }

    /**
     * Always rewrites the label. For example, with textOn "Enabled" and no textOff, checked shows
     * "Enabled" and unchecked shows mLabel.
     */
    public void initChecked(boolean checked) {
        mChecked = checked;
        mCheckedView.setChecked(mChecked);
        String on = mTextOn == null ? mLabel : mTextOn;
        String off = mTextOff == null ? mLabel : mTextOff;
        mLabelView.setText(mChecked ? on : off);
    }

    public void setChecked(boolean checked) {
        boolean oldChecked = mChecked;
        initChecked(checked);
        if (mOnCheckedChangeListener != null) {
            // Compares with the state before the call, so setting the same state twice notifies at
            // most once.
            if (oldChecked != checked) {
                mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
            }
        }
    }

    public void setChecked(boolean checked, boolean notifyListener) {
        if (notifyListener) {
            setChecked(checked);
        } else {
            initChecked(checked);
        }
    }

    public boolean isDividerVisible() {
        return mDividerVisible;
    }

    public void setDividerVisible(boolean dividerVisible) {
        mDividerVisible = dividerVisible;
        // The divider shows only when both flags hold at the time of this call; a later
        // setEditable does not re-evaluate it.
        int visible = mDividerVisible && mEditable ? View.VISIBLE : View.GONE;
        mDividerView.setVisibility(visible);
    }

    public boolean isEditable() {
        return mEditable;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean isChecked);
    }
}
