/*
 * Wraps an Android SpeechRecognizer set up for free-form speech with up to five candidate phrases,
 * with its callbacks routed through a SpeechListener to the registered SpeechEventListener. The
 * listening flag, read by SpeechListener, decides whether recognition restarts after each result
 * or error, so startListening and stopListening switch that loop on and off.
 */
package com.honeywell.plugins.ar;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.honeywell.misc.HSMLog;

/**
 * Call speech recognition services
 */
final class SpeechController {
	/**
	 * Package-visible so SpeechListener can read it.
	 */
	boolean listening = true;
	SpeechEventListener resultListener;

	private boolean keepAudible = true;
	private SpeechRecognizer recognizer;
	private RecognitionListener recognitionListener = new SpeechListener(this);
	private AudioManager audioManager;
	private Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

	public SpeechController(Context context) {    	
		recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
		recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);

		recognizer = SpeechRecognizer.createSpeechRecognizer(context);
		recognizer.setRecognitionListener(recognitionListener);

		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}

	public final void startListening() {
		try {
			listening = true;
			recognizer.startListening(recognizerIntent);
			// The system stream is muted only if allowMuting was called before; stopListening
			// always unmutes it.
			audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, !keepAudible);
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	public final void setResultListener(SpeechEventListener speachHandler) {
		resultListener = speachHandler;
	}

	public final void stopListening() {
		listening = false;
		audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
	}

	public final void allowMuting() {
		keepAudible = false;
	}

	public final void release() {
		try {
			if (recognizer != null) {
				recognizer.stopListening();
				recognizer.destroy();
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}
}
