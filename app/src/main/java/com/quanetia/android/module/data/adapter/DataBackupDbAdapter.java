/*
 * Shows backup database files as a vertical timeline of swipeable rows, each row's count, name and
 * date taken from BackupManager's parse of the file path. Swiping or clicking opens a row to
 * reveal export, edit and delete actions, whose visibility comes from the editable and deletable
 * flags. An action fires only while its row is open; it closes the row and passes the file at the
 * holder's current position to the OnItemMenuClickListener. Delete takes two taps, tracked by a
 * per-holder flag that opening or closing the row resets.
 */
package com.quanetia.android.module.data.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetia.android.gui.util.ViewHelper;
import com.quanetia.android.gui.viewholder.BaseViewHolder;
import com.quanetia.android.gui.widget.SwipeDragLayout;
import com.quanetia.android.module.data.R;
import com.quanetia.android.module.data.provider.BackupManager;
import com.quanetia.android.util.SimpleDateFormat;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class DataBackupDbAdapter extends RecyclerView.Adapter<DataBackupDbAdapter.MyViewHolder> {

    /**
     * Soft reference used only for the delete fade-in; strings are read through the inflater's
     * context instead.
     */
    private SoftReference<Context> mContextRef;
    private final LayoutInflater mLayoutInflater;
    /**
     * The constructor keeps the caller's list object itself, so setFiles clears and refills that
     * same list; if it is null the row count is 0.
     */
    private List<File> mBackupDbFiles;
    private final boolean mEditable;
    private final boolean mDeletable;
    /**
     * Built once from a localized pattern resource and reused for every row's date.
     */
    private final SimpleDateFormat mDateFormat;

    /**
     * While null, action taps report nothing, though a delete tap still switches to the
     * confirmation text.
     */
    private OnItemMenuClickListener mOnItemMenuClickListener;

    public void setOnItemMenuClickListener(OnItemMenuClickListener onItemMenuClickListener) {
        mOnItemMenuClickListener = onItemMenuClickListener;
    }

    public DataBackupDbAdapter(Context context, List<File> backupDbFiles, boolean editable, boolean deletable) {
        mContextRef = new SoftReference<>(context);
        mLayoutInflater = LayoutInflater.from(context);
        mBackupDbFiles = backupDbFiles;
        mEditable = editable;
        mDeletable = deletable;
        mDateFormat = new SimpleDateFormat(context.getString(R.string.data_backup_db_item_date_format));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mLayoutInflater.inflate(R.layout.data_item_backup_db, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final File backupDbFile = mBackupDbFiles.get(position);

        // Swiping is off only when both flags are false, since then no action would be visible.
        holder.swipeDragLayout.setSwipeEnabled(mEditable || mDeletable);
        // Clicking the row opens or closes it, in addition to swiping.
        holder.swipeDragLayout.setClickToOpen(true);
        holder.swipeDragLayout.setClickToClose(true);
        // Opening resets both the delete step and its text, and closing resets the flag, so a
        // confirmation never carries over to the next time the row opens.
        holder.swipeDragLayout.addListener(new SwipeDragLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeDragLayout layout) {
            }

            @Override
            public void onOpened(SwipeDragLayout layout) {
                holder.mConfirmDeletion = false;
                holder.deleteView.setText(R.string.delete);
            }

            @Override
            public void onStartClose(SwipeDragLayout layout) {
            }

            @Override
            public void onClosed(SwipeDragLayout layout) {
                holder.mConfirmDeletion = false;
            }

            @Override
            public void onUpdate(SwipeDragLayout layout, float fraction) {
            }

            @Override
            public void onCancel(SwipeDragLayout layout) {
            }

            @Override
            public void onClick(SwipeDragLayout layout) {
            }
        });

        // Hides the connector above the first row and below the last: with three files, row 0 has
        // no top line, row 2 no bottom line and row 1 both; a single file hides both.
        holder.timeLineTopView.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        holder.timeLineBottomView.setVisibility(position == (mBackupDbFiles.size() - 1) ? View.INVISIBLE : View.VISIBLE);

        // Label values come from parsing the path; the record count is passed into the count
        // string as text.
        BackupManager.BackupDbInfo backupDbInfo = BackupManager.getInstance().parseBackupDbFileName(backupDbFile.getPath());
        holder.countView.setText(mLayoutInflater.getContext().getString(R.string.data_backup_db_item_record_count, String.valueOf(backupDbInfo.recordCount)));
        holder.nameView.setText(backupDbInfo.fileName);
        holder.dateView.setText(mDateFormat.format(backupDbInfo.lastModifiedTime));

        holder.exportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemMenuClickListener != null) {
                    if (holder.swipeDragLayout.isOpenStatus()) {
                        // Position is read at click time and before closing, because rows may have
                        // moved since binding; NO_POSITION, returned when the row was removed or
                        // the data changed without a new layout, skips the callback.
                        int currentPosition = holder.getAdapterPosition();
                        holder.swipeDragLayout.smoothClose(false);
                        if (currentPosition != RecyclerView.NO_POSITION) {
                            mOnItemMenuClickListener.onItemExport(mBackupDbFiles.get(currentPosition), currentPosition);
                        }
                    }
                }
            }
        });
        // Export and edit share the editable flag; delete has its own deletable flag.
        holder.exportView.setVisibility(mEditable ? View.VISIBLE : View.GONE);

        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemMenuClickListener != null) {
                    if (holder.swipeDragLayout.isOpenStatus()) {
                        int currentPosition = holder.getAdapterPosition();
                        holder.swipeDragLayout.smoothClose(false);
                        if (currentPosition != RecyclerView.NO_POSITION) {
                            mOnItemMenuClickListener.onItemEdit(mBackupDbFiles.get(currentPosition), currentPosition);
                        }
                    }
                }
            }
        });
        holder.editView.setVisibility(mEditable ? View.VISIBLE : View.GONE);

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.swipeDragLayout.isOpenStatus()) {
                    // On the second tap while open the delete is reported; the first tap only
                    // switches to the confirmation text and fades it in, leaving the file alone.
                    if (holder.mConfirmDeletion) {
                        if (mOnItemMenuClickListener != null) {
                            if (holder.swipeDragLayout.isOpenStatus()) {
                                int currentPosition = holder.getAdapterPosition();
                                holder.swipeDragLayout.smoothClose(false);
                                if (currentPosition != RecyclerView.NO_POSITION) {
                                    mOnItemMenuClickListener.onItemDelete(mBackupDbFiles.get(currentPosition), currentPosition);
                                }
                            }
                        }
                    } else {
                        holder.deleteView.setText(R.string.confirm_deletion);
                        holder.mConfirmDeletion = true;
                        ViewHelper.fadeInView(mContextRef.get(), holder.deleteView);
                    }
                }
            }
        });
        // Holders are recycled, so the text is set from this holder's own flag rather than left
        // over from the previous row.
        holder.deleteView.setText(holder.mConfirmDeletion ? R.string.confirm_deletion : R.string.delete);
        holder.deleteView.setVisibility(mDeletable ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mBackupDbFiles == null ? 0 : mBackupDbFiles.size();
    }

    class MyViewHolder extends BaseViewHolder {

        SwipeDragLayout swipeDragLayout;
        View contentView;
        View timeLineTopView;
        View timeLineBottomView;
        TextView countView;
        TextView nameView;
        TextView dateView;
        TextView exportView;
        TextView editView;
        TextView deleteView;

        /**
         * Kept per holder, not per file: set by the first delete tap and cleared when the row
         * opens or closes.
         */
        boolean mConfirmDeletion = false;

        public MyViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Left empty; all binding happens in onBindViewHolder.
         */
        @Override
        public void bindItemView(Context context, Object dataObject, int adapterPosition) {

        }

        @Override
        public void initItemView(View itemView) {
            // Looks up the row's views once per holder; onBindViewHolder assumes these fields are
            // already filled.
            swipeDragLayout = (SwipeDragLayout) itemView.findViewById(R.id.swipe_layout);
            contentView = itemView.findViewById(R.id.rly_content);
            timeLineTopView = itemView.findViewById(R.id.time_line_top);
            timeLineBottomView = itemView.findViewById(R.id.time_line_bottom);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            exportView = (TextView) itemView.findViewById(R.id.tv_export);
            editView = (TextView) itemView.findViewById(R.id.tv_edit);
            deleteView = (TextView) itemView.findViewById(R.id.tv_delete);
        }

    }

    /**
     * Each callback receives the file and the position it had when tapped, after the row has
     * started closing.
     */
    public interface OnItemMenuClickListener {

        void onItemExport(File file, int position);

        void onItemEdit(File file, int position);

        void onItemDelete(File file, int position);
    }

    /**
     * Reuses the adapter's own list when one exists, and a null argument leaves it empty; it does
     * not notify, so callers must call a notify method for the rows to change.
     */
    public void setFiles(List<File> files) {
        if (mBackupDbFiles == null) {
            mBackupDbFiles = new ArrayList<>();
        }
        mBackupDbFiles.clear();
        if (files != null) {
            mBackupDbFiles.addAll(files);
        }
    }
}
