/*
 * Caches a row's child views so RecordAdapter avoids repeated findViewById calls.
 */
package it.belverio.games.sortout;

import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;

class ViewHolder {
	TextView firstTextView;
	TextView secondTextView;
	ProfilePictureView profilePic;
}
