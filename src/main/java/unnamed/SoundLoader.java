package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/** MIDI/PCM sound engine <br>
 * Responsible for loading, playing, stopping sounds and checking sound status
 */
public final class SoundLoader {

    /** an interface to all 'platform/implementation specific' sound functionality */
    public static SoundPlayer player;
    /** if sound is turned on */
    public static boolean soundOn = false;
    /** the sound setting last applied to the player */
    private static boolean lastSoundOn = true;

    private static SoundLoader instance;
    private static String[] fileNames;
    private static boolean[] playingFlag;

    /**
     * Loads data from file
     * @param id the id of the resource file
     * @return the contents of the resource file
     */
    public final byte[] readResource(int id) {

        try {
            // A null name or an id outside 0..3 throws; the exception is printed and null is
            // returned.
            InputStream is = "".getClass().getResourceAsStream("/".concat(fileNames[id]));
            // Assumes available() gives the whole resource size; readFully fills the array.
            byte data[] = new byte[is.available()];
            new DataInputStream(is).readFully(data);
            is.close();
            return data;


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Initialises the sound artefacts. Reserves resources and initialises
     * variables.
     */
    public static void init() {
        // the generic sound player
        player = SoundPlayer.getInstance();
        instance = new SoundLoader();

        // Four slots; sound ids go from 0 to 3.
        fileNames = new String[4];

        playingFlag = new boolean[4];

        // assign loaded to the sound player
        if (player != null) {
            player.setLoader(instance);
        }
    }

    /**
     * Associate the sound set(0, 1, 2...) with a given name of file
     * @param id the id of the sound
     * @param name the name to attach to the sound id
     */
    public static int registerSound(int id, String name) {
        //build the name from the sound file format
        //assign the name to the sound id
        fileNames[id] = name + ".mid";
        return -4;
    }

    /**
     * the volume of the Media player
     * @return a volume from 0 to 100
     */
    public static int getVolume() {
        if (player == null) {
            return (0);
        }
        return player.getVolume();
    }


    /**
     *checks whether a certain sound is playing
     * @param sfx the sound id that is tested
     * @return true if the sound is playing
     */
    public static boolean isPlaying(int sfx) {
        // The flag is set on play and cleared only by stopAll(); it does not follow the real
        // player state.
        return playingFlag[sfx];
    }

    /**
     * Plays given sound the number of times as provided by the loop parameter
     * @param sfx the ID of the sound to be played
     * @param loop the number of times the sound is looped
     */
    public static boolean playSound(int sfx, int loop) {
        // play sound if player exists and if sound has not been deactivated by the user
        if (player != null && soundOn) {

            // set the number of times the music should be repeated
            player.setLoopCount(loop);
            // play the sound
            player.play(sfx);

            //set as playing
            playingFlag[sfx] = true;
            Log.print("playing sound: "+sfx);
            return true;
        }
        return false;
    }


    /**
     * stops music playing
     *Stops the play back of the current sound
     */
    public static void stopAll() {
        if (player == null) {
            return;
        }
        // All flags are cleared because the player has only one current sound.
        for (int i = 0; i < playingFlag.length; i++)
        playingFlag[i] = false;
        player.stop();
    }

    /**
     * Checks if the sound setting has been changed and performs appropiate actions
     */
    public static void applySoundSetting() {

        // check if sound settings have been changed by the user
        if (lastSoundOn != soundOn && player != null) {
            player.setEnabled(soundOn);
            lastSoundOn = soundOn;
        }
    }
}
