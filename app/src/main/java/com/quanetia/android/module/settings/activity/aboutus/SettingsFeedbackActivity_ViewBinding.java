/*
 * Connects SettingsFeedbackActivity's annotated fields to views in its layout and routes taps on
 * the send button to onClick, while unbind undoes both. The one-argument constructor searches from
 * the window's decor view, so the activity's content view must already be set when binding
 * happens.
 */
package com.quanetia.android.module.settings.activity.aboutus;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.module.settings.R;

public class SettingsFeedbackActivity_ViewBinding implements Unbinder {
  private SettingsFeedbackActivity target;

  private View sendButtonView;

  @UiThread
  public SettingsFeedbackActivity_ViewBinding(SettingsFeedbackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsFeedbackActivity_ViewBinding(final SettingsFeedbackActivity target, View source) {
    this.target = target;

    View view;
    // If the id is missing or the view has another type, the lookup fails, and the quoted field
    // description is there to name the field in that error.
    target.mQuestionEditor = Utils.findRequiredViewAsType(source, R.id.et_question, "field 'mQuestionEditor'", EditText.class);
    target.mNameEditor = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'mNameEditor'", EditText.class);
    target.mPhoneEditor = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mPhoneEditor'", EditText.class);
    target.mEmailEditor = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'mEmailEditor'", EditText.class);
    target.mCounterView = Utils.findRequiredViewAsType(source, R.id.tv_counter, "field 'mCounterView'", TextView.class);
    // The button is looked up once as a plain View, so the same reference serves the field cast
    // and the listener and is kept in sendButtonView for unbind.
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'mSendButton' and method 'onClick'");
    target.mSendButton = Utils.castView(view, R.id.btn_send, "field 'mSendButton'", Button.class);
    sendButtonView = view;
    // DebouncingOnClickListener ignores clicks that arrive right after one it has handled, so a
    // quick double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFeedbackActivity target = this.target;
    // Calling unbind a second time throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mQuestionEditor = null;
    target.mNameEditor = null;
    target.mPhoneEditor = null;
    target.mEmailEditor = null;
    target.mCounterView = null;
    target.mSendButton = null;

    // Removing the listener drops the reference its anonymous class holds to the activity.
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
  }
}
