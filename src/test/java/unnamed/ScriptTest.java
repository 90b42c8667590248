package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameOnPhone.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Level scripts, run by the game itself in the phone emulator without a display (its MIDlet class
 * loader serves the pack as the phone does): the level's goal script wins it, which unlocks the
 * next level, saves and banks the level's coins; health at zero runs the mission-failed script,
 * which ends on the failed screen.
 */
public class ScriptTest {
    /** Starts a new game with an empty record store and waits for its first menu. */
    @Before
    public void startGame() throws Exception {
        GameOnPhone.start();
    }

    /** Ends the game, so that it does not run on beside the next test's. */
    @After
    public void endGame() throws Throwable {
        GameOnPhone.end();
    }

    @Test
    public void goalScriptWinsUnlocksTheNextLevelAndSaves() throws Throwable {
        enterLevelOne();
        assertEquals(0, field("InputState", "highestLevel"));
        // The opening script marked the goal; walking into it runs the goal script, whose op 7
        // with operand 1 wins the level.
        int goal = field("PlayerIndex", "missionTarget");
        assertTrue(goal > 0);
        // Coins picked up in the level are banked by the win.
        game.loadClass("unnamed.Input").getField("levelGold").setInt(null, 50);
        String[][] axes = { { "posX", "prevX" }, { "posY", "prevY" } };
        for (int a = 0; a < axes.length; a++) {
            int[] pos = (int[]) get("PhysicsBodies", axes[a][0]);
            ((int[]) get("PhysicsBodies", axes[a][1]))[0] = pos[goal];
            pos[0] = pos[goal];
        }
        assertTrue("won", waitFor("InputState", "highestLevel", 1));
        // After the win message the level's briefing of the next level opens (state 5).
        assertTrue("briefing", waitFor("StateManager", "currentState", 5));
        byte[] save = (byte[]) call("Font", "readRecord", 0);
        assertEquals(1, save[0]);
        assertEquals(50, ((int[]) get("ScriptRunner", "persistentCounters"))[0]);
        assertEquals(0, field("Input", "levelGold"));
    }

    @Test
    public void healthAtZeroRunsTheFailedScript() throws Throwable {
        enterLevelOne();
        call("Combat", "applyDamage", 100000);
        assertEquals(0, field("Combat", "health"));
        // mission_failed.bms: op 7 with operand 0 loses the level and opens the failed screen.
        assertTrue("failed script", waitFor("StateManager", "currentState", 3));
        assertTrue("failed screen", waitFor("LevelState", "currentScreen", 17));
        assertEquals(1, field("StateManager", "currentState"));
        assertEquals(0, field("InputState", "highestLevel"));
    }
}
