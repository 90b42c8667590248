/*
 * Keeps a table of 13 sound resources and plays them through the shared SoundPlayer. init must run
 * first: it creates the name and playing arrays and registers this class as the player's loader,
 * so the player can fetch bytes through loadResource. registerSound fills names by index,
 * playSound and stopAll keep the playing flags in step, and applySoundSetting pushes soundEnabled
 * to the player only when it changed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class SoundManager {
	
	public static SoundPlayer player;
	public static boolean soundEnabled = false;
    private static boolean lastSoundEnabled = true;
    private static SoundManager instance;
    private static String[] resourceNames;
    private static boolean[] playing;

    /**
     * Reads the resource at "/" plus the registered name, so index 2 registered as "menu" with
     * format 1 reads "/menu.mid".
     */
    public final byte[] loadResource(int index)
    {
        try
        {
            byte data[];
            // Array size comes from available(), and the array is read in full; any failure
            // returns null.
            InputStream inputstream = (new String("")).getClass().getResourceAsStream("/" + resourceNames[index]);
            data = new byte[inputstream.available()];
            new DataInputStream(inputstream).readFully(data);
            inputstream.close();

            return data;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }

    public static void init()
    {
        player = SoundPlayer.getInstance();
        instance = new SoundManager();
        resourceNames = new String[13];
        playing = new boolean[13];
        if(player != null) {
            player.setLoader(instance);
        }
    }

    /**
     * Formats 1, 6, 8 and 9 add .mid, .wav, .mp3 and .qcp; any other format keeps the name as
     * given. The result is always -4.
     */
    public static int registerSound(int index, String resourceName, int format)
    {
        if (format == 1) {
        	resourceName = (new StringBuffer()).append(resourceName).append(".mid").toString();
        } else if (format == 6) {
            resourceName = (new StringBuffer()).append(resourceName).append(".wav").toString();
        } else if (format == 8) {
        	resourceName = (new StringBuffer()).append(resourceName).append(".mp3").toString();
        } else if (format == 9) {
        	resourceName = (new StringBuffer()).append(resourceName).append(".qcp").toString();
        }
        resourceNames[index] = resourceName;
        return -4;
    }

    public static int getVolume()
    {
        if(player == null) {
        	return 0;
        }
        return player.getVolume();
    }

    public static boolean isPlaying(int index)
    {
    	return playing[index];
    }

    public static boolean playSound(int index, int loops)
    {
        // Without a player or with sound off, nothing plays and the playing flag is left
        // unchanged.
        if(player != null && soundEnabled)
        {
            player.setLoopCount(loops);
            player.play(index);
            playing[index] = true;
            Log.info((new StringBuffer()).append("playing sound: ").append(index).toString());
            return true;
        } else
        {
            return false;
        }
    }

    public static void stopAll()
    {
        if(player == null) {
        	return;
        }
        // Flags are cleared only here; playSound sets them, so isPlaying stays true after a sound
        // ends on its own until stopAll.
        for(int i = 0; i < playing.length; i++) {
            playing[i] = false;
        }
        player.stop();
    }

    public static void applySoundSetting()
    {
        // lastSoundEnabled starts true, so the first call with sound off sends false to the player
        // once; later calls send nothing until the setting flips.
        if(lastSoundEnabled != soundEnabled && player != null)
        {
            player.setEnabled(soundEnabled);
            lastSoundEnabled = soundEnabled;
        }
    }
}
