/*
 * STAND-IN for Google's marker options (see SupportMapFragment).
 */
package com.google.android.gms.maps.model;

/**
 * Keeps only position, title and snippet, which Marker prints; Google's MarkerOptions also holds
 * icon, anchor, visibility and other settings.
 */
public final class MarkerOptions {

	LatLng position;
	String title;
	String snippet;

	public MarkerOptions position(LatLng latlng) {
		position = latlng;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}
}
