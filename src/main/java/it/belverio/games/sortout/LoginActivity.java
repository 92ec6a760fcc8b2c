/*
 * Shows the sign-in screen; a tap on the loginAnon button makes the typed nickname, with an empty
 * id, the current SimpleUser and then opens MainActivity2.
 */
package it.belverio.games.sortout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import it.belverio.games.sortout.facebook.SimpleUser;

/**
 * Launcher: the player signs in with a nickname, then the game opens.
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		final EditText userNickName = (EditText) findViewById(R.id.userNickName);

		findViewById(R.id.loginAnon).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any text is accepted, an empty one too.
				SimpleUser.setInstance(new SimpleUser(userNickName.getText().toString(), ""));
				// This activity is not finished, so it stays beneath the game.
				startActivity(new Intent(LoginActivity.this, MainActivity2.class));
			}
		});
	}
}
