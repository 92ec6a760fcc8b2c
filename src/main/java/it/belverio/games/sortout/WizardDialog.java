/*
 * Shows the tutorial step of the current level. The level's wizard string gives a drawable name
 * and a text; the name is resolved to a drawable resource id by reflection, and both fill the
 * dialog. The only action is the Ahead button, which dismisses it.
 */
package it.belverio.games.sortout;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.belverio.games.sortout.logic.Engine;
import it.belverio.games.sortout.util.ReflectionUtils;

public class WizardDialog extends DialogFragment {

	private Engine mEngine;
	private Button buttonAhead;
	private ImageView tutorialImage;
	private TextView tutorialText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mEngine = (Engine) getArguments().get("engine");

		View view = inflater.inflate(R.layout.wizard, container);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		buttonAhead = (Button) view.findViewById(R.id.buttonWizardAhead);
		tutorialImage = (ImageView) view.findViewById(R.id.imageViewTutorial);
		tutorialText = (TextView) view.findViewById(R.id.textViewTutorial);
		
		// wizard format: "<drawable name>|<tutorial text>"
		String wizard = mEngine.getLevel().getWizard();
		// The bar is escaped because split takes a regex. For example, "tip_swap|Swap two tiles"
		// gives the name "tip_swap" and the text "Swap two tiles". Without a bar, split[1] throws
		// ArrayIndexOutOfBoundsException, and a second bar cuts the text short.
		String[] split = wizard.split("\\|");
		Integer resurceId = ReflectionUtils.getResurceId(this, R.drawable.class, split[0]);
		Drawable drawable = getResources().getDrawable(resurceId);
		
		tutorialText.setText(split[1]);
		tutorialImage.setImageDrawable(drawable);
		
		// The back key and touches outside do not cancel it, leaving Ahead as the exit.
		setCancelable(false);
		setHasOptionsMenu(false);
		buttonAhead.setEnabled(true);

		buttonAhead.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				disposeMe();
			}
		});

		return view;
	}
	
	private boolean disposeMe() {
		dismiss();
		return true;
	}
	
}
