/*
 * Wraps an Android Dialog built from an inflated layout into a chainable admin prompt with a
 * title, a message, up to three buttons and an optional panel holding a fingerprint image and a
 * progress bar. Builder must be called first: it inflates the views, hides them all and creates
 * the dialog, and every setter after it writes into those views or records a show flag. The flags
 * take effect only in show, which runs setLayout to pick the visible parts and button backgrounds
 * before showing the window. Under the full-screen theme the system bars stay hidden while it
 * shows, ACTION_DIALOG_DISMISSED is broadcast on dismissal, and dismissal then drops the dialog
 * and context.
 */
package com.quanetia.android.gui.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetia.android.gui.R;
import com.quanetia.android.gui.base.ZKActivity;
import com.quanetia.android.gui.widget.CircleImageView;

public class ZKAdminDialog {

    /**
     * Set to null when the dialog is dismissed, so the resource-id overloads and getContext only
     * work until then.
     */
    private Context context;
    /**
     * Null before Builder runs and again after dismissal, which is why the click handlers, dismiss
     * and isShown test it first.
     */
    private Dialog dialog;
    /**
     * Same action string as the ZKAlertDialog constant, so one receiver hears dismissals from
     * either class.
     */
    public static final String ACTION_DIALOG_DISMISSED = "com.quanetia.android.app.action.DIALOG_DISMISSED";

    private TextView txt_title;
    private TextView txt_msg;
    private TextView txt_msg2;
    private ProgressBar mProgressBar;
    private Button btn_positive;
    private Button btn_neutral;
    private Button btn_negative;
    private ImageView img_line1;
    private ImageView img_line2;
    private RelativeLayout mLayout;
    private CircleImageView circleImageView;

    /**
     * These flags record which parts the caller configured; only setLayout reads them, and it runs
     * inside show, so changing them after show alters no visibility.
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPositiveBtn = false;
    private boolean showNeutralBtn = false;
    private boolean showNegativeBtn = false;
    private boolean showLayout = false;
    /**
     * Stored and returned for the caller; no layout or click code here reads it.
     */
    private boolean isVerify = false;


    public ZKAdminDialog(Context context){
        this.context = context;
    }

    public ZKAdminDialog Builder(){

        LayoutInflater mInflater = LayoutInflater.from(context);

        // Inflated without a parent because the view is handed to the dialog by setContentView
        // below.
        final View view = mInflater.inflate(R.layout.layout_admindialog, null);

        txt_title = (TextView) view.findViewById(R.id.txt_title);
        // Every part starts hidden, and setLayout reveals only what the flags select.
        txt_title.setVisibility(View.GONE);

        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        txt_msg.setVisibility(View.GONE);

        txt_msg2 = (TextView) view.findViewById(R.id.txt_msg2);
        txt_msg2.setVisibility(View.GONE);

        btn_negative = (Button) view.findViewById(R.id.btn_negative);
        btn_negative.setVisibility(View.GONE);

        btn_neutral = (Button) view.findViewById(R.id.btn_neutral);
        btn_neutral.setVisibility(View.GONE);

        btn_positive = (Button) view.findViewById(R.id.btn_positive);
        btn_positive.setVisibility(View.GONE);

        img_line1 = (ImageView) view.findViewById(R.id.img_line1);
        img_line1.setVisibility(View.GONE);
        img_line2 = (ImageView) view.findViewById(R.id.img_line2);
        img_line2.setVisibility(View.GONE);

        // The progress bar and image are not hidden one by one; hiding the panel hides them, and
        // showLayout decides whether it appears.
        mLayout = (RelativeLayout) view.findViewById(R.id.layout_fingerprint);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pd_enroll_fingerprint_progress);
        circleImageView = (CircleImageView) view.findViewById(R.id.iv_fingerprint_image);

