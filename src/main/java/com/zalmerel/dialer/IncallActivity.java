/*
 * Drives the in-call screen from the shared DialerFlags state. Button taps end, accept, record,
 * mute, switch the speaker or open the keypad, and the volume keys work through a slider dialog.
 * onCreate wires the views, loads the mic and speaker gains and shifts the voice-call stream by
 * the saved speaker gain, which onDestroy takes back. onResume refreshes the state text and, once
 * no call is active, posts handler message 0 to bring the dialer forward and finish. onStart and
 * onStop hold a screen wake lock and disable the keyguard only while the screen is visible.
 */
package com.zalmerel.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalmerel.dialer.audio.VoiceGainControl;
import com.zalmerel.dialer.view.Dtmfpad;
import com.component.CkslibraryEnum;
import com.gold.dialer.R;
import com.rey.material.widget.Slider;

public class IncallActivity extends Activity implements View.OnClickListener 
{
	// Screen width, used to size the volume dialog
	private int											screenWidth;
	private AudioManager								audioManager;
	
	/**
	 * Static, so the flags outlive this screen; onCreate and the call-terminated path in onResume
	 * both reset them to false.
	 */
	public static boolean								bluetoothScoOn;
	public static boolean								speakerOn;	
	private Button 										endCallButton;
	private Button										acceptCallButton;
	private Button										recordButton;
	private ImageButton									speakerButton;
	private ImageButton									dtmfButton;
	/**
	 * Mute state toggled by the mic button; onCreate resets it to false for each new screen.
	 */
	private boolean										muted;
	
	private	ImageButton									micButton;	
	Dtmfpad												dtmfPad;
	private PowerManager.WakeLock						wakeLock;
	private KeyguardManager.KeyguardLock				keyguardLock;

	// Volume dialog and its slider
	Slider												volumeSlider;
	AlertDialog											volumeDialog;
	private TextView									voiceGainView;
	private TextView									nameView;
	private TextView									numberView;
	private TextView									stateView;
	private TextView 									callTypeView;
	private Chronometer 								callTimer;
	private boolean 									timerStarted;
	
	private int 						gainLevel       = -1;
	// The steps that onCreate added to the voice-call stream, taken back in onDestroy
	private int							speakerGainSteps;
	
