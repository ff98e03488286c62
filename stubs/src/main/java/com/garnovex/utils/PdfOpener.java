package com.garnovex.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the printer SDK's PDF page renderer (the vendor SDK can't be had here); hands the
 * work to Android's PdfRenderer. Pages are rendered on white at sPageImageWidth x sPageImageHeight.
 */
public class PdfOpener {
    public static int sPageImageWidth = 576;
    public static int sPageImageHeight = 800;

    private PdfRenderer mRenderer;

    public PdfOpener() {
    }

    public static void init() {
    }

    /**
     * password is not supported by the platform renderer and must be null.
     */
    public void openPdf(File file, String password) throws IOException {
        if (password != null) {
            throw new IOException("Encrypted PDF not supported");
        }
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        mRenderer = new PdfRenderer(fd);
    }

    public Bitmap getPdfPageImage(int page) throws IOException {
        if (mRenderer == null) {
            throw new IOException("No PDF opened");
        }
        if (page < 0 || page >= mRenderer.getPageCount()) {
            throw new IOException("No page " + page);
        }
        Bitmap bitmap = Bitmap.createBitmap(sPageImageWidth, sPageImageHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        PdfRenderer.Page p = mRenderer.openPage(page);
        try {
            p.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
        } finally {
            p.close();
        }
        return bitmap;
    }
}
