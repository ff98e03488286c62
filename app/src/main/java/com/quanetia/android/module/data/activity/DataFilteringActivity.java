/*
 * Lets the user pick a filter type from a three-column grid and give it a value, either typed into
 * the search box or, for type 3, picked from a calendar, then returns the choice to the caller. An
 * item click sets mFilterType and switches the input mode, and the cancel/ok label follows the
 * type and then the text. Both the label click and the keyboard search action end in
 * confirmSearch. It builds the clause from the box, reparsing type 3 dates from display format
 * into SettingManager.sEventDateFormat, and finishes with RESULT_OK plus the FilterType, or with
 * RESULT_CANCELED.
 */
package com.quanetia.android.module.data.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.gui.util.SoftInputUtils;
import com.quanetia.android.gui.view.OnRecyclerViewItemClickListener;
import com.quanetia.android.module.data.R;
import com.quanetia.android.module.data.adapter.FilterTypeAdapter;
import com.quanetia.android.module.data.model.FilterType;
import com.quanetia.android.util.SimpleDateFormat;

import java.text.ParseException;
import java.util.Date;

public class DataFilteringActivity extends ZKBioIdActivity implements
        OnRecyclerViewItemClickListener {
    @BindView(R.id.et_search)
    EditText mSearchEditor;

    @BindView(R.id.tv_cancel)
    TextView mCancelView;

    @BindView(R.id.rv_filter_type)
    RecyclerView mRecyclerView;

    @BindView(R.id.filter_type_view)
    LinearLayout mFilterTypeView;

    @BindView(R.id.calendar_view)
    MaterialCalendarView mCalendarView;

    /**
     * Takes focus when the search box is made unfocusable, so focus actually leaves the editor.
     */
    @BindView(R.id.focusable_view)
    View dummyFocusableView;

    /**
     * Display format from R.string.date_format, used both to show calendar picks and to parse them
     * back.
     */
    private SimpleDateFormat mDateFormat;

    /**
     * Filter chosen from the grid; null until the first item click, in which case confirmSearch
     * cancels.
     */
    private FilterType mFilterType;

    /**
     * Types 1 and 2 are typed in, so the editor is made focusable and the keyboard shown; for
     * other types focus moves to the dummy view and the keyboard is hidden.
     */
    private void setSearchEditorFocusable(boolean focusable) {
        mSearchEditor.setFocusable(focusable);
        mSearchEditor.setFocusableInTouchMode(focusable);
        if (focusable) {
            mSearchEditor.requestFocus();
            SoftInputUtils.showSoftInput(this, mSearchEditor);
        } else {
        	dummyFocusableView.requestFocus();
            SoftInputUtils.hideSoftInput(this);
        }
    }

    /**
     * Types 1, 2 and 3 need a value, so right after one is chosen the button reads cancel; any
     * other type can be confirmed as is and reads ok.
     */
    private void updateCancelViewLabel(int type) {
        if (type == 2
                || type == 1
                || type == 3) {
            mCancelView.setText(R.string.cancel);
        } else {
            mCancelView.setText(R.string.ok);
        }
    }

    /**
     * Once the box has text the button reads ok, and once emptied it reads cancel again,
     * overriding the type-based label whenever the text changes.
     */
    private void updateCancelViewLabel(String text) {
        if (!TextUtils.isEmpty(text)) {
            mCancelView.setText(R.string.ok);
        } else {
            mCancelView.setText(R.string.cancel);
        }
    }

    private void updateSearchEditorView() {
        mSearchEditor.setHint(getString(
                R.string.data_filter_hint_format, mFilterType.getTitle()));
        // Clearing the text fires afterTextChanged, which labels from empty text; onItemClick then
        // applies the type-based label after this call.
        mSearchEditor.setText(null);
    }

    private void initView() {
        expandViewTouchDelegate(mCancelView, 8, 8, 8, 8);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Defaults to 1 when the caller passes no type; the value is handed to the adapter.
        int type = getIntent().getIntExtra("type", 1);
        FilterTypeAdapter adapter = new FilterTypeAdapter(this, type);
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);

        mCalendarView.addDecorator(new TodayDecorator());
        mCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget,
                                       @NonNull CalendarDay date, boolean selected) {
                // A selected date hides the calendar, restores the grid and writes the date into
                // the box in display format; generateClause later parses it back.
                if (selected) {
                    Date d = date.getDate();
                    mCalendarView.setVisibility(View.INVISIBLE);
                    mFilterTypeView.setVisibility(View.VISIBLE);
                    mCancelView.setText(R.string.ok);
                    mSearchEditor.setText(mDateFormat.format(d));
                }
            }
        });
        mSearchEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCancelViewLabel(s.toString());
            }
        });
        mSearchEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action is consumed; other actions return false so their default
                // handling runs.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    SoftInputUtils.hideSoftInput(DataFilteringActivity.this);
                    confirmSearch();
                    return true;
                }
                return false;
            }
        });
        // Starts unfocusable so no keyboard appears until a typed filter type is chosen.
        setSearchEditorFocusable(false);
    }

    private void initData() {
        // Runs after initView, but mDateFormat is read only in listeners that fire later, so it is
        // set before any of them can run.
        mDateFormat = new SimpleDateFormat(getString(R.string.date_format));
        mFilterType = null;
    }

    private void generateClause() {
        if (mFilterType == null) {
            return;
        }
        String text = mSearchEditor.getEditableText().toString();
        // Type 3 text is a display-format date, parsed and reformatted with sEventDateFormat. If
        // parsing fails, the exception is only printed and the clause keeps its earlier value,
        // which is null after an item click.
        if (mFilterType.getType() == 3) {
            try {
                Date date = mDateFormat.parse2(text);
                mFilterType.setClause(SettingManager.sEventDateFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            mFilterType.setClause(text);
        }
    }

    private void confirmSearch() {
        generateClause();
        // generateClause returned early, meaning no filter was chosen, so the caller gets
        // RESULT_CANCELED.
        if (mFilterType == null) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            int type = mFilterType.getType();
            // An empty clause cancels for types 1, 2 and 3, while other types return RESULT_OK
            // even with an empty clause. Example: type 3 with unparseable text leaves the clause
            // null and cancels.
            if (TextUtils.isEmpty(mFilterType.getClause())
                    && (type == 2
                    || type == 1
                    || type == 3)) {
                setResult(Activity.RESULT_CANCELED);
            } else {
                Intent data = new Intent();
                data.putExtra("extra_key_filter_type", mFilterType);
                setResult(Activity.RESULT_OK, data);
            }
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_activity_filtering);

        ButterKnife.bind(this);

        // Set up front so leaving with back, without confirming, reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        initView();
        initData();
    }

    @Override
    public void onItemClick(int position, Object item, long itemId) {
        mFilterType = null;
        mFilterType = (FilterType) item;
        // Cleared so a clause left on this item object by an earlier pick does not carry over.
        mFilterType.setClause(null);
        int type = mFilterType.getType();
        updateSearchEditorView();
        setSearchEditorFocusable(type == 2 || type == 1);
        updateCancelViewLabel(type);
        // Type 3 swaps the grid for the calendar, opened at today's date.
        if (type == 3) {
            mFilterTypeView.setVisibility(View.INVISIBLE);
            mCalendarView.setCurrentDate(new Date());
            mCalendarView.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.tv_cancel)
    public void onClick(View v) {
        confirmSearch();
    }

    /**
     * Marks today's cell in the calendar with the data_today_circle_background drawable.
     */
    private class TodayDecorator implements DayViewDecorator {
        private final CalendarDay today;
        private final Drawable backgroundDrawable;

        public TodayDecorator() {
            // Today is captured once at construction, so the mark stays on that day if the
            // activity outlives it.
            today = CalendarDay.today();
            backgroundDrawable = getResources().getDrawable(R.drawable.data_today_circle_background);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return today.equals(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setBackgroundDrawable(backgroundDrawable);
        }
    }
}
