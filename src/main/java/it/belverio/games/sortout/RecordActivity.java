/*
 * Shows a leaderboard. On creation it starts a background download of a JSON document from a fixed
 * scores address. When that finishes on the UI thread, it pulls out the "top20" array, copies it
 * into an array and hands it to RecordAdapter to fill the list. Analytics tracking starts and
 * stops with the activity's visible lifetime.
 */
package it.belverio.games.sortout;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;

import it.belverio.games.sortout.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends Activity {
	private ListView listview;
	private static final String RHC_URL = "http://scores.example/top";

	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the platform throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record);

		listview = (ListView) findViewById(R.id.listview);
		mContext = getApplicationContext();

		DownloadRECORDTask downloadRECORDTask = new DownloadRECORDTask();
		// The argument is ignored; doInBackground always reads the fixed address.
		downloadRECORDTask.execute("");
	}

	private class DownloadRECORDTask extends
			AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... symbols) {
			String rawContent = HttpUtils.connect(null, RHC_URL);
			JSONObject json = null;
			// A parse failure leaves json null, and onPostExecute then leaves the list empty.
			try {
				json = new JSONObject(rawContent);
			} catch (JSONException e) {
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject raw) {
			try {
				if (raw != null) {
					JSONArray json = raw.getJSONArray("top20");
					JSONObject[] array = new JSONObject[json.length()];
					for (int i = 0; i < json.length(); i++) {
						array[i] = json.getJSONObject(i);
					}
					RecordAdapter recordAdapter = new RecordAdapter(mContext,
							R.layout.record_row, array);

					listview.setAdapter(recordAdapter);
					listview.clearFocus();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
