package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Facebook SDK's ProfilePictureView, which is not rebuilt: a plain grey square
 * that keeps the profile id it is given and fetches no picture.
 */
public class ProfilePictureView extends FrameLayout {

	private String profileId;

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.GRAY);
	}

	public String getProfileId() {
		return profileId;
	}

	/**
	 * Stores the id only; the SDK's view also downloads that profile's picture.
	 */
	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
}
