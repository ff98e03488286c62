/*
 * Stores settings in fields through chained setters and turns them into views only in show(),
 * which builds a new untitled Dialog whenever none is showing. After that, only setLabel() and
 * setProgress() reach the shown views; other settings apply at the next show(). The centre view is
 * the custom view if one is set, otherwise a horizontal bar for PIE_DETERMINATE, otherwise an
 * indeterminate spinner.
 */
package com.quanetia.android.gui.toast;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanetia.android.gui.R;

/**
 * A small modal progress box over the screen: a spinner (or a progress bar, or a given view), a
 * label and a details label.
 */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE, PIE_DETERMINATE
    }

    private final Context mContext;
    private Style mStyle = Style.SPIN_INDETERMINATE;
    private View mCustomView;
    private String mLabel;
    private String mDetailsLabel;
    /**
     * Upper end of the bar, read only when show() builds it.
     */
    private int mMaxProgress = 100;
    private int mProgress;
    private boolean mCancellable;
    /**
     * When false, the dialog window is made non-focusable, so key input stays with the window
     * behind it.
     */
    private boolean mFocusable = true;
    private Dialog mDialog;
    private ProgressBar mProgressBar;
    private TextView mLabelView;

    private KProgressHUD(Context context) {
        mContext = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        mStyle = style;
        return this;
    }

    public KProgressHUD setCustomView(View view) {
        mCustomView = view;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        mLabel = label;
        // Before show() only the field is set; after it the shown label changes too, and it is
        // hidden when empty.
        if (mLabelView != null) {
            mLabelView.setText(label);
            mLabelView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public KProgressHUD setDetailsLabel(String detailsLabel) {
        mDetailsLabel = detailsLabel;
        return this;
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        return this;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        // Reaches the screen only once show() has built a bar.
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        mCancellable = cancellable;
        return this;
    }

    public KProgressHUD setFocusable(boolean focusable) {
        mFocusable = focusable;
        return this;
    }

    public KProgressHUD show() {
        // A second call while showing keeps the first dialog and ignores any settings changed
        // since.
        if (isShowing()) {
            return this;
        }
        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundResource(R.drawable.gui_toast_background);
        int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        if (mCustomView != null) {
            // A view can have only one parent, so it is detached from an earlier one, such as a
            // previous dialog's layout, before being added.
            if (mCustomView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
            }
            content.addView(mCustomView);
        } else if (mStyle == Style.PIE_DETERMINATE) {
            mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
            mProgressBar.setMax(mMaxProgress);
            mProgressBar.setProgress(mProgress);
            // 120 dp wide, e.g. 240 px at density 2.0.
            content.addView(mProgressBar, new LinearLayout.LayoutParams(
                    (int) (120 * mContext.getResources().getDisplayMetrics().density),
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            content.addView(new ProgressBar(mContext));
        }
        // Only the main label's view is kept, because setLabel() updates it later; the details
        // label stays fixed once shown.
        mLabelView = addLabel(content, mLabel);
        addLabel(content, mDetailsLabel);

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(content);
        mDialog.setCancelable(mCancellable);
        Window window = mDialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the content's own background drawable
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (!mFocusable) {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
        mDialog.show();
        return this;
    }

    private TextView addLabel(LinearLayout content, String text) {
        TextView textView = new TextView(mContext);
        textView.setTextColor(mContext.getResources().getColor(R.color.gui_toast_text));
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        content.addView(textView);
        return textView;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * Does nothing before show() or once the dialog is closed.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
