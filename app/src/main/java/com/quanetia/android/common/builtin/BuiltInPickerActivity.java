package com.quanetia.android.common.builtin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetia.android.common.R;
import com.quanetia.android.common.base.ZKBioIdActivity;

/**
 * Picks one of the entries a row sends with the PICK_ENTITY action; the picked index goes back
 * under the key the row sent its checked entry with.
 */
public class BuiltInPickerActivity extends ZKBioIdActivity {
    public static final String EXTRA_LABEL = "extra_key_label";
    public static final String EXTRA_HINT = "extra_key_hint";
    public static final String EXTRA_HINT_ICON = "extra_key_hintIcon";
    public static final String EXTRA_ENTRIES = "extra_key_entries";
    public static final String EXTRA_DEFAULT_ENTRY = "extra_key_defaultEntry";

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEFAULT_ENTRY, position);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        finish();
    }

    private void initializeUIs() {
        Intent intent = getIntent();
        setTitle(intent.getStringExtra(EXTRA_LABEL));
        // The hint line shows only when the row gave a hint or a hint icon.
        String hint = intent.getStringExtra(EXTRA_HINT);
        int hintIcon = intent.getIntExtra(EXTRA_HINT_ICON, 0);
        if (!TextUtils.isEmpty(hint) || hintIcon != 0) {
            TextView hintView = (TextView) findViewById(R.id.hint);
            hintView.setText(hint);
            hintView.setCompoundDrawablesWithIntrinsicBounds(hintIcon, 0, 0, 0);
            hintView.setVisibility(View.VISIBLE);
        }
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                intent.getCharSequenceArrayExtra(EXTRA_ENTRIES)));
        listView.setItemChecked(intent.getIntExtra(EXTRA_DEFAULT_ENTRY, 0), true);
        listView.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_entity);
        initializeUIs();
        // A tap on an entry replaces this with RESULT_OK; any other exit reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }
}
