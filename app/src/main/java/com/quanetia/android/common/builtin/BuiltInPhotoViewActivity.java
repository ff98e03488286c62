/*
 * Full-screen viewer for one image. Either previewPhoto overload starts the activity with a file
 * path or encoded image bytes as an extra; onCreate builds a black, fit-centred ImageView that
 * finishes on tap and decodes whichever extra was sent.
 */
package com.quanetia.android.common.builtin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quanetia.android.gui.base.ZKActivity;

/**
 * Shows one photo (a file or the bytes of an image) over the whole screen; a tap closes it.
 */
public class BuiltInPhotoViewActivity extends ZKActivity {
    public static final String EXTRA_PHOTO_PATH = "photo_path";
    public static final String EXTRA_PHOTO_BYTES = "photo_bytes";

    private ImageView mPhotoView;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as an application or service
     * context, start this screen.
     */
    public static void previewPhoto(Context context, String photoPath) {
        Intent intent = new Intent(context, BuiltInPhotoViewActivity.class);
        intent.putExtra(EXTRA_PHOTO_PATH, photoPath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The whole byte array travels in the intent, so it is bound by the size limit on intent
     * extras.
     */
    public static void previewPhoto(Context context, byte[] photoBytes) {
        Intent intent = new Intent(context, BuiltInPhotoViewActivity.class);
        intent.putExtra(EXTRA_PHOTO_BYTES, photoBytes);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhotoView = new ImageView(this);
        mPhotoView.setBackgroundColor(Color.BLACK);
        mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(mPhotoView);

        Bitmap photo = null;
        String path = getIntent().getStringExtra(EXTRA_PHOTO_PATH);
        byte[] bytes = getIntent().getByteArrayExtra(EXTRA_PHOTO_BYTES);
        // A path takes precedence when both extras are present.
        if (path != null) {
            photo = BitmapFactory.decodeFile(path);
        } else if (bytes != null) {
            photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        // A missing extra or an undecodable image leaves photo null, which shows only the black
        // background.
        mPhotoView.setImageBitmap(photo);
    }
}
