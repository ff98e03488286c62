/*
 * Reads an album and an item from the launching Intent and fills a preview layout from them. The
 * album only supplies the title, and the item decides the rest; without an item the screen closes
 * at once. A video never gets its picture loaded, only a fixed icon and a play button that hands
 * the item's uri to VideoPreviewActivity as Intent data. A picture is loaded through GlideEngine
 * and the play button is hidden.
 */
package com.quanetia.android.module.advertise.mediapicker.internal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.module.advertise.R;
import com.quanetia.android.module.advertise.mediapicker.engine.impl.GlideEngine;
import com.quanetia.android.module.advertise.mediapicker.internal.entity.Album;
import com.quanetia.android.module.advertise.mediapicker.internal.entity.Item;
import com.quanetia.android.module.advertise.mediapicker.ui.VideoPreviewActivity;

/**
 * Shows one picture of an album full size; for a video, a play button that opens
 * {@link VideoPreviewActivity}.
 */
public class AlbumPreviewActivity extends ZKBioIdActivity {

    public static final String EXTRA_ALBUM = "extra_album";
    public static final String EXTRA_ITEM = "extra_item";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertise_activity_album_preview);

        Album album = getIntent().getParcelableExtra(EXTRA_ALBUM);
        final Item item = getIntent().getParcelableExtra(EXTRA_ITEM);
        TextView titleView = (TextView) findViewById(R.id.preview_title);
        ImageView imageView = (ImageView) findViewById(R.id.preview_image);
        View playView = findViewById(R.id.preview_play);
        // A missing album leaves the title as the layout sets it and does not close the screen.
        if (album != null) {
            titleView.setText(album.getDisplayName());
        }
        // This check runs after the views are looked up but before any of them is filled, so a
        // missing item ends the activity with nothing drawn.
        if (item == null) {
            finish();
            return;
        }
        if (item.isVideo()) {
            imageView.setImageResource(R.drawable.advertise_ic_video);
            playView.setVisibility(View.VISIBLE);
            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AlbumPreviewActivity.this, VideoPreviewActivity.class);
                    intent.setData(item.uri);
                    startActivity(intent);
                }
            });
        } else {
            playView.setVisibility(View.GONE);
            new GlideEngine().loadImage(this, imageView, item.uri);
        }
    }
}
