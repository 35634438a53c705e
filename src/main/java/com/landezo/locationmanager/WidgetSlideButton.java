package com.landezo.locationmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

/**
 * On/off switch that shows its state as a word (textOn / textOff). Only a flip by the user is
 * passed to the listener; setChecked moves the switch without calling it.
 */
public class WidgetSlideButton extends ToggleButton {

	public interface OnCheckChangedListener {
		void onCheckChanged(View v, boolean isChecked);
	}

	private OnCheckChangedListener mListener = null;

	public WidgetSlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckChangedListener(OnCheckChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void toggle() {
		super.toggle();
		if (mListener != null)
			mListener.onCheckChanged(this, isChecked());
	}
}
