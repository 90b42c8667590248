package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays audio resources through the MIDP media API. The cached frame is a Player, and "active"
 * records whether the device reports "audio/x-wav" support.
 */
public final class AudioPlayer extends CachedLoader {

    private static final String AMR_MIME = "audio/amr";
    private static final String MIDI_MIME = "audio/midi";
    private static final String WAV_MIME = "audio/wav";
    private static final String WAV_MIME_ALT = "audio/x-wav";
    private static final String VOLUME_CONTROL = "VolumeControl";

    /**
     * Sets active only when the device lists "audio/x-wav". decode then uses that name for WAV
     * data instead of "audio/wav".
     */
    AudioPlayer() {
        String[] res = Manager.getSupportedContentTypes(null);
        for (int i = 0; i < res.length; i++) {
            if (res[i].equals(WAV_MIME_ALT)) {
                active = true;
                return;
            }
        }
    }

    protected final Object decode(byte[] resource) {
        String mimeType = null;
        // The first byte picks the content type: '#' is AMR, 'M' is MIDI and 'R' is WAV. Any other
        // first byte returns null, and an empty array throws here.
        switch (resource[0]) {
        case 0x23: // '#'
            mimeType = AMR_MIME;
            break;

        case 0x4D: // 'M'
            mimeType = MIDI_MIME;
            break;

        case 0x52: // 'R'
            if (active) {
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
            // Any creation failure is swallowed and null is returned. The stream is closed only
            // when creation succeeds.
            retval = Manager.createPlayer(is = new ByteArrayInputStream(resource), mimeType);
            is.close();
        } catch (Exception e) {
        }
        return retval;
    }

    public final void selectFrame(int frame) {
        super.selectFrame(frame);
    }

    protected final void onSelect(int frame) {
        Player player;
        if ((player = (Player) getCurrentFrame()) == null) {
            return;
        }
        try {
            player.setLoopCount(scale);
            player.setMediaTime(0L);
        } catch (Exception e) {
        }
        try {
            player.start();
            currentIndex = frame;
            ((VolumeControl) player.getControl(VOLUME_CONTROL)).setLevel(getPercentLoaded());
        } catch (Exception e) {
        }
    }

    protected final void onFrame(int frame) {
        if (currentIndex == -1) {
            return;
        }
        Player player;
        if ((player = (Player) getCurrentFrame()) == null) {
            return;
        }
        try {
            // 400 is Player.STARTED and 300 is Player.PREFETCHED. Stop first, then release
            // resources, then close.
            if (player.getState() == 400) {
                player.stop();
            }
            if (player.getState() == 300) {
                player.deallocate();
            }
            player.close();
            currentFrame = null;
        } catch (Exception e) {
            // If release fails, currentIndex stays set, so a later call retries.
            return;
        }
        currentIndex = -1;
    }

    @Override
    public final void onStep(int ms) {
        Display.getDisplay(Font.midlet).vibrate(ms);
    }

    protected final boolean isReady() {
        if (currentIndex == -1) {
            return false;
        }
        // Ready only while the current player is in the STARTED state.
        if (((Player) getCurrentFrame()).getState() == 400) {
            return true;
        }
        return false;
    }
}
