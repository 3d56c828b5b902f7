package com.nordeto;

import android.media.MediaRecorder;

/**
 * Microphone level meter: records from the microphone into /dev/null and reads the peak amplitude
 * MediaRecorder saw since the previous reading.
 */
public class SoundMeter {

	private MediaRecorder mRecorder;

	/** Starts recording; does nothing while already recording. */
	public void start() {
		if (mRecorder != null)
			return;
		// MediaRecorder needs source, then format, then encoder, then file, in this order, before
		// prepare.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile("/dev/null");
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed prepare or start releases and clears the recorder, so a later start() can
			// retry.
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void stop() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Peak level since the last call in decibels relative to one amplitude unit
	 * (20 * log10(MediaRecorder.getMaxAmplitude()), 0 to about 90); 0 when not recording or silent.
	 */
	public double getAmplitude() {
		if (mRecorder == null)
			return 0;
		int maxAmplitude = mRecorder.getMaxAmplitude();
		// The full 16-bit peak, 32767, gives 20 * log10(32767) ≈ 90.3. A peak of 1 gives 0.
		return maxAmplitude > 0 ? 20 * Math.log10(maxAmplitude) : 0;
	}
}
