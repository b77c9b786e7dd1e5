package com.dratetia.pixelot;

public class OnBackPressedHelper {
	public interface OnBackPressedListener {
		boolean onBackPressed();
	}
	private OnBackPressedListener mOnBackPressedListener;

	/**
	 * Assign the listener that will receive back press events
	 * @param listener - Listener
	 */
	public void setOnBackPressedListener(OnBackPressedListener listener) {
		mOnBackPressedListener = listener;
	}

	/**
	 * Returns the listener's answer. This throws NullPointerException if no listener has been set.
	 */
	public boolean onBackPressed() {
		return mOnBackPressedListener.onBackPressed();
	}
}
