/*
 * Tests game classes directly in the test's own class loader, on a MicroEmulator J2SE device that
 * startPhone sets up once without a window. One test follows a key press through GameCanvas into
 * KeyState, and another checks Font's line wrapping. A third checks Font's language header and its
 * language checks. The nested Phone supplies the emulator context, with an in-memory record store
 * and the desktop's fonts. startPhone registers Phone with MIDletBridge, initialises and installs
 * the device, and then creates the SDKMIDlet.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.DisplayComponent;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import com.ea.sdk.SDKMIDlet;

public class PlatformTest {

    /** A phone with no screen: the record store in memory and the desktop's fonts. */
    private static class Phone implements EmulatorContext, MicroEmulator {
        /**
         * A new MemoryRecordStoreManager, so the records start empty for this class.
         */
        final RecordStoreManager records = new MemoryRecordStoreManager();
        final FontManager fonts = new J2SEFontManager();
        final InputMethod input = new J2SEInputMethod();
        final DeviceDisplay display = new J2SEDeviceDisplay(this);
        public RecordStoreManager getRecordStoreManager() { return records; }
        public FontManager getDeviceFontManager() { return fonts; }
        public InputMethod getDeviceInputMethod() { return input; }
        public DeviceDisplay getDeviceDisplay() { return display; }
        public DisplayComponent getDisplayComponent() { return null; }
        public Launcher getLauncher() { return null; }
        public String getAppProperty(String key) { return null; }
        public InputStream getResourceAsStream(String name) { return null; }
        public void notifyDestroyed(MIDletContext context) { }
        public void destroyMIDletContext(MIDletContext context) { }
        /**
         * MIDP permission checks return 1 for allowed, so every permission asked is granted.
         */
        public int checkPermission(String permission) { return 1; }
        public boolean platformRequest(String url) { return false; }
    }

    @BeforeClass
    public static void startPhone() {
        // Set first, before the device and fonts create any AWT objects, so no window system is
        // needed.
        System.setProperty("java.awt.headless", "true");
        Phone phone = new Phone();
        MIDletBridge.setMicroEmulator(phone);
        J2SEDevice device = new J2SEDevice();
        device.init(phone);
        DeviceFactory.setDevice(device);
        // The MIDlet is created only for what its construction sets up; the instance is not kept.
        new SDKMIDlet();
    }

    @Test
    public void fireKeyReachesItsBit() {
        GameCanvas canvas = new GameCanvas();
        // Key code -5 only shows as held (bit 1) after the canvas update and KeyState.advanceKeys
        // have both run.
        canvas.keyPressed(-5);
        canvas.update();
        KeyState.advanceKeys();
        assertTrue(KeyState.isHeld(1));
    }

    @Test
    public void wrapBreaksAtSpacesAndBars() {
        // One pixel less than "aaa bbb" needs, so the two words cannot share a line. The expected
        // result is 3 lines starting at 0, 4 and 8, with the text ending at 11: the first break
        // falls after the space at index 3, and the second after the bar at index 7.
        int width = Font.measure(new TaggedString("aaa bbb")) - 1;
        short[] lines = Font.wrap(new TaggedString("aaa bbb|ccc"), null, width, (short) '|');
        assertArrayEquals(new short[] {3, 0, 4, 8, 11}, java.util.Arrays.copyOf(lines, 5));
    }

    @Test
    public void unknownLanguageFallsBackToDefault() {
        // Two languages, default 1, one chunk of ids 0..2.
        assertEquals(2, Font.loadHeader(new byte[] {2, 1, 1, 0, 0, 0, 3}));
        // Language 0 is accepted as 0, while 2 (one past the count of 2) and -1 both give -2.
        assertEquals(0, Font.checkLanguage(0));
        assertEquals(-2, Font.checkLanguage(2));
        assertEquals(-2, Font.checkLanguage(-1));
    }
}
