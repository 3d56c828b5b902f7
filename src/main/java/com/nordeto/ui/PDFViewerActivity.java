package com.nordeto.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordeto.R;

import java.io.File;
import java.io.IOException;

/**
 * Shows the PDF that WhatToDoFragment downloaded, one ImageView per page in a scrolling column.
 * The "URL" extra names the document's address; its content was saved by the download to the
 * fixed file mydownload/xyz.pdf on external storage, which is what this screen renders.
 */
public class PDFViewerActivity extends AppCompatActivity {

	/**
	 * The file WhatToDoFragment.downloadPdfContent writes every PDF to.
	 */
	private static final String PDF_PATH = "/mydownload/xyz.pdf";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_viewer);

		// The extra is only logged. The rendered file is always PDF_PATH.
		Log.d("PDFViewerActivity", "URL : " + getIntent().getStringExtra("URL"));
		LinearLayout llPdfPages = (LinearLayout) findViewById(R.id.ll_pdf_pages);
		File file = new File(Environment.getExternalStorageDirectory() + PDF_PATH);
		try {
			ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			PdfRenderer renderer = new PdfRenderer(descriptor);
			int width = getResources().getDisplayMetrics().widthPixels;
			for (int i = 0; i < renderer.getPageCount(); i++) {
				// PdfRenderer allows only one open page at a time. Each page must be closed before
				// the next is opened.
				PdfRenderer.Page page = renderer.openPage(i);
				// Each page is scaled to the screen width, keeping its aspect ratio.
				Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
				// A new bitmap is transparent. The white fill gives pages with no background of
				// their own a white one.
				bitmap.eraseColor(Color.WHITE);
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				page.close();

				ImageView ivPage = new ImageView(this);
				ivPage.setAdjustViewBounds(true);
				ivPage.setImageBitmap(bitmap);
				llPdfPages.addView(ivPage);
			}
			renderer.close();
		} catch (IOException e) {
			// A failed download leaves no readable file; the screen then stays empty.
			e.printStackTrace();
		}
	}
}
