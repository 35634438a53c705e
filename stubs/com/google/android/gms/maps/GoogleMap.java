/*
 * STAND-IN for Google's map (see SupportMapFragment): it keeps the markers and the camera, and its
 * fragment shows them as text.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public final class GoogleMap {

	private final SupportMapFragment mFragment;
	private final ArrayList<Marker> mMarkers = new ArrayList<Marker>();
	private CameraUpdate mCamera = null;

	GoogleMap(SupportMapFragment fragment) {
		mFragment = fragment;
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, new Runnable() {
			@Override
			public void run() {
				mFragment.show();
			}
		});
		mMarkers.add(marker);
		mFragment.show();
		return marker;
	}

	/**
	 * Unlike Google's map, which moves the camera over time, this stub sets the camera at once and
	 * redraws its text.
	 */
	public final void animateCamera(CameraUpdate update) {
		mCamera = update;
		mFragment.show();
	}

	String describe() {
		StringBuilder text = new StringBuilder();
		for (Marker marker : mMarkers)
			text.append("Marker: ").append(marker).append('\n');
		if (mCamera != null)
			text.append("Camera: ").append(mCamera.target.latitude).append(", ").append(mCamera.target.longitude)
					.append(" zoom ").append(mCamera.zoom);
		return text.toString();
	}
}
