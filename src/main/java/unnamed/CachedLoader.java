package unnamed;

import java.util.Vector;

public class CachedLoader {
    private static int maxVolume = 100;
    /**
     * The shared instance is always an AudioPlayer.
     */
    private static final CachedLoader instance;

    static {
        instance = new AudioPlayer();
    }

    protected boolean wavSupported;
    protected int currentIndex = -1;
    private SoundManager source;
    protected Object currentPlayer;
    private Vector cacheData;
    private Vector cacheKeys;
    protected int loopCount;
    private boolean enabled = true;
    private int volume;

    public static final CachedLoader getInstance() {
        return instance;
    }

    public final void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public final int getVolume() {
        // volume starts at maxVolume, so this reports 100 with integer division.
        return this.volume * 100 / maxVolume;
    }

    public void load(int target) {
        if (this.currentIndex == target) {
            return;
        } else {
            int number = target;
            byte[] rawData;

            // Resource data is cached by sound number.
            if (this.cacheKeys.contains(new Integer(number))) {
                rawData = (byte[] ) this.cacheData.elementAt(this.cacheKeys.indexOf(new Integer(number)));
            } else {
                // setSource must have been called before any sound that is not yet cached.
                rawData = this.source.loadResource(number);

                this.cacheData.addElement(rawData);
                this.cacheKeys.addElement(new Integer(number));
            }

            // createPlayer returns null unless a subclass overrides it.
            this.currentPlayer = this.createPlayer(rawData);
        }
    }

    public final void play(int target) {
        if (this.enabled) {
            this.isPlaying();
            // Hooks run in this order: stopPlayer sees the previous index before the new sound is
            // loaded and startPlayer runs.
            this.stopPlayer(this.currentIndex);
            this.load(target);
            this.startPlayer(target);
        }

    }

    public final void stop() {
      // Nothing is stopped until a sound has been started.
      if(currentIndex == -1){
        return;
      }
        this.stopPlayer(this.currentIndex);
    }

    public void vibrate(int duration) {

    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;

        if (!enabled) {
            // Disabling triggers one final stopPlayer for the current index.
            this.stop();
        }

    }

    public final void setSource(SoundManager source) {
        this.source = source;
    }

    protected CachedLoader() {
        new Vector<Object>();
        this.wavSupported = false;
        this.currentIndex = -1;
        this.loopCount = 1;
        this.source = null;
        this.cacheData = new Vector<Object>();
        this.cacheKeys = new Vector<Object>();
        this.volume = CachedLoader.maxVolume;
    }

    protected Object createPlayer(byte[] buffer) {
        return null;
    }

    protected boolean isPlaying() {
        return false;
    }

    protected void startPlayer(int target) {

    }

    protected final Object getCurrentPlayer() {
        return this.currentPlayer;
    }

    protected void stopPlayer(int old) {

    }
}
