/*
 * Each test places a call to a fixed number through DialerFlags, moves it to a chosen state with
 * an engine report, and builds the in-call screen from a started activity. Engine calls are
 * checked through the recorder's log, and icons through the drawable resource each button was last
 * given. The volume tests read the voice-call stream of Robolectric's audio manager.
 */
package com.zalmerel.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.component.CkslibraryEnum;
import com.gold.dialer.R;

/**
 * The in-call screen's buttons and keys: mute, speaker, DTMF, record and volume.
 */
@RunWith(RobolectricTestRunner.class)
public class IncallActivityTest {

	private Application app;
	private RecordingEngine engine;
	private AudioManager audio;
	private ActivityController<IncallActivity> controller;

	@Before
	public void setUp() throws Exception {
		// State left by a previous test is cleared before launch, and the engine installed after
		// launch receives this test's calls.
		DialerFlags.currentCall = null;
		DialerFlags.callState = null;
		app = RuntimeEnvironment.getApplication();
		AppHost.launch();
		engine = RecordingEngine.install();
		audio = app.getSystemService(AudioManager.class);
	}

	/** The in-call screen of a placed call that the engine has moved to the state. */
	private IncallActivity screen(CkslibraryEnum state) {
		DialerFlags.callNumber("5551234");
		engine.UpdateDialerState(state.ordinal(), "");
		// The recorder's log is cleared so the setup's CallToNumber does not count in the
		// assertions.
		engine.calls.clear();
		controller = Robolectric.buildActivity(IncallActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		return controller.get();
	}

	private static int icon(IncallActivity screen, int id) {
		// Reads the resource id a drawable was created from, which identifies the icon shown.
		return shadowOf(((ImageButton) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Clicks every key whose label matches; the keypad has one of each, so exactly one key fires.
	 */
	private static void key(ViewGroup pad, String key) {
		for (int i = 0; i < pad.getChildCount(); i++)
			if (((Button) pad.getChildAt(i)).getText().toString().equals(key))
				pad.getChildAt(i).performClick();
	}

	@Test
	public void muteTellsTheEngineAndSwapsTheIcon() {
		IncallActivity screen = screen(CkslibraryEnum.ECallEstablished);
		screen.findViewById(R.id.mic).performClick();
		// The first press mutes and shows incall_mic, and the second unmutes and restores
		// incall_mic2.
		assertEquals(R.drawable.incall_mic, icon(screen, R.id.mic));
		screen.findViewById(R.id.mic).performClick();
		assertEquals(R.drawable.incall_mic2, icon(screen, R.id.mic));
		assertEquals(Arrays.asList("SetMute true", "SetMute false"), engine.calls);
	}

	@Test
	public void speakerFlipsItsFlagAndIcon() {
		// Speaker responds in the ringing state, while the test below shows it ignored while the
		// call is still being placed.
		IncallActivity screen = screen(CkslibraryEnum.ERinging);
		screen.findViewById(R.id.speaker).performClick();
		assertTrue(IncallActivity.speakerOn);
		assertEquals(R.drawable.incall_speaker, icon(screen, R.id.speaker));
		screen.findViewById(R.id.speaker).performClick();
		assertFalse(IncallActivity.speakerOn);
		assertEquals(R.drawable.incall_speaker2, icon(screen, R.id.speaker));
	}

	@Test
	public void dtmfPadSendsTonesAndBackHidesIt() {
		IncallActivity screen = screen(CkslibraryEnum.ECallEstablished);
		ViewGroup pad = (ViewGroup) screen.findViewById(R.id.dtmfpad);
		screen.findViewById(R.id.dtmf).performClick();
		assertEquals(View.VISIBLE, pad.getVisibility());
		key(pad, "5");
		key(pad, "*");
		key(pad, "#");
		// Tones arrive in press order, one engine call per key.
		assertEquals(Arrays.asList("SendDtmf 5", "SendDtmf 10", "SendDtmf 11"), engine.calls);

		// while the pad shows every button is ignored, the dtmf button too
		screen.findViewById(R.id.button_end_call).performClick();
		screen.findViewById(R.id.dtmf).performClick();
		// Still three calls means the end-call press never reached the engine.
		assertEquals(3, engine.calls.size());
		assertEquals(View.VISIBLE, pad.getVisibility());

		// Back is consumed, returning true, and hides the pad instead of leaving the screen.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals(View.GONE, pad.getVisibility());
	}

	@Test
	public void buttonsIgnorePressesInTheWrongState() {
		IncallActivity screen = screen(CkslibraryEnum.ECalling);
		screen.findViewById(R.id.mic).performClick();
		screen.findViewById(R.id.speaker).performClick();
		screen.findViewById(R.id.dtmf).performClick();
		assertEquals(Collections.emptyList(), engine.calls);
		// incall_mic2 is the unmuted icon, so an ignored mute press leaves it unchanged.
		assertEquals(R.drawable.incall_mic2, icon(screen, R.id.mic));
		assertFalse(IncallActivity.speakerOn);
		assertEquals(View.GONE, screen.findViewById(R.id.dtmfpad).getVisibility());
	}

	@Test
	public void recordFlipsTheFlagAndTheButton() {
		IncallActivity screen = screen(CkslibraryEnum.ECallEstablished);
		Button record = (Button) screen.findViewById(R.id.button_record_call);
		record.performClick();
		assertTrue(CallRecorder.getInstance().recording);
		assertEquals(app.getString(R.string.stop_recording), record.getText().toString());
		record.performClick();
		assertFalse(CallRecorder.getInstance().recording);
		assertEquals(app.getString(R.string.start_recording), record.getText().toString());
	}

	@Test
	public void volumeKeysMoveTheSliderAndTheGain() {
		// The stored gains are 6 dB for the speaker and 12 dB for the mic, and commit writes them
		// before the screen reads them.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putInt("speaker_gain_in_db", 6).putInt("mic_gain_in_db", 12).commit();
		// The call starts from stream volume 4, and the assertions below show a stream maximum of
		// 7.
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 4, 0);
		screen(CkslibraryEnum.ECallEstablished);
		// Destroying the first screen must restore the volume it raised.
		controller.destroy();
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		// the next call adds the gain to the same volume, not to the last call's
		IncallActivity screen = screen(CkslibraryEnum.ECallEstablished);
		// With volume 4 and a 6 dB speaker gain, the slider starts at 6 and the stream is set to
		// match.
		assertEquals(6, screen.volumeSlider.getValue());
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		// A mic gain of 12 dB gives a factor of 10 to the power 12/20, about 3.98.
		assertEquals(Math.pow(10, 0.6), DialerFlags.micGainFactor, 0.001);
		TextView hd = (TextView) screen.findViewById(R.id.voice_gain_state);

		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		assertTrue(screen.volumeDialog.isShowing());
		// One volume-up press opens the dialog and raises the slider and the stream together to 7,
		// the stream maximum, so the HD marker is still empty.
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals("", hd.getText().toString());
		for (int i = 0; i < 3; i++)
			screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		assertEquals(9, screen.volumeSlider.getValue());
		// Three more presses take the slider to 9 while the stream stays clamped at 7, and these
		// levels past the maximum show the HD voice text.
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals(app.getString(R.string.HD_voice), hd.getText().toString());

		for (int i = 0; i < 9; i++)
			screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
		// Nine presses down stop at 1, the slider's floor, and leave the stream at 1 as well.
		assertEquals(1, screen.volumeSlider.getValue());
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals("", hd.getText().toString());
	}

	@Test
	public void theOpenDialogTakesTheKeysAndADragClosesIt() {
		IncallActivity screen = screen(CkslibraryEnum.ECallEstablished);
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		// Twelve presses overshoot both ends, showing the slider range is 1 to 9 whether the keys
		// reach the activity or the open dialog.
		for (int i = 0; i < 12; i++)
			screen.volumeDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(9, screen.volumeSlider.getValue());
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		TextView hd = (TextView) screen.findViewById(R.id.voice_gain_state);
		assertEquals(app.getString(R.string.HD_voice), hd.getText().toString());
		for (int i = 0; i < 12; i++)
			screen.volumeDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(1, screen.volumeSlider.getValue());
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals("", hd.getText().toString());

		// a tap on the track's far end drags the thumb there
		shadowOf(Looper.getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		// A point 20 pixels from the right edge lies near the end of the track.
		float x = screen.volumeSlider.getWidth() - 20, y = screen.volumeSlider.getHeight() / 2f;
		screen.volumeSlider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.volumeSlider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(9, screen.volumeSlider.getValue());
		// The dialog still shows 4.9 seconds after the drag and is gone by 5.1 seconds, so it
		// closes about five seconds after the last touch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertTrue(screen.volumeDialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(screen.volumeDialog.isShowing());

		// Back hides the pad first, then closes the dialog
		screen.volumeDialog.show();
		// The pad is made visible directly, without the dtmf button, so the test covers only the
		// dialog's Back handling.
		screen.dtmfPad.setVisibility(View.VISIBLE);
		screen.volumeDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, screen.dtmfPad.getVisibility());
		assertTrue(screen.volumeDialog.isShowing());
		screen.volumeDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(screen.volumeDialog.isShowing());
	}
}