	// Closes the screen after a call ends and starts the call timer
    final Handler handler = new Handler() 
    {
		public final void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			    // bring the dialer to front and finish, sent 2 seconds after the call ends
			    case 0: 
				{
			    		Intent intent = new Intent();
			    		intent.setClass(IncallActivity.this, BringToFrontActivity.class);		    
						startActivity(intent);										
			    	    finish();
					break;
				}
			    	// Message 1 starts the timer in blue from the current call's start time;
			    	// timerStarted keeps a second message from resetting it.
			    	case 1:
				{
					if (!timerStarted && null != DialerFlags.currentCall)
					{					
						callTimer.setTextColor(Color.BLUE);
						callTimer.setBase(DialerFlags.currentCall.startTime);
						callTimer.start();
						timerStarted = true;
						stateView.setText("Call Established");
					}
					break;
				}
				default:
				{
					break;
				}
			}
		}		
	};

	public void onClick(View v)
	{
		// While the keypad shows, every tap handled here is ignored, so the keypad must be closed
		// with Back first.
		if(dtmfPad.getVisibility() == View.VISIBLE){
			return;
		}
		switch (v.getId())
		{
		    case R.id.button_end_call:
			{
				DialerFlags.endCall();
				break;
			}
		    case R.id.button_record_call:
		    {
		    	CallRecorder recorder = CallRecorder.getInstance();
		    	// Flips the shared recorder's flag and redraws the button to match.
		    	recorder.recording = !recorder.recording;
		    	updateRecordButton();
		    	break;
		    }
            case R.id.button_accept_call:
			{
				// Hiding the button keeps accept from being pressed twice.
				acceptCallButton.setVisibility(View.GONE);
				DialerFlags.acceptCall();
				break;
			}
            case R.id.mic:
            {
            	// Mute applies only to an established call; incall_mic marks muted and incall_mic2
            	// unmuted.
            	if (DialerFlags.callState == null || 
            		DialerFlags.callState != CkslibraryEnum.ECallEstablished)
            		break;
            	
            	if (muted){
            		if (DialerFlags.callEngine != null){
            			DialerFlags.callEngine.SetMute(false);
            			micButton.setImageResource(R.drawable.incall_mic2);
            		}
            	}
            	else{
            		if (DialerFlags.callEngine != null){
            			DialerFlags.callEngine.SetMute(true);
            			micButton.setImageResource(R.drawable.incall_mic);
            		}            		
            	}
            	
            	muted = !muted;

            	break;
            }            
            case R.id.speaker:
            {
            	// Ignored while Bluetooth SCO is on, or outside the established and ringing
            	// states; only the icon and the static speakerOn flag change here.
            	if (bluetoothScoOn) break;
            	
            	if (DialerFlags.callState == null || 
                    (DialerFlags.callState != CkslibraryEnum.ECallEstablished
                    && 
                    DialerFlags.callState != CkslibraryEnum.ERinging))
            		break;
            	
            	if (speakerOn){
            		speakerButton.setImageResource(R.drawable.incall_speaker2);
            	}
            	else{
            		speakerButton.setImageResource(R.drawable.incall_speaker);
            	}
            	
            	speakerOn = !speakerOn;

            	break;
            }
            case R.id.dtmf:
            {
    			if (DialerFlags.callState == null || !(DialerFlags.callState == 
    					CkslibraryEnum.ECallEstablished)) 
    				break;

            	// Toggles between GONE and VISIBLE; an INVISIBLE keypad would be made VISIBLE.
            	if  (dtmfPad.getVisibility() == View.GONE)
            		dtmfPad.setVisibility(View.VISIBLE);
    			else
    				dtmfPad.setVisibility(View.GONE);

    			break;
            }
			default:
			{
				break;
			}

		}
	}	

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Lets the screen show over the lock screen and drop touches reported as cheek presses
		// during a call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.incall_layout);		
		
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		dtmfPad = findViewById(R.id.dtmfpad);
		
		callTimer = findViewById(R.id.callElapsed);
		nameView = findViewById(R.id.incall_name);
        numberView = findViewById(R.id.incall_number);
        stateView = findViewById(R.id.incall_state);
        voiceGainView = findViewById(R.id.voice_gain_state);
        callTypeView = findViewById(R.id.callType);
		endCallButton = findViewById(R.id.button_end_call);
		acceptCallButton = findViewById(R.id.button_accept_call);
		speakerButton = findViewById(R.id.speaker);
		dtmfButton = findViewById(R.id.dtmf);
		micButton = findViewById(R.id.mic);
		recordButton = findViewById(R.id.button_record_call);
		
		endCallButton.setOnClickListener(this);
		acceptCallButton.setOnClickListener(this);
		
		recordButton.setOnClickListener(this);

		speakerButton.setOnClickListener(this);
		dtmfButton.setOnClickListener(this);
		micButton.setOnClickListener(this);
		
		timerStarted = false;
		
		muted = false;
		
		speakerOn = false;
		
		bluetoothScoOn = false;
		
		if (DialerFlags.currentCall !=null)
		{
		    nameView.setText(DialerFlags.currentCall.name);
		    numberView.setText(DialerFlags.currentCall.number);
		}

    	// The mic gain is stored in dB (default 6) and turned into an amplitude factor 10^(dB/20):
    	// 6 dB gives about 1.995, and 0 dB gives 1.
    	DialerFlags.micGainDb = PrefsHelper.getInt(CksTabService.getAppContext(), "mic_gain_in_db", 6);		
    	DialerFlags.micGainFactor = (float)Math.pow(10.0, DialerFlags.micGainDb/20.0);

    	// Recording is switched off for each new call screen, and the button is redrawn to match.
    	CallRecorder.getInstance().recording = false;
    	updateRecordButton();
		
    	LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.volume_slider_dialog, findViewById(R.id.your_dialog_root_element));
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogView);
        volumeDialog = alertDialogBuilder.create();
        
        // Get screen width to set volume dialog width
        DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
        
        // Once the dialog is showing, it receives the key events, so this listener repeats the
        // volume and Back handling of onKeyDown; it acts on every action except release.
        volumeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
        {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event)
			{
				boolean ret_val = false;
				if (event.getAction() != KeyEvent.ACTION_UP)
				{
					int current_position = volumeSlider.getValue(); 
					
					switch (keyCode) {

					case KeyEvent.KEYCODE_VOLUME_DOWN:
						// The step stops at the slider's ends, but the gain and HD label are still
						// set, so a press at the minimum re-applies the same value.
						if (current_position > volumeSlider.getMinValue()) {
							current_position--;							
						}

						volumeSlider.setValue(current_position, true);
						VoiceGainControl.setGain(current_position);
						updateHdVoiceState(current_position);
						ret_val = true;
						break;
					case KeyEvent.KEYCODE_VOLUME_UP:

						if (current_position < volumeSlider.getMaxValue()) {
							current_position++;
						}
						volumeSlider.setValue(current_position, true);
						VoiceGainControl.setGain(current_position);
						updateHdVoiceState(current_position);

						ret_val = true;
						break;
						
					case KeyEvent.KEYCODE_BACK: 
					{ 
						// Back closes the keypad if it is showing, and otherwise the dialog.
						if(dtmfPad.getVisibility() == View.VISIBLE){
							dtmfPad.setVisibility(View.GONE);
						}
						else{
							if (volumeDialog.isShowing()){ volumeDialog.dismiss(); }
						}
						ret_val = true;
						break; 
					}
					default:
						ret_val = false;
						break;

					}
				}

				return ret_val;
			}
		});
		
		volumeSlider = dialogView.findViewById(R.id.incall_volumeSlider);
		volumeSlider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
			
			@Override
			public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
				// Only changes reported as coming from the user, while the dialog shows, restart
				// the timer, so the dialog closes 5 seconds after the last such change.
				if(fromUser)
				{
					if(volumeDialog.isShowing())
					{
						handler.removeCallbacks(dismissDialogTask);
						handler.postDelayed(dismissDialogTask, 5000);
					}
				}				
			}
		});

    	DialerFlags.speakerGainDb = PrefsHelper.getInt(CksTabService.getAppContext(), "speaker_gain_in_db", 0);
		// The saved speaker gain in dB becomes whole stream steps by integer division, truncated
		// toward zero: with a 3 dB step, 9 dB gives 3 steps, 7 dB gives 2 and -4 dB gives -1.
		int deltaRaw = DialerFlags.speakerGainDb/DialerFlags.speakerGainStep;
		int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		int sliderPosition = streamVolume+deltaRaw;
		volumeSlider.setValue(sliderPosition, false);
		audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, sliderPosition, 0);
		// The steps actually added are read back from the stream, because the platform can clamp
		// the request to the stream's range. With volume 4, maximum 5 and deltaRaw 3, the request
		// is 7, the stream lands on 5 and speakerGainSteps is 1.
		speakerGainSteps = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) - streamVolume;
		
	}

	public void onDestroy()
	{
		super.onDestroy();
		// The next screen adds the speaker gain again, so this one's is taken back.
		audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
				audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) - speakerGainSteps, 0);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// A volume key opens the dialog if it is hidden, sized to the screen width minus 30 by 400
		// pixels. It then moves the slider one step within its range and applies that value as the
		// voice gain; returning true keeps the key from further handling.
		int cur_vol = volumeSlider.getValue(); 
		switch (keyCode) 
		{			
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if(!volumeDialog.isShowing())
				{
					volumeDialog.show();

					Window window = volumeDialog.getWindow();
					if(window != null)
					{
						window.setLayout(screenWidth - 30, 400);
					}
				}
				if (cur_vol > volumeSlider.getMinValue()) {
					cur_vol--;
				}
				volumeSlider.setValue(cur_vol, true);
				VoiceGainControl.setGain(cur_vol);
				updateHdVoiceState(cur_vol);
				return true;
			case KeyEvent.KEYCODE_VOLUME_UP:
				if(!volumeDialog.isShowing())
				{
					volumeDialog.show();

					Window window = volumeDialog.getWindow();
					if(window != null)
					{
						window.setLayout(screenWidth - 30, 400);					
					}
				}

				if (cur_vol < volumeSlider.getMaxValue()) {
					cur_vol++;
				}
				volumeSlider.setValue(cur_vol, true);
				VoiceGainControl.setGain(cur_vol);
				updateHdVoiceState(cur_vol);
				return true;
			case KeyEvent.KEYCODE_BACK: 
			{ 
			    if(dtmfPad.getVisibility() == View.VISIBLE){
			    	dtmfPad.setVisibility(View.GONE);
			    }
				// Back only closes the keypad and is always consumed, so the Back key never leaves
				// this screen.
				return true; 
			}
		}
		
		// Returning false reports every other key as unhandled.
		return false;
	}
	
	// dismisses the volume dialog
	final Runnable dismissDialogTask = new Runnable()
	{
		public final void run()
		{
			if (volumeDialog.isShowing()){ volumeDialog.dismiss(); }
		}
	};	
	
	public void onResume()
	{
		super.onResume();
		// The state text is refreshed on every resume, so it shows changes made while the screen
		// was away.
		if (DialerFlags.callState != null) 
			switch (DialerFlags.callState)
			{
			    case EInvited:
			    case ECalling:
				{
			    	stateView.setText("Calling...");	
					break;
				}
			    case ERinging:
				{
			    	stateView.setText("Ringing...");
					break;
				}
			    case ECallReceiving:
				{
			    	stateView.setText("Ringing...");
			    	callTypeView.setText("Incoming Call");
			    	acceptCallButton.setVisibility(View.VISIBLE);
					break;
				}
			    case ECallEstablished:
			    {
			    	if (null != DialerFlags.currentCall)
			    	{
			    		// timerStarted keeps a resume from resetting a running timer; the timer
			    		// starts in white here, unlike the blue start from handler message 1.
			    		if (!timerStarted)
			    		{
			    			callTypeView.setVisibility(View.GONE);
			    			callTimer.setVisibility(View.VISIBLE);

			    			callTimer.setTextColor(Color.WHITE);
			    			callTimer.setBase(DialerFlags.currentCall.startTime);
				    	
			    			callTimer.start();
			    			timerStarted = true;
			    		}
			    		stateView.setText("Call Established");	
			    	}
			    	break;
			    }
			    default:
			    {
			    	break;
			    }
			}

		// Checked after the state switch, so on an ended call the termination text replaces
		// whatever the switch set. Two seconds later, handler message 0 brings the dialer forward
		// and finishes this screen.
		if (!DialerFlags.callActive)
		{
			stateView.setTextColor(Color.RED);
			stateView.setText("Call Terminated");
			callTimer.stop();
			
			if (bluetoothScoOn)
				audioManager.stopBluetoothSco();
			
		    handler.sendEmptyMessageDelayed(0, 2000);
			speakerOn = false;
			bluetoothScoOn = false;
		}
		
	}
	
	public void onStart()
	{
	    super.onStart();
	    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    // A bright-screen wake lock that also wakes the device keeps the display on while the call
	    // screen is started; onStop releases it.
	    wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
	                                   PowerManager.ACQUIRE_CAUSES_WAKEUP, "PlDialer.PWLock");
	    wakeLock.acquire();
	 
	    KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
	    // The keyguard stays disabled only between onStart and onStop, which re-enables it.
	    keyguardLock = keyguardManager.newKeyguardLock("PlDialer.KYLock");
	    keyguardLock.disableKeyguard();
	    
	    // onStop stopped a timer that was already running; restarting it from the call's start
	    // time shows the correct elapsed time, because the Chronometer counts from its base.
	    if (callTimer != null && DialerFlags.currentCall != null && timerStarted)
		{
			callTimer.setBase(DialerFlags.currentCall.startTime);
		    callTimer.start();
		}
	}
	
	public void onStop()
	{
	    super.onStop();
	 
	    if (wakeLock != null && wakeLock.isHeld()) 
	    {
	        wakeLock.release();
	        wakeLock = null;
	    }
	 
	    if (keyguardLock != null) 
	    {
	        keyguardLock.reenableKeyguard();
	        keyguardLock = null;
	    }
	    
	    if (callTimer != null)
	    	callTimer.stop();
	}

    private void updateRecordButton()
    {
        CallRecorder recorder = CallRecorder.getInstance();
        // The recorder's shared flag picks both the label and the icon.
        if (recorder.recording)
        {
            recordButton.setText(R.string.stop_recording);
            recordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.record_stop, 0, 0, 0);
        }
        else
        {
            recordButton.setText(R.string.start_recording);
            recordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.record_start, 0, 0, 0);
        }
    }
    final void updateHdVoiceState(int newValue){
		// The HD label shows only for gain values that VoiceGainControl counts as HD voice; any
		// other value clears it.
		if (VoiceGainControl.isHdVoice(newValue)) {
			voiceGainView.setText(R.string.HD_voice);
		} else {
			voiceGainView.setText("");
		}
    }

}
