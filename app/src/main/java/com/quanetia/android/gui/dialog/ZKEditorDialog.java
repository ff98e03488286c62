/*
 * Wraps an Android Dialog that shows one text field with a clear icon, a title and up to three
 * buttons, configured through chained calls. Builder() must run first: it inflates the layout,
 * caches the views, hides every button and separator, and creates the Dialog. The setters then
 * fill these in, and show() picks button backgrounds from the setters that ran, chooses an
 * underline by input type, shows the window and raises the keyboard after a short delay. The typed
 * text reaches the caller through OnTextListener on an editor action or a positive click, while
 * edits and touch-downs go to OnUserInteractionListener. Closing the inner Dialog sets dialog and
 * context to null.
 */
package com.quanetia.android.gui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetia.android.gui.R;
import com.quanetia.android.gui.base.ZKActivity;
import com.quanetia.android.gui.util.ViewHelper;

import java.util.List;

/**
 * 输入框
 *
 */
public class ZKEditorDialog implements TextView.OnEditorActionListener {
    
    /**
     * Used for inflation and string lookups; the dialog's dismiss override sets it to null, so
     * resource-id setters only work before the dialog closes.
     */
    private Context context;
    /**
     * Created in Builder() and set to null when the dialog is dismissed; showSoftInput's delayed
     * task and isShown() test for that null.
     */
    private Dialog dialog;
    /**
     * Set to true by the matching set*Button call and read only by setLayout() to choose
     * visibility and backgrounds.
     */
    private boolean showPositiveBtn = false;
    private boolean showNeutralBtn = false;
    private boolean showNegativeBtn = false;
    
    private TextView txt_title,txt_msg;
    private Button btn_positive, btn_neutral, btn_negative;
    private EditText editor;
    private ImageView iv_clear;
    private ImageView img_line1,img_line2;
    private View underline1, underline2;
    /**
     * Notified on each text change and, once setUserInteractionListener installs a window
     * callback, on each touch-down; dismiss() clears it.
     */
    private OnUserInteractionListener mOnUserInteractionListener;
    /**
     * Receives the whole text on an editor action or a positive click, not per keystroke;
     * dismiss() clears it.
     */
    private OnTextListener onTextListener;
    
    public ZKEditorDialog(Context context) {
        this.context = context;
    }
    
    /**
     * Must be called before any setter or show(), since they all dereference the views and the
     * dialog created here; it returns this so the calls can be chained.
     */
    public ZKEditorDialog Builder() {
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_edittext_dialog, null);
        
        txt_title = (TextView) layout.findViewById(R.id.txt_title);
        txt_msg = (TextView) layout.findViewById(R.id.txt_msg);
        editor = (EditText) layout.findViewById(R.id.editor);
        editor.setOnEditorActionListener(this);
        editor.addTextChangedListener(textChangedListener);

