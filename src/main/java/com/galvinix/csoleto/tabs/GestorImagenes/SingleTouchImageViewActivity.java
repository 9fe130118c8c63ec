/*
 * Shows one image from the "Exportados" folder on external storage in a zoomable TouchImageView.
 * The file name comes from the "imagen" intent extra. It also registers a move listener that reads
 * the view's scroll, zoom and zoomed-rect state.
 */
package com.galvinix.csoleto.tabs.GestorImagenes;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.galvinix.csoleto.tabs.R;

import java.text.DecimalFormat;

public class SingleTouchImageViewActivity extends Activity {

	private TouchImageView image;
	private DecimalFormat df;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_touchimageview);
		image = (TouchImageView) findViewById(R.id.img);

		// Get intent data
		Bundle extras = getIntent().getExtras();

		// With no extras, no image is set, but the listener below is still registered.
		if (extras != null) {
			// Selected image file name
			String position = extras.getString("imagen");

			df = new DecimalFormat("#.##");
			// The path is built from the external storage root. A missing "imagen" extra gives a
			// path ending in "/Exportados/null".
			Uri myUri = Uri.parse(Environment.getExternalStorageDirectory()+"/Exportados/" + position);


			image.setImageURI(myUri);
		}

		image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {

			@Override
			public void onMove() {
				image.getScrollPosition();
				image.getZoomedRect();
				image.getCurrentZoom();
				image.isZoomed();
			}
		});
	}
}
