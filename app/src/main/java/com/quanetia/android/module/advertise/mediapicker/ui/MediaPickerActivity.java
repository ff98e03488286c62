/*
 * Queries the media store once when the screen is created, keeps the rows the selection spec
 * offers in mItems, and shows them through MediaAdapter in a GridView whose positions are indexes
 * into mItems. A tap runs toggle, which checks the spec's limit, its exclusive media type rule and
 * its filters before changing SelectedItemCollection; the adapter is then told to redraw the
 * checkboxes. The Apply button follows the collection's count, and Apply returns the selected file
 * uris and their paths as the activity result. The collection is saved with the instance state,
 * while mItems is rebuilt by the query each time.
 */
package com.quanetia.android.module.advertise.mediapicker.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanetia.android.module.advertise.R;
import com.quanetia.android.module.advertise.mediapicker.MediaPicker;
import com.quanetia.android.module.advertise.mediapicker.MimeType;
import com.quanetia.android.module.advertise.mediapicker.filter.Filter;
import com.quanetia.android.module.advertise.mediapicker.internal.entity.Item;
import com.quanetia.android.module.advertise.mediapicker.internal.entity.SelectionSpec;
import com.quanetia.android.module.advertise.mediapicker.internal.model.SelectedItemCollection;
import com.quanetia.android.module.advertise.mediapicker.internal.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The picker screen: the pictures and videos in the device's media store that the request
 * offers, as a grid to tick; Apply returns the ticked files to the caller.
 */
public class MediaPickerActivity extends AppCompatActivity {

    /**
     * These are the columns read per row. Duration is named as a literal and read by
     * getColumnIndex in loadMedia, so a store without that column gives 0 rather than an error.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            "duration"
    };

    private SelectionSpec mSpec;
    /**
     * This holds the grid data in store order. The click listener and MediaAdapter both index it
     * by grid position, so changing it without notifying the adapter would put taps and cells out
     * of step.
     */
    private final List<Item> mItems = new ArrayList<Item>();
    private SelectedItemCollection mSelectedCollection;
    private Button mApplyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSpec = SelectionSpec.getInstance();
        // The theme is applied before super.onCreate and setContentView so the inflated views take
        // it; a value of 0 keeps the theme the activity already has.
        if (mSpec.themeId != 0) {
            setTheme(mSpec.themeId);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_picker_activity);

        mSelectedCollection = new SelectedItemCollection(this);
        // Restores the selection saved by onSaveInstanceState, so ticks survive a rotation even
        // though mItems is queried again.
        mSelectedCollection.onCreate(savedInstanceState);

        GridView gridView = (GridView) findViewById(R.id.media_grid);
        // A positive gridExpectedSize wins and fits the columns to the screen width; otherwise the
        // spec's spanCount is used. Either way at least one column is set.
        int columns = mSpec.gridExpectedSize > 0 ? UIUtils.spanCount(this, mSpec.gridExpectedSize) : mSpec.spanCount;
        gridView.setNumColumns(Math.max(columns, 1));
        gridView.setEmptyView(findViewById(R.id.media_empty));
        mApplyButton = (Button) findViewById(R.id.button_apply);

