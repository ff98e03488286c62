/*
 * Renders a row of step slots, each an icon and a label joined by arrows, and tracks which step is
 * current. A string array, given as an attribute or passed to resetStateProgress, sets how many
 * slots show and what they say, and puts each labelled slot back to normal. setProgress moves the
 * current index, and setCurrentState then changes the icon and colour of only that slot,
 * optionally replacing its text. mMax and mProgress are the shared state: while mMax is 0 the
 * progress and state calls return at once. Index lookups return null for slots without views, and
 * callers then skip that slot.
 */
package com.quanetia.android.module.workbench.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetia.android.gui.util.ViewHelper;
import com.quanetia.android.module.workbench.R;

public class WorkbenchStateProgressView extends FrameLayout {

    /**
     * Visual states. Each value indexes the four-entry drawable arrays below in the order normal,
     * enabled, success, failure, so any other value throws when the image of slot FIRST, SECOND or
     * THIRD is set.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_ENABLED = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILURE = 3;

    /**
     * Slot indexes. Only FIRST to FOURTH resolve to label and icon views; FIFTH, SIXTH and any
     * other value make the lookups return null, so calls with them change nothing on screen.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int FOURTH = 3;
    public static final int FIFTH = 4;
    public static final int SIXTH = 5;
    /**
     * Upper bound of the loop in resetStateProgress that hides the slots past the label count.
     */
    public static final int MAX_STATE_NUMBER = 6;

    /**
     * Marks that no slot is current; lookups with -1 return null, so state calls made at this
     * index change no view.
     */
    private static final int NONE = -1;

    /**
     * Icon ids per state for slot FIRST; mSecondStates and mThirdStates serve SECOND and THIRD,
     * and getStateProgressImageRes returns 0 for any other slot.
     */
    private static final int[] mFirstStates = {
            R.drawable.workbench_ic_state_progress_normal1,
            R.drawable.workbench_ic_state_progress_enabled1,
            R.drawable.workbench_ic_state_progress_success1,
            R.drawable.workbench_ic_state_progress_failure1,
    };

    private static final int[] mSecondStates = {
            R.drawable.workbench_ic_state_progress_normal2,
            R.drawable.workbench_ic_state_progress_enabled2,
            R.drawable.workbench_ic_state_progress_success2,
            R.drawable.workbench_ic_state_progress_failure2,
    };

    private static final int[] mThirdStates = {
            R.drawable.workbench_ic_state_progress_normal3,
            R.drawable.workbench_ic_state_progress_enabled3,
            R.drawable.workbench_ic_state_progress_success3,
            R.drawable.workbench_ic_state_progress_failure3,
    };

    /**
     * Number of labels from the last non-empty reset, or 0 after an empty one.
     */
    private int mMax;

    /**
     * Index of the current slot, and also the slot that setSpv_error writes to; each non-empty
     * reset sets it to 0.
     */
    private int mProgress = NONE;

    /**
     * Labels from the last non-empty reset; setProgress(0) rebuilds the row from them, and
     * setProgress restores a slot's label from them.
     */
    private CharSequence[] mStateTextArray;

    /**
     * Per-slot failure texts used by setCurrentState(int) for STATE_FAILURE; each non-empty reset
     * replaces them, possibly with null.
     */
    private CharSequence[] mErrorTextArray;

    private int mNormalTextColor;

    private int mFailureTextColor;

    /**
     * Last state given by the spv_state attribute or by setSpv_state.
     */
    private int spv_state;

    private String spv_error;

    /**
     * String-array resource id for the labels; 0 means none was given.
     */
    private int spv_stateTextArray;

    private ImageView mFirstStateImageView;
    private TextView mFirstStateTextView;
    private ImageView mFirstArrowView;

    private ImageView mSecondStateImageView;
    private TextView mSecondStateTextView;
    private ImageView mSecondArrowView;

    private ImageView mThirdStateImageView;
    private TextView mThirdStateTextView;
    private ImageView mThirdArrowView;

    private ImageView mFourthStateImageView;
    private TextView mFourthStateTextView;
    private ImageView mFourthArrowView;

    public WorkbenchStateProgressView(Context context) {
        super(context);
        prepareInitialize(context, null);
    }

