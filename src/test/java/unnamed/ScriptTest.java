package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Level scripts, run by the game itself in the phone emulator without a display (its MIDlet class
 * loader serves the pack as the phone does): the level's goal script wins it, which unlocks the
 * next level, saves and banks the level's coins; health at zero runs the mission-failed script,
 * which ends on the failed screen.
 */
public class ScriptTest {
    private ClassLoader game;

    /** Starts a new game with an empty record store and waits for its first menu. */
    @Before
    public void startGame() throws Exception {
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
        assertTrue("menu", waitFor("StateManager", "currentState", 1, 30000));
    }

    /** Enters action level 1 as the level list does, and waits out its opening script. */
    private void playLevelOne() throws Exception {
        call("StateManager", "setState", 2, 1);
        assertTrue("level", waitFor("StateManager", "currentState", 2, 30000));
        assertTrue("opening script", waitFor("StateManager", "previousState", 3, 30000));
        assertTrue("level again", waitFor("StateManager", "currentState", 2, 30000));
    }

    @Test
    public void goalScriptWinsUnlocksTheNextLevelAndSaves() throws Exception {
        playLevelOne();
        assertEquals(0, field("InputState", "maxScore"));
        // The opening script marked the goal; walking into it runs the goal script, whose op 7
        // with operand 1 wins the level.
        int goal = field("PlayerIndex", "coins");
        assertTrue(goal > 0);
        // Coins picked up in the level are banked by the win.
        game.loadClass("unnamed.Input").getField("stateCounter").setInt(null, 50);
        Class<?> bodies = game.loadClass("unnamed.PhysicsBodies");
        String[][] axes = { { "posX", "prevX" }, { "posY", "prevY" } };
        for (int a = 0; a < axes.length; a++) {
            int[] pos = (int[]) bodies.getField(axes[a][0]).get(null);
            ((int[]) bodies.getField(axes[a][1]).get(null))[0] = pos[goal];
            pos[0] = pos[goal];
        }
        assertTrue("won", waitFor("InputState", "maxScore", 1, 30000));
        byte[] save = (byte[]) call("Font", "readRecord", 0);
        assertEquals(1, save[0]);
        Class<?> scripts = game.loadClass("unnamed.ScriptRunner");
        assertEquals(50, ((int[]) scripts.getField("persistentCounters").get(null))[0]);
        assertEquals(0, field("Input", "stateCounter"));
        // After the win message the level's briefing of the next level opens (state 5).
        assertTrue("briefing", waitFor("StateManager", "currentState", 5, 30000));
    }

    @Test
    public void healthAtZeroRunsTheFailedScript() throws Exception {
        playLevelOne();
        call("Combat", "applyDamage", 100000);
        assertEquals(0, field("Combat", "health"));
        // mission_failed.bms: op 7 with operand 0 loses the level and opens the failed screen.
        assertTrue("failed script", waitFor("StateManager", "currentState", 3, 30000));
        assertTrue("failed screen", waitFor("LevelState", "currentScreen", 17, 30000));
        assertEquals(1, field("StateManager", "currentState"));
        assertEquals(0, field("InputState", "maxScore"));
    }

    private boolean waitFor(String type, String name, int value, int ms) throws Exception {
        for (int t = 0; t < ms && field(type, name) != value; t += 50) {
            Thread.sleep(50);
        }
        return field(type, name) == value;
    }

    private int field(String type, String name) throws Exception {
        return game.loadClass("unnamed." + type).getField(name).getInt(null);
    }

    private Object call(String type, String name, Object... args) throws Exception {
        Method[] methods = game.loadClass("unnamed." + type).getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name)
                && methods[i].getParameterTypes().length == args.length) {
                return methods[i].invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