        mLayout.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.AlertDialogStyle) {
            @Override
            public void dismiss() {
                // This reads the wrapper's field, not the dialog itself; if an earlier dismissal
                // already cleared it, no broadcast is sent and only super.dismiss runs.
                Context context = dialog != null ? dialog.getContext() : null;
                if (context != null) {
                    final int defaultTheme = ZKActivity.getDefaultTheme(dialog.getContext());
                    final boolean isFullScreenTheme = (ZKActivity.THEME_NO_ACTION_BAR_FULL_SCREEN == defaultTheme);
                    if (isFullScreenTheme) {
                        // Sent before the window is removed, and only under the full-screen theme.
                        dialog.getContext().sendBroadcast(new Intent(ACTION_DIALOG_DISMISSED));
                    }
                }
                super.dismiss();
                // After super.dismiss the wrapper drops both references, so the instance is
                // single-use: getDialog and getContext return null and isShown returns false.
                dialog = null;
                ZKAdminDialog.this.context = null;
            }
        };

        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);

        return this;
    }

    /**
     * Writes to the view at once, so unlike the flag setters it can update the image while the
     * dialog is shown.
     */
    public ZKAdminDialog showFingerImage(Bitmap bitmap) {
        circleImageView.setImageBitmap(bitmap);
        return this;
    }

    public ZKAdminDialog showLayout(boolean show) {
        showLayout = show;
        return this;
    }

    public ZKAdminDialog showProgress(int progress) {
        if (mProgressBar != null) {
            // A positive value animates the bar's progress property from its current value over
            // 500 ms, for example from 20 to 60; zero or a negative value is set directly,
            // resetting the bar without animation.
            if (progress > 0) {
                ObjectAnimator animotor = ObjectAnimator.ofInt(mProgressBar, "progress", mProgressBar.getProgress(), progress);
                animotor.setDuration(500);
                animotor.start();
            } else {
                mProgressBar.setProgress(progress);
            }
        }
        return this;
    }

    public ZKAdminDialog setTitle(String title){
        showTitle = true;
        txt_title.setText(title);
        return this;
    }

    public ZKAdminDialog setTitle(int resid){
        // The string is resolved through context, which is null once the dialog has been
        // dismissed.
        return setTitle(context.getString(resid));
    }

    public ZKAdminDialog setMessage(String msg){
        showMsg = true;
        txt_msg.setText(msg);
        return this;
    }

    public ZKAdminDialog setMessage(int resid){
        return setMessage(context.getString(resid));
    }

    public ZKAdminDialog setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        return this;
    }

    public ZKAdminDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ZKAdminDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    public ZKAdminDialog setOnShowListener(DialogInterface.OnShowListener listener) {
        dialog.setOnShowListener(listener);
        return this;
    }

    public ZKAdminDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }
    /**
     * 确定监听
     */
    public ZKAdminDialog setPositiveButton(String text, final View.OnClickListener listener){
        showPositiveBtn = true;
        btn_positive.setText(text);
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first, then the dialog closes if still open; the
                // checks cover a listener that already dismissed it, which also nulls the field.
                if (listener != null) listener.onClick(v);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    public ZKAdminDialog setPositiveButton(int resid, View.OnClickListener listener){
        return setPositiveButton(context.getString(resid) ,listener);
    }

    /**
     * 自定义按钮监听
     */
    public ZKAdminDialog setNeutralButton(String text, final View.OnClickListener listener){
        showNeutralBtn = true;
        btn_neutral.setText(text);

        btn_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the positive button, the listener may be null, and the button then just
                // closes the dialog.
                if(listener != null) listener.onClick(v);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        return this;
    }

    public ZKAdminDialog setNeutralButton(int resid, View.OnClickListener listener){
        return setNeutralButton(context.getString(resid), listener);
    }

    /**
     * 取消监听
     */
    public ZKAdminDialog setNegativeButton(String text, final View.OnClickListener listener){
        showNegativeBtn = true;
        btn_negative.setText(text);

        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the other buttons: the caller's action, then the dismissal.
                if(listener != null) listener.onClick(v);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        return this;
    }

    public ZKAdminDialog setNegativeButton(int resid, View.OnClickListener listener){
        return setNegativeButton(context.getString(resid), listener);
    }

    public ZKAdminDialog setVerify(boolean verify) {
        this.isVerify = verify;
        return this;
    }

    public boolean isVerify() {
        return isVerify;
    }

    public void updatePositiveButtonText(String text) {
        // Only changes text set by setPositiveButton; the default OK button that setLayout adds is
        // left untouched.
        if (showPositiveBtn) {
            btn_positive.setText(text);
        }
    }

    public void updatePositiveButtonText(int resid) {
        if (showPositiveBtn) {
            btn_positive.setText(resid);
        }
    }

    public ZKAdminDialog setWindownType(int type) {
        dialog.getWindow().setType(type);
        return this;
    }

    /**
     * Turns the recorded flags into visibility and backgrounds; it is called only from show, right
     * before the window appears.
     */
    private void setLayout(){
        //如果标题和消息都没有，设置默认标题
        if(!showTitle && !showMsg){
            // With neither title nor message set, the platform's default alert title is shown
            // instead.
            txt_title.setText(android.R.string.dialog_alert_title);
            txt_title.setVisibility(View.VISIBLE);
        }

        if(showTitle){
            txt_title.setVisibility(View.VISIBLE);
        }

        if(showMsg && showTitle){
            txt_msg.setVisibility(View.VISIBLE);
        }

        // A message without a title goes to the second text view, copied from txt_msg, which stays
        // hidden.
        if(showMsg && !showTitle){
            txt_msg2.setText(txt_msg.getText());
            txt_msg2.setVisibility(View.VISIBLE);
        }


        //如果按钮都没有，默认一个按钮
        if(!showPositiveBtn && !showNegativeBtn){
            // The neutral flag is not checked here, so with only a neutral button set the OK
            // button appears beside it.
            btn_positive.setText(android.R.string.ok);
            btn_positive.setVisibility(View.VISIBLE);
            btn_positive.setBackgroundResource(R.drawable.alertdialog_single_selector);
            // Replaces any listener on this button; the default only dismisses.
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // With both set, the negative button takes the left background and the positive the right,
        // with img_line1 between them.
        if (showPositiveBtn && showNegativeBtn) {
            btn_positive.setVisibility(View.VISIBLE);
            btn_positive.setBackgroundResource(R.drawable.alertdialog_right_selector);
            btn_negative.setVisibility(View.VISIBLE);
            btn_negative.setBackgroundResource(R.drawable.alertdialog_left_selector);
            img_line1.setVisibility(View.VISIBLE);
        }

        if (showPositiveBtn && !showNegativeBtn) {
            btn_positive.setVisibility(View.VISIBLE);
            btn_positive.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }

        if (!showPositiveBtn && showNegativeBtn) {
            btn_negative.setVisibility(View.VISIBLE);
            btn_negative.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }

        // The neutral button and img_line2 are shown whatever the other buttons are.
        if(showNeutralBtn){
            btn_neutral.setVisibility(View.VISIBLE);
            btn_neutral.setBackgroundResource(R.drawable.alertdialog_single_selector);
            img_line2.setVisibility(View.VISIBLE);
        }

        // The fingerprint panel appears only when showLayout(true) was called before show.
        if (showLayout) {
            mLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * dialog show
     */
    @SuppressWarnings("deprecation")
    public void show(){
        // The layout must be final before the window appears.
        setLayout();

        final int defaultTheme = ZKActivity.getDefaultTheme(context);
        final boolean isFullScreenTheme = (ZKActivity.THEME_NO_ACTION_BAR_FULL_SCREEN == defaultTheme);

        if (isFullScreenTheme) {
            // In the full-screen theme, the window stays non-focusable until the immersive system UI
            // flags are on its decor view. This way, showing it does not bring the system bars
            // back.
            dialog.getWindow().setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        dialog.show();

        if (isFullScreenTheme) {
            final View decorView = dialog.getWindow().getDecorView();
            if (decorView != null) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }

            // Focus is restored only after the immersive flags are on the decor view, so the
            // dialog can take key focus again.
            dialog.getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public Dialog getDialog() {
        return dialog;
    }
    /**
     * dialog dismiss
     */
    public void dismiss() {
        // A second call, or one after dismissal has cleared the field, does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    /**
     * dialog is Showing
     */
    public boolean isShown() {
        // Returns false after dismissal because the field is null then.
        if (dialog == null) return false;
        return dialog.isShowing();
    }

    public Context getContext(){
        return context;
    }
}
