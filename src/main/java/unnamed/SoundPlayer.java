package unnamed;

import java.util.Vector;

/**
 * Base class for our music play back
 * The platform specific play back is done by the subclass returned
 * from getInstance()
 */
public class SoundPlayer {

    // the maximum volume the game can be run at
    private static int VOLUME_SCALE = 100;
    /**
     * One shared player built when the class loads, so the platform query in the subclass
     * constructor runs only once.
     */
    private static final SoundPlayer instance = new MediaSoundPlayer();
    protected boolean wavSupported = false;
    /**
     * -1 means no sound is current.
     */
    protected int currentId = -1;
    // the volume at which the sounds will be played back (0->VOLUME_SCALE)
    private int masterVolume = VOLUME_SCALE;
    //number of times to repeat the sound
    protected int loopCount = 1;
    //is sound enabled
    private boolean soundEnabled = true;
    // a cache of the loaded sounds: each entry is an array {Integer id, player}
    private Vector loadedSounds = new Vector();

    protected SoundPlayer() {
    }

    public final static SoundPlayer getInstance() {
        return instance;
    }

    /**
     * Sets the loop count for next play of the sound
     */
    public final void setLoopCount(int value) {
        // Only used by the next startPlayer() call, not by a sound already playing.
        loopCount = value;
    }

    /**
     * Returns the current set volume of the player
     * @return the current volume (0->100)
     */
    public final int getVolume() {
        //convert the volume to a value between 0 and 100
        return masterVolume * 100 / VOLUME_SCALE;
    }

    /**
     * Preloads the sound player so that playback can be instant
     * @param id the id of the sound to load
     */
    public void load(int id) {
        //if already registered, return
        if (indexOf(id) != -1) {
            // A cached id is not read again, so a sound's data is loaded at most once while it
            // stays in the cache.
            return;
        }

        //if it is the current sound, return
        if (currentId == id) {
            return;
        }

        // Needs setLoader() first; the loader is null until then.
        byte[] data = loader.loadResource(id);

        //read data in the player
        Object player = createPlayer(data);

        //cache the new player
        Object[] dataSet = {new Integer(id), player};

        // keep at most 7 cached sounds, dropping the oldest one
        if (loadedSounds.size() == 7) {
            // The cache works first in, first out: adding an eighth sound drops index 0, which is
            // the earliest loaded.
            loadedSounds.removeElementAt(0);
        }
        loadedSounds.addElement(dataSet);
    }

    /**
     * Plays a sound from memory
     * @param id the id of the sound to play
     */
    public final void play(int id) {
        // check for sound being on
        if (soundEnabled) {
            // The result is ignored here.
            isPlaying();

            // stop the current sound
            stopPlayer(currentId);

            // check if sound was already loaded
            load(id);

            // play the new sound
            startPlayer(id);
        }
    }

    /**
     * Stops the currently playing sound
     */
    public final void stop() {
        //return if no sound has been played
        if (currentId == -1) {
            // Skips the subclass call when nothing has started.
            return;
        }

        //stop the current sound
        stopPlayer(currentId);
    }

    protected Object createPlayer(byte[] data) {
        return null;
    }

    /**
     * Called to start playing a song
     * @param id the id of the song to play
     */
    protected void startPlayer(int id) {
    }
    /**
     * Called to stop the play back of a song - used in the stop method from base class
     * @param id the id of the song to stop
     */

    protected void stopPlayer(int id) {
    }

    /**
     * Preforms a loose check to see if the sound is still playing
     */
    protected boolean isPlaying() {
        return false;
    }

    /**
     * Returns the index of the sound in the loadedSounds array
     * @return the index is the sound is there, -1 otherwise
     */
    private int indexOf(int soundId) {
        int count = loadedSounds.size();
        for (int index = 0; index < count; index++) {
            // Each entry is {Integer id, player}; element 0 holds the id.
            if (((Integer) ((Object[]) loadedSounds.elementAt(index))[0]).intValue() == soundId) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Returns the cached player for the sound associated to a certain id
     * @return the specific Player object (null if the sound doesn't exist)
     */
    protected final Object getPlayer(int id) {
        Object player = null;

        int index = indexOf(id);
        if (index == -1) {
            // no player for the given id
            return null;
        }

        player = ((Object[]) loadedSounds.elementAt(index))[1];
        return player;
    }

    /**
     * Vibrates the phone if possible
     * @param duration The duration in ms that the phone should be vibrated
     */
    public void vibrate2(int duration) {
    }

    //is vibration enabled (saved with the game)
    public static boolean vibrationEnabled = true;

    /**
     * Vibrates the phone through the shared player, only while vibration is enabled
     * @param duration The duration in ms that the phone should be vibrated
     */
    public static void vibrate(int duration) {
        if (vibrationEnabled) {
            instance.vibrate2(duration);
        }
    }

    /**
     * Enables/disables sound play back
     */
    public final void setEnabled(boolean enabled) {
        soundEnabled = enabled;
        // if we disable sound, also stop curent played sound, just in case
        if (!enabled) {
            // Disabling also stops the current sound; enabling does not restart it.
            stop();
        }
    }
    private SoundManager loader = null;

    /**
     * Sets the loader to be used to load the data for the resources
     */
    public final void setLoader(SoundManager l) {
        loader = l;
    }
}
