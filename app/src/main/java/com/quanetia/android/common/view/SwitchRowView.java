/*
 * Shows an on/off row with a label, an optional summary, a Switch and a divider, configured from
 * the SwitchRowViewStyle attributes. mChecked holds the state. initChecked copies it to the Switch
 * and to the label, choosing textOn or textOff and falling back to the label when either is unset.
 * setChecked runs initChecked and then calls the listener only if the state changed, while
 * setChecked(checked, false) skips the listener. A tap anywhere on the root toggles the state when
 * the row is editable.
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
import android.widget.Switch;
import android.widget.TextView;

import com.quanetia.android.common.R;

public class SwitchRowView extends LinearLayout {

    private String mLabel;
    private String mSummary;
    private String mTextOff;
    private String mTextOn;
    private boolean mChecked;
    private boolean mDividerVisible;
    private boolean mEditable;
    private TextView mLabelView;
    private TextView mSummaryView;
    private Switch mSwitchView;
    private View mDividerView;
    
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public SwitchRowView(Context context) {
        super(context);
        // No attributes are read, so the row starts unchecked, not editable, with its divider
        // hidden and no label.
        initView(context);
    }
    
    public SwitchRowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SwitchRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
            // Released once every value has been copied into fields.
            attributes.recycle();
        }
        initView(context);
    }
    
    protected void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.layout_switch_view, this);
        mLabelView = (TextView) rootView.findViewById(R.id.label);
        mSummaryView = (TextView) rootView.findViewById(R.id.summary);
        mSwitchView = (Switch) rootView.findViewById(R.id.enable);
        mDividerView = rootView.findViewById(R.id.divider);

        setLabel(mLabel);
        setSummary(mSummary);
        // Runs before a listener can be attached, so building the view never fires
        // onCheckedChanged. It must follow setLabel because it writes the label view from mLabel.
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
                // Toggles through setChecked, so each tap reports the flipped state to any
                // attached listener.
                setChecked(!mChecked);
            }
        });
    }
    
    public void setOnCheckedChangeListener(SwitchRowView.OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        // Stores the text only; the label view picks it up at the next initChecked when the
        // matching on/off text is unset.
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

    public void initChecked(boolean checked) {
        mChecked = checked;
        mSwitchView.setChecked(mChecked);
        String on = mTextOn == null ? mLabel : mTextOn;
        String off = mTextOff == null ? mLabel : mTextOff;
        // For example, with textOff "Off" and no textOn, unchecked shows "Off" and checked shows
        // mLabel.
        mLabelView.setText(mChecked ? on : off);
    }

    public void setChecked(boolean checked) {
        boolean oldChecked = mChecked;
        initChecked(checked);
        if (mOnCheckedChangeListener != null) {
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
        // The divider shows only when both the divider flag and editable hold at this call;
        // setEditable does not revisit it.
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
