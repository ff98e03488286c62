/*
 * Callback that receives the chosen media, both as a list of URIs and as a list of file paths.
 */
package com.quanetia.android.module.advertise.mediapicker.listener;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.List;

public interface OnSelectedListener {
    void onSelected(@NonNull List<Uri> uriList, @NonNull List<String> pathList);
}
