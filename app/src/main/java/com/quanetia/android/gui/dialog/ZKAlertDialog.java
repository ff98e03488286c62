/*
 * Wraps an Android Dialog built from an inflated layout into a chainable alert with a title, a
 * message and up to three buttons whose text colors can be set. Builder must run before any
 * setter: it inflates the views, hides every part and creates the dialog. Setters write text,
 * listeners and colors into those views or record show flags, and show runs setLayout to turn the
 * flags into visibility and button backgrounds before showing the window. Under the full-screen
 * theme the system bars stay hidden while it shows and ACTION_DIALOG_DISMISSED is broadcast on
 * dismissal, after which the wrapper drops its dialog and context.
 */
package com.quanetia.android.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetia.android.gui.R;
import com.quanetia.android.gui.base.ZKActivity;

public class ZKAlertDialog {

    /**
     * Set to null on dismissal, so the resource-id overloads, the color setters and getContext
     * only work until then.
     */
    private Context context;
    /**
     * Null before Builder and after dismissal, hence the null checks in the click handlers,
     * dismiss and isShown.
     */
    private Dialog dialog;
    /**
     * Matches the ZKAdminDialog action, so a single receiver covers both dialog classes.
     */
    public static final String ACTION_DIALOG_DISMISSED = "com.quanetia.android.app.action.DIALOG_DISMISSED";

    private TextView txt_title;
    private TextView txt_msg;
    private TextView txt_msg2;
    private Button btn_positive;
    private Button btn_neutral;
    private Button btn_negative;
    private ImageView img_line1;
    private ImageView img_line2;

