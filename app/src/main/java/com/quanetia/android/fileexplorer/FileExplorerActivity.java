package com.quanetia.android.fileexplorer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetia.android.gui.base.ZKActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * The program's file chooser, started by the common actions GET_CONTENT (a tap on a file, limited
 * to the extensions of "ext_filter" when given, returns it) and PICK_DOCUMENT (the button returns
 * the folder shown). Both answer with Uri.fromFile as the data; back cancels. It opens in
 * "pick_directory" when given, else the external storage root, and goes no higher than that root.
 */
public class FileExplorerActivity extends ZKActivity {
    public static final String ACTION_PICK_DOCUMENT = "com.quanetia.android.common.action.PICK_DOCUMENT";
    public static final String EXTRA_EXT_FILTER = "ext_filter";
    public static final String EXTRA_PICK_DIRECTORY = "pick_directory";

    private File mRoot;
    private File mCurrent;
    private String[] mExtFilter;
    private boolean mPickFolder;
    private TextView mPathView;
    private View mUpView;
    private FavoriteListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_explorer);

        Intent intent = getIntent();
        mExtFilter = intent.getStringArrayExtra(EXTRA_EXT_FILTER);
        mPickFolder = ACTION_PICK_DOCUMENT.equals(intent.getAction());
        mRoot = Environment.getExternalStorageDirectory();
        String start = intent.getStringExtra(EXTRA_PICK_DIRECTORY);
        File folder = start != null ? new File(start) : mRoot;
        // A start folder outside the storage root (a USB disk) is the top itself.
        if (!(folder.getAbsolutePath() + "/").startsWith(mRoot.getAbsolutePath() + "/")) {
            mRoot = folder;
        }

        mPathView = (TextView) findViewById(R.id.file_path);
        mUpView = findViewById(R.id.file_up);
        mUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(mCurrent.getParentFile());
            }
        });
        View pickView = findViewById(R.id.file_pick_folder);
        pickView.setVisibility(mPickFolder ? View.VISIBLE : View.GONE);
        pickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(mCurrent);
            }
        });

        int iconSize = (int) (48 * getResources().getDisplayMetrics().density);
        mAdapter = new FavoriteListAdapter(this, R.layout.favorite_item, new ArrayList<FavoriteItem>(),
                new FileIconHelper(iconSize));
        ListView listView = (ListView) findViewById(R.id.file_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileInfo info = mAdapter.getItem(position).fileInfo;
                if (info.IsDir) {
                    open(new File(info.filePath));
                } else if (!mPickFolder) {
                    finishWith(new File(info.filePath));
                }
            }
        });
        open(folder);
    }

    /** Shows the folder: its path, then its folders and its files, each by name. */
    private void open(File folder) {
        mCurrent = folder;
        mPathView.setText(folder.getAbsolutePath());
        mUpView.setEnabled(!folder.equals(mRoot));
        mAdapter.setNotifyOnChange(false);
        mAdapter.clear();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() || accepts(file.getName())) {
                    mAdapter.add(new FavoriteItem(null, FileInfo.fromFile(file)));
                }
            }
        }
        mAdapter.sort(new Comparator<FavoriteItem>() {
            @Override
            public int compare(FavoriteItem a, FavoriteItem b) {
                if (a.fileInfo.IsDir != b.fileInfo.IsDir) {
                    return a.fileInfo.IsDir ? -1 : 1;
                }
                return a.fileInfo.fileName.compareToIgnoreCase(b.fileInfo.fileName);
            }
        });
        mAdapter.notifyDataSetChanged();
    }

    /** Without "ext_filter" every file; else those whose extension is listed, in any case. */
    private boolean accepts(String name) {
        if (mExtFilter == null) {
            return true;
        }
        for (String ext : mExtFilter) {
            if (name.toLowerCase().endsWith("." + ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private void finishWith(File file) {
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
