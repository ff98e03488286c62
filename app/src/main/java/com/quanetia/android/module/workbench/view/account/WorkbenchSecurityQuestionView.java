/*
 * Collects answers to three security questions, each picked in its own spinner, and hands the
 * three question ids and answers to the Callback. The question list is loaded lazily from
 * SecurityQuestionUtils and cached in mQuestionList until the view hides. The spinners are kept
 * mutually exclusive: each lists every question except the two picked by the other spinners, and
 * any change of selection rebuilds all three lists. The commit button is enabled only while all
 * three answer editors are non-empty.
 */
package com.quanetia.android.module.workbench.view.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.quanetia.android.common.utils.SecurityQuestionUtils;
import com.quanetia.android.common.utils.SecurityQuestionUtils.SecurityQuestionBean;
import com.quanetia.android.gui.spinner.MaterialSpinner;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.view.InactivityTimeoutHandler;
import com.quanetia.android.module.workbench.view.WorkbenchTimeoutView;
import com.quanetia.android.module.workbench.widget.WorkbenchEditText;
import com.quanetia.android.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class WorkbenchSecurityQuestionView extends WorkbenchTimeoutView implements View.OnClickListener {
    private Button mBtnOk;
    private Callback mCallback;

    private MaterialSpinner mQuestion1View, mQuestion2View, mQuestion3View;
    private WorkbenchEditText mAnswer1Editor, mAnswer2Editor, mAnswer3Editor;

    /**
     * Question ids last picked in each spinner. fillSecurityQuestions seeds them with 0, 1 and 2,
     * uses those same values as positions in mQuestionList, and onClick sends them as the chosen
     * questions.
     */
    private int mQuestion1Id, mQuestion2Id, mQuestion3Id;
    /**
     * A null or empty cache makes checkQuestList reload it, and onPrepareHide clears it so each
     * show starts fresh.
     */
    private List<SecurityQuestionBean> mQuestionList;

    public WorkbenchSecurityQuestionView(Context context) {
        super(context);
    }

    public WorkbenchSecurityQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkbenchSecurityQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WorkbenchSecurityQuestionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void checkQuestList() {
        // Reloads only when the cache is null or empty, so each show fetches the list once.
        if (ListUtils.isEmpty(mQuestionList)) {
            mQuestionList = SecurityQuestionUtils.getSecurityQuestions(getContext());
        }
    }

    /**
     * Builds a copy of the full list without two positions. For example, with 5 questions and
     * exclusions 1 and 2 it returns positions 0, 3 and 4. A position of -1, or one past the end,
     * matches nothing and excludes nothing.
     */
    private List<SecurityQuestionBean> excludeItems(int exclude1, int exclude2) {
        checkQuestList();

        List<SecurityQuestionBean> items = new ArrayList<>();
        int length = mQuestionList.size();
        for (int i = 0; i < length; i++) {
            if (i == exclude1 || i == exclude2) continue;

            items.add(mQuestionList.get(i));
        }

        return items;
    }

    /**
     * Finds each spinner's current question in the full list. It then gives each spinner every
     * question except the other two picks and reselects its own question in the new list, so the
     * three choices never overlap. Any exception, for example an empty spinner making get throw,
     * is printed and stops the update at that point.
     */
    private void updateQuestionItems() {
        checkQuestList();

        try {
            SecurityQuestionBean questionBean1 = (SecurityQuestionBean) mQuestion1View.getItems().get(mQuestion1View.getSelectedIndex());
            SecurityQuestionBean questionBean2 = (SecurityQuestionBean) mQuestion2View.getItems().get(mQuestion2View.getSelectedIndex());
            SecurityQuestionBean questionBean3 = (SecurityQuestionBean) mQuestion3View.getItems().get(mQuestion3View.getSelectedIndex());

            // indexOf relies on SecurityQuestionBean equality. A question that is not found gives
            // -1, which excludeItems then ignores.
            int index1 = mQuestionList.indexOf(questionBean1);
            int index2 = mQuestionList.indexOf(questionBean2);
            int index3 = mQuestionList.indexOf(questionBean3);

            List<SecurityQuestionBean> items = excludeItems(index2, index3);
            mQuestion1View.setItems(items);
            mQuestion1View.setSelectedIndex(items.indexOf(questionBean1));

            items = excludeItems(index1, index3);
            mQuestion2View.setItems(items);
            mQuestion2View.setSelectedIndex(items.indexOf(questionBean2));

            items = excludeItems(index1, index2);
            mQuestion3View.setItems(items);
            mQuestion3View.setSelectedIndex(items.indexOf(questionBean3));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preselects the questions at positions 0, 1 and 2. Each spinner's list leaves out the other
     * two defaults, so index 0 in each lands on its own default. For example, spinner 2 gets the
     * list without positions 0 and 2, whose first item is position 1.
     */
    private void fillSecurityQuestions() {
        checkQuestList();

        try {
            // Finds the longest question text so every spinner receives the same value through
            // setLongestItem.
            String longestQuestion = "";
            int length = mQuestionList.size();
            for (int i = 0; i < length; i++) {
                String question = mQuestionList.get(i).getSecurity_question();
                if (question.length() > longestQuestion.length()) {
                    longestQuestion = question;
                }
            }

            mQuestion1View.setLongestItem(longestQuestion);
            mQuestion1View.setItems(excludeItems(1, 2));
            mQuestion1View.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<SecurityQuestionBean>() {

                @Override
                public void onItemSelected(MaterialSpinner spinner, int position, long id, SecurityQuestionBean item) {
                    // Counts the selection as user activity, then acts only if the question id
                    // really changed. In that case it retitles the answer dialog and re-excludes
                    // items in all three spinners.
                    onUserInteraction();

                    if (mQuestion1Id != item.getQuestion_id()) {
                        mQuestion1Id = item.getQuestion_id();
                        mAnswer1Editor.setDialogTitle(item.getSecurity_question());

                        updateQuestionItems();
                    }
                }
            });
            mQuestion1View.setSelectedIndex(0);
            // The id is set directly rather than read from the spinner, and it also serves as the
            // index for the answer dialog title.
            mQuestion1Id = 0;
            mAnswer1Editor.setDialogTitle(mQuestionList.get(mQuestion1Id).getSecurity_question());

            mQuestion2View.setLongestItem(longestQuestion);
            mQuestion2View.setItems(excludeItems(0, 2));
            mQuestion2View.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<SecurityQuestionBean>() {

                @Override
                public void onItemSelected(MaterialSpinner spinner, int position, long id, SecurityQuestionBean item) {
                    onUserInteraction();

                    if (mQuestion2Id != item.getQuestion_id()) {
                        mQuestion2Id = item.getQuestion_id();
                        mAnswer2Editor.setDialogTitle(item.getSecurity_question());

                        updateQuestionItems();
                    }
                }
            });
            mQuestion2View.setSelectedIndex(0);
            mQuestion2Id = 1;
            mAnswer2Editor.setDialogTitle(mQuestionList.get(mQuestion2Id).getSecurity_question());

            mQuestion3View.setLongestItem(longestQuestion);
            mQuestion3View.setItems(excludeItems(0, 1));
            mQuestion3View.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<SecurityQuestionBean>() {

                @Override
                public void onItemSelected(MaterialSpinner spinner, int position, long id, SecurityQuestionBean item) {
                    onUserInteraction();

                    if (mQuestion3Id != item.getQuestion_id()) {
                        mQuestion3Id = item.getQuestion_id();
                        mAnswer3Editor.setDialogTitle(item.getSecurity_question());

                        updateQuestionItems();
                    }
                }
            });
            mQuestion3View.setSelectedIndex(0);
            mQuestion3Id = 2;
            mAnswer3Editor.setDialogTitle(mQuestionList.get(mQuestion3Id).getSecurity_question());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.workbench_layout_security_question;
    }

    @Override
    public void onLayoutInflated() {
        mQuestion1View = (MaterialSpinner) findViewById(R.id.question11);
        mQuestion2View = (MaterialSpinner) findViewById(R.id.question22);
        mQuestion3View = (MaterialSpinner) findViewById(R.id.question33);

        mAnswer1Editor = (WorkbenchEditText) findViewById(R.id.answer1);
        mAnswer1Editor.setUserInteractionListener(this);
        mAnswer1Editor.setOnEditorListener(this);

        mAnswer2Editor = (WorkbenchEditText) findViewById(R.id.answer2);
        mAnswer2Editor.setUserInteractionListener(this);
        mAnswer2Editor.setOnEditorListener(this);

        mAnswer3Editor = (WorkbenchEditText) findViewById(R.id.answer3);
        mAnswer3Editor.setUserInteractionListener(this);
        mAnswer3Editor.setOnEditorListener(this);

        findViewById(R.id.btn_negative).setOnClickListener(this);

        mBtnOk = (Button) findViewById(R.id.btn_positive);
        mBtnOk.setText(R.string.workbench_account_commit);
        mBtnOk.setOnClickListener(this);
    }

    @Override
    public void onPrepareShow() {
        // Clears all answers and rebuilds the spinners on every show. OK stays disabled until
        // validateEditor sees all three answers filled.
        mAnswer1Editor.setText(null);
        mAnswer2Editor.setText(null);
        mAnswer3Editor.setText(null);

        fillSecurityQuestions();

        mBtnOk.setEnabled(false);
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {

    }

    @Override
    public void onPrepareHide() {
        // Closes the editor dialogs and spinner dropdowns, then drops the cached questions so the
        // next show reloads them.
        mAnswer1Editor.dismissDialog();
        mAnswer2Editor.dismissDialog();
        mAnswer3Editor.dismissDialog();

        mQuestion1View.collapse();
        mQuestion2View.collapse();
        mQuestion3View.collapse();

        if (mQuestionList != null) {
            mQuestionList.clear();
            mQuestionList = null;
        }
    }

    @Override
    public int getInactivityTimeout() {
        // Opts this screen out of the inactivity timeout through the NEVER_TIMEOUT constant.
        return InactivityTimeoutHandler.NEVER_TIMEOUT;
    }

    @Override
    public boolean validateEditor(WorkbenchEditText editText, String text) {
        // An empty text in the edited field disables OK at once. Otherwise OK needs all three
        // editors filled, so answers "a", "", "c" keep it disabled. Both branches return true and
        // pass a null error.
        if (TextUtils.isEmpty(text)) {
            onEditorError(editText, false, null);
            return true;
        }

        onEditorError(editText,
                !TextUtils.isEmpty(mAnswer1Editor.getText()) &&
                !TextUtils.isEmpty(mAnswer2Editor.getText()) &&
                !TextUtils.isEmpty(mAnswer3Editor.getText()),
                null);

        return true;
    }

    @Override
    public String validateEditorAsync(WorkbenchEditText editText, String text) {
        // Returns null without checking, so answers are only tested for emptiness in
        // validateEditor.
        return null;
    }

    @Override
    public void onEditorError(WorkbenchEditText editText, boolean valid, String error) {
        editText.setError(error);
        mBtnOk.setEnabled(valid);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_negative) {
            if (mCallback != null)
                mCallback.onCancel();
        } else if (id == R.id.btn_positive) {
            // Sends the stored question ids in spinner order, each paired with the current text of
            // the answer editor under that spinner.
            if (mCallback != null)
                mCallback.onSecurityQuestion(
                        mQuestion1Id, mAnswer1Editor.getText(),
                        mQuestion2Id, mAnswer2Editor.getText(),
                        mQuestion3Id, mAnswer3Editor.getText());
        }
    }

    public void setCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * Owners get the cancel or the three id and answer pairs, and each call is skipped when no
     * callback is set.
     */
    public interface Callback {
        void onCancel();

        void onSecurityQuestion(int question1, String answer1, int question2, String answer2, int question3, String answer3);
    }

}
