/*
 * Shows the result of a finished level, using the Engine passed in the "engine" argument. Elapsed
 * time, moves and level number appear at once, while a background task asks the engine for the
 * earned medal and best score and a separate thread keeps a progress bar cycling. When the task
 * returns on the UI thread, it colours the earned medal, greys the others, sets a message and best
 * player, enables Ahead and stops the progress thread through its shared flag. Ahead and Retry
 * hand control to MainActivity2 and dismiss the dialog; cancel, key and back-stack callbacks send
 * the engine to the same level.
 */
package it.belverio.games.sortout;

import android.app.FragmentManager.OnBackStackChangedListener;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;

import it.belverio.games.sortout.facebook.SimpleUser;
import it.belverio.games.sortout.logic.Engine;
import it.belverio.games.sortout.logic.Score;
import it.belverio.games.sortout.logic.Star;
import it.belverio.games.sortout.util.Couple;

public class ScoreDialog extends DialogFragment implements
		OnBackStackChangedListener, OnKeyListener {

	/**
	 * Shared by all instances; it is built once in the static block and applied to the medals not
	 * earned.
	 */
	private static ColorMatrixColorFilter filter;

	private ImageView imageViewPlatinum;
	private ImageView imageViewGold;
	private ImageView imageViewSilver;
	private ImageView imageViewBronze;
	private TextView textViewLevelCleared;
	private ProfilePictureView profilePic;
	private TextView textViewFacebookBestPLayer;
	private TextView textViewFail;
	private TextView textViewMovesScore;
	private TextView textViewScorePlatinumAwards;
	private View relativeViewfacebookTopPlayer;
	private ScoreDialog mContext;
	private ProgressBar progressBarFetchStars;
	private Animation shake;

	private Button buttonAhead;
	private Button buttonRetry;

	private long time;

	private Engine mEngine;

	private AnimationLoop animation;

	private Drawable greenPushPin;

	// grayscale filter for the medals not obtained
	static {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		filter = new ColorMatrixColorFilter(matrix);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The Engine must be supplied in the arguments under "engine"; every later step reads from
		// it.
		mEngine = (Engine) getArguments().get("engine");

		View view = inflater.inflate(R.layout.score, container);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		buttonAhead = (Button) view.findViewById(R.id.buttonScoreAhead);
		buttonRetry = (Button) view.findViewById(R.id.buttonScoreRetry);
		imageViewPlatinum = (ImageView) view
				.findViewById(R.id.imageViewPlatinum);
		imageViewGold = (ImageView) view.findViewById(R.id.imageViewGold);
		imageViewSilver = (ImageView) view.findViewById(R.id.imageViewSilver);
		imageViewBronze = (ImageView) view.findViewById(R.id.imageViewBronze);
		progressBarFetchStars = (ProgressBar) view
				.findViewById(R.id.progressBarFetchStars);

		this.time = mEngine.getElapsedLastLevelFromUi();
		profilePic = (ProfilePictureView) view.findViewById(R.id.profilepic);
		animation = new AnimationLoop();
		// Runs until DownloadStarTask sets its exit flag.
		animation.start();

		// The back key and touches outside the dialog do not cancel it.
		setCancelable(false);
		setHasOptionsMenu(false);
		greenPushPin = getResources().getDrawable(R.drawable.button_forward_green);

		textViewMovesScore = (TextView) view.findViewById(R.id.textViewMovesScore);
		textViewScorePlatinumAwards = (TextView) view
				.findViewById(R.id.textViewScorePlatinumAwards);
		textViewFail = (TextView) view.findViewById(R.id.textViewFail);
		textViewLevelCleared = (TextView) view.findViewById(R.id.textViewLevelCleared);
		textViewFacebookBestPLayer = (TextView) view
				.findViewById(R.id.textViewFacebookBestPLayer);
		relativeViewfacebookTopPlayer = view
				.findViewById(R.id.relativeViewfacebookTopPlayer);
		TextView textViewScoreElapsedTime = (TextView) view
				.findViewById(R.id.textViewScoreElapsedTime);
		// minutes:seconds:hundredths
		String elapsedTime = String.format("%02d:%02d:%02d", time
				/ (1000 * 60), (time / 1000) % 60,
				(time % 1000) / 10);
		// For 83456 ms this gives 1 minute, 83 % 60 = 23 seconds and 456 / 10 = 45 hundredths,
		// shown as "01:23:45"; minutes are not wrapped at an hour.
		textViewScoreElapsedTime.setText(elapsedTime);

		DownloadStarTask downloadStarTask = new DownloadStarTask();
		downloadStarTask.execute("");

		int moves = mEngine.getLevel().getMoves();

		textViewMovesScore.setText(moves + " Moves!");
		textViewLevelCleared.setText("Level " + mEngine.getCurrentLevel()
				+ " Cleared!");
		
		shake = AnimationUtils.loadAnimation(getDialog().getContext(), R.anim.shake);

		// Stays disabled until the medal is known, so the player cannot advance before grading.
		buttonAhead.setEnabled(false);

		// This listener is replaced in onPostExecute when the level is failed.
		buttonAhead.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requires the host activity to be MainActivity2; any other host makes this cast
				// throw ClassCastException.
				MainActivity2 context = (MainActivity2) getActivity();
				context.nextLevel();
				disposeMe();
			}
		});

		buttonRetry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity2 context = (MainActivity2) getActivity();
				context.retryLevel();
				disposeMe();
			}
		});

		return view;
	}


	private boolean disposeMe() {
		dismiss();
		return true;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		mEngine.goToTheSameLevel();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning false leaves the key event unconsumed, so normal dialog key handling still
		// runs after the engine call.
		mEngine.goToTheSameLevel();
		return false;
	}
	
	@Override
	public void onBackStackChanged() {
		mEngine.goToTheSameLevel();
	}

	// cycles the progress bar until the stars have been fetched
	private class AnimationLoop extends Thread {

		/**
		 * Volatile so that the UI thread's write in onPostExecute is seen by this loop.
		 */
		volatile boolean exitQuitly;

		@Override
		public void run() {
			int mProgressStatus = 0;
			while (!exitQuitly) {
				// Copied into a final local because the Runnable captures it while mProgressStatus
				// keeps changing.
				final int tmp = mProgressStatus;
				// Views may only be touched on the UI thread, so each update is posted to it.
				progressBarFetchStars.post(new Runnable() {

					@Override
					public void run() {
						progressBarFetchStars.setProgress(tmp);
					}
				});

				// Steps by 5 from 0 to 95 and then wraps to 0, giving one full sweep every two
				// seconds at the 100 ms sleep.
				mProgressStatus = (mProgressStatus + 5) % 100;

				try {
					sleep(100);
				} catch (InterruptedException e) {
					// An interrupt is only printed; the loop keeps going until the flag is set.
					e.printStackTrace();
				}
			}
		}
	};

	private class DownloadStarTask extends
			AsyncTask<String, Void, Couple<Star, Score>> {
		@Override
		protected Couple<Star, Score> doInBackground(String... symbols) {
			Couple<Star, Score> stars;
			try {
				stars = mEngine.getStars();
			} catch (Exception e) {
				// Any failure falls back to bronze with no score, so a failing lookup still grades
				// the level as bronze.
				stars = new Couple<Star, Score>(Star.BRONZE, null);
			}

			return stars;
		}

		@Override
		protected void onPostExecute(Couple<Star, Score> pair) {
			// Cleared on a fail, when the Ahead button keeps its normal background.
			boolean changeButtonBg = true;
			Star star = pair.getT();
			Score score = pair.getK();
			switch (star) {
			case BRONZE:
				imageViewBronze.setAlpha(1f);
				imageViewGold.setColorFilter(filter);
				imageViewSilver.setColorFilter(filter);
				textViewScorePlatinumAwards.setText("Com'on!!!");
				break;
			case PLATINUM:
				// Platinum takes the gold medal's place in the row.
				imageViewGold.setVisibility(View.GONE);
				imageViewPlatinum.setVisibility(View.VISIBLE);
				imageViewSilver.setColorFilter(filter);
				imageViewBronze.setColorFilter(filter);
				if (score != null) {
					textViewScorePlatinumAwards
							.setText("Great!! you Beat \"" + score.getNick()
									+ "\"\n you are the best in the world.");
				}
				SimpleUser user = SimpleUser.getInstance();
				// The current user's id is shown as best player, with the beaten player's nick
				// when a score exists and the user's own nick otherwise.
				setupFbBestPlayer(user.getId(), score != null ? score.getNick() : user.getNick());
				break;
			case GOLD:
				imageViewGold.setAlpha(1f);
				imageViewSilver.setColorFilter(filter);
				imageViewBronze.setColorFilter(filter);
				textViewScorePlatinumAwards
						.setText("Once a little step to\n win the world cup.");
				break;
			case SILVER:
				imageViewSilver.setAlpha(1f);
				imageViewGold.setColorFilter(filter);
				imageViewBronze.setColorFilter(filter);
				textViewScorePlatinumAwards
						.setText("Not bad, but you \ncan do it better.");
				break;
			// A failed level: the title loses "Cleared!", and Ahead is enabled below but only
			// shakes, so Retry is the way forward.
			case SHIT:
				changeButtonBg = false;
				textViewFail.setVisibility(View.VISIBLE);
				textViewLevelCleared.setText("Level " + mEngine.getCurrentLevel());
				textViewScorePlatinumAwards.setText("Not enough..");
				buttonAhead.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						buttonAhead.startAnimation(shake);
					}
				});
				break;
			}
			// Platinum already set the best player above; every other medal shows the score's
			// holder when one is known.
			if (star != Star.PLATINUM && score != null) {
				setupFbBestPlayer(score.getFbid(), score.getNick());
			}
			
			if (changeButtonBg) {
				buttonAhead.setBackground(greenPushPin);
			}
			buttonAhead.setEnabled(true);
			progressBarFetchStars.setVisibility(View.INVISIBLE);
			// Stops the progress thread after its current sleep.
			animation.exitQuitly = true;
		}

		private void setupFbBestPlayer(String fbId, String nickname) {
			// The name is set only when both values exist, but the panel is shown and the picture
			// id is set either way, even when fbId is null.
			if (nickname != null && fbId != null) {
				textViewFacebookBestPLayer.setText(nickname);
			}
			relativeViewfacebookTopPlayer.setVisibility(View.VISIBLE);
			profilePic.setProfileId(fbId);
		}
	}
}
