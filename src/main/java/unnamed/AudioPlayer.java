/*
 * Turns raw audio byte arrays into MIDP Players and drives playback for the inherited loader.
 * createPlayer picks a content type from the first byte of the data, startPlayer rewinds, loops
 * and starts the current player and then applies the volume, and stopPlayer walks it down and
 * closes it. The inherited currentIndex and currentPlayer hold the shared playback state, and
 * currentIndex -1 means nothing is playing, which isPlaying and stopPlayer check first.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays audio resources through the MIDP media API. The current player is a Player, and
 * wavSupported records whether the device reports "audio/x-wav" support.
 */
public final class AudioPlayer extends CachedLoader {

    /**
     * Content types handed to Manager.createPlayer, and VOLUME_CONTROL is the control name looked
     * up on a started player.
     */
    private static final String AMR_MIME = "audio/amr";
    private static final String MIDI_MIME = "audio/midi";
    private static final String WAV_MIME = "audio/wav";
    private static final String WAV_MIME_ALT = "audio/x-wav";
    private static final String VOLUME_CONTROL = "VolumeControl";

    /**
     * Sets wavSupported only when the device lists "audio/x-wav". createPlayer then uses that name
     * for WAV data instead of "audio/wav".
     */
    AudioPlayer() {
        // A null protocol asks for the content types of every protocol, and the loop stops at the
        // first match.
        String[] res = Manager.getSupportedContentTypes(null);
        for (int i = 0; i < res.length; i++) {
            if (res[i].equals(WAV_MIME_ALT)) {
                wavSupported = true;
                return;
            }
        }
    }

    /**
     * The first byte matches the start of the well-known AMR ("#!AMR"), MIDI ("MThd") and WAV
     * ("RIFF") headers, and any other byte yields null with no player made.
     */
    protected final Object createPlayer(byte[] resource) {
        String mimeType = null;
        switch (resource[0]) {
        case 0x23: // '#'
            mimeType = AMR_MIME;
            break;

        case 0x4D: // 'M'
            mimeType = MIDI_MIME;
            break;

        case 0x52: // 'R'
            if (wavSupported) {
                mimeType = WAV_MIME_ALT;
            } else {
                mimeType = WAV_MIME;
            }
            break;
        }
        if (mimeType == null) {
            return null;
        }
        Player retval = null;
        ByteArrayInputStream is = null;
        try {
            // Any exception leaves retval null, so a failed creation looks the same to the caller
            // as an unknown format.
            retval = Manager.createPlayer(is = new ByteArrayInputStream(resource), mimeType);
            is.close();
        } catch (Exception e) {
        }
        return retval;
    }

    public final void load(int id) {
        super.load(id);
    }

    /**
     * Works on whatever getCurrentPlayer returns, and id is only recorded in currentIndex once
     * start succeeds. A failed loop or rewind call is ignored so that start is still tried.
     */
    protected final void startPlayer(int id) {
        Player player;
        if ((player = (Player) getCurrentPlayer()) == null) {
            return;
        }
        try {
            player.setLoopCount(loopCount);
            player.setMediaTime(0L);
        } catch (Exception e) {
        }
        try {
            player.start();
            // currentIndex is set before the volume call, so a missing VolumeControl still leaves
            // the sound counted as playing.
            currentIndex = id;
            ((VolumeControl) player.getControl(VOLUME_CONTROL)).setLevel(getVolume());
        } catch (Exception e) {
        }
    }

    /**
     * 400 and 300 are the MIDP Player STARTED and PREFETCHED states, and the player is stepped
     * down through them before close. An exception returns early and leaves currentIndex and
     * currentPlayer unchanged.
     */
    protected final void stopPlayer(int id) {
        if (currentIndex == -1) {
            return;
        }
        Player player;
        if ((player = (Player) getCurrentPlayer()) == null) {
            return;
        }
        try {
            if (player.getState() == 400) {
                player.stop();
            }
            if (player.getState() == 300) {
                player.deallocate();
            }
            player.close();
            currentPlayer = null;
        } catch (Exception e) {
            return;
        }
        currentIndex = -1;
    }

    @Override
    public final void vibrate(int ms) {
        // ms is passed straight to the Display of the MIDlet held in Font.midlet.
        Display.getDisplay(Font.midlet).vibrate(ms);
    }

    /**
     * Relies on currentIndex being -1 whenever there is no current player, since the player is
     * used without a null check.
     */
    protected final boolean isPlaying() {
        if (currentIndex == -1) {
            return false;
        }
        // Playing only while the current player is in the STARTED state.
        if (((Player) getCurrentPlayer()).getState() == 400) {
            return true;
        }
        return false;
    }
}
