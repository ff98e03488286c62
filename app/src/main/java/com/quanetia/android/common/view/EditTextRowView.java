/*
 * A form row widget that pairs label, summary, error, star and divider views with a text editor
 * and a clear button, all found by id in an inflated layout. obtainAttrs reads the layout
 * attributes before initView inflates the layout, pushes those values into the views, and picks
 * the keyboard type, key listener and input filters from the entity and value types. Each text
 * change runs a watcher that clears the error and calls performDone and the validators: numeric
 * range, entity format, regex, and a database lookup for PINs. It shows the first failure's
 * message and reports the text, or null, to the data-changed listener. The accepted value, with
 * its unit suffix removed, is kept in mValue for getValue; setters for thresholds, types and
 * entity only store the field and do not rebuild the editor setup.
 */
package com.quanetia.android.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.quanetia.android.common.R;
import com.quanetia.android.common.data.dao.PersonnelDao;
import com.quanetia.android.gui.util.SoftKeyboardStateHelper;
import com.quanetia.android.gui.util.ViewHelper;
import com.quanetia.android.util.ValidationUtils;

import io.reactivex.functions.Consumer;

import java.sql.SQLException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class EditTextRowView extends LinearLayout {

    private static final String TAG = "EditTextRowView";

    /**
     * Values of the custom inputType attribute. initView reacts only to INPUT_TYPE_ALPHANUM,
     * compared with ==.
     */
    public static final int INPUT_TYPE_NONE = 0x0;
    public static final int INPUT_TYPE_NUMBER = 0x1;
    public static final int INPUT_TYPE_ALPHABET = 0x10;
    public static final int INPUT_TYPE_TEXT = 0x00001000;
    public static final int INPUT_TYPE_ALPHANUM = 0x00000100;

    /**
     * Values of the entityType attribute. Every check compares mEntityType with ==, so a row has
     * one entity type, and OR-ing two values matches none of them.
     */
    public static final int ENTITY_TYPE_NONE = 0x0;
    public static final int ENTITY_TYPE_PIN = 0x1;
    public static final int ENTITY_TYPE_IDENTITY_NUMBER = 0x00000010;
    public static final int ENTITY_TYPE_PHONE = 0x00000002;
    public static final int ENTITY_TYPE_PASSWORD = 0x00010000;
    public static final int ENTITY_TYPE_HOST = 0x00000100;
    public static final int ENTITY_TYPE_PORT = 0x00001000;
    public static final int ENTITY_TYPE_EMAIL = 0x10000000;
    public static final int ENTITY_TYPE_FILE_NAME = 0x00100000;
    public static final int ENTITY_TYPE_IP = 0x01000000;


    /**
     * Values of the valueType attribute. They pick the number parser in validateInput and the
     * input filters in initView; string rows skip the range check.
     */
    public static final int VALUE_TYPE_INTEGER_VALUE = 0;
    public static final int VALUE_TYPE_LONG_VALUE = 1;
    public static final int VALUE_TYPE_FLOAT_VALUE = 2;
    public static final int VALUE_TYPE_DOUBLE_VALUE = 3;
    public static final int VALUE_TYPE_STRING_VALUE = 4;

    protected String mLabel;
    /**
     * Last value set through initValue or accepted by performDone. performDone stores it without
     * the unit, while initValue stores its argument as given.
     */
    protected String mValue;
    protected String mSummary;
    protected boolean mDividerVisible;
    protected boolean mEditable;
    protected String mUnit;
    protected boolean mStarVisible;
    /**
     * Value from the layout's value attribute, captured once in initView. performDone falls back
     * to it when a numeric row with both bounds is emptied.
     */
    private String mOriginalValue;
    /**
     * Range bounds kept as strings and parsed with the parser for mValueType on each check. The
     * max bound's length also becomes the length filter for integer and long rows.
     */
    private String mMinThreshold;
    private String mMaxThreshold;
    private int mValueType;
    /**
     * Read from android:ems (default 32). initView uses it as the length filter and as the cap on
     * the initial cursor position.
     */
    private int mMaxInputLength;
    /**
     * android:inputType. preverifyInputType replaces it for host, IP, port and password entities
     * before it is given to the editor.
     */
    private int mInputType;
    /**
     * The custom inputType attribute, kept apart from android:inputType.
     */
    private int mInputType2;
    private String mHint;
    private String mEmptyError;
    private String mInvalidError;
    private int mImeOption;
    private int mEntityType;
    private String mValidationRegex;
    /**
     * Compiled form of mValidationRegex, or null when no regex is set, which turns validateInput3
     * off.
     */
    private Pattern mRegexPattern;
    private String mValidationError;
    protected String mConfirmText;
    private boolean mRequired;

    private TextView mLabelView;
    private TextView mSummaryView;
    private TextView mErrorView;
    private View mDividerView;
    private ImageView mStarView;
    protected View mRootView;

    private TextInputLayout mInputLayout;
    private TextInputEditText mEditor;
    private ImageView mClearView;


    public interface OnDataChangedListener {
        void onDataChanged(View view, String value);
    }

    protected ArrowRowView.OnDataChangedListener mOnDataChangedListener;

    /**
     * Limits the digits after the decimal point for float and double rows. It counts the digits
     * already after the dot in the current text. For an insertion after the dot, it trims the
     * inserted text by that count minus two.
     */
    private InputFilter mFloatInputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // 为空，允许删除等操作
            if (TextUtils.isEmpty(source)) {
                return null;
            }

            String value = dest.toString();
            // split takes a regex, so the dot is escaped. A trailing dot, as in "1.", yields one
            // piece and skips the check.
            String[] keep = value.split("\\.");
            // Only insertions after the dot are limited; editing the whole-number part passes
            // unchanged.
            if (keep.length > 1 && dstart > value.indexOf('.')) {
                // For "1.23" plus "4", 2 + 1 - 3 = 0, so "4" is kept. For "1.234" plus "5", 3 + 1
                // - 3 = 1, so "5" is cut to nothing. Typing one digit at a time therefore stops at
                // three decimals.
                int decimalDigits = keep[1].length() + 1 -3;
                if (decimalDigits > 0) {
                    return source.subSequence(start, end - decimalDigits);
                }
            }

            return null;
        }
    };

    /**
     * Reads no attributes, so initView runs with every field at its Java default instead of the
     * defaults in obtainAttrs; for example, mEditable is false.
     */
    public EditTextRowView(Context context) {
        super(context);
        initView(context);
    }

    public EditTextRowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTextRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes must be read before initView, because initView pushes mLabel, mValue and the
        // others into the views. The TypedArray is recycled once its values are copied out.
        TypedArray a = context.obtainStyledAttributes(attrs, getAttrs(), defStyleAttr, 0);
        if (null != a) {
            obtainAttrs(a);
            a.recycle();
        }
        // The listener fields declared further down are already set here, because Java runs field
        // initializers right after super().
        initView(context);
    }

    /**
     * A subclass that returns a different array must also override obtainAttrs, since the indices
     * read there belong to this array.
     */
    protected int[] getAttrs() {
        return R.styleable.EditTextArrowRowViewStyle;
    }

    protected void obtainAttrs(TypedArray a) {
        mLabel = a.getString(R.styleable.EditTextArrowRowViewStyle_label);
        mValue = a.getString(R.styleable.EditTextArrowRowViewStyle_value);
        mSummary = a.getString(R.styleable.EditTextArrowRowViewStyle_summary);
        mDividerVisible = a.getBoolean(R.styleable.EditTextArrowRowViewStyle_dividerVisible, true);
        mEditable = a.getBoolean(R.styleable.EditTextArrowRowViewStyle_editable, true);
        mUnit = a.getString(R.styleable.EditTextArrowRowViewStyle_unit);
        mStarVisible = a.getBoolean(R.styleable.EditTextArrowRowViewStyle_starVisible, false);
        mValueType = a.getInt(R.styleable.EditTextArrowRowViewStyle_valueType, VALUE_TYPE_INTEGER_VALUE);

        mMinThreshold = a.getString(R.styleable.EditTextArrowRowViewStyle_minThreshold);
        mMaxThreshold = a.getString(R.styleable.EditTextArrowRowViewStyle_maxThreshold);
        mEmptyError = a.getString(R.styleable.EditTextArrowRowViewStyle_emptyError);
        mInvalidError = a.getString(R.styleable.EditTextArrowRowViewStyle_invalidError);
        mInputType = a.getInt(R.styleable.EditTextArrowRowViewStyle_android_inputType, InputType.TYPE_CLASS_TEXT);
        mInputType2 = a.getInt(R.styleable.EditTextArrowRowViewStyle_inputType, INPUT_TYPE_NONE);
        mImeOption = a.getInt(R.styleable.EditTextArrowRowViewStyle_imeOptions, EditorInfo.IME_ACTION_DONE);
        // android:ems is read as the maximum number of characters, not as a width.
        mMaxInputLength = a.getInt(R.styleable.EditTextArrowRowViewStyle_android_ems, 32);
        mHint = a.getString(R.styleable.EditTextArrowRowViewStyle_android_hint);
        mEntityType = a.getInt(R.styleable.EditTextArrowRowViewStyle_entityType, ENTITY_TYPE_NONE);
        mValidationRegex = a.getString(R.styleable.EditTextArrowRowViewStyle_validationRegex);
        mValidationError = a.getString(R.styleable.EditTextArrowRowViewStyle_validationError);
        mConfirmText = a.getString(R.styleable.EditTextArrowRowViewStyle_confirmText);
        mRequired = a.getBoolean(R.styleable.EditTextArrowRowViewStyle_required, false);
    }


    protected void initView(Context context) {
        mContext = context;
        // Inflating with this view as parent attaches the layout's views to this LinearLayout, so
        // the findViewById calls below search them.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_edit_row_view, this);

        mLabelView = view.findViewById(R.id.label);
        mErrorView = view.findViewById(R.id.error);
        mDividerView = view.findViewById(R.id.divider);
        mStarView = view.findViewById(R.id.star);
        mSummaryView = view.findViewById(R.id.summary);
        mInputLayout = view.findViewById(R.id.input_layout);
        mEditor = view.findViewById(R.id.editor);
        mClearView = view.findViewById(R.id.iv_clear);

        // No text watcher or data listener is attached yet, so setValue here fills the editor with
        // no validation or notification. The filters set further down do not apply to this initial
        // text either.
        setLabel(mLabel);
        setValue(mValue);
        setSummary(mSummary);
        setStarVisible(mStarVisible);
        setDividerVisible(mDividerVisible);
        setHint(mHint);
        mRootView = view.findViewById(R.id.root);

        /**
         * 原始值记录到初始化值中
         */
        mOriginalValue = mValue;
        // When no emptyError is given, a required row left empty shows the hint text as its error.
        if (TextUtils.isEmpty(mEmptyError)) {
            mEmptyError = mHint;
        }
        if (!TextUtils.isEmpty(mValidationRegex)) {
            // MULTILINE only changes how ^ and $ behave; validateInput3 uses matches(), which
            // always tests the whole text.
            mRegexPattern = Pattern.compile(mValidationRegex, Pattern.MULTILINE);
        }
        // The entity type overrides the layout's input type for host, IP, port and password rows.
        mInputType = preverifyInputType(mInputType);
        mEditor.setInputType(mInputType);
        if (mEntityType == ENTITY_TYPE_IP) {
            // Limits typed characters to digits and dots for IP rows.
            mEditor.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        }
        /**
         * 只支持英文以及数字
         */
        if (mInputType2 == INPUT_TYPE_ALPHANUM) {
            // This replaces the input type set just above, including one chosen from the entity
            // type.
            mEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        // setFilters replaces the whole filter list, so exactly one branch decides the filters.
        // Integer and long rows with a max bound get a length equal to that bound's text; for
        // example, max "9999" allows 4 characters. IP and port rows get 64 and 5 only when neither
        // numeric branch matched.
        if (mValueType == VALUE_TYPE_FLOAT_VALUE || mValueType == VALUE_TYPE_DOUBLE_VALUE) {
            mEditor.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mMaxInputLength), mFloatInputFilter});
        } else if ((mValueType == VALUE_TYPE_INTEGER_VALUE || mValueType == VALUE_TYPE_LONG_VALUE)
                && !TextUtils.isEmpty(mMaxThreshold)) {
            mEditor.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mMaxThreshold.length())});
        } else {
            if (mEntityType == ENTITY_TYPE_IP) {
                mEditor.setFilters(new InputFilter[] {new InputFilter.LengthFilter(64)});
                // mMaxInputLength is updated to match, so the cursor cap below uses the same
                // limit.
                mMaxInputLength = 64;
            } else if (mEntityType == ENTITY_TYPE_PORT) {
                mEditor.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
                mMaxInputLength = 5;
            } else {
                mEditor.setFilters(new InputFilter[] {new InputFilter.LengthFilter(mMaxInputLength)});
            }

        }
        // The cursor goes after the value text, so with a unit it sits before the unit. For
        // example, value "70" shown as "70kg" puts the cursor at 2. The cap keeps the cursor
        // within mMaxInputLength for a longer value.
        int length = mValue == null ? 0 : mValue.length();
        mEditor.setSelection(length > mMaxInputLength ? mMaxInputLength : length);
        mEditor.setImeOptions(mImeOption);
        mEditor.setOnEditorActionListener(mEditorListener);
        // The watcher is added only after the initial text is set, so construction raises no
        // data-changed callback.
        mEditor.addTextChangedListener(mTextChangedListener);
        SoftKeyboardStateHelper keyboardStateHelper = new SoftKeyboardStateHelper(view);
        keyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {

            }

            @Override
            public void onSoftKeyboardClosed() {

            }
        });

        mClearView = findViewById(R.id.iv_clear);
        ViewHelper.expandViewTouchDelegate(mClearView, 5, 5, 5, 5);
        mClearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the text watcher like typing, so the error is reset and
                // the listener hears about the empty text.
                mEditor.setText(null);
            }
        });
        // Applies the initial editable state and text to the clear button.
        setClearViewVisible();
    }

    private TextWatcher mTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The error is cleared on every change; a check below that fails sets it again.
            mErrorView.setVisibility(View.GONE);
            mErrorView.setText(null);
            setClearViewVisible();
            // Accepted text is reported as typed, unit included, while performDone stores it
            // without the unit: "70kg" is reported, but getValue returns "70". An emptied numeric
            // row with both bounds set is also accepted; it is reported as "" while getValue
            // returns the original value.
            if (performDone()) {
                if (mOnDataChangedListener != null) {
                    mOnDataChangedListener.onDataChanged(EditTextRowView.this, s.toString());
                }
                return;
            }

            // For an editable row, reaching here means performDone rejected the text, so the
            // checks normally fail again and null is sent. performDone always returns false for a
            // non-editable row, so these checks alone decide there. Empty text is reported as
            // null.
            if (TextUtils.isEmpty(s.toString())) {
                if (mOnDataChangedListener != null) {
                    mOnDataChangedListener.onDataChanged(EditTextRowView.this, null);
                }
            } else {
                // && stops at the first failing check, so only that check's error message shows.
                if (validateInput(s.toString()) && validateInput2(s.toString()) && validateInput3(s.toString())
                        && validateInput4(s.toString())) {
                    if (mOnDataChangedListener != null) {
                        mOnDataChangedListener.onDataChanged(EditTextRowView.this, s.toString());
                    }
                } else {
                    if (mOnDataChangedListener != null) {
                        mOnDataChangedListener.onDataChanged(EditTextRowView.this, null);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Range check on the number before the unit. It returns true when both bounds are null, and
     * for string rows, where no parser branch matches. With unit "kg" and bounds "0" and "200",
     * "70kg" parses to 70 and passes, while "250kg" shows mInvalidError.
     */
    private boolean validateInput(final String inputValue) {
        if (mMaxThreshold == null && mMinThreshold == null) {
            return true;
        }
        String number = withoutUnit(inputValue);
        try {
            if (mValueType == VALUE_TYPE_INTEGER_VALUE) {
                // A number outside int range, such as "3000000000", makes parseInt throw, and the
                // catch below reports it as invalid.
                int value = Integer.parseInt(number);
                int minValue = Integer.parseInt(mMinThreshold);
                int maxValue = Integer.parseInt(mMaxThreshold);
                if (value < minValue || value > maxValue) {
                    mErrorView.setText(mInvalidError);
                    mErrorView.setVisibility(View.VISIBLE);
                    return false;
                }
            }
            if (mValueType == VALUE_TYPE_LONG_VALUE) {
                long value = Long.parseLong(number);
                long minValue = Long.parseLong(mMinThreshold);
                long maxValue = Long.parseLong(mMaxThreshold);
                if (value < minValue || value > maxValue) {
                    mErrorView.setText(mInvalidError);
                    mErrorView.setVisibility(View.VISIBLE);
                    return false;
                }
            }
            if (mValueType == VALUE_TYPE_FLOAT_VALUE) {
                float value = Float.parseFloat(number);
                float minValue = Float.parseFloat(mMinThreshold);
                float maxValue = Float.parseFloat(mMaxThreshold);
                if (value < minValue || value > maxValue) {
                    mErrorView.setText(mInvalidError);
                    mErrorView.setVisibility(View.VISIBLE);
                    return false;
                }
            }
            if (mValueType == VALUE_TYPE_DOUBLE_VALUE) {
                double value = Double.parseDouble(number);
                double minValue = Double.parseDouble(mMinThreshold);
                double maxValue = Double.parseDouble(mMaxThreshold);
                if (value < minValue || value > maxValue) {
                    mErrorView.setText(mInvalidError);
                    mErrorView.setVisibility(View.VISIBLE);
                    return false;
                }
            }
        } catch (NumberFormatException | NullPointerException e) {
            mErrorView.setText(mInvalidError);
            mErrorView.setVisibility(View.VISIBLE);
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Checks the text's format for the row's entity type through ValidationUtils, showing the
     * matching string resource on failure. NONE and PASSWORD rows pass unchecked; at most one
     * branch below can match, since mEntityType holds a single value.
     */
    private boolean validateInput2(final String inputValue) {
        if (mEntityType == ENTITY_TYPE_NONE || mEntityType == ENTITY_TYPE_PASSWORD) {
            return true;
        }
        if (mEntityType == ENTITY_TYPE_PIN) {
            if (!ValidationUtils.validateAlphanumeric(inputValue)) {
                mErrorView.setText(mContext.getString(R.string.zkbioid_error_invalid_pin));
                mErrorView.setVisibility(View.VISIBLE);
                return false;
            }
        }
        if (mEntityType == ENTITY_TYPE_IDENTITY_NUMBER) {
            if (!ValidationUtils.validateIdentityNumber(mContext, inputValue, false)) {
                mErrorView.setText(mContext.getString(R.string.zkbioid_error_invalid_identity_number));
                mErrorView.setVisibility(View.VISIBLE);
                return false;
            }
        }
        if (mEntityType == ENTITY_TYPE_PORT) {
            if (!ValidationUtils.validatePort(inputValue)) {
                mErrorView.setText(mContext.getString(R.string.zkbioid_error_invalid_port));
                mErrorView.setVisibility(View.VISIBLE);
                return false;
            }
        }
        if (mEntityType == ENTITY_TYPE_HOST) {
            if (!ValidationUtils.validateUrl(inputValue)) {
                mErrorView.setText(mContext.getString(R.string.zkbioid_error_invalid_url));
                mErrorView.setVisibility(View.VISIBLE);
                return false;
            }
        }
        if (mEntityType == ENTITY_TYPE_FILE_NAME) {
            if (!ValidationUtils.validateFileName(inputValue)) {
                mErrorView.setText(mContext.getString(R.string.zkbioid_error_invalid_file_name));
                mErrorView.setVisibility(View.VISIBLE);
                return false;
            }
        }

        if (mEntityType == ENTITY_TYPE_IP) {
            if (!ValidationUtils.validateIp(inputValue)) {
                mErrorView.setText(mContext.getString(R.string.zkbioid_error_invalid_ip_address));
                mErrorView.setVisibility(View.VISIBLE);
                return false;
            }
        }

        if (mEntityType == ENTITY_TYPE_EMAIL) {
            if (!ValidationUtils.validateEmail(inputValue)) {
                mErrorView.setText(mContext.getString(R.string.zkbioid_error_invalid_email_address));
                mErrorView.setVisibility(View.VISIBLE);
                return false;
            }
        }

        if (mEntityType == ENTITY_TYPE_PHONE) {
            if (!ValidationUtils.validatePhone(inputValue)) {
                mErrorView.setText(mContext.getString(R.string.zkbioid_error_invalid_phone_number));
                mErrorView.setVisibility(View.VISIBLE);
                return false;
            }
        }
        return true;
    }

    /**
     * Whole-text match against the compiled pattern; a failure shows mValidationError.
     */
    private boolean validateInput3(final String inputValue) {
        if (mRegexPattern == null) {
            return true;
        }
        if (!mRegexPattern.matcher(inputValue).matches()) {
            mErrorView.setText(mValidationError);
            mErrorView.setVisibility(View.VISIBLE);
            return false;

        }
        return true;
    }

    /**
     * Applies to PIN rows only: if the lookup through PersonnelDao returns a row, the PIN is taken
     * and the error is shown. A new DAO is created on each call, and the call happens on every
     * text change. On SQLException the trace is printed and the input passes.
     */
    private boolean validateInput4(final String inputValue) {
        if (mEntityType != ENTITY_TYPE_PIN) {
            return true;
        }
        PersonnelDao personnelDao = new PersonnelDao(mContext);
        try {
            if (personnelDao.queryByPinNoCase(inputValue) != null) {
                mErrorView.setText(mContext.getString(R.string.zkbioid_error_pin_existed));
                mErrorView.setVisibility(View.VISIBLE);
                return false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * IP and port rows get the number class with the decimal flag, which lets a dot be typed.
     * Other entity types keep the layout's value.
     */
    private int preverifyInputType(final int inputType) {
        if (mEntityType == ENTITY_TYPE_HOST) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        }
        if (mEntityType == ENTITY_TYPE_IP) {
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }

        if (mEntityType == ENTITY_TYPE_PORT) {
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }

        if (mEntityType == ENTITY_TYPE_PASSWORD) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        return inputType;
    }


    /**
     * Returning false lets the framework run its default handling, so Done or Next only moves on
     * when performDone accepts the text. Returning true consumes the action and keeps focus in the
     * field while the error shows. Every other action, Back key release included, is also
     * consumed.
     */
    private TextView.OnEditorActionListener mEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (performDone()) {
                    return false;
                }
            } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if (performDone()) {
                    return false;
                }
            }else {
                if (event != null && event.getAction() == KeyEvent.ACTION_UP
                        && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                    return true;
                }

            }
            return true;
        }
    };

    /**
     * The clear button shows only for an editable row that has text.
     */
    private void setClearViewVisible(){
        if (isEditable()){
            mClearView.setVisibility(mEditor.getEditableText().length() > 0 ? View.VISIBLE : View.GONE);
        } else {
            mClearView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the row is editable and the text passes the checks. Empty text is an
     * error only for a required row; otherwise the format checks are skipped, but the PIN lookup
     * still runs. Text that passes is kept, without its unit, as the value getValue returns.
     */
    private boolean performDone() {
        // Non-editable rows are never accepted here, so onTextChanged falls back to running the
        // checks itself.
        if (!isEditable()) {
            return false;
        }
        String value = mEditor.getEditableText().toString();
        if (TextUtils.isEmpty(value) && mRequired) {
            mErrorView.setText(mEmptyError);
            mErrorView.setVisibility(View.VISIBLE);
            return false;
        }
        // Format and regex checks are skipped for empty text, since the required case was handled
        // above.
        if (!TextUtils.isEmpty(value)) {
            if (!validateInput(value) || !validateInput2(value)
                    || !validateInput3(value)) {
                return false;
            }
        }

        if (!validateInput4(value)) {
            return false;
        }

        // mOriginalValue is set once in initView and changed by neither initValue nor setValue.
        // With original "30" and bounds "0" to "100", clearing the field stores "30" instead of an
        // empty value.
        if (TextUtils.isEmpty(value) && mValueType != VALUE_TYPE_STRING_VALUE
                && !TextUtils.isEmpty(mMinThreshold)
                && !TextUtils.isEmpty(mMaxThreshold)) {
            if (!TextUtils.isEmpty(mOriginalValue)) {
                value = mOriginalValue;
            }
        }
        mValue = withoutUnit(value);
        return true;
    }

    /** The text with a trailing unit taken off, as the editor shows the value with its unit. */
    private String withoutUnit(String text) {
        // With unit "kg", "70kg" gives "70" but "70 kg" gives "70 ", since only the exact suffix
        // is removed. Text without the suffix comes back unchanged.
        return !TextUtils.isEmpty(mUnit) && text.endsWith(mUnit)
                ? text.substring(0, text.length() - mUnit.length()) : text;
    }


    public boolean isDividerVisible() {
        return mDividerVisible;
    }

    public void setDividerVisible(boolean dividerVisible) {
        mDividerVisible = dividerVisible;
        mDividerView.setVisibility(mDividerVisible ? VISIBLE : GONE);
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
        mLabelView.setText(mLabel);
    }

    /**
     * May differ from the editor text: a rejected edit leaves the last accepted or set value in
     * place.
     */
    public String getValue() {
        return mValue;
    }

    /**
     * Shows the value followed by the unit, so "70" and "kg" become "70kg"; an empty value shows
     * no unit. Once the watcher is attached, setText runs onTextChanged, so performDone may
     * overwrite mValue and the listener may be called on this path too.
     */
    public void initValue(String value) {
        this.mValue = value;
        if(!TextUtils.isEmpty(mValue) && !TextUtils.isEmpty(mUnit)){
            mEditor.setText(mValue + mUnit);
        }else{
            mEditor.setText(mValue);
        }
    }

    /**
     * initValue's setText already triggers the watcher. The listener is then called again with
     * mValue when the old value was null or differs by equals, so one call can reach the listener
     * twice.
     */
    public void setValue(String value) {
        String oldValue = mValue;
        initValue(value);
        if (mOnDataChangedListener != null) {
            if (oldValue == null || !oldValue.equals(value)) {
                mOnDataChangedListener.onDataChanged(this, mValue);
            }
        }
    }

    /**
     * Puts raw text in the editor without adding the unit or setting mValue. The watcher then
     * decides, through performDone, whether mValue changes.
     */
    public void setText(String text) {
        mEditor.setText(text);
    }

    /**
     * With notify false, only the explicit notification is skipped; the watcher still runs and can
     * call the listener.
     */
    public void setValue(String value, boolean notify) {
        if (notify) {
            setValue(value);
        } else {
            initValue(value);
        }
    }

    public void setSummary(String summary) {
        mSummary = summary;
        mSummaryView.setText(mSummary);
        mSummaryView.setVisibility(!TextUtils.isEmpty(mSummary) ? VISIBLE : GONE);
    }

    public void setHint(String hint) {
        mHint = hint;
        mEditor.setHint(mHint);
    }

    /**
     * This row has no arrow: isArrowVisible always returns false and setArrowVisible does nothing.
     */
    public boolean isArrowVisible() {
        return false;
    }

    public void setArrowVisible(boolean arrowVisible) {

    }

    public boolean isEditable() {
        return mEditable;
    }

    /**
     * Turning editing off also hides the star, and turning it back on does not restore it.
     * initView does not call this method, so at construction mEditable affects only the clear
     * button and performDone, not the editor's enabled state.
     */
    public void setEditable(boolean editable) {
        mEditable = editable;
        if (mStarVisible && !editable) {
            setStarVisible(false);
        }
        if (!mEditable) {
            mClearView.setVisibility(GONE);
            mEditor.setClickable(false);
            mEditor.setEnabled(false);
        } else {
            mEditor.setClickable(true);
            mEditor.setEnabled(true);
            setClearViewVisible();
        }
    }

    public boolean isStarVisible() {
        return mStarVisible;
    }

    public void setStarVisible(boolean starVisible) {
        mStarVisible = starVisible;
        mStarView.setVisibility(mStarVisible ? VISIBLE : GONE);
    }

    /**
     * Set in initView and used for string resources and the PersonnelDao in the validators.
     */
    private Context mContext;

    /**
     * RxView.clicks installs its own click listener on mRootView, replacing the one set just
     * above. Clicks therefore reach the listener through this subscription, and throttleFirst
     * passes the first click and drops the rest for one second. A null listener changes nothing.
     */
    public void setOnEntityViewClickListener(final OnClickListener listener) {
        if (null != listener) {
            mRootView.setClickable(true);
            mRootView.setOnClickListener(listener);
            RxView.clicks(mRootView).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) {
                    listener.onClick(mRootView);
                }
            });
        }
    }

    /**
     * Replaces any earlier listener; null turns notifications off, since every call site checks
     * for null.
     */
    public void setOnDataChangedListener(ArrowRowView.OnDataChangedListener onDataChangedListener) {
        mOnDataChangedListener = onDataChangedListener;
    }

    public int getValueType() {
        return mValueType;
    }

    /**
     * Only validation picks up the new type; the editor filters chosen in initView stay as they
     * were.
     */
    public void setValueType(int valueType) {
        mValueType = valueType;
    }

    public String getMinThreshold() {
        return mMinThreshold;
    }

    public void setMinThreshold(String minThreshold) {
        mMinThreshold = minThreshold;
    }

    public String getMaxThreshold() {
        return mMaxThreshold;
    }

    /**
     * The next range check uses the new bound, but the length filter derived from the max bound in
     * initView is not updated.
     */
    public void setMaxThreshold(String maxThreshold) {
        mMaxThreshold = maxThreshold;
    }

    public int getMaxInputLength() {
        return mMaxInputLength;
    }

    /**
     * Stored only; the editor's length filter was fixed in initView.
     */
    public void setMaxInputLength(int mMaxInputLength) {
        this.mMaxInputLength = mMaxInputLength;
    }

    public int getInputType() {
        return mInputType;
    }

    /**
     * Stored only; the editor keeps the input type set in initView.
     */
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

    public int getEntityType() {
        return mEntityType;
    }

    /**
     * The validators use the new type at once, but the keyboard type, key listener and filters
     * chosen in initView do not change.
     */
    public void setEntityType(int mEntityType) {
        this.mEntityType = mEntityType;
    }

    public String getEmptyError() {
        return mEmptyError;
    }

    /**
     * Shown by performDone when a required row is empty.
     */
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
        // The compiled pattern is rebuilt here so validateInput3 uses the new regex.
        this.mValidationRegex = mValidationRegex;
        // An empty or null regex turns the check off, and an invalid one makes Pattern.compile
        // throw PatternSyntaxException.
        mRegexPattern = TextUtils.isEmpty(mValidationRegex) ? null
                : Pattern.compile(mValidationRegex, Pattern.MULTILINE);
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

    /**
     * performDone reads this on each change. The star is set separately, so it does not follow
     * this flag.
     */
    public void setRequired(boolean mRequired) {
        this.mRequired = mRequired;
    }

    public String getConfirmText() {
        return mConfirmText;
    }

    public void setConfirmText(String mConfirmText) {
        this.mConfirmText = mConfirmText;
    }
}
