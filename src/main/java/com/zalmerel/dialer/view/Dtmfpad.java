/*
 * Builds a three-column grid of twelve keys in phone-keypad order and maps each press to a tone
 * code for the engine.
 */
package com.zalmerel.dialer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

import com.zalmerel.dialer.DialerFlags;

/**
 * The in-call keypad: each key sends its DTMF tone through the call engine.
 */
public class Dtmfpad extends GridLayout implements View.OnClickListener {

	private static final String KEYS = "123456789*0#";

	public Dtmfpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColumnCount(3);
		// Each key's label is its single character, which onClick reads back.
		for (int i = 0; i < KEYS.length(); i++) {
			Button key = new Button(context);
			key.setText(KEYS.substring(i, i + 1));
			key.setOnClickListener(this);
			addView(key);
		}
	}

	/**
	 * Digits are sent as themselves, * as 10 and # as 11.
	 */
	public void onClick(View v) {
		char key = ((Button) v).getText().charAt(0);
		// A digit maps to its distance from '0', so '7' gives 7, and the first character of the
		// label decides the tone.
		int dtmf = key == '*' ? 10 : key == '#' ? 11 : key - '0';
		if (DialerFlags.callEngine != null)
			DialerFlags.callEngine.SendDtmf(dtmf);
	}
}