    /**
     * Read only by setLayout during show; changing them after show has no visible effect.
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPositiveBtn = false;
    private boolean showNeutralBtn = false;
    private boolean showNegativeBtn = false;

    public ZKAlertDialog(Context context){
        this.context = context;
    }

    public ZKAlertDialog Builder(){

        LayoutInflater mInflater = LayoutInflater.from(context);

        // Inflated without a parent because setContentView below attaches it to the dialog.
        final View view = mInflater.inflate(R.layout.layout_alertdialog, null);

        txt_title = (TextView) view.findViewById(R.id.txt_title);
        // All parts start hidden so that setLayout only has to make the chosen ones visible.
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

        dialog = new Dialog(context, R.style.AlertDialogStyle) {
            @Override
            public void dismiss() {
                // This reads the wrapper's field; after an earlier dismissal it is null, so no
                // broadcast is sent and only super.dismiss runs.
                Context context = dialog != null ? dialog.getContext() : null;
                if (context != null) {
                    final int defaultTheme = ZKActivity.getDefaultTheme(dialog.getContext());
                    final boolean isFullScreenTheme = (ZKActivity.THEME_NO_ACTION_BAR_FULL_SCREEN == defaultTheme);
                    if (isFullScreenTheme) {
                        // Broadcast before the window is removed, and only when the default theme
                        // is the full-screen one.
                        dialog.getContext().sendBroadcast(new Intent(ACTION_DIALOG_DISMISSED));
                    }
                }
                super.dismiss();
                // Both references are dropped once the window is gone, making the instance
                // single-use.
                dialog = null;
                ZKAlertDialog.this.context = null;
            }
        };

        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);

        return this;
    }

    public ZKAlertDialog setTitle(String title){
        showTitle = true;
        txt_title.setText(title);
        return this;
    }

    public ZKAlertDialog setTitle(int resid){
        // Needs context, which dismissal clears.
        return setTitle(context.getString(resid));
    }

    public ZKAlertDialog setMessage(String msg){
        showMsg = true;
        txt_msg.setText(msg);
        return this;
    }

    public ZKAlertDialog setMessage(int resid){
        return setMessage(context.getString(resid));
    }

    public ZKAlertDialog setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        return this;
    }

    public ZKAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ZKAlertDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    public ZKAlertDialog setOnShowListener(DialogInterface.OnShowListener listener) {
        dialog.setOnShowListener(listener);
        return this;
    }

    public ZKAlertDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }
    /**
     * 确定监听
     */
    public ZKAlertDialog setPositiveButton(String text, final View.OnClickListener listener){
        showPositiveBtn = true;
        btn_positive.setText(text);
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's action runs before the dialog closes; if the action already
                // dismissed it, the checks skip a second dismissal.
                if (listener != null) listener.onClick(v);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    public ZKAlertDialog setPositiveColor(int color){
        // The argument is a color resource id, resolved through context's resources; only the text
        // color changes, so it can be called before or after setPositiveButton.
        btn_positive.setTextColor(context.getResources().getColor(color));
        return this;
    }

    public ZKAlertDialog setNeutralColor(int color){
        btn_neutral.setTextColor(context.getResources().getColor(color));
        return this;
    }

    public ZKAlertDialog setNegativeColor(int color){
        btn_negative.setTextColor(context.getResources().getColor(color));
        return this;
    }

    public ZKAlertDialog setPositiveButton(int resid, View.OnClickListener listener){
        return setPositiveButton(context.getString(resid) ,listener);
    }

    /**
     * 自定义按钮监听
     */
    public ZKAlertDialog setNeutralButton(String text, final View.OnClickListener listener){
        showNeutralBtn = true;
        btn_neutral.setText(text);

        btn_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes this a plain close button.
                if(listener != null) listener.onClick(v);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        return this;
    }

    public ZKAlertDialog setNeutralButton(int resid, View.OnClickListener listener){
        return setNeutralButton(context.getString(resid), listener);
    }

    /**
     * 取消监听
     */
    public ZKAlertDialog setNegativeButton(String text, final View.OnClickListener listener){
        showNegativeBtn = true;
        btn_negative.setText(text);

        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's action runs first, then the dialog closes if still open.
                if(listener != null) listener.onClick(v);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        return this;
    }

    public ZKAlertDialog setNegativeButton(int resid, View.OnClickListener listener){
        return setNegativeButton(context.getString(resid), listener);
    }

    public void updatePositiveButtonText(String text) {
        // Ignored unless setPositiveButton was called, so the default OK button keeps its text.
        if (showPositiveBtn) {
            btn_positive.setText(text);
        }
    }

    public void updatePositiveButtonText(int resid) {
        if (showPositiveBtn) {
            btn_positive.setText(resid);
        }
    }

    public ZKAlertDialog setWindownType(int type) {
        dialog.getWindow().setType(type);
        return this;
    }

    /**
     * Called only from show; it maps the recorded flags to visibility and backgrounds in one pass.
     */
    private void setLayout(){
        //如果标题和消息都没有，设置默认标题
        if(!showTitle && !showMsg){
            // With neither title nor message, the platform's default alert title fills the header.
            txt_title.setText(android.R.string.dialog_alert_title);
            txt_title.setVisibility(View.VISIBLE);
        }

        if(showTitle){
            txt_title.setVisibility(View.VISIBLE);
        }

        if(showMsg && showTitle){
            txt_msg.setVisibility(View.VISIBLE);
        }

        // A message with no title goes to the second text view, copied from txt_msg, which stays
        // hidden.
        if(showMsg && !showTitle){
            txt_msg2.setText(txt_msg.getText());
            txt_msg2.setVisibility(View.VISIBLE);
        }


        //如果按钮都没有，默认一个按钮
        if(!showPositiveBtn && !showNegativeBtn){
            // The neutral flag is not considered, so a dialog with only a neutral button also gets
            // this OK button.
            btn_positive.setText(android.R.string.ok);
            btn_positive.setVisibility(View.VISIBLE);
            btn_positive.setBackgroundResource(R.drawable.alertdialog_single_selector);
            // This listener overwrites any earlier one and only dismisses.
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // Two buttons share the row: negative on the left, positive on the right, with img_line1
        // dividing them.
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

        // Neutral appears together with img_line2 regardless of the other two buttons.
        if(showNeutralBtn){
            btn_neutral.setVisibility(View.VISIBLE);
            btn_neutral.setBackgroundResource(R.drawable.alertdialog_single_selector);
            img_line2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * dialog show
     */
    @SuppressWarnings("deprecation")
    public void show(){
        // Visibility must be settled before the window is shown.
        setLayout();

        final int defaultTheme = ZKActivity.getDefaultTheme(context);
        final boolean isFullScreenTheme = (ZKActivity.THEME_NO_ACTION_BAR_FULL_SCREEN == defaultTheme);

        if (isFullScreenTheme) {
            // In the full-screen theme, the window stays non-focusable until the immersive flags are
            // on its decor view, so showing it does not reveal the system bars.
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

            // Key focus comes back only after the immersive flags are applied.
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
        // Repeated calls, or calls after dismissal, do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    /**
     * dialog is Showing
     */
    public boolean isShown() {
        // False after dismissal, since the field is cleared then.
        if (dialog == null) return false;
        return dialog.isShowing();
    }

    public Context getContext(){
        return context;
    }
}
