/*
 * STAND-IN for Google's map marker (see SupportMapFragment): its text is its position, and its
 * title and snippet once the info window shows.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final MarkerOptions mOptions;
	private final Runnable mRedraw;
	private boolean mInfoWindowShown = false;

	public Marker(MarkerOptions options, Runnable redraw) {
		mOptions = options;
		mRedraw = redraw;
	}

	public void showInfoWindow() {
		mInfoWindowShown = true;
		mRedraw.run();
	}

	@Override
	public String toString() {
		String text = mOptions.position.latitude + ", " + mOptions.position.longitude;
		if (mInfoWindowShown)
			text += " [" + mOptions.title + " " + mOptions.snippet + "]";
		return text;
	}
}
