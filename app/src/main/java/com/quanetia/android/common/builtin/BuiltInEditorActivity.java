/*
 * Shows a one-field editor whose setup comes entirely from Intent extras, and returns the entered
 * text to the caller as an activity result. A caller fills an Intent through the nested Builder
 * and starts the activity. onCreate inflates the layout, and initializeUIs reads every extra into
 * fields and sets the input type, length filters, hint, title and clear button, while the result
 * defaults to cancelled. Confirming through the toolbar Done item or the keyboard Done key runs
 * performDone. It checks the required rule, then the numeric range, the entity format and an
 * optional regex in that order, showing the first error on the TextInputLayout. Only when every
 * check passes does it store the text under two result keys and finish.
 */
package com.quanetia.android.common.builtin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetia.android.common.R;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.data.dao.PersonnelDao;
import com.quanetia.android.gui.util.SoftInputUtils;
import com.quanetia.android.util.ValidationUtils;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends the base activity, which provides the toolbar, the editable-permission check, the
 * no-permission message and the touch-delegate helper used below.
 */
public class BuiltInEditorActivity extends ZKBioIdActivity {
    /**
     * Keys for the extras read in initializeUIs. The min and max thresholds are read with
     * getStringExtra, so a caller that skips Builder must put them as String extras or they read
     * back as null.
     */
    public static final String EXTRA_HINT = "extra_key_hint";
    public static final String EXTRA_VALUE = "extra_key_value";
    public static final String EXTRA_LABEL = "extra_key_label";
    public static final String EXTRA_INPUT_TYPE = "extra_key_inputType";
    public static final String EXTRA_INPUT_TYPE2 = "extra_key_inputType2";
    public static final String EXTRA_ENTITY_TYPE = "extra_key_entityType";
    public static final String EXTRA_VALUE_TYPE = "extra_valueType";
    public static final String EXTRA_MAX_INPUT_LENGTH = "extra_key_maxInputLength";
    public static final String EXTRA_MIN_THRESHOLD = "extra_key_minThreshold";
    public static final String EXTRA_MAX_THRESHOLD = "extra_key_maxThreshold";
    public static final String EXTRA_EMPTY_ERROR = "extra_key_emptyError";
    public static final String EXTRA_INVALID_ERROR = "extra_key_invalidError";
    public static final String EXTRA_VALIDATION_REGEX = "extra_key_validationRegex";
    public static final String EXTRA_VALIDATION_ERROR = "extra_key_validationError";
    public static final String EXTRA_REQUIRED = "extra_key_required";
    public static final String EXTRA_CONFIRM_TEXT = "extra_key_confirmText";

    /**
     * Entity types choose the default title, hint and input type and a format check. Every
     * comparison uses ==, so each value is a single choice and an OR of two values matches no
     * branch. NONE and PASSWORD skip the format checks.
     */
    public static final int ENTITY_TYPE_NONE = 0;
    public static final int ENTITY_TYPE_PIN = 0x01;
    public static final int ENTITY_TYPE_IDENTITY_NUMBER = 0x10;
    public static final int ENTITY_TYPE_PORT = 0x1000;
    public static final int ENTITY_TYPE_HOST = 0x100;
    public static final int ENTITY_TYPE_FILE_NAME = 0x100000;
    public static final int ENTITY_TYPE_IP = 0x1000000;
    public static final int ENTITY_TYPE_PHONE = 0x02;
    public static final int ENTITY_TYPE_EMAIL = 0x10000000;
    public static final int ENTITY_TYPE_PASSWORD = 0x10000;

