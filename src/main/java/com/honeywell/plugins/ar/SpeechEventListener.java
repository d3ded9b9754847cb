package com.honeywell.plugins.ar;

import java.util.ArrayList;

/**
 * Interface for speech event callbacks
 */
interface SpeechEventListener {
	public void onBeginningOfSpeech();

	public void onEndOfSpeech();

	/**
	 * Receives the candidate phrases for one utterance, which may be null.
	 */
	public void onSpeachRecognition(ArrayList results);
}
