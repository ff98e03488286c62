/*
 * Shows a read-only field with an optional left icon, hint and error line, and edits its text in a
 * ZKEditorDialog opened by tapping the text or hint. Text from setText or the dialog's
 * afterTextChanged is stored under mLock, redrawn (dots for password types, hint when empty) and
 * handed to the OnEditorListener through a handler message. Child views are bound in
 * onFinishInflate, which must run before setError or any tap. Detaching closes the dialog and
 * drops both listeners.
 */
package com.quanetia.android.module.workbench.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.quanetia.android.common.utils.MotionDetectManager;
import com.quanetia.android.gui.dialog.ZKEditorDialog;
import com.quanetia.android.gui.util.ViewHelper;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.view.OnEditorListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * <pre>
 *     desc   : Workbench输入框
 * </pre>
 */
public class WorkbenchEditText extends LinearLayout implements ZKEditorDialog.OnTextListener,
        ZKEditorDialog.OnUserInteractionListener {

    public CompositeDisposable mCompositeDisposable;
    /**
     * handleMessage does not check the what value, so any message to mHandler triggers onText.
     */
    private static final int MESSAGE_TEXT_CHANGED = 7200;
    private int mColorWhite;
    private int mColorError;
    private View mEditorPanel;
    private ImageView mIconView;
    private TextView mEditorView;
    private TextView mHintView;
    private TextView mErrorView;
    private Drawable mLeftDrawable;
    private ZKEditorDialog mAlertDialog;
    private UserInteractionListener mUserInteractionListener;
    private String mText;
    private CharSequence mHint;
    private float mTextSize;
    private int mInputType;
    private int mMaxInputLength;
    private CharSequence mDialogTitle;
    private OnEditorListener mOnEditorListener;
    /**
     * Zero-length array used only as the monitor guarding reads and writes of mText.
     */
    private byte[] mLock = new byte[0];
    private static char DOT = '\u2022';

    /**
     * Bound to the constructing thread's looper, so onText runs later on that thread and reads
     * mText as it is when handled, not when sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mOnEditorListener != null) {
                mOnEditorListener.onText(WorkbenchEditText.this, mText);
            }
        }
    };

    public WorkbenchEditText(Context context) {
        super(context);
        init(context, null);
        // The framework calls onFinishInflate only after XML inflation, so this code-only
        // constructor calls it to bind the children inflated by init.
        onFinishInflate();
    }

    public WorkbenchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WorkbenchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public WorkbenchEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Absent attributes default to the text input class, 32 characters max and a -1 text
            // size, which onFinishInflate treats as keeping the layout's size.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WorkbenchEditor);
            mHint = a.getText(R.styleable.WorkbenchEditor_hint);
            mLeftDrawable = a.getDrawable(R.styleable.WorkbenchEditor_drawableLeft);
            mInputType = a.getInt(R.styleable.WorkbenchEditor_android_inputType, InputType.TYPE_CLASS_TEXT);
            mMaxInputLength = a.getInt(R.styleable.WorkbenchEditor_maxInputLength, 32);
            mDialogTitle = a.getText(R.styleable.WorkbenchEditor_dialogTitle);
            mTextSize = a.getDimension(R.styleable.WorkbenchEditor_textSize, -1);
            a.recycle();
        }

        mColorWhite = ContextCompat.getColor(getContext(), R.color.colorWhite);
        mColorError = ContextCompat.getColor(getContext(), R.color.colorWarn);

        LayoutInflater.from(context).inflate(R.layout.workbench_layout_editor, this);
    }

    private void addDisposable(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    private void clearDisposable() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

    private void expandViewTouchDelegate(final View bigView, int top, int bottom, int left, int right) {
        ViewHelper.expandViewTouchDelegate(bigView, top, bottom, left, right);
    }

    private void refreshText(String text) {
        synchronized (mLock) {
            // Null clears the stored text; any other value replaces it only if it differs, which
            // ends the same as a plain assignment.
            if (text == null) {
                mText = null;
            } else if (!text.equals(mText)) {
                mText = text;
            }
        }
    }

    private boolean isVisiblePasswordText() {
        boolean isVisible = false;
        // The visible-password variation contains the password bit, so it is tested first and
        // yields false: 0x81 & 0x90 is 0x80, so text password masks, while 0x91 shows plain text.
        if ((mInputType & EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
        } else {
            // Number passwords match on class and variation together, so 0x12 masks while other
            // number variations do not.
            isVisible = (mInputType & EditorInfo.TYPE_TEXT_VARIATION_PASSWORD) == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
                    || (mInputType & (EditorInfo.TYPE_MASK_CLASS | EditorInfo.TYPE_MASK_VARIATION))
                    == (EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        return isVisible;
    }

    /**
     * 转成圆点显示
     */
    private String transformPassword(String text) {
        StringBuilder builder = new StringBuilder();
        int length = text.length();
        // Length counts UTF-16 units, so "abc" becomes three bullets and a surrogate pair becomes
        // two.
        for (int i = 0; i < length; i++) {
            builder.append(DOT);
        }
        return builder.toString();
    }

    private void updateEditorView(boolean correct) {
        mEditorView.setTextColor(correct ? mColorWhite : mColorError);
        // Empty or null text hides the editor with INVISIBLE, keeping its layout space, and shows
        // the hint in its place.
        if (TextUtils.isEmpty(mText)) {
            mEditorView.setText(mText);
            mEditorView.setVisibility(View.INVISIBLE);
            mHintView.setVisibility(View.VISIBLE);
        } else {
            if (isVisiblePasswordText()) {
                mEditorView.setText(transformPassword(mText));
            } else {
                mEditorView.setText(mText);
            }
            mEditorView.setVisibility(View.VISIBLE);
            mHintView.setVisibility(View.INVISIBLE);
        }
    }

    private void callOnClickEditor() {
        String text = mText != null ? mText.toString() : null;
        // Seeds the dialog with the current text and settings and registers this view for its
        // callbacks, so edits return through afterTextChanged; the buttons carry no listeners.
        mAlertDialog = new ZKEditorDialog(getContext()).Builder()
                .setText(text)
                .setHint(mHint)
                .setInputType(mInputType)
                .setMaxInputLength(mMaxInputLength)
                .setTitle(mDialogTitle)
                .setTextLisener(this)
                .setUserInteractionListener(this)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEditorPanel = findViewById(R.id.editor_container);
        mIconView = (ImageView) findViewById(R.id.icon);
        mEditorView = (TextView) findViewById(R.id.editor);
        mHintView = (TextView) findViewById(R.id.hint);
        mHintView.setText(mHint);
        mErrorView = (TextView) findViewById(R.id.error);

        if (mTextSize > 0) {
            mEditorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            mHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }

        if (mLeftDrawable != null) {
            mIconView.setImageDrawable(mLeftDrawable);
            mIconView.setVisibility(View.VISIBLE);
        }
        // Widens the tap area of the editor and hint by 8 above and below, leaving left and right
        // unchanged.
        expandViewTouchDelegate(mEditorView, 8, 8, 0, 0);
        expandViewTouchDelegate(mHintView, 8, 8, 0, 0);
        // 绑定点击事件
        RxView.clicks(mEditorView).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // throttleFirst passes only the first tap in each one-second window, so rapid taps
                // open one dialog rather than several.
                callOnClickEditor();
            }
        });
        // The hint gets the same throttled handling, since it takes the editor's place when the
        // text is empty.
        RxView.clicks(mHintView).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                callOnClickEditor();
            }
        });
        mText = null;
        updateEditorView(true);
    }

    @Override
    public void onDetachedFromWindow() {
        // A text message still queued after detach then finds no listener and does nothing.
        dismissDialog();
        mUserInteractionListener = null;
        mOnEditorListener = null;
        super.onDetachedFromWindow();
    }

    public void setHint(CharSequence hint) {
        mHint = hint;
        if (mHintView != null) {
            mHintView.setText(mHint);
        }
    }

    public void setDialogTitle(String title) {
        mDialogTitle = title;
    }

    public void setLeftDrawable(Drawable drawable) {
        // A null drawable clears the image but leaves the icon's visibility as it was.
        mLeftDrawable = drawable;
        if (mIconView != null) {
            mIconView.setImageDrawable(mLeftDrawable);
            if (mLeftDrawable != null) {
                mIconView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setText(String text) {
        // Same path as afterTextChanged: store, redraw in the normal color, then notify through
        // the handler; null shows the hint and reports null.
        refreshText(text);
        updateEditorView(true);
        mHandler.sendEmptyMessage(MESSAGE_TEXT_CHANGED);
    }

    public String getText() {
        String text = null;
        synchronized (mLock) {
            text = mText;
        }
        return text;
    }

    /**
     * An empty or null message restores the normal color and removes the error line with GONE;
     * otherwise the text turns the warn color, the message is formatted into the error line and
     * the editor shakes.
     */
    public void setError(String errorMsg) {
        if (TextUtils.isEmpty(errorMsg)) {
            updateEditorView(true);
            mErrorView.setText(null);
            mErrorView.setVisibility(GONE);
        } else {
            updateEditorView(false);
            mErrorView.setText(getResources().getString(R.string.workbench_editor_error_format, errorMsg));
            mErrorView.setVisibility(VISIBLE);
            ViewHelper.shakeView(getContext(), mEditorView);
        }
    }

    public void setError(int errorRes) {
        String errorMsg = getResources().getString(errorRes);
        setError(errorMsg);
    }

    public void setUserInteractionListener(UserInteractionListener userInteractionListener) {
        mUserInteractionListener = userInteractionListener;
    }

    public void setOnEditorListener(OnEditorListener onEditorListener) {
        mOnEditorListener = onEditorListener;
    }

    @Override
    public void afterTextChanged(String text) {
        refreshText(text);
        updateEditorView(true);
        mHandler.sendEmptyMessage(MESSAGE_TEXT_CHANGED);
    }

    public void dismissDialog() {
        // Dismisses only a dialog still showing; the reference is cleared either way so the next
        // tap builds a new one.
        if (mAlertDialog != null && mAlertDialog.isShown()) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = null;
    }

    @Override
    public void onUserInteraction() {
        // Activity is reported to the shared MotionDetectManager before the listener, which is
        // null after detach.
        MotionDetectManager.getInstance().interact();
        if (mUserInteractionListener != null) {
            mUserInteractionListener.onUserInteraction();
        }
    }
}
