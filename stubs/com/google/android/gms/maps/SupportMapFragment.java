/*
 * STAND-IN for Google's map fragment. The real map is a renderer with a service behind it that
 * this machine lacks: this fragment's view is plain text that tells the markers added and where
 * the camera was sent, and at what zoom.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap = null;
	private TextView mText = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mText = new TextView(getActivity());
		getMap();
		show();
		return mText;
	}

	public final GoogleMap getMap() {
		if (mMap == null)
			mMap = new GoogleMap(this);
		return mMap;
	}

	void show() {
		if (mText != null)
			mText.setText(mMap.describe());
	}
}
