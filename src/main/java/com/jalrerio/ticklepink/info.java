/*
 * Displays the info layout and turns the back key into a return to the menu: it starts the menu
 * activity, finishes itself and reports the key as handled, so the default back handling never
 * runs.
 */
package com.jalrerio.ticklepink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

// shows the information page; the menu finished itself when it opened it
public class info extends Activity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(info.this, SmileboardActivity.class);
			startActivity(i);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
	}
}
