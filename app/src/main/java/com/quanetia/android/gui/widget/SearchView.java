/*
 * Turns an AppCompatEditText into a single-line search box whose keyboard shows a search action. A
 * TextWatcher forwards the whole text to onQueryTextChange after every edit, and an editor-action
 * listener forwards it to onQueryTextSubmit. One listener is held at a time; with none set, edits
 * are ignored and editor actions go unhandled.
 */
package com.quanetia.android.gui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * A one-line search field: each change of its text is reported as a query change, and the
 * keyboard's search/done key as a submit.
 */
public class SearchView extends AppCompatEditText {

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private OnQueryTextListener mOnQueryTextListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        // Passing AppCompat's editTextStyle keeps the normal EditText look when the view is
        // inflated with attributes only.
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires for every change, including ones made through setText, and the
                // listener's return value is ignored here.
                if (mOnQueryTextListener != null) {
                    mOnQueryTextListener.onQueryTextChange(s.toString());
                }
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any action id reaches this branch, not only IME_ACTION_SEARCH. The listener's
                // result tells the framework whether the action was handled, and with no listener,
                // false lets the default handling run.
                if (mOnQueryTextListener != null) {
                    return mOnQueryTextListener.onQueryTextSubmit(getText().toString());
                }
                return false;
            }
        });
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mOnQueryTextListener = listener;
    }
}
