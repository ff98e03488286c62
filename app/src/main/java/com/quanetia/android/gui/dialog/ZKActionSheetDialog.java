/*
 * Builds a bottom-anchored Dialog by hand: Builder() creates the dialog and a vertical
 * LinearLayout whose first child is the hidden title row. The other setters fill that row and a
 * list of items. show() turns the list into tappable rows, ending with a cancel row, and opens the
 * dialog. Builder() has to run before setTitle, setCancelable or show, which use the views and
 * dialog it creates.
 */
package com.quanetia.android.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetia.android.gui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices at the bottom of the screen: an optional title, the items in the order they
 * were added, and a cancel item. A tapped item tells its listener its number (the first item is 1)
 * and closes the sheet. Call Builder() first.
 */
public class ZKActionSheetDialog {

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /**
     * Colours are kept as hex strings and turned into colour ints by Color.parseColor when the
     * rows are built.
     */
    public enum SheetItemColor {
        Black("#212121"), Blue("#1E6FD9"), Red("#D32F2F");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }

    private static class SheetItem {
        final String name;
        final SheetItemColor color;
        final OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout content;
    private TextView txt_title;
    /**
     * Items in insertion order; an item's index plus 1 is the number its listener receives.
     */
    private final List<SheetItem> sheetItems = new ArrayList<>();

    public ZKActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Calling it again makes a fresh dialog and layout but keeps items already added.
     */
    public ZKActionSheetDialog Builder() {
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.color.gui_dialog_background);

        // The title row stays child 0 of content, which show() relies on.
        txt_title = newRow(null, Color.GRAY);
        txt_title.setVisibility(View.GONE);
        content.addView(txt_title);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    private TextView newRow(String text, int color) {
        TextView view = new TextView(context);
        // 14 dp in pixels, e.g. 28 px at density 2.0; the text size of 17 is in sp.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(17);
        view.setTextColor(color);
        view.setText(text);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public ZKActionSheetDialog setTitle(String title) {
        txt_title.setText(title);
        txt_title.setVisibility(View.VISIBLE);
        return this;
    }

    public ZKActionSheetDialog setTitle(int resId) {
        return setTitle(context.getString(resId));
    }

    public ZKActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ZKActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        // A null colour falls back to Black; with a null listener a tap only closes the sheet.
        sheetItems.add(new SheetItem(name, color == null ? SheetItemColor.Black : color, listener));
        return this;
    }

    public void show() {
        // Removes every row after the title, so a second show() rebuilds the rows instead of
        // adding them twice; with only the title present the count is 0 and nothing is removed.
        content.removeViews(1, content.getChildCount() - 1);
        for (int i = 0; i < sheetItems.size(); i++) {
            // Final local for the click listener; the third item reports 3.
            final int which = i + 1;
            final SheetItem item = sheetItems.get(i);
            TextView row = newRow(item.name, Color.parseColor(item.color.getColor()));
            row.setBackgroundResource(R.drawable.alertdialog_single_selector);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.listener != null) {
                        item.listener.onClick(which);
                    }
                    // The sheet closes after every item tap, once the listener has returned.
                    dialog.dismiss();
                }
            });
            content.addView(row);
        }
        // The cancel row always comes last, in blue, and only closes the dialog.
        TextView cancel = newRow(context.getString(R.string.cancel), Color.parseColor(SheetItemColor.Blue.getColor()));
        cancel.setBackgroundResource(R.drawable.alertdialog_single_selector);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        content.addView(cancel);
        dialog.show();
    }

    /**
     * Does nothing before Builder() has run or while the sheet is not showing.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
