/*
 * Creates the shared engine only when none exists, so a recreated Main keeps the one the rest of
 * the app already uses; it starts the status service on every create.
 */
package com.zalmerel.dialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalmerel.dialer.component.ComponentVersion;
import com.gold.dialer.R;

/**
 * The dialer's main screen: a number and its call button. It starts CksTabService and creates the
 * app's one call component.
 */
public class Main extends Activity implements View.OnClickListener {

	private EditText numberView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		numberView = findViewById(R.id.number);
		findViewById(R.id.button_call).setOnClickListener(this);
		findViewById(R.id.button_about).setOnClickListener(this);

		startService(new Intent(this, CksTabService.class));
		if (DialerFlags.callEngine == null)
			DialerFlags.callEngine = new ComponentVersion();
	}

	public void onClick(View v) {
		// Trimming turns a number made only of blanks into an empty one, and callNumber then
		// places nothing.
		if (v.getId() == R.id.button_call)
			DialerFlags.callNumber(numberView.getText().toString().trim());
		else if (v.getId() == R.id.button_about)
			startActivity(new Intent(this, AboutActivity.class));
	}
}