        loadMedia();
        final MediaAdapter adapter = new MediaAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(mItems.get(position));
                adapter.notifyDataSetChanged();
            }
        });
        mApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });
        // Called after setup so the button shows a restored selection's count from the start.
        updateApplyButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mSelectedCollection.onSaveInstanceState(outState);
    }

    private void loadMedia() {
        // The list is cleared first so a repeated load does not duplicate rows.
        mItems.clear();
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String[] args = {
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
        };
        Cursor cursor = null;
        try {
            // Asks for files in external storage whose media type is image or video, newest
            // modification first. A null cursor leaves the list empty.
            cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    PROJECTION, selection, args, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                // A row is skipped when it has no file path, when its type is not offered, or when
                // it lies inside the excluded folder.
                if (path == null || !isOffered(mimeType, path) || isExcluded(path)) {
                    continue;
                }
                int durationIndex = cursor.getColumnIndex("duration");
                long duration = durationIndex >= 0 ? cursor.getLong(durationIndex) : 0;
                // The uri is a file uri built from the path, which lets returnSelection recover
                // the path with getPath.
                mItems.add(Item.valueOf(
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                        Uri.fromFile(new File(path)),
                        mimeType,
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)),
                        duration));
            }
        } catch (RuntimeException e) {
            // Any runtime failure of the query or of a read stops the load, keeps the rows read so
            // far and shows the message, or the exception's text when it has no message. The
            // cursor is closed either way.
            e.printStackTrace();
            String message = e.getLocalizedMessage();
            Toast.makeText(this, message != null ? message : e.toString(), Toast.LENGTH_LONG).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private boolean isOffered(String mimeType, String path) {
        // A null type set offers every row. A non-null set offers a row when any of its types
        // matches, so an empty set offers none.
        if (mSpec.mimeTypeSet == null) {
            return true;
        }
        for (MimeType type : mSpec.mimeTypeSet) {
            if (type.matches(mimeType, path)) {
                return true;
            }
        }
        return false;
    }

    private boolean isExcluded(String path) {
        if (mSpec.excludeFolder == null) {
            return false;
        }
        String folder = new File(mSpec.excludeFolder).getAbsolutePath();
        // The separator is appended so only files under the folder match: with folder /sdcard/Ads,
        // /sdcard/Ads/a.jpg is excluded but /sdcard/AdsOld/a.jpg is not.
        return new File(path).getAbsolutePath().startsWith(folder + File.separator);
    }

    private void toggle(Item item) {
        // Deselecting is checked first, so a ticked item can always be unticked, even when the
        // maximum is reached.
        if (mSelectedCollection.isSelected(item)) {
            mSelectedCollection.remove(item);
            updateApplyButton();
            return;
        }
        // With maxSelectable 3 and three items ticked, a fourth tap shows the over-count message
        // and changes nothing.
        if (mSelectedCollection.count() >= mSpec.maxSelectable) {
            Toast.makeText(this, getString(R.string.advertise_error_over_count, mSpec.maxSelectable),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Under the exclusive rule, the first ticked item in grid order sets the type: with a
        // picture ticked, tapping a video is refused.
        if (mSpec.mediaTypeExclusive && mSelectedCollection.count() > 0) {
            Item first = null;
            for (Item selected : mItems) {
                if (mSelectedCollection.isSelected(selected)) {
                    first = selected;
                    break;
                }
            }
            if (first != null && first.isVideo() != item.isVideo()) {
                Toast.makeText(this, R.string.advertise_error_type_conflict, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Filters run in order. The first one that returns a cause blocks the tick and shows that
        // cause, and the later filters are not asked.
        for (Filter filter : mSpec.filters) {
            String cause = filter.filter(this, item);
            if (cause != null) {
                Toast.makeText(this, cause, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        mSelectedCollection.add(item);
        updateApplyButton();
    }

    private void updateApplyButton() {
        int count = mSelectedCollection.count();
        // Apply is enabled only when at least one item is ticked, and its label carries the count.
        mApplyButton.setEnabled(count > 0);
        mApplyButton.setText(count > 0 ? getString(R.string.advertise_button_apply, count)
                : getString(R.string.advertise_button_apply_default));
    }

    private void returnSelection() {
        // Uris and paths are built from the same list, so the two result extras line up index by
        // index.
        ArrayList<Uri> uris = new ArrayList<Uri>(mSelectedCollection.asListOfUri());
        ArrayList<String> paths = new ArrayList<String>();
        for (Uri uri : uris) {
            paths.add(uri.getPath());
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra(MediaPicker.EXTRA_RESULT_SELECTION, uris);
        result.putStringArrayListExtra(MediaPicker.EXTRA_RESULT_SELECTION_PATH, paths);
        setResult(RESULT_OK, result);
        finish();
    }

    private static String formatDuration(long millis) {
        long seconds = millis / 1000;
        // Whole seconds are split into minutes and two-digit seconds, without wrapping into hours:
        // 125000 ms gives 2:05 and 3725000 ms gives 62:05. Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private class MediaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Item getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mItems.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // A recycled cell keeps the previous item's state, so the branches below set the
            // duration visibility, the thumbnail and the checkbox again each time.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.media_picker_item, parent, false);
            Item item = getItem(position);
            ImageView thumbnail = (ImageView) view.findViewById(R.id.media_thumbnail);
            TextView durationView = (TextView) view.findViewById(R.id.video_duration);
            CheckBox checkView = (CheckBox) view.findViewById(R.id.check_view);
            if (item.isVideo()) {
                thumbnail.setImageResource(R.drawable.advertise_ic_video);
                durationView.setText(formatDuration(item.duration));
                durationView.setVisibility(View.VISIBLE);
            } else {
                durationView.setVisibility(View.GONE);
                if (mSpec.imageEngine != null) {
                    // When gridExpectedSize is 0, as when spanCount picks the columns, the size
                    // passed for the thumbnail is 1.
                    mSpec.imageEngine.loadThumbnail(context, Math.max(mSpec.gridExpectedSize, 1), thumbnail, item.uri);
                } else {
                    thumbnail.setImageURI(item.uri);
                }
            }
            // The tick is read from the collection on each bind, which is why toggle is followed
            // by notifyDataSetChanged.
            checkView.setChecked(mSelectedCollection.isSelected(item));
            return view;
        }
    }
}