        iv_clear = (ImageView) layout.findViewById(R.id.iv_clear);
        // Enlarges the clear icon's touch area by 5 on each side through ViewHelper so the small
        // icon is easier to hit.
        expandViewTouchDelegate(iv_clear, 5, 5, 5, 5);
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires the TextWatcher, which hides the icon again and reports an
                // interaction.
                editor.setText(null);
            }
        });
        
        // Every button and both separators start gone; setLayout() later makes visible only those
        // the caller configured, or a default OK.
        btn_negative = (Button) layout.findViewById(R.id.btn_negative);
        btn_negative.setVisibility(View.GONE);
        btn_neutral = (Button) layout.findViewById(R.id.btn_neutral);
        btn_neutral.setVisibility(View.GONE);
        btn_positive = (Button) layout.findViewById(R.id.btn_positive);
        btn_positive.setVisibility(View.GONE);
        img_line1 = (ImageView) layout.findViewById(R.id.img_line1);
        img_line1.setVisibility(View.GONE);
        img_line2 = (ImageView) layout.findViewById(R.id.img_line2);
        img_line2.setVisibility(View.GONE);
        
        underline1 = layout.findViewById(R.id.underline1);
        underline2 = layout.findViewById(R.id.underline2);
        
        dialog = new Dialog(context, R.style.EditorDialogStyle) {
            @Override
            public void dismiss() {
                // Only in the full-screen, no-action-bar theme does closing broadcast
                // ZKAlertDialog.ACTION_DIALOG_DISMISSED, and this is sent before the window goes
                // away.
                if (null != dialog && null != dialog.getContext() && ZKActivity.THEME_NO_ACTION_BAR_FULL_SCREEN == ZKActivity.getDefaultTheme(dialog.getContext())) {
                    dialog.getContext().sendBroadcast(new Intent(ZKAlertDialog.ACTION_DIALOG_DISMISSED));
                }
                super.dismiss();
                // Dropping both references ends this instance's use: isShown() then returns false
                // and a pending keyboard task exits; setters must not be called after this point.
                dialog = null;
                context = null;
            }
        };
        dialog.setContentView(layout);
        
        dialog.getWindow().setGravity(Gravity.CENTER);
        
        return this;
    }
    
    /**
     * 关闭键盘
     */
    private void hideSoftInput() {
        // Uses the editor's window token so only this dialog's keyboard is hidden; dismiss() calls
        // this before closing the window, while the token is still attached.
        InputMethodManager imm = (InputMethodManager) editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
    }

    private void showSoftInput() {
        // Delayed by 80 ms so the window is attached and can take focus; if the dialog was
        // dismissed within that delay, dialog is null and the task returns early.
        editor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) return;
                // Clearing these two flags lets the window take focus and input-method input, and
                // STATE_VISIBLE with ADJUST_RESIZE asks for the keyboard and shrinks the window to
                // fit above it.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                editor.setFocusable(true);
                editor.setFocusableInTouchMode(true);
                editor.requestFocus();
                InputMethodManager imm = (InputMethodManager) editor.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editor, 16);
                // Puts the caret after any preset text, e.g. "abc" from setText gives selection 3.
                editor.setSelection(editor.getEditableText().length());
            }
        }, 80);
    }
    
    private void expandViewTouchDelegate(final View view, final int top, final int bottom, final int left, final int right) {
        ViewHelper.expandViewTouchDelegate(view, top, bottom, left, right);
    }
    
    /**
     * Returns false only for a password variation that is not the visible-password one. Class
     * and variation are compared as whole masked values, because variation bits overlap:
     * 0x90 & 0x80 == 0x80, so a bit test would misclassify them.
     */
    private boolean isUnderline2() {
        int inputType = editor.getInputType();
        // Masking keeps only class and variation bits, so flags such as multi-line don't break the
        // comparisons: TEXT with PASSWORD is 0x81 and returns false, 0x91 returns true at the
        // first test, and plain text 0x01 falls through to true.
        int variation = inputType & (EditorInfo.TYPE_MASK_CLASS | EditorInfo.TYPE_MASK_VARIATION);
        if ( variation == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) ) {
            return true;
        }
        
        if ( variation == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD) ) {
            return false;
        }
        
        return true;
    }
    
    /**
     * For ordinary input an empty field makes the icon INVISIBLE so it keeps its space; for
     * password input it becomes GONE and takes none. The choice depends on input type, so
     * setInputType re-runs this.
     */
    private void setClearViewVisible() {
        if (isUnderline2()) {
            iv_clear.setVisibility(editor.getEditableText().length() <= 0 ? View.INVISIBLE : View.VISIBLE);
        } else {
            iv_clear.setVisibility(editor.getEditableText().length() <= 0 ? View.GONE : View.VISIBLE);
        }
    }
    
    /**
     * Only onTextChanged acts, on every edit including programmatic setText and the clear icon.
     */
    private TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            setClearViewVisible();
            // The field is read once into a local so the null test and the call use the same
            // reference.
            OnUserInteractionListener l = mOnUserInteractionListener;
            if (null != l) {
                l.onUserInteraction();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    };
    
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Any editor action, such as Done or an Enter key event, hands over the text and closes
        // the dialog; the listener must be called first because dismiss() clears it, and returning
        // true consumes the action.
        if (null != onTextListener) {
            onTextListener.afterTextChanged(editor.getEditableText().toString());
        }
        dismiss();
        
        return true;
    }
    
    /**
     * A null title leaves the existing one unchanged, and so does a null CharSequence below.
     */
    public ZKEditorDialog setTitle(String title) {
        if (title != null) {
            txt_title.setText(title);
        }
        return this;
    }

    public ZKEditorDialog setTitle(CharSequence title) {
        if (title != null) {
            setTitle(title.toString());
        }
        return this;
    }

    /**
     * Looks up the string through context, so it works only before the dialog has been dismissed.
     */
    public ZKEditorDialog setTitle(int titleID){
        return setTitle(context.getString(titleID));
    }
    
    /**
     * Setting text also fires the TextWatcher, so an installed interaction listener is notified.
     */
    public ZKEditorDialog setText(String text){
        editor.setText(text);
        setClearViewVisible();
        return this;
    }
    
    public ZKEditorDialog setHint(String hint){
        editor.setHint(hint);
        return this;
    }

    public ZKEditorDialog setHint(CharSequence hint){
        // A null hint becomes an empty string, which clears any hint.
        return setHint(hint != null ? hint.toString() : "");
    }
    
    public ZKEditorDialog setHint(int ID){
        return setHint(context.getString(ID));
    }

    /**
     * Zero or negative lengths are ignored; otherwise any existing filters are replaced by a
     * single LengthFilter, e.g. 6 stops input at six characters.
     */
    public ZKEditorDialog setMaxInputLength(int inputLength) {
        if (inputLength > 0) {
            editor.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputLength)});
        }
        return this;
    }

    /**
     * The input type also decides the clear-icon mode here and the underline chosen in show(), so
     * it should be set before show().
     */
    public ZKEditorDialog setInputType(int type) {
        editor.setInputType(type);
        setClearViewVisible();
        return this;
    }
    
    public ZKEditorDialog setTextLisener(OnTextListener onTextListener) {
        this.onTextListener = onTextListener;
        
        return this;
    }
    /**
     * Sets whether this dialog is cancelable with the
     * {@link KeyEvent#KEYCODE_BACK BACK} key.
     */
    public ZKEditorDialog setCancelable(boolean flag) {
        dialog.setCancelable(flag);//外部是否能取消布尔值
        return this;
    }

    /**
     * Sets whether this dialog is canceled when touched outside the window's
     * bounds. If setting to true, the dialog is set to be cancelable if not
     * already set.
     */
    public ZKEditorDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }
    
    public ZKEditorDialog setOnDismissListener(DialogInterface.OnDismissListener listener){
        dialog.setOnDismissListener(listener);
        return this;
    }
    
    public ZKEditorDialog setOnShowListener(DialogInterface.OnShowListener listener){
        dialog.setOnShowListener(listener);
        return this;
    }
    
    public ZKEditorDialog setOnCancelListener(DialogInterface.OnCancelListener listener){
        dialog.setOnCancelListener(listener);
        return this;
    }

    /**
     * With a listener, the window callback is replaced by one that forwards every event to the
     * dialog unchanged and adds a notification on touch-down; passing null only clears the field,
     * and a callback already installed keeps calling the listener it captured.
     */
    public ZKEditorDialog setUserInteractionListener(final OnUserInteractionListener l) {
        mOnUserInteractionListener = l;//用户交互监听
        if (null == l) return this;
        dialog.getWindow().setCallback(new Window.Callback() {

            @Override
            public boolean dispatchGenericMotionEvent(MotionEvent event) {
                return dialog.dispatchGenericMotionEvent(event);
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                return dialog.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                return dialog.dispatchKeyShortcutEvent(event);
            }

            @Override
            public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
                return dialog.dispatchPopulateAccessibilityEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // Only ACTION_DOWN counts, so one tap reports once rather than for each move and
                // up event.
                if (null != event && MotionEvent.ACTION_DOWN == event.getAction()) {
                    l.onUserInteraction();
                }
                return dialog.dispatchTouchEvent(event);
            }

            @Override
            public boolean dispatchTrackballEvent(MotionEvent event) {
                return dialog.dispatchTrackballEvent(event);
            }

            @Override
            public void onActionModeFinished(ActionMode mode) {
                dialog.onActionModeFinished(mode);
            }

            @Override
            public void onActionModeStarted(ActionMode mode) {
                dialog.onActionModeStarted(mode);
            }

            @Override
            public void onAttachedToWindow() {
                dialog.onAttachedToWindow();
            }

            @Override
            public void onContentChanged() {
                dialog.onContentChanged();
            }

            @Override
            public boolean onCreatePanelMenu(int featureId, Menu menu) {
                return dialog.onCreatePanelMenu(featureId, menu);
            }

            @Override
            public View onCreatePanelView(int featureId) {
                return dialog.onCreatePanelView(featureId);
            }

            @Override
            public void onDetachedFromWindow() {
                dialog.onDetachedFromWindow();
            }

            @Override
            public boolean onMenuItemSelected(int featureId, MenuItem item) {
                return dialog.onMenuItemSelected(featureId, item);
            }

            @Override
            public boolean onMenuOpened(int featureId, Menu menu) {
                return dialog.onMenuOpened(featureId, menu);
            }

            @Override
            public void onPanelClosed(int featureId, Menu menu) {
                dialog.onPanelClosed(featureId, menu);
            }

            @Override
            public boolean onPreparePanel(int featureId, View view, Menu menu) {
                return dialog.onPreparePanel(featureId, view, menu);
            }

            @Override
            public boolean onSearchRequested() {
                return dialog.onSearchRequested();
            }

            @Override
            public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
                dialog.onWindowAttributesChanged(attrs);
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                dialog.onWindowFocusChanged(hasFocus);
            }

            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
                return dialog.onWindowStartingActionMode(callback);
            }

            // These overrides exist only on newer API levels; the lint warning is suppressed
            // because the framework calls them only where they exist.
            @SuppressLint("NewApi")
            @Override
            public void onPointerCaptureChanged(boolean hasCapture) {
                dialog.onPointerCaptureChanged(hasCapture);
            }

            @Override
            public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
                dialog.onProvideKeyboardShortcuts(data, menu, deviceId);
            }

            @SuppressLint("NewApi")
            @Override
            public boolean onSearchRequested(SearchEvent searchEvent) {
                return dialog.onSearchRequested(searchEvent);
            }

            @SuppressLint("NewApi")
            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
                return dialog.onWindowStartingActionMode(callback, type);
            }//能够获取用户的交互事件
        });//用户交互监听 end
        return this;
    }
    
    /**
     * On click the caller's listener runs first, then the text is delivered, then the inner Dialog
     * is dismissed directly, which skips the wrapper's listener clearing and keyboard hiding.
     */
    public ZKEditorDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPositiveBtn = true;
        btn_positive.setText(text);
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClick(v);
                }

                if (null != onTextListener) {
                    onTextListener.afterTextChanged(editor.getEditableText().toString());
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    public ZKEditorDialog setPositiveButton(int textId, final View.OnClickListener listener) {
        return setPositiveButton(context.getString(textId), listener);
    }

    /**
     * The neutral button closes the dialog without delivering the text.
     */
    public ZKEditorDialog setNeutralButton(String text, final View.OnClickListener listener) {
        showNeutralBtn = true;
        btn_neutral.setText(text);
        btn_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClick(v);
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    public ZKEditorDialog setNeutralButton(int textId, final View.OnClickListener listener) {
        return setNeutralButton(context.getString(textId), listener);
    }
    
    /**
     * The negative button also closes without delivering the text; with a positive button it is
     * drawn on the left side.
     */
    public ZKEditorDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegativeBtn = true;
        btn_negative.setText(text);
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onClick(v);
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    public ZKEditorDialog setNegativeButton(int textId, final View.OnClickListener listener) {
        return setNegativeButton(context.getString(textId), listener);
    }
    
    /**
     * Changes the window type of the inner Dialog; to take effect it should be called before
     * show().
     */
    public ZKEditorDialog setWindownType(int type) {
        dialog.getWindow().setType(type);
        return this;
    }

    /**
     * Example traces: with neither positive nor negative set, a default OK button appears that
     * only closes the dialog, even if neutral is set; with both, positive gets the right
     * background, negative the left, and separator img_line1 shows; neutral always adds separator
     * img_line2.
     */
    private void setLayout() {
        // 默认单按钮情况
        if (!showPositiveBtn && !showNegativeBtn) {
            
            btn_positive.setText(android.R.string.ok);
            btn_positive.setVisibility(View.VISIBLE);
            btn_positive.setBackgroundResource(R.drawable.alertdialog_single_selector);
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        
        // 左右按钮分别设置背景
        if (showPositiveBtn && showNegativeBtn) {
            btn_positive.setVisibility(View.VISIBLE);
            btn_positive.setBackgroundResource(R.drawable.alertdialog_right_selector);
            btn_negative.setVisibility(View.VISIBLE);
            btn_negative.setBackgroundResource(R.drawable.alertdialog_left_selector);
            img_line1.setVisibility(View.VISIBLE);
        }
        
        // 只有一个按钮情况,设置背景
        if (showPositiveBtn && !showNegativeBtn) {
            btn_positive.setVisibility(View.VISIBLE);
            btn_positive.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
        if (!showPositiveBtn && showNegativeBtn) {
            btn_negative.setVisibility(View.VISIBLE);
            btn_negative.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
        
        // 辅助按钮为单按钮样式
        if (showNeutralBtn) {
            btn_neutral.setVisibility(View.VISIBLE);
            btn_neutral.setBackgroundResource(R.drawable.alertdialog_single_selector);
            img_line2.setVisibility(View.VISIBLE);
        }
    }
    
    public ZKEditorDialog show() {
        // Button layout and the underline are decided here, from the setters and input type in
        // effect when show() is called.
        setLayout();
        
        // Ordinary input shows underline1 and password input shows underline2, using the same test
        // as the clear icon.
        if (isUnderline2()) {
            underline1.setVisibility(View.VISIBLE);
            underline2.setVisibility(View.GONE);
        } else {
            underline1.setVisibility(View.GONE);
            underline2.setVisibility(View.VISIBLE);
        }
        
        dialog.show();
        // The keyboard request runs after dialog.show(), so its delayed task finds a window that
        // is attached and showing.
        showSoftInput();
        
        return this;
    }

    /**
     * Returns null once the dialog has been dismissed.
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * 对话框关闭时，自动关闭软键盘
     */
    public void dismiss() {
        // Listeners are cleared first so that none fire while the window closes, and the keyboard
        // is hidden while the editor is still attached.
        onTextListener = null;
        mOnUserInteractionListener = null;
        hideSoftInput();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
    /**
     * False both after dismissal, when dialog is null, and while the dialog exists but is hidden.
     */
    public boolean isShown() {
        if (dialog == null) return false;
        return dialog.isShowing();
    }

    /**
     * Called on every text change and on each touch-down once a window callback is installed.
     */
    public interface OnUserInteractionListener {
        public void onUserInteraction();
    }

    
    /**
     * Despite the method name, this is called once with the full text, on an editor action or a
     * positive click.
     */
    public interface OnTextListener{
        public void afterTextChanged(String s);
    }
}