    /**
     * Value types pick the parser used for range checks and the input filter. DOUBLE is 3 and
     * STRING is 4, and STRING is the default when the extra is absent.
     */
    public static final int VALUE_TYPE_INTEGER_VALUE = 0;
    public static final int VALUE_TYPE_LONG_VALUE = 1;
    public static final int VALUE_TYPE_FLOAT_VALUE = 2;
    public static final int VALUE_TYPE_DOUBLE_VALUE = VALUE_TYPE_FLOAT_VALUE + 1;
    public static final int VALUE_TYPE_STRING_VALUE = VALUE_TYPE_DOUBLE_VALUE + 1;
    /**
     * Values for EXTRA_INPUT_TYPE2. This class reads only ALPHANUM, with NONE as the default.
     */
    public static final int INPUT_TYPE_NONE = 0;
    public static final int INPUT_TYPE_NUMBER = 1;
    public static final int INPUT_TYPE_TEXT = 0x1000;
    public static final int INPUT_TYPE_ALPHABET = 0x10;
    public static final int INPUT_TYPE_ALPHANUM = 0x100;

    /**
     * Handles only the Done item; its return value reports whether performDone accepted the input.
     */
    private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            final int itemId = item.getItemId();
            if (R.id.action_done == itemId) {
                return performDone();
            }
            return false;
        }
    };

    private TextInputLayout mInputLayout;
    private EditText mEditor;
    private int mValueType;
    /**
     * Bounds are kept as strings and parsed for the current value type on each confirm. For
     * integer and long types, the length of the max string also caps how many characters can be
     * typed.
     */
    private String mMinThreshold;
    private String mMaxThreshold;
    /**
     * The value the editor opened with. An empty confirm on a ranged numeric field returns this
     * value instead of an empty string.
     */
    private String mOriginalValue;
    private String mEmptyError;
    private String mInvalidError;
    private boolean mRequired;
    private String mConfirmText;
    /**
     * Compiled once in initializeUIs; null means no regex check is made.
     */
    private Pattern mRegexPattern;
    private String mValidationError;
    private int mEntityType;
    /**
     * IME Done takes the same path as the toolbar action and consumes the event whether or not
     * validation passes. A back key release closes without a result, which leaves the cancelled
     * default in place.
     */
    private TextView.OnEditorActionListener mEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                performDone();
                return true;
            } else if (event != null
                    && event.getAction() == KeyEvent.ACTION_UP
                    && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
            return false;
        }
    };

    // Keeps at most three digits after the decimal point.
    private InputFilter mFloatInputFilter = new InputFilter() {
        private static final int MAX_DECIMAL_DIGITS = 3;

        // Works on the current text dest. With dest "1.23", diff = 2 + 1 - 3 = 0, so the typed
        // digit is kept. With dest "1.234", diff = 1, so a one-character source becomes an empty
        // sequence and is rejected. A longer pasted source loses diff characters from its end.
        // Returning null keeps the source unchanged.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            // A deletion arrives as an empty source and is always let through.
            if (TextUtils.isEmpty(source)) {
                return null;
            }
            String destTxt = dest.toString();
            // A dest with no dot gives one element, and so does "1." because split drops trailing
            // empty strings. No trimming happens until a decimal digit exists.
            String[] splitArray = destTxt.split("\\.");
            if (splitArray.length > 1) {
                String dotValue = splitArray[1];
                int diff = dotValue.length() + 1 - MAX_DECIMAL_DIGITS;
                if (diff > 0) {
                    return source.subSequence(start, Math.max(start, end - diff));
                }
            }
            return null;
        }
    };
    private ImageView mClearView;
    private TextWatcher mTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit hides a shown validation error and updates the clear button.
            mInputLayout.setErrorEnabled(false);
            setClearViewVisible();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Closes at once. finish also hides the soft keyboard, and the result stays the
     * RESULT_CANCELED set in onCreate.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Must run after setContentView because it looks views up. mEntityType must be read before the
     * preverify helpers run, since all of them branch on it.
     */
    private void initializeUIs() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
        }

        Intent intent = getIntent();
        mValueType = intent.getIntExtra(EXTRA_VALUE_TYPE, VALUE_TYPE_STRING_VALUE);
        mMinThreshold = intent.getStringExtra(EXTRA_MIN_THRESHOLD);
        mMaxThreshold = intent.getStringExtra(EXTRA_MAX_THRESHOLD);

        mEntityType = intent.getIntExtra(EXTRA_ENTITY_TYPE, ENTITY_TYPE_NONE);
        String inputHint = preverifyHint(intent.getStringExtra(EXTRA_HINT));
        mEmptyError = intent.getStringExtra(EXTRA_EMPTY_ERROR);
        // The hint doubles as the message for an empty field. It can still be null when there is
        // neither a hint extra nor an entity default.
        if (mEmptyError == null) {
            mEmptyError = inputHint;
        }
        mInvalidError = intent.getStringExtra(EXTRA_INVALID_ERROR);

        String validationRegex = intent.getStringExtra(EXTRA_VALIDATION_REGEX);
        mValidationError = intent.getStringExtra(EXTRA_VALIDATION_ERROR);
        mRequired = intent.getBooleanExtra(EXTRA_REQUIRED, false);
        mConfirmText = intent.getStringExtra(EXTRA_CONFIRM_TEXT);
        // MULTILINE only changes how ^ and $ behave. validateInput3 uses matches(), so the whole
        // text must fit the pattern.
        if (!TextUtils.isEmpty(validationRegex)) {
            mRegexPattern = Pattern.compile(validationRegex, Pattern.MULTILINE);
        }
        setTitle(preverifyTitle(intent.getStringExtra(EXTRA_LABEL)));
        mInputLayout = (TextInputLayout) findViewById(R.id.input_layout);
        mInputLayout.setVisibility(View.VISIBLE);
        mEditor = (EditText) findViewById(R.id.editor);
        // For host, IP, port and password, the entity type replaces whatever input type the caller
        // passed.
        int inputType = preverifyInputType(intent.getIntExtra(EXTRA_INPUT_TYPE, InputType.TYPE_CLASS_TEXT));
        mEditor.setInputType(inputType);
        // IP input accepts only digits and dots.
        if (mEntityType == ENTITY_TYPE_IP) {
            mEditor.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        }
        // Applied last, so an alphanumeric request replaces the input type set above, including
        // one chosen by the entity type.
        if (intent.getIntExtra(EXTRA_INPUT_TYPE2, INPUT_TYPE_NONE) == INPUT_TYPE_ALPHANUM) {
            mEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        mEditor.setHint(inputHint);
        // The cast holds because the extra is read with getStringExtra. A missing value leaves
        // both the editor text and mOriginalValue null.
        CharSequence inputText = intent.getStringExtra(EXTRA_VALUE);
        mOriginalValue = (String) inputText;
        mEditor.setText(inputText);
        // A zero or negative length falls back to 32.
        int maxInputLength = intent.getIntExtra(EXTRA_MAX_INPUT_LENGTH, 32);
        if (maxInputLength <= 0) {
            maxInputLength = 32;
        }
        // Filters are set after setText, so they do not trim the starting value; they only limit
        // later edits.
        if (mValueType == VALUE_TYPE_FLOAT_VALUE || mValueType == VALUE_TYPE_DOUBLE_VALUE) {
            mEditor.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxInputLength),
                    mFloatInputFilter});
        } else if ((mValueType == VALUE_TYPE_INTEGER_VALUE || mValueType == VALUE_TYPE_LONG_VALUE)
                && !TextUtils.isEmpty(mMaxThreshold)) {
            // For integer and long types with a max, input length is capped at the max's character
            // count: max "65535" allows 5 characters. The range itself is checked only at confirm
            // time.
            mEditor.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(mMaxThreshold.length())});
        } else {
            // IP gets 64 characters and port gets 5, whatever the extra says. maxInputLength is
            // updated so the cursor clamp below uses the same cap.
            if (mEntityType == ENTITY_TYPE_IP) {
                mEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
                maxInputLength = 64;
            } else if (mEntityType == ENTITY_TYPE_PORT) {
                mEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                maxInputLength = 5;
            } else {
                mEditor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInputLength)});
            }
        }
        // The cursor goes to the end of the starting value but no further than maxInputLength. A
        // 40-character value with the default of 32 puts it at 32. In the integer and long
        // max-threshold branch, maxInputLength keeps the extra's value, not the threshold length.
        int selectionIndex = 0;
        if (inputText != null) {
            selectionIndex = inputText.length();
        }
        mEditor.setSelection(selectionIndex <= maxInputLength ? selectionIndex : maxInputLength);
        mEditor.setOnEditorActionListener(mEditorListener);
        mEditor.addTextChangedListener(mTextChangedListener);

        mClearView = (ImageView) findViewById(R.id.iv_clear);
        // Enlarges the clear button's touch area by 5 on each side through the base activity's
        // helper.
        expandViewTouchDelegate(mClearView, 5, 5, 5, 5);
        mClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the text watcher, which hides this button and any error.
                mEditor.setText(null);
            }
        });
        // Sets the starting visibility to match the initial value.
        setClearViewVisible();
    }

    /**
     * A non-empty label is used as given. Otherwise host, port, password, file name and IP each
     * get their own title, and every other entity type gets the generic edit title.
     */
    private String preverifyTitle(String defaultTitle) {
        if (TextUtils.isEmpty(defaultTitle)) {
            if (mEntityType == ENTITY_TYPE_HOST) {
                return getString(R.string.zkbioid_url);
            } else if (mEntityType == ENTITY_TYPE_PORT) {
                return getString(R.string.zkbioid_port);
            } else if (mEntityType == ENTITY_TYPE_PASSWORD) {
                return getString(R.string.zkbioid_password);
            } else if (mEntityType == ENTITY_TYPE_FILE_NAME) {
                return getString(R.string.zkbioid_file_name);
            } else if (mEntityType == ENTITY_TYPE_IP) {
                return getString(R.string.zkbioid_ip_address);
            }
            return getString(R.string.edit);
        }
        return defaultTitle;
    }

    /**
     * Uses the same order as preverifyTitle but has no generic fallback. Other entity types get
     * back the empty or null hint as passed, and that value also becomes mEmptyError.
     */
    private String preverifyHint(String defaultHint) {
        if (TextUtils.isEmpty(defaultHint)) {
            if (mEntityType == ENTITY_TYPE_HOST) {
                return getString(R.string.zkbioid_input_host_hint);
            } else if (mEntityType == ENTITY_TYPE_PORT) {
                return getString(R.string.zkbioid_input_port_hint);
            } else if (mEntityType == ENTITY_TYPE_PASSWORD) {
                return getString(R.string.zkbioid_input_password_hint);
            } else if (mEntityType == ENTITY_TYPE_FILE_NAME) {
                return getString(R.string.zkbioid_input_file_name_hint);
            } else if (mEntityType == ENTITY_TYPE_IP) {
                return getString(R.string.zkbioid_input_ip_address_hint);
            }
            return defaultHint;
        }
        return defaultHint;
    }

    /**
     * Unlike the title and hint, this overrides the caller's value for the four listed entity
     * types even when one is supplied. IP and port share the decimal number type; IP keys are
     * narrowed further in initializeUIs.
     */
    private int preverifyInputType(int defaultInputType) {
        if (mEntityType == ENTITY_TYPE_HOST) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        } else if (mEntityType == ENTITY_TYPE_IP) {
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        } else if (mEntityType == ENTITY_TYPE_PORT) {
            return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        } else if (mEntityType == ENTITY_TYPE_PASSWORD) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        return defaultInputType;
    }

    /**
     * The button is shown only while the editor holds text. The check reads the live text, so it
     * is correct from any call site.
     */
    private void setClearViewVisible() {
        final Editable editable = mEditor.getEditableText();
        mClearView.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Range check for the numeric value types. STRING values and fields with no bounds pass. Only
     * the branch for mValueType runs, and each compares inclusively: with min "1" and max "65535",
     * 0 fails and 65535 passes.
     */
    private boolean validateInput(String inputText) {
        if (mMaxThreshold == null && mMinThreshold == null) {
            return true;
        }
        try {
            if (mValueType == VALUE_TYPE_INTEGER_VALUE) {
                int value = Integer.parseInt(inputText);
                int min = Integer.parseInt(mMinThreshold);
                int max = Integer.parseInt(mMaxThreshold);
                if (value < min || value > max) {
                    mInputLayout.setErrorEnabled(true);
                    mInputLayout.setError(mInvalidError);
                    return false;
                }
            }
            if (mValueType == VALUE_TYPE_LONG_VALUE) {
                long value = Long.parseLong(inputText);
                long min = Long.parseLong(mMinThreshold);
                long max = Long.parseLong(mMaxThreshold);
                if (value < min || value > max) {
                    mInputLayout.setErrorEnabled(true);
                    mInputLayout.setError(mInvalidError);
                    return false;
                }
            }
            if (mValueType == VALUE_TYPE_FLOAT_VALUE) {
                float value = Float.parseFloat(inputText);
                float min = Float.parseFloat(mMinThreshold);
                float max = Float.parseFloat(mMaxThreshold);
                if (value < min || value > max) {
                    mInputLayout.setErrorEnabled(true);
                    mInputLayout.setError(mInvalidError);
                    return false;
                }
            }
            if (mValueType == VALUE_TYPE_DOUBLE_VALUE) {
                double value = Double.parseDouble(inputText);
                double min = Double.parseDouble(mMinThreshold);
                double max = Double.parseDouble(mMaxThreshold);
                if (value < min || value > max) {
                    mInputLayout.setErrorEnabled(true);
                    mInputLayout.setError(mInvalidError);
                    return false;
                }
            }
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            mInputLayout.setErrorEnabled(true);
            mInputLayout.setError(mInvalidError);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Format check chosen by entity type. NONE and PASSWORD pass untouched, and entity types with
     * no branch here fall through to true. Each failure shows its own string resource and returns
     * immediately.
     */
    private boolean validateInput2(String inputText) {
        if (mEntityType != ENTITY_TYPE_NONE && mEntityType != ENTITY_TYPE_PASSWORD) {
            if (mEntityType == ENTITY_TYPE_PIN) {
                if (!ValidationUtils.validateAlphanumeric(inputText)) {
                    mInputLayout.setErrorEnabled(true);
                    mInputLayout.setError(getString(R.string.zkbioid_error_invalid_pin));
                    return false;
                }
                // The PIN must also be unused, so any record returned by queryByPinNoCase rejects
                // it. A SQLException is only printed, and the PIN is then accepted.
                final PersonnelDao dao = new PersonnelDao(this);
                try {
                    if (dao.queryByPinNoCase(inputText) != null) {
                        mInputLayout.setErrorEnabled(true);
                        mInputLayout.setError(getString(R.string.zkbioid_error_pin_existed));
                        return false;
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (mEntityType == ENTITY_TYPE_IDENTITY_NUMBER) {
                if (!ValidationUtils.validateIdentityNumber(this, inputText, false)) {
                    mInputLayout.setErrorEnabled(true);
                    mInputLayout.setError(getString(R.string.zkbioid_error_invalid_identity_number));
                    return false;
                }
            }
            if (mEntityType == ENTITY_TYPE_PORT) {
                if (!ValidationUtils.validatePort(inputText)) {
                    mInputLayout.setErrorEnabled(true);
                    mInputLayout.setError(getString(R.string.zkbioid_error_invalid_port));
                    return false;
                }
            }
            if (mEntityType == ENTITY_TYPE_HOST) {
                if (!ValidationUtils.validateUrl(inputText)) {
                    mInputLayout.setErrorEnabled(true);
                    mInputLayout.setError(getString(R.string.zkbioid_error_invalid_url));
                    return false;
                }
            }
            if (mEntityType == ENTITY_TYPE_FILE_NAME) {
                if (!ValidationUtils.validateFileName(inputText)) {
                    mInputLayout.setErrorEnabled(true);
                    mInputLayout.setError(getString(R.string.zkbioid_error_invalid_file_name));
                    return false;
                }
            }
            if (mEntityType == ENTITY_TYPE_IP) {
                if (!ValidationUtils.validateIp(inputText)) {
                    mInputLayout.setErrorEnabled(true);
                    mInputLayout.setError(getString(R.string.zkbioid_error_invalid_ip_address));
                    return false;
                }
            }
            if (mEntityType == ENTITY_TYPE_EMAIL) {
                if (!ValidationUtils.validateEmail(inputText)) {
                    mInputLayout.setErrorEnabled(true);
                    mInputLayout.setError(getString(R.string.zkbioid_error_invalid_email_address));
                    return false;
                }
            }
            if (mEntityType == ENTITY_TYPE_PHONE) {
                if (!ValidationUtils.validatePhone(inputText)) {
                    mInputLayout.setErrorEnabled(true);
                    mInputLayout.setError(getString(R.string.zkbioid_error_invalid_phone_number));
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Matches the whole text against the caller's regex, and passes when no regex was given. The
     * error shown is mValidationError, which is null if the caller set only a regex.
     */
    private boolean validateInput3(String inputText) {
        if (mRegexPattern == null) {
            return true;
        }
        final Matcher matcher = mRegexPattern.matcher(inputText);
        if (!matcher.matches()) {
            mInputLayout.setErrorEnabled(true);
            mInputLayout.setError(mValidationError);
            return false;
        }
        return true;
    }

    /**
     * Returns true only when a result was set and the activity finished. Empty text skips all
     * three validators and fails only when the field is required. Non-empty text runs the range,
     * entity and regex checks in that order, and && stops at the first failure.
     */
    private boolean performDone() {
        // The base activity's permission check runs before any input is read.
        if (!isEditable()) {
            showNoPermission();
            return false;
        }
        final CharSequence inputText = mEditor.getEditableText();
        String inputString = inputText.toString();
        if (TextUtils.isEmpty(inputString)) {
            if (mRequired) {
                mInputLayout.setErrorEnabled(true);
                mInputLayout.setError(mEmptyError);
                return false;
            }
        } else {
            if (!(validateInput(inputString) && validateInput2(inputString) && validateInput3(inputString))) {
                return false;
            }
        }
        // For an empty, optional numeric field with both bounds, the original value is returned,
        // or "0" if there was none, so the caller never receives an empty string for that field.
        if (TextUtils.isEmpty(inputString)) {
            if (mValueType != VALUE_TYPE_STRING_VALUE
                    && !TextUtils.isEmpty(mMinThreshold)
                    && !TextUtils.isEmpty(mMaxThreshold)) {
                if (TextUtils.isEmpty(mOriginalValue)) {
                    inputString = "0";
                } else {
                    inputString = mOriginalValue;
                }
            }
        }
        // The same text is stored under both EXTRA_VALUE and Intent.EXTRA_TEXT, so a caller can
        // read either key.
        int resultCode = RESULT_OK;
        Intent intent = new Intent();
        intent.putExtra(EXTRA_VALUE, inputString);
        intent.putExtra(Intent.EXTRA_TEXT, inputString);
        setResult(resultCode, intent);

        finish();
        return true;
    }

    /**
     * The layout must be set before initializeUIs looks up views. The cancelled result set here is
     * what the caller receives unless performDone replaces it later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_entity);
        initializeUIs();
        setResult(RESULT_CANCELED);
    }

    /**
     * Inflates the menu that holds the Done item handled by the toolbar listener.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edittext_detail_item, menu);
        return true;
    }

    /**
     * Relabels the Done item only when a non-empty confirm text was given; otherwise the menu's
     * own title stays.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_done);
        if (item != null && !TextUtils.isEmpty(mConfirmText)) {
            item.setTitle(mConfirmText);
        }
        return result;
    }

    /**
     * Every close path goes through here, including back, the keyboard back key and performDone,
     * so the soft keyboard is hidden before the activity ends.
     */
    @Override
    public void finish() {
        SoftInputUtils.hideSoftInput(this);
        super.finish();
    }

    /**
     * Fills one Intent with the extras declared above. Each setter writes one extra and returns
     * this for chaining.
     */
    public static class Builder {
        private Intent mIntent;

        /**
         * Private, so every Builder is made through the Context constructor and therefore has an
         * Intent.
         */
        private Builder() {

        }

        public Builder(Context context) {
            mIntent = new Intent(context, BuiltInEditorActivity.class);
        }

        public Builder setEntityType(int entityType) {
            mIntent.putExtra(BuiltInEditorActivity.EXTRA_ENTITY_TYPE, entityType);
            return this;
        }

        public Builder setValue(String value) {
            mIntent.putExtra(BuiltInEditorActivity.EXTRA_VALUE, value);
            return this;
        }

        public Builder setHint(String hint) {
            mIntent.putExtra(BuiltInEditorActivity.EXTRA_HINT, hint);
            return this;
        }

        public Builder setTitle(String title) {
            mIntent.putExtra(BuiltInEditorActivity.EXTRA_LABEL, title);
            return this;
        }

        public Builder setInputType(int inputType) {
            mIntent.putExtra(BuiltInEditorActivity.EXTRA_INPUT_TYPE, inputType);
            return this;
        }

        public Builder setValueType(int valueTyp) {
            mIntent.putExtra(BuiltInEditorActivity.EXTRA_VALUE_TYPE, valueTyp);
            return this;
        }

        public Builder setMaxInputLength(int maxInputLength) {
            mIntent.putExtra(BuiltInEditorActivity.EXTRA_MAX_INPUT_LENGTH, maxInputLength);
            return this;
        }

        /**
         * Stored as a string because initializeUIs reads the thresholds with getStringExtra; an
         * int extra would read back as null.
         */
        public Builder setMinThreshold(int minThreshold) {
            mIntent.putExtra(BuiltInEditorActivity.EXTRA_MIN_THRESHOLD, String.valueOf(minThreshold));
            return this;
        }

        public Builder setMaxThreshold(int maxThreshold) {
            mIntent.putExtra(BuiltInEditorActivity.EXTRA_MAX_THRESHOLD, String.valueOf(maxThreshold));
            return this;
        }

        public Builder setEmptyError(String emptyError) {
            mIntent.putExtra(BuiltInEditorActivity.EXTRA_EMPTY_ERROR, emptyError);
            return this;
        }

        public Builder setInvalidError(String invalidError) {
            mIntent.putExtra(BuiltInEditorActivity.EXTRA_INVALID_ERROR, invalidError);
            return this;
        }

        public Builder setValidationRegex(String regex) {
            mIntent.putExtra(BuiltInEditorActivity.EXTRA_VALIDATION_REGEX, regex);
            return this;
        }

        public Builder setValidationError(String error) {
            mIntent.putExtra(BuiltInEditorActivity.EXTRA_VALIDATION_ERROR, error);
            return this;
        }

        public Builder setRequired(boolean required) {
            mIntent.putExtra(BuiltInEditorActivity.EXTRA_REQUIRED, required);
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            mIntent.putExtra(BuiltInEditorActivity.EXTRA_CONFIRM_TEXT, confirmText);
            return this;
        }

        /**
         * Returns the Intent being filled, not a copy, so setters called afterwards still change
         * it.
         */
        public Intent build() {
            return mIntent;
        }
    }
}
