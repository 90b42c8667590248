/*
 * Plays sounds through MIDP Media Players on top of the SoundPlayer cache: load caches a player
 * built by createPlayer and realizes it, startPlayer rewinds and starts it and records currentId,
 * stopPlayer stops and deallocates it, and isPlaying reads the state of the currentId player. The
 * constructor checks WAV support once, before any player is created.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MediaSoundPlayer extends SoundPlayer {
    MediaSoundPlayer() {
        // A null protocol lists the content types of all supported protocols.
        String[] types = Manager.getSupportedContentTypes(null);
        for (int i = 0; i < types.length; i++) {
            if (types[i].equals("audio/x-wav")) {
                wavSupported = true;
                break;
            }
        }
    }

    protected final Object createPlayer(byte[] data) {
        Player player = null;
        String type = null;
        // The first byte picks the type: '#' for AMR, 'M' for MIDI, 'R' for WAV. An empty or null
        // array throws here, outside the try.
        switch (data[0]) {
            case '#':
                {
                    type = "audio/amr";
                    break;
                }
            case 'M':
                {
                    type = "audio/midi";
                    break;
                }
            case 'R':
                {
                    type = (wavSupported)?"audio/x-wav":"audio/wav";
                    break;
                }
        }
        
        // An unknown first byte yields null, which load caches, so startPlayer later returns
        // early.
        if (type == null) {
            return player;
        }

        try {
           
            ByteArrayInputStream is = new ByteArrayInputStream(data);
            // If createPlayer throws, the null player is returned and cached.
            player = Manager.createPlayer(is, type);

            is.close();
        } catch (Exception e) {
     
        }

        return player;
    }

    public final void load(int id) {
        super.load(id);
        try {
            Player player = (Player) getPlayer(id);
            // A null cached player throws here and the exception is ignored.
            player.realize();
        } catch (Exception e) {
         
        }
    }

    protected final void startPlayer(int id) {
        Player player = (Player) getPlayer(id);
        if (player == null) {
            return;
        }

        // set the loop count if there is one
        try {
            // Failures here are ignored, so the player still starts.
            player.setLoopCount(loopCount);
            player.setMediaTime(0);
        } catch (Exception e) {
        }

        try {
            player.start();
            // currentId is set once start succeeds, so the sound can be stopped even without a
            // volume control.
            currentId = id;
            //set the volume, if available
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(getVolume());
        } catch (Exception e) {
        }
    }

    protected final void stopPlayer(int id) {
        // -1 means no sound was started, so nothing is stopped.
        if (currentId == -1) {
            return;
        }

        //get the sound desired
        Player player = (Player) getPlayer(id);
        if (player == null) {
            return;
        }

        //stop the sound based on the state
        try {
            //stop sound
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
            // A player just stopped is PREFETCHED, so the same call also deallocates it.
            if (player.getState() == Player.PREFETCHED) {
                player.deallocate();

            }
        } catch (Exception e) {

            // On failure currentId keeps its value, so a later stop retries.
            return;
        }

        currentId = -1;
    }

    public final void vibrate2(int duration) {
        // Vibrates for duration milliseconds via the Display of Font.midlet.
        Display.getDisplay(Font.midlet).vibrate(duration);
    }

    protected final boolean isPlaying() {
        if (currentId == -1) {
            return false;
        }
        //get the sound desired
        Player player = (Player) getPlayer(currentId);

        //check the state of the sound
        if (player.getState() == Player.STARTED) {
            // Only the STARTED state counts as playing.
            return true;
        }
        return false;
    }
}
