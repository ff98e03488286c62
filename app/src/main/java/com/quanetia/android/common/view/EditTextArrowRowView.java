/*
 * A row that opens an edit screen when tapped and takes back the edited string as its value.
 * Editing settings come from EditTextArrowRowViewStyle attributes or setters and are packed as
 * extras into an intent for the EDIT_ENTITY action. The intent is launched through the base
 * class's helper fragment, with this view as the result callback. A RESULT_OK reply for this
 * request code becomes the new value through setValue, so data-changed listeners are told.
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

public class EditTextArrowRowView extends ArrowRowView implements ArrowRowView.OnActivityResult {
    /**
     * Results with any other request code are ignored. The value fits in the low 16 bits, which
     * fragment-started requests require.
     */
    private static final int REQUEST_CODE_EDIT = 65501;

    private String mEmptyError;
    private String mInvalidError;

    private String mMinThreshold;
    private String mMaxThreshold;
    private int mMaxInputLength;
    //extra_valueType
    private int mValueType;
    private int mInputType;
    private int mInputType2;
    private String mHint;

    private int mEntityType;

    private String mValidationRegex;
    private String mValidationError;

    private boolean mRequired;

    protected String mConfirmText;

    public EditTextArrowRowView(Context context) {
        super(context);
    }

    public EditTextArrowRowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextArrowRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int[] getAttrs() {
        return R.styleable.EditTextArrowRowViewStyle;
    }

    @Override
    public void obtainAttrs(TypedArray array){
        mLabel = array.getString(R.styleable.EditTextArrowRowViewStyle_label);
        mValue = array.getString(R.styleable.EditTextArrowRowViewStyle_value);
        mSummary = array.getString(R.styleable.EditTextArrowRowViewStyle_summary);
        mArrowVisible = array.getBoolean(R.styleable.EditTextArrowRowViewStyle_arrowVisible, true);
        mDividerVisible = array.getBoolean(R.styleable.EditTextArrowRowViewStyle_dividerVisible, true);
        mEditable = array.getBoolean(R.styleable.EditTextArrowRowViewStyle_editable, true);
        mUnit = array.getString(R.styleable.EditTextArrowRowViewStyle_unit);
        mStarVisible = array.getBoolean(R.styleable.EditTextArrowRowViewStyle_starVisible, false);

        mValueType = array.getInt(R.styleable.EditTextArrowRowViewStyle_valueType, 0);
        mMinThreshold = array.getString(R.styleable.EditTextArrowRowViewStyle_minThreshold);
        mMaxThreshold = array.getString(R.styleable.EditTextArrowRowViewStyle_maxThreshold);

        mEmptyError = array.getString(R.styleable.EditTextArrowRowViewStyle_emptyError);
        mInvalidError = array.getString(R.styleable.EditTextArrowRowViewStyle_invalidError);

        mInputType = array.getInt(R.styleable.EditTextArrowRowViewStyle_android_inputType, 1);
        mInputType2 = array.getInt(R.styleable.EditTextArrowRowViewStyle_inputType, 0);
        // The maximum input length is taken from the android:ems attribute.
        mMaxInputLength = array.getInt(R.styleable.EditTextArrowRowViewStyle_android_ems, 32);
        mHint = array.getString(R.styleable.EditTextArrowRowViewStyle_android_hint);
        mEntityType = array.getInt(R.styleable.EditTextArrowRowViewStyle_entityType, 0);

        mValidationRegex=array.getString(R.styleable.EditTextArrowRowViewStyle_validationRegex);
        mValidationError=array.getString(R.styleable.EditTextArrowRowViewStyle_validationError);

        mRequired = array.getBoolean(R.styleable.EditTextArrowRowViewStyle_required, false);

        mConfirmText = array.getString(R.styleable.EditTextArrowRowViewStyle_confirmText);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);

        // Runs after super.initView, so mRootView exists. Every constructor path reaches here, so
        // the tap handler is always installed.
        setOnEntityViewClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editable flag is checked on each tap, so a later setEditable call takes
                // effect without registering the listener again.
                if(!isEditable()) return;
                onBuiltinClicked(v);
            }
        });
    }

    public void onBuiltinClicked(View view){
        Intent i = new Intent("com.quanetia.android.common.action.EDIT_ENTITY");
        // Passes the raw value without the unit, which is also what the edit screen is expected to
        // return.
        i.putExtra("extra_key_value", getValue());
        i.putExtra("extra_key_label", getLabel());
        i.putExtra("extra_key_maxThreshold", getMaxThreshold());
        i.putExtra("extra_key_minThreshold", getMinThreshold());
        i.putExtra("extra_key_emptyError", getEmptyError());
        i.putExtra("extra_key_invalidError", getInvalidError());
        i.putExtra("extra_key_hint", getHint());
        i.putExtra("extra_key_inputType", getInputType());
        i.putExtra("extra_key_maxInputLength", getMaxInputLength());
        i.putExtra("extra_valueType", getValueType());
        i.putExtra("extra_key_entityType", getEntityType());
        i.putExtra("extra_key_validationRegex", getValidationRegex());
        i.putExtra("extra_key_validationError", getValidationError());
        i.putExtra("extra_key_required", isRequired());
        i.putExtra("extra_key_confirmText", mConfirmText);
        i.putExtra("extra_key_inputType2", mInputType2);
        // The view's context must itself be a FragmentActivity, not a wrapper, or this cast fails.
        // This view is the callback that receives the result.
        startActivityForResult((FragmentActivity) getContext(), i, REQUEST_CODE_EDIT, EditTextArrowRowView.this);
    }

    /**
     * These getters and setters only store settings; they are read again when the intent is built,
     * so a change applies on the next tap and triggers no redraw.
     */
    public int getValueType() {
        return mValueType;
    }

    public void setValueType(int mValueType) {
        this.mValueType = mValueType;
    }

    public String getMinThreshold() {
        return mMinThreshold;
    }

    public void setMinThreshold(String mMinThreshold) {
        this.mMinThreshold = mMinThreshold;
    }

    public String getMaxThreshold() {
        return mMaxThreshold;
    }

    public void setMaxThreshold(String mMaxThreshold) {
        this.mMaxThreshold = mMaxThreshold;
    }

    public int getMaxInputLength() {
        return mMaxInputLength;
    }

    public void setMaxInputLength(int mMaxInputLength) {
        this.mMaxInputLength = mMaxInputLength;
    }

    public int getInputType() {
        return mInputType;
    }

    public void setInputType(int mInputType) {
        this.mInputType = mInputType;
    }

    public int getInputType2() {
        return mInputType2;
    }

    public void setInputType2(int mInputType2) {
        this.mInputType2 = mInputType2;
    }

    public String getHint() {
        return mHint;
    }

    public void setHint(String mHint) {
        this.mHint = mHint;
    }

    public int getEntityType() {
        return mEntityType;
    }

    public void setEntityType(int mEntityType) {
        this.mEntityType = mEntityType;
    }

    public String getEmptyError() {
        return mEmptyError;
    }

    public void setEmptyError(String mEmptyError) {
        this.mEmptyError = mEmptyError;
    }

    public String getInvalidError() {
        return mInvalidError;
    }

    public void setInvalidError(String mInvalidError) {
        this.mInvalidError = mInvalidError;
    }

    public String getValidationRegex() {
        return mValidationRegex;
    }

    public void setValidationRegex(String mValidationRegex) {
        this.mValidationRegex = mValidationRegex;
    }

    public String getValidationError() {
        return mValidationError;
    }

    public void setValidationError(String mValidationError) {
        this.mValidationError = mValidationError;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public void setRequired(boolean mRequired) {
        this.mRequired = mRequired;
    }

    public String getConfirmText() {
        return mConfirmText;
    }

    public void setConfirmText(String mConfirmText) {
        this.mConfirmText = mConfirmText;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed edit leaves the value as it was.
        if (requestCode == REQUEST_CODE_EDIT && Activity.RESULT_OK == resultCode) {
            // If the extra is missing, null becomes the value, and the listener still fires when
            // the old value was non-null.
            setValue(data.getStringExtra("extra_key_value"));
        }
    }
}
