/*
 * Runs game classes in the test's class loader against hand-set static tables instead of a loaded
 * pack. device() installs a MicroEmulator J2SE device once for the class. Before each test,
 * screen() gives Screen a painter on a 240x298 offscreen image and fills the sprite cache with
 * 1600 sprites of one type-2 collection. It also sets an all-zero cos table and clears the keys.
 * The tests then call StateManager.update or GameLoop.update by hand and read the static fields.
 * Because all this state is static, most tests first set StateManager.currentState to 12, a state
 * with no handler.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The state machine, the fade between states, a scene's curves, the menu's action codes and the
 * shop, run on a MicroEmulator device with no data loaded: every sprite is an undrawn placeholder
 * and every text empty.
 */
public class StatesTest {

    @BeforeClass
    public static void device() throws Exception {
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return null; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            // Resources are looked up through the anonymous context's class.
            public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        // The device is created with this test's class loader, and from the default device
        // location.
        DeviceFactory.setDevice(DeviceImpl.create(context, StatesTest.class.getClassLoader(),
                DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }

    @Before
    public void screen() {
        Painter painter = new Painter();
        // A fresh 240x298 image for each test, so drawing from one test does not carry into the
        // next.
        painter.setGraphics(Image.createImage(240, 298).getGraphics());
        Screen.defaultPainter = painter;
        Screen.setTarget(-1);
        // 1600 sprites in one collection of type 2, which draws nothing.
        SpriteCache.spriteCount = 1600;
        SpriteCache.spriteIndex = new short[1600];
        SpriteCache.spriteFlags = new short[1600];
        SpriteCache.queued = new boolean[1600];
        SpriteCache.entries = new Object[] { new Object() };
        SpriteCache.entryTypes = new byte[] { 2 };
        SpriteCache.refCounts = new int[1];
        // All zeros until the curve test builds a real table.
        TrigTables.cosTable = new short[360];
        // Keeps a key pressed in one test from showing in the next.
        KeyState.clearKeys();
    }

    @Test
    public void transitionRequestsItsTargetAtTheMidpointAndRestoresItsOrigin() {
        // States 12 and 13 have no handlers, so only the machine and the fade run.
        StateManager.currentState = 12;
        // Asks for a fade to state 13. The first update moves the machine into state 4, and
        // nextState stays 4 for the fade's first half.
        GameLoop.start(13, 0);
        StateManager.update();
        assertEquals(4, StateManager.currentState);
        assertFalse(GameLoop.finished);

        int frames = 0;
        // Stops as soon as nextState becomes 13, at the midpoint; the 100-frame cap keeps a broken
        // fade from hanging the test.
        while (StateManager.nextState == 4 && frames++ < 100) {
            StateManager.update();
        }
        assertEquals(13, StateManager.nextState);
        assertEquals(4, StateManager.currentState);

        // Only the next update enters 13, with previousState keeping the origin 12.
        StateManager.update();
        assertEquals(13, StateManager.currentState);
        assertEquals(12, StateManager.previousState);
        // The second half is drawn over the new state's frames.
        while (!GameLoop.finished && frames++ < 200) {
            // Paced at 40 ms a frame; frames keeps counting from the first loop, so both loops
            // together stop at 200.
            FrameTimer.sleepMillis(40);
            GameLoop.update();
        }
        assertTrue(GameLoop.finished);
    }

    @Test
    public void sceneCurveFourEasesFromItsStartToItsEnd() {
        short[] cos = new short[360];
        for (int d = 0; d < 360; d++) {
            // Cosines in fixed point with 1024 for 1.0; initTables is given a null sin table.
            cos[d] = (short) Math.round(1024 * Math.cos(Math.toRadians(d)));
        }
        TrigTables.cosTable = cos;
        TrigTables.sinTable = null;
        TrigTables.initTables();
        EntityAttributes.scales = new short[1];
        // Entity 0's scale (attribute 3) on curve 4 from 0 to 1000 between times 0 and 100.
        Track.events = new short[] { 0x0043, 0, 0, 100, 1000 };
        Track.activeSlots = new short[] { -1 };
        Track.eventIndex = Track.elapsed = 0;
        // Two advance calls total 500. The test expects the scale to be 0 after 10 and exactly
        // 500, half of 1000, after the full 500.
        Track.endPosition = 200;
        Track.advance(10);
        assertEquals(0, EntityAttributes.scales[0]);
        Track.advance(490);
        assertEquals(500, EntityAttributes.scales[0]);
    }

    @Test
    public void menuActionCodesOpenAScreenAndChangeASetting() {
        // Screen 5's entry codes open screen 7 (type 2); screen 7's entry codes toggle sound
        // (type 3, setting 0, argument 0).
        menuTables(8);
        // Codes pack the type, target and argument as type << 16 | target << 8 | argument; for
        // example, 2 << 16 | 7 << 8 is 132864.
        FlagTable.screenCodes[5][0] = new int[] { 2 << 16 | 7 << 8 };
        FlagTable.screenCodes[7][0] = new int[] { 3 << 16 | 0 << 8 | 0 };
        SoundManager.soundEnabled = true;
        StateManager.currentState = 12;

        // The first update enters state 1 on screen 5. The second runs screen 5's code to open
        // screen 7, whose code switches sound off.
        StateManager.setState(1, 5);
        StateManager.update();
        assertEquals(1, StateManager.currentState);
        assertEquals(5, LevelState.currentScreen);
        StateManager.update();
        assertEquals(1, StateManager.currentState);
        assertEquals(7, LevelState.currentScreen);
        assertFalse(SoundManager.soundEnabled);
    }

    @Test
    public void shopRefusesAPurchaseWithoutEnoughCoins() {
        InputState.highestLevel = 2;
        InputState.levelIndex = 1;
        ScriptRunner.persistentCounters = new int[10];
        // One coin short of the 150 the item costs.
        ScriptRunner.persistentCounters[0] = 149;
        StateManager.currentState = 12;
        StateManager.setState(9, 0);
        StateManager.update();
        assertEquals(9, StateManager.currentState);
        // The first item of the first tab costs 150 at level 0; FIRE opens the dialog and buys.
        StateManager.update();
        // Key bit 16 is pressed twice: once to open the dialog and once to buy. At 149 nothing
        // changes; at 150 the coins drop to 0 and counter 1 becomes 1.
        press(16);
        press(16);
        assertEquals(149, ScriptRunner.persistentCounters[0]);
        assertEquals(0, ScriptRunner.persistentCounters[1]);

        ScriptRunner.persistentCounters[0] = 150;
        StateManager.update();
        press(16);
        press(16);
        assertEquals(0, ScriptRunner.persistentCounters[0]);
        assertEquals(1, ScriptRunner.persistentCounters[1]);
    }

    private static void press(int key) {
        // Cleared, pressed and advanced, so the key counts as pressed for exactly the one update
        // that follows.
        KeyState.clearKeys();
        KeyState.press(key);
        KeyState.advanceKeys();
        StateManager.update();
    }

    /**
     * count menu tables of one enabled entry each, with no codes, as the loading state reads them.
     */
    private static void menuTables(int count) {
        FlagTable.actionCodes = new int[count][][];
        FlagTable.screenCodes = new int[count][][];
        FlagTable.labelIds = new int[count][];
        FlagTable.leftSoftKeys = new byte[count][];
        FlagTable.rightSoftKeys = new byte[count][];
        FlagTable.backScreens = new int[count];
        FlagTable.textIds = new int[count];
        FlagTable.paged = new boolean[count];
        FlagTable.enabledFlags = new boolean[count][];
        for (int t = 0; t < count; t++) {
            FlagTable.actionCodes[t] = new int[][] { {} };
            // Two code lists per table; the menu test writes into the first.
            FlagTable.screenCodes[t] = new int[][] { {}, {} };
            FlagTable.labelIds[t] = new int[1];
            // -1 gives each table no soft key entry.
            FlagTable.leftSoftKeys[t] = new byte[] { -1 };
            FlagTable.rightSoftKeys[t] = new byte[] { -1 };
            FlagTable.enabledFlags[t] = new boolean[] { true };
        }
    }
}
