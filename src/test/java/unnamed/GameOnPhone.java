package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game run by itself in the phone emulator without a display, for the tests: its MIDlet class
 * loader serves the pack as the phone does, and the game's static members are read and called by
 * their names.
 */
final class GameOnPhone {
    /** The running game's MIDlet class loader. */
    static ClassLoader game;

    /** Starts a new game with an empty record store and waits for its first menu. */
    static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        final Object before = MIDletBridge.getCurrentMIDlet();
        final String[] args = { "--rms", "memory", "--resizableDevice", "240", "298", "--classpath",
            new File("target/classes").toURI().toString(), "com.ea.sdk.SDKMIDlet" };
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

    /** Ends the game (state -1), so that no game is left running beside the next one. */
    static void end() throws Throwable {
        call("StateManager", "setState", -1, 0);
        waitFor("StateManager", "currentState", -1);
    }

    /** Enters action level 1 as the level list does, and waits out its opening script. */
    static void enterLevelOne() throws Throwable {
        call("StateManager", "setState", 2, 1);
        assertTrue("level", waitFor("StateManager", "currentState", 2));
        assertTrue("opening script", waitFor("StateManager", "previousState", 3));
        assertTrue("level again", waitFor("StateManager", "currentState", 2));
    }

    static Object get(String type, String name) throws Exception {
        return game.loadClass("unnamed." + type).getField(name).get(null);
    }

    static int field(String type, String name) throws Exception {
        return ((Number) get(type, name)).intValue();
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
