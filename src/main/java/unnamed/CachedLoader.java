package unnamed;

import java.util.Vector;

public class CachedLoader {
    private static int totalCount = 100;
    /**
     * The shared instance is always an AudioPlayer.
     */
    private static final CachedLoader instance;

    static {
        instance = new AudioPlayer();
    }

    protected boolean active;
    protected int currentIndex = -1;
    private SoundManager source;
    protected Object currentFrame;
    private Vector cacheData;
    private Vector cacheKeys;
    protected int scale;
    private boolean visible = true;
    private int loadedCount;

    public static final CachedLoader getInstance() {
        return instance;
    }

    public final void setScale(int scale) {
        this.scale = scale;
    }

    public final int getPercentLoaded() {
        // loadedCount starts at totalCount, so this reports 100 with integer division.
        return this.loadedCount * 100 / totalCount;
    }

    public void selectFrame(int target) {
        if (this.currentIndex == target) {
            return;
        } else {
            int number = target;
            byte[] rawData;

            // Decoded data is cached by frame number.
            if (this.cacheKeys.contains(new Integer(number))) {
                rawData = (byte[] ) this.cacheData.elementAt(this.cacheKeys.indexOf(new Integer(number)));
            } else {
                // setSource must have been called before any frame that is not yet cached.
                rawData = this.source.loadResource(number);

                this.cacheData.addElement(rawData);
                this.cacheKeys.addElement(new Integer(number));
            }

            byte[] data = rawData;
            // decode returns null unless a subclass overrides it.
            this.currentFrame = this.decode(data);
        }
    }

    public final void update(int target) {
        if (this.visible) {
            this.isReady();
            // Hooks run in this order: onFrame sees the previous index before the new frame is
            // selected and onSelect runs.
            this.onFrame(this.currentIndex);
            this.selectFrame(target);
            this.onSelect(target);
        }

    }

    public final void refresh() {
      // Nothing is refreshed until a frame has been selected.
      if(currentIndex == -1){
        return;
      }
        this.onFrame(this.currentIndex);
    }

    public void onStep(int step) {

    }

    public final void setVisible(boolean visible) {
        this.visible = visible;

        if (!visible) {
            // Hiding triggers one final onFrame for the current index.
            this.refresh();
        }

    }

    public final void setSource(SoundManager source) {
        this.source = source;
    }

    protected CachedLoader() {
        new Vector<Object>();
        this.active = false;
        this.currentIndex = -1;
        this.scale = 1;
        this.source = null;
        this.cacheData = new Vector<Object>();
        this.cacheKeys = new Vector<Object>();
        this.loadedCount = CachedLoader.totalCount;
    }

    protected Object decode(byte[] buffer) {
        return null;
    }

    protected boolean isReady() {
        return false;
    }

    protected void onSelect(int target) {

    }

    protected final Object getCurrentFrame() {
        return this.currentFrame;
    }

    protected void onFrame(int old) {

    }
}
