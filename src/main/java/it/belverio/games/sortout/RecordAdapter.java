/*
 * Binds each leaderboard entry, a JSON object with score, nick and fbid, to a row showing its
 * rank, a shortened nickname with the score, and a profile picture. Rows are recycled: a new row
 * is inflated and its child views are cached in a ViewHolder tag once, and later calls reuse them.
 */
package it.belverio.games.sortout;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordAdapter extends ArrayAdapter<JSONObject> {

	private LayoutInflater mInflater;

	public RecordAdapter(Context context, int textViewResourceId,
			JSONObject[] objects) {
		super(context, textViewResourceId, objects);
		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.record_row, null);
			holder = new ViewHolder();
			holder.firstTextView = (TextView) convertView
					.findViewById(R.id.textViewRecordScore);
			holder.secondTextView = (TextView) convertView
					.findViewById(R.id.secondLine);
			holder.profilePic = (ProfilePictureView) convertView
					.findViewById(R.id.profilepic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject json = getItem(position);
		// All three keys are read before any view is updated, so a missing key leaves the row
		// showing whatever it held before.
		try {
			String score = json.getString("score");
			String nick = json.getString("nick");
			// Keeps at most six characters: "Marcello" becomes "Marcel", while "Ann" stays as is.
			nick = nick.substring(0, nick.length() < 6 ? nick.length() : 6);
			String fbid = json.getString("fbid");

			Log.i("XXX", String.format("%s %s %s", score, nick, fbid));

			// Rank is one-based, so position 0 shows "# 1".
			holder.firstTextView.setText("# " + (position + 1));
			holder.secondTextView.setText(String.format("%s\n%s", nick, score));
			holder.profilePic.setProfileId(fbid);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
