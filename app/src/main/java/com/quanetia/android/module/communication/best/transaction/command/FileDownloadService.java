package com.quanetia.android.module.communication.best.transaction.command;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FileDownloadService {
    // Streaming is needed to avoid the whole file being put in memory
    @Streaming
    @GET("")
    Call<ResponseBody> downloadFileSync(@Url String fileUrl);
}
