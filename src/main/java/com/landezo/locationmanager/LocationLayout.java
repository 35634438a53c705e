/*
 * Full-screen activity that shows one map marker at the coordinates passed as the "LAT" and "LNG"
 * string extras and moves the camera to it. On screens smaller than large, it shrinks the map view
 * to wrap its content with margins before the map is fetched. Back closes the activity.
 */
package com.landezo.locationmanager;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.landezo.locationmanager.common.Util;

public class LocationLayout extends FragmentActivity {
	private GoogleMap mMap;
	private String strLat = "";
	private String strLng = "";
	View mFragment;
	int deviceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView; Android rejects window features requested after the
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.location_layout);

		mFragment = findViewById(R.id.fragment1);

		deviceType = Util.getDisplaySize(this);

		// Screens smaller than large get a wrap-content map with 50-pixel margins on every side.
		if (deviceType != Configuration.SCREENLAYOUT_SIZE_XLARGE && deviceType != Configuration.SCREENLAYOUT_SIZE_LARGE) {
			RelativeLayout.LayoutParams Param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			Param.setMargins(50, 50, 50, 50);
			mFragment.setLayoutParams(Param);
		}

		mMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment1)).getMap();

		Intent intent = getIntent();

		// Both extras are required: Double.parseDouble throws on null or non-numeric text.
		strLat = intent.getStringExtra("LAT");
		strLng = intent.getStringExtra("LNG");

		addMarker(Double.parseDouble(strLat), Double.parseDouble(strLng));
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The marker and the camera target use the same point; the info window opens at once, and the
	 * camera animates to zoom 16.
	 */
	private void addMarker(double lat, double lng) {
		MarkerOptions markerOptions = new MarkerOptions();

		markerOptions.position(new LatLng(lat, lng));
		markerOptions.title("");
		markerOptions.snippet("Snippet2");
		mMap.addMarker(markerOptions).showInfoWindow();

		LatLng point = new LatLng(lat, lng); // positioning
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 16));
	}
}
