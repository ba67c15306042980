/*
 * An activity that displays the share_app layout and has no logic of its own.
 */
package com.calnorio.zaiat;

import android.app.Activity;
import android.os.Bundle;

public class ShareApp extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_app);

	}


}
