// Stand-in for the device's microphone behind MediaRecorder.getMaxAmplitude: a Robolectric shadow whose sound level a run sets.
package com.nordeto.shadows;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Robolectric's MediaRecorder shadow, plus the microphone: while recording, getMaxAmplitude
 * answers the level the sound around the device has ({@link #setLevel}, 0 to 32767; 0 is
 * silence), and 0 otherwise.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

    private static int sLevel;

    /** The peak amplitude the microphone picks up from now on. */
    public static void setLevel(int level) {
        sLevel = level;
    }

    @Implementation
    protected int getMaxAmplitude() {
        // Repeats the level on every call; MediaRecorder resets its peak after each call.
        return getState() == STATE_RECORDING ? sLevel : 0;
    }

    @Resetter
    public static void resetLevel() {
        sLevel = 0;
    }
}
