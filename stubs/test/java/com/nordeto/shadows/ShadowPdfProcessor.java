// Stand-in for pdfium, the native PDF library behind PdfRenderer (absent under Robolectric): a Robolectric shadow of its bridge.
package com.nordeto.shadows;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The bridge through which PdfRenderer (SDK 35) reaches pdfium. It reads the page count and the
 * first MediaBox (in points, US Letter when there is none) from the document's text; rendering
 * draws nothing.
 */
@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false, minSdk = 35)
public class ShadowPdfProcessor {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)");

    private int mPages;
    private int mWidth = 612;
    private int mHeight = 792;

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(input.getFileDescriptor());
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        for (Matcher page = PAGE.matcher(text); page.find(); ) {
            mPages++;
        }
        Matcher box = MEDIA_BOX.matcher(text);
        if (box.find()) {
            mWidth = Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)));
            mHeight = Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)));
        }
    }

    @Implementation
    protected int getNumPages() {
        return mPages;
    }

    /**
     * The page index is ignored, so every page reports the size of the first MediaBox in the file,
     * unlike pdfium, which gives each page its own size.
     */
    @Implementation
    protected int getPageWidth(int page) {
        return mWidth;
    }

    @Implementation
    protected int getPageHeight(int page) {
        return mHeight;
    }

    /**
     * Leaves the bitmap untouched, whereas the real renderer draws the page into it.
     */
    @Implementation
    protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params,
            boolean renderFormFields) {
    }

    @Implementation
    protected void retainPage(int page) {
    }

    @Implementation
    protected void releasePage(int page) {
    }

    @Implementation
    protected void ensurePdfDestroyed() {
    }
}
