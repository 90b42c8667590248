package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletThread;

/**
 * The game run by itself in the phone emulator without a display, for the tests: its MIDlet class
 * loader serves the pack as the phone does, and the game's static members are read and called by
 * their names.
 */
final class GameOnPhone {
    /** The phone's key codes. */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** The running game's MIDlet class loader. */
    static ClassLoader game;

    /** Starts a new game with an empty record store and waits for its first menu. */
    static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        final Object before = MIDletBridge.getCurrentMIDlet();
        final String[] args = { "--rms", "memory", "--resizableDevice", "240", "298", "--classpath",
            new File("target/classes").toURI().toString(), "com.ea.sdk.SDKMIDlet", "--propertiesjad",
            "src/main/jad/game.jad" };
        Thread phone = new Thread() {
            public void run() {
                Headless.main(args);
            }
        };
        phone.setDaemon(true);
        phone.start();
        for (int i = 0; i < 300 && MIDletBridge.getCurrentMIDlet() == before; i++) {
            Thread.sleep(100);
        }
        game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        assertTrue("menu", waitFor("StateManager", "currentState", 1));
    }

    /** Starts the game again in the same phone, with the record store the last game left. */
    static void restart() throws Exception {
        final Object before = MIDletBridge.getCurrentMIDlet();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        for (int i = 0; i < 300 && MIDletBridge.getCurrentMIDlet() == before; i++) {
            Thread.sleep(100);
        }
        game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        assertTrue("menu", waitFor("StateManager", "currentState", 1));
    }

    /**
     * Ends the game (state -1) and waits for the MIDlet's threads to end: the phone ends them after
     * the MIDlet has gone, and would end the next game's threads with them.
     */
    static void end() throws Throwable {
        call("StateManager", "setState", -1, 0);
        assertTrue("ended", waitFor("StateManager", "currentState", -1));
        for (int i = 0; i < 300 && midletThreads() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, midletThreads());
    }

    private static int midletThreads() {
        int alive = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof MIDletThread && thread.isAlive()) {
                alive++;
            }
        }
        return alive;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    /** Presses and releases a key on the phone's keypad, as a player does. */
    static void key(int code) throws Exception {
        hold(code, 150);
    }

    /** Holds a key down for the given time, so that the player walks, then lets it go. */
    static void hold(int code, int millis) throws Exception {
        display().keyPressed(code);
        Thread.sleep(millis);
        display().keyReleased(code);
        Thread.sleep(300);
    }

    /** Touches the screen at (x, y) and lifts the finger. */
    static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        Thread.sleep(150);
        display().pointerReleased(x, y);
        Thread.sleep(250);
    }

    /** Waits for menu screen n, then for its list to slide in. */
    static void onScreen(int n) throws Exception {
        assertTrue("screen " + n, waitFor("LevelState", "currentScreen", n) && waitFor("StateManager", "currentState", 1)
            && waitFor("GameLoop", "finished", 1));
        Thread.sleep(700);
    }

    /** Answers the first start's questions (English, with sound) and skips the intro's splashes. */
    static void toMainMenu() throws Exception {
        onScreen(0);
        key(FIRE);
        onScreen(2);
        key(FIRE);
        for (int i = 0; i < 100 && !(field("StateManager", "currentState") == 1 && field("LevelState", "currentScreen") == 3); i++) {
            key(FIRE);
        }
        onScreen(3);
    }

    /** Opens entry n of the current menu by moving down to it from the top and pressing fire. */
    static void choose(int n) throws Exception {
        for (int i = 0; i < 10 && field("FlagTable", "firstEnabled") > 0; i++) {
            key(UP);
        }
        for (int i = 0; i < n; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** Enters action level 1 as the level list does, and waits out its opening script. */
    static void enterLevelOne() throws Throwable {
        call("StateManager", "setState", 2, 1);
        levelStarted();
    }

    /** Waits for an action level (state 2) to start and for its opening script to be over. */
    static void levelStarted() throws Exception {
        assertTrue("level", waitFor("StateManager", "currentState", 2));
        assertTrue("opening script", waitFor("StateManager", "previousState", 3));
        assertTrue("level again", waitFor("StateManager", "currentState", 2));
    }

    static Object get(String type, String name) throws Exception {
        Field f = game.loadClass("unnamed." + type).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void set(String type, String name, Object value) throws Exception {
        Field f = game.loadClass("unnamed." + type).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A number field's value; a boolean field reads as 1 or 0. */
    static int field(String type, String name) throws Exception {
        Object value = get(type, name);
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
    }

    /**
     * A method handle rather than Method.invoke: reflection called often defines its accessor
     * classes in the MIDlet class loader, which refuses them.
     */
    static MethodHandle handle(String type, String name) throws Exception {
        Method[] methods = game.loadClass("unnamed." + type).getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name)) {
                return MethodHandles.publicLookup().unreflect(methods[i]);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object call(String type, String name, Object... args) throws Throwable {
        return handle(type, name).invokeWithArguments(args);
    }

    /** Waits up to 30 seconds for the field to hold the value; says whether it does. */
    static boolean waitFor(String type, String name, int value) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (field(type, name) == value) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
