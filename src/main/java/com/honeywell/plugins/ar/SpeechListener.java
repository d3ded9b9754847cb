/*
 * Passes recognizer callbacks on to the controller's SpeechEventListener. After each result or
 * error it starts recognition again while the controller's listening flag is set, which keeps
 * listening running as a loop.
 */
package com.honeywell.plugins.ar;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.honeywell.misc.HSMLog;

import java.util.ArrayList;

final class SpeechListener implements RecognitionListener {
	final SpeechController controller;

	SpeechListener(SpeechController speechController) {
		controller = speechController;
	}

	@Override
	public final void onBeginningOfSpeech() {
		controller.resultListener.onBeginningOfSpeech();
	}

	@Override
	public final void onBufferReceived(byte[] buffer) {
	}

	@Override
	public final void onEndOfSpeech() {
		controller.resultListener.onEndOfSpeech();	
	}

	@Override
	public final void onError(int error) {
		// Restarting on errors as well keeps the loop going after failed recognitions.
		if (controller.listening) {
			controller.startListening();
		}
	}

	@Override
	public final void onEvent(int eventType, Bundle params) {
	}

	@Override
	public final void onPartialResults(Bundle partialResults) {
	}

	@Override
	public final void onReadyForSpeech(Bundle params) {
	}

	@Override
	public final void onResults(Bundle results) {
		try {
			if (controller.resultListener != null) {
				// The list holds candidate phrases for one utterance, up to the five the
				// controller requests.
				ArrayList resultData = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
				controller.resultListener.onSpeachRecognition(resultData);
			}

			if (controller.listening) {
				controller.startListening();
			}
		} catch (Exception e) {
			HSMLog.e(e);
		}
	}

	@Override
	public final void onRmsChanged(float rmsdB) {	
	}
}
