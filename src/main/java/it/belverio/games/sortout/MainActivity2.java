/*
 * Shows one level as a grid of image cells and turns taps into moves. The Engine singleton is
 * opened at the level saved in the activity's preferences. It supplies the Level that the adapter
 * draws and that the tap listener changes. A move that clears the level records the elapsed time
 * and opens ScoreDialog. nextLevel and retryLevel reload the board through showLevel, which resets
 * the pick and the timer.
 */
package it.belverio.games.sortout;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import it.belverio.games.sortout.logic.Engine;
import it.belverio.games.sortout.logic.Level;
import it.belverio.games.sortout.logic.newLevelException;

/**
 * The game screen: the board of the current level, one cell per grid position. A tap on a piece
 * picks it, a tap on an empty cell then moves it there.
 */
public class MainActivity2 extends FragmentActivity {

	private Engine mEngine;
	private GridView mainGrid;
	private BaseAdapter board;
	/**
	 * Cell of the piece chosen by the last tap on a piece, or null when no piece is waiting to
	 * move.
	 */
	private Point picked;
	/**
	 * currentTimeMillis when the level was last shown; the score's elapsed time is measured from
	 * it.
	 */
	private long start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_activity2);
		// Level 1 is used when no level has been saved yet.
		mEngine = Engine.getEngineInstance(getResources(), getPreferences(MODE_PRIVATE).getInt("level", 1));
		mainGrid = (GridView) findViewById(R.id.mainGrid);

		// position = y * MAX_COLUMN + x
		board = new BaseAdapter() {

			@Override
			public int getCount() {
				return Level.MAX_COLUMN * Level.MAX_ROW;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView cell = convertView == null ? new ImageView(MainActivity2.this) : (ImageView) convertView;
				// empty cells too keep their share of the board's height
				cell.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, parent.getHeight() / Level.MAX_ROW));
				// Same mapping as the tap listener: x = position % MAX_COLUMN and y = position /
				// MAX_COLUMN, so position 7 * MAX_COLUMN + 5 is cell (5, 7).
				int imageId = mEngine.getLevel().getImageId(position % Level.MAX_COLUMN, position / Level.MAX_COLUMN);
				// -1 marks an empty cell; its drawable is set to null so that a recycled view
				// keeps no old piece.
				cell.setImageDrawable(imageId == -1 ? null : getResources().getDrawable(imageId));
				return cell;
			}
		};
		mainGrid.setAdapter(board);

		mainGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Point cell = new Point(position % Level.MAX_COLUMN, position / Level.MAX_COLUMN);
				// Tapping any piece, even while another is picked, only changes the pick.
				if (mEngine.getLevel().getImageId(cell.x, cell.y) != -1) {
					picked = cell;
					return;
				}
				if (picked == null) {
					return;
				}
				try {
					// The boolean result is not needed: a refused move leaves the board as it was,
					// and the pick is dropped either way.
					mEngine.getLevel().move(picked, cell);
				} catch (newLevelException e) {
					mEngine.setElapsedLastLevelFromUi(System.currentTimeMillis() - start);
					show(new ScoreDialog());
				}
				picked = null;
				board.notifyDataSetChanged();
			}
		});
		showLevel(true);
	}

	/**
	 * Ends the activity when no next level loads; otherwise saves the new level so that a new
	 * start resumes there.
	 */
	public void nextLevel() {
		try {
			mEngine.goToTheNextLevel();
		} catch (Resources.NotFoundException e) {
			// no level file after the last one
			finish();
			return;
		}
		getPreferences(MODE_PRIVATE).edit().putInt("level", mEngine.getCurrentLevel()).commit();
		showLevel(true);
	}

	/**
	 * Keeps the saved level and skips the tutorial.
	 */
	public void retryLevel() {
		mEngine.goToTheSameLevel();
		showLevel(false);
	}

	private void showLevel(boolean tutorial) {
		picked = null;
		start = System.currentTimeMillis();
		board.notifyDataSetChanged();
		if (tutorial && mEngine.getLevel().getWizard() != null) {
			show(new WizardDialog());
		}
	}

	private void show(DialogFragment dialog) {
		Bundle arguments = new Bundle();
		arguments.putParcelable("engine", mEngine);
		dialog.setArguments(arguments);
		dialog.show(getSupportFragmentManager(), null);
	}
}