    public WorkbenchStateProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepareInitialize(context, attrs);
    }

    public WorkbenchStateProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepareInitialize(context, attrs);
    }

    public WorkbenchStateProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        prepareInitialize(context, attrs);
    }

    /**
     * Runs from every constructor: reads the attributes, then inflates the layout into this view.
     * Child views are looked up right after inflating, then the attributes are applied.
     */
    private void prepareInitialize(Context context, AttributeSet attrs) {
        // Without attributes the defaults hold: mProgress stays NONE and no labels are loaded, so
        // mMax is 0 and the final setCurrentState returns without touching any view.
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.WorkbenchStateProgressView);
            this.mProgress =
                    a.getInteger(R.styleable.WorkbenchStateProgressView_spv_progress, NONE);
            this.spv_state =
                    a.getInteger(R.styleable.WorkbenchStateProgressView_spv_state, STATE_NORMAL);
            this.spv_error =
                    a.getString(R.styleable.WorkbenchStateProgressView_spv_error);
            this.spv_stateTextArray =
                    a.getInteger(R.styleable.WorkbenchStateProgressView_spv_stateTextArray, 0);
            // The TypedArray is handed back for reuse, so no attribute may be read from it after
            // this line.
            a.recycle();
        }

        final LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.workbench_layout_state_progress, this);
        initializeUIs(context);

        // Failure slots use the second colour and every other state the first; both are read once
        // here.
        this.mNormalTextColor = ContextCompat.getColor(context, R.color.colorStateProgressNormal);
        this.mFailureTextColor = ContextCompat.getColor(context, R.color.colorStateProgressFailure);

        // resetStateProgress forces mProgress to 0, so the attribute value is saved here and put
        // back afterwards. Example: spv_progress 2 with three labels leaves every slot normal and
        // index 2 current, so the call below styles slot 2. Without spv_progress, NONE is put back
        // and no slot is styled.
        final int progress = this.mProgress;
        if (this.spv_stateTextArray != 0) {
            this.resetStateProgress(getResources().getStringArray(this.spv_stateTextArray));
            this.mProgress = progress;
        }
        // Applies spv_state and spv_error to the current slot; a null or empty spv_error keeps the
        // slot's label.
        this.setCurrentState(this.spv_state, this.spv_error);
    }

    /**
     * Caches the child views by id. It runs after the layout is inflated into this view, and again
     * from onFinishInflate.
     */
    private void initializeUIs(Context context) {
        this.mFirstStateImageView = findViewById(R.id.iv_state_progress1);
        this.mFirstStateTextView = findViewById(R.id.tv_state_progress1);
        this.mFirstArrowView = findViewById(R.id.iv_arrow1);

        this.mSecondStateImageView = findViewById(R.id.iv_state_progress2);
        this.mSecondStateTextView = findViewById(R.id.tv_state_progress2);
        this.mSecondArrowView = findViewById(R.id.iv_arrow2);

        this.mThirdStateImageView = findViewById(R.id.iv_state_progress3);
        this.mThirdStateTextView = findViewById(R.id.tv_state_progress3);
        this.mThirdArrowView = findViewById(R.id.iv_arrow3);

        this.mFourthStateImageView = findViewById(R.id.iv_state_progress4);
        this.mFourthStateTextView = findViewById(R.id.tv_state_progress4);
    }

    /**
     * Maps a slot index to its label view, or to null for any index outside FIRST to FOURTH;
     * callers treat null as nothing to do.
     */
    private TextView getStateProgressTextView(int index) {
        final TextView textView;
        switch (index) {
            case FIRST:
                textView = mFirstStateTextView;
                break;
            case SECOND:
                textView = mSecondStateTextView;
                break;
            case THIRD:
                textView = mThirdStateTextView;
                break;
            case FOURTH:
                textView = mFourthStateTextView;
                break;
            default:
                textView = null;
                break;
        }
        return textView;
    }

    private ImageView getStateProgressImageView(int index) {
        final ImageView imageView;
        switch (index) {
            case FIRST:
                imageView = mFirstStateImageView;
                break;
            case SECOND:
                imageView = mSecondStateImageView;
                break;
            case THIRD:
                imageView = mThirdStateImageView;
                break;
            case FOURTH:
                imageView = mFourthStateImageView;
                break;
            default:
                imageView = null;
                break;
        }
        return imageView;
    }

    /**
     * Maps a slot index to the arrow that follows it; initializeUIs looks up arrow views for FIRST
     * to THIRD.
     */
    private ImageView getStateProgressArrowView(int index) {
        final ImageView arrowView;
        switch (index) {
            case FIRST:
                arrowView = mFirstArrowView;
                break;
            case SECOND:
                arrowView = mSecondArrowView;
                break;
            case THIRD:
                arrowView = mThirdArrowView;
                break;
            case FOURTH:
                arrowView = mFourthArrowView;
                break;
            default:
                arrowView = null;
                break;
        }
        return arrowView;
    }

    /**
     * Picks the icon id for a slot and a state; slots other than FIRST to THIRD get 0.
     */
    private int getStateProgressImageRes(int index, final int state) {
        final int res;
        switch (index) {
            case FIRST:
                res = mFirstStates[state];
                break;
            case SECOND:
                res = mSecondStates[state];
                break;
            case THIRD:
                res = mThirdStates[state];
                break;
            default:
                res = 0;
                break;
        }
        return res;
    }

    /**
     * Hides the icon, label and arrow of each slot whose views were looked up; used when the label
     * array is empty.
     */
    private void hideAllStateProgress() {
        this.mFirstStateImageView.setVisibility(GONE);
        this.mFirstStateTextView.setVisibility(GONE);
        this.mFirstArrowView.setVisibility(GONE);

        this.mSecondStateImageView.setVisibility(GONE);
        this.mSecondStateTextView.setVisibility(GONE);
        this.mSecondArrowView.setVisibility(GONE);

        this.mThirdStateImageView.setVisibility(GONE);
        this.mThirdStateTextView.setVisibility(GONE);
        this.mThirdArrowView.setVisibility(GONE);

        this.mFourthStateImageView.setVisibility(GONE);
        this.mFourthStateTextView.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * The text arrays are kept with mMax and mProgress, so a re-attached row still resets to its
     * labels and error texts.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initializeUIs(getContext());
    }

    /**
     * Sets a slot's label; ignored for indexes without a label view.
     */
    public void setStateProgressText(int index, CharSequence text) {
        final TextView textView = this.getStateProgressTextView(index);
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setStateProgressText(int index, int stringRes) {
        this.setStateProgressText(index, getContext().getString(stringRes));
    }

    /**
     * Only STATE_FAILURE gets the failure colour; normal, enabled and success share the normal
     * colour.
     */
    public void setStateProgressTextColor(int index, int state) {
        final TextView textView = this.getStateProgressTextView(index);
        if (textView != null) {
            final int color = state == STATE_FAILURE ? this.mFailureTextColor : this.mNormalTextColor;
            textView.setTextColor(color);
        }
    }

    /**
     * Enabled and failure icons blink through ViewHelper, while normal and success stop blinking,
     * so switching a slot back to normal ends its animation.
     */
    public void setStateProgressImageRes(int index, int state) {
        final ImageView imageView = this.getStateProgressImageView(index);
        if (imageView != null) {
            final int res = this.getStateProgressImageRes(index, state);
            imageView.setImageResource(res);
            if (state == STATE_ENABLED || state == STATE_FAILURE) {
                ViewHelper.blinkView(getContext(), imageView);
            } else {
                ViewHelper.unblinkView(getContext(), imageView);
            }
        }
    }

    /**
     * Shows or hides a slot's label, icon and arrow together. Blinking is stopped either way, so a
     * slot shown again stays still until a state call makes it blink.
     */
    public void setStateProgressVisibility(int index, boolean visible) {
        TextView textView = this.getStateProgressTextView(index);
        if (textView != null) {
            textView.setVisibility(visible ? VISIBLE : GONE);
        }

        ImageView imageView = this.getStateProgressImageView(index);
        if (imageView != null) {
            ViewHelper.unblinkView(getContext(), imageView);
            imageView.setVisibility(visible ? VISIBLE : GONE);
        }

        ImageView arrowView = this.getStateProgressArrowView(index);
        if (arrowView != null) {
            arrowView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Rebuilds the row from the labels and starts progress over at slot 0. Example with three
     * labels: slots 0 to 2 get normal icons, the normal colour and their texts, and are shown. The
     * loop from 3 to 5 hides slot 3 and skips 4 and 5. The arrow after slot 2 is then hidden, so
     * the row ends on a label.
     */
    public void resetStateProgress(CharSequence[] stateTexts, CharSequence[] errTexts) {
        // A null or empty array empties the row but leaves the stored texts and mProgress as they
        // were.
        if (stateTexts == null || stateTexts.length == 0) {
            this.mMax = 0;
            this.hideAllStateProgress();
            return;
        }

        this.mMax = stateTexts.length;

        // errTexts is stored even when null, so the one-argument overload drops any earlier error
        // texts.
        if (this.mErrorTextArray != errTexts) {
            this.mErrorTextArray = errTexts;
        }

        if (this.mStateTextArray != stateTexts) {
            this.mStateTextArray = stateTexts;
        }

        this.mProgress = 0;
        for (int i = 0; i < this.mMax; i++) {
            this.setStateProgressImageRes(i, STATE_NORMAL);
            this.setStateProgressTextColor(i, STATE_NORMAL);
            this.setStateProgressText(i, stateTexts[i]);
            this.setStateProgressVisibility(i, true);
        }
        for (int i = this.mMax; i < MAX_STATE_NUMBER; i++) {
            this.setStateProgressVisibility(i, false);
        }

        // The last shown slot has nothing after it, so its arrow is hidden again after the loop
        // made it visible.
        ImageView arrowView = this.getStateProgressArrowView(this.mMax - 1);
        if (arrowView != null) {
            arrowView.setVisibility(GONE);
        }
    }

    public void resetStateProgress(CharSequence[] stateTexts) {
        resetStateProgress(stateTexts, null);
    }

    public int getProgress() {
        return this.mProgress;
    }

    public int getMax() {
        return this.mMax;
    }

    /**
     * Only moves the index to 0. No view changes until the next state call, which then styles slot
     * 0.
     */
    public void resetProgress() {
        this.mProgress = 0;
    }

    /**
     * Returns false without changes when there are no labels or progress is not below mMax.
     * Negative values are stored, but the lookups then resolve to null and no view changes.
     * Example with mMax 3: setProgress(3) returns false; setProgress(1) resets slot 1 to normal
     * with its label and leaves slot 0 as it was.
     */
    public boolean setProgress(int progress) {
        if (this.mMax == 0 || progress >= this.mMax) {
            return false;
        }

        this.mProgress = progress;

        // Going back to 0 rebuilds the whole row, clearing the state of every slot, not just the
        // first, and keeps the stored error texts.
        if (this.mProgress == 0) {
            this.resetStateProgress(this.mStateTextArray, this.mErrorTextArray);
        }

        this.setStateProgressImageRes(this.mProgress, STATE_NORMAL);
        this.setStateProgressTextColor(this.mProgress, STATE_NORMAL);
        // The bounds check keeps a NONE or negative index from reading the label array.
        if (this.mProgress >= 0 && this.mStateTextArray != null && this.mProgress < this.mStateTextArray.length) {
            this.setStateProgressText(this.mProgress, this.mStateTextArray[this.mProgress]);
        }


        return true;
    }

    /**
     * Styles only the current slot, and is ignored when there are no labels or the index is at or
     * past mMax. A null or empty errText keeps the slot's current text, so an earlier error text
     * stays until setProgress restores the label.
     */
    public void setCurrentState(int state, String errText) {
        if (this.mMax == 0 || this.mProgress >= mMax) {
            return;
        }

        this.setStateProgressImageRes(this.mProgress, state);
        this.setStateProgressTextColor(this.mProgress, state);

        if (!TextUtils.isEmpty(errText)) {
            this.setStateProgressText(this.mProgress, errText);
        }
    }

    public void setCurrentState(int state, int errTextRes) {
        this.setCurrentState(state, getContext().getString(errTextRes));
    }

    /**
     * For STATE_FAILURE with stored error texts, the text at the current index is shown, so that
     * array must reach mProgress; in every other case the current text stays.
     */
    public void setCurrentState(int state) {
        if (state == STATE_FAILURE && this.mErrorTextArray != null) {
            this.setCurrentState(state, String.valueOf(this.mErrorTextArray[this.mProgress]));
        } else {
            this.setCurrentState(state, null);
        }
    }

    /**
     * Same value as getProgress.
     */
    public int getSpv_progress() {
        return this.mProgress;
    }

    /**
     * Delegates to setProgress and drops its success flag.
     */
    public void setSpv_progress(int progress) {
        this.setProgress(progress);
    }

    public int getSpv_state() {
        return this.spv_state;
    }

    /**
     * Stores the state and applies it through setCurrentState(int), so a failure picks up the
     * stored error text.
     */
    public void setSpv_state(final int state) {
        this.spv_state = state;
        this.setCurrentState(this.spv_state);
    }

    public int getSpv_stateTextArray() {
        return this.spv_stateTextArray;
    }

    /**
     * Passing the same resource again rebuilds from the current texts and clears the error texts;
     * when no texts are stored yet, they are read again. A value of 0 or an empty array only
     * records the id.
     */
    public void setSpv_stateTextArray(int textArrayRes) {
        if (this.spv_stateTextArray == textArrayRes && this.mStateTextArray != null) {
            this.resetStateProgress(this.mStateTextArray, null);
        } else {
            this.spv_stateTextArray = textArrayRes;
            if (this.spv_stateTextArray != 0) {
                String[] stateTexts = getResources().getStringArray(textArrayRes);
                if (stateTexts != null && stateTexts.length > 0) {
                    this.resetStateProgress(stateTexts);
                }
            }
        }
    }

    public String getSpv_error() {
        return this.spv_error;
    }

    /**
     * Replaces the current slot's text without changing its icon or colour; at a NONE index only
     * the field changes.
     */
    public void setSpv_error(final String error) {
        this.spv_error = error;
        this.setStateProgressText(this.mProgress, error);
    }
}
