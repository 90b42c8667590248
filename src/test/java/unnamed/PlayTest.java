package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameOnPhone.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Levels played with the phone's keys from the main menu: the pause menu of an action level, an
 * interruption by the phone, and a mini-game stage.
 */
public class PlayTest {
    @Before
    public void startGame() throws Exception {
        GameOnPhone.start();
        toMainMenu();
    }

    @After
    public void endGame() throws Throwable {
        GameOnPhone.end();
    }

    /** Plays level 1 from the main menu: with no level won yet, Play offers it at once. */
    private static void playLevelOne() throws Exception {
        choose(0);
        onScreen(20);
        key(FIRE);
        levelStarted();
        Thread.sleep(500);
    }

    private static int playerX() throws Exception {
        return ((int[]) get("PhysicsBodies", "posX"))[0];
    }

    @Test
    public void pauseMenuResumesRestartsAndQuitsTheLevel() throws Throwable {
        playLevelOne();
        int start = playerX();
        hold(RIGHT, 1000);
        key(RIGHT_SOFT);
        onScreen(11);
        int walked = playerX();
        assertTrue(walked != start);
        choose(0);
        assertTrue("resumed", waitFor("StateManager", "currentState", 2));
        Thread.sleep(500);
        // The level goes on from where it was paused, not from its start.
        assertTrue(Math.abs(playerX() - walked) < Math.abs(walked - start) / 2);

        key(RIGHT_SOFT);
        onScreen(11);
        choose(2);
        assertTrue("restarted", waitFor("StateManager", "previousState", 3));
        assertTrue("level again", waitFor("StateManager", "currentState", 2));
        assertEquals(start, playerX());

        key(RIGHT_SOFT);
        onScreen(11);
        choose(3);
        onScreen(19);
    }

    @Test
    public void interruptionShowsTheWaitScreenThenGoesOnWhereItWas() throws Throwable {
        playLevelOne();
        hold(RIGHT, 600);
        int x = playerX();
        MIDletAccess phone = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        phone.pauseApp();
        Thread.sleep(300);
        phone.startApp();
        Thread.sleep(1000);
        assertEquals(1, field("FrameTimer", "frameBusy"));
        hold(RIGHT, 600);
        assertEquals(x, playerX());
        key(FIRE);
        assertTrue("back", waitFor("FrameTimer", "frameBusy", 0));
        assertEquals(2, field("StateManager", "currentState"));
        assertEquals(x, playerX());
        hold(RIGHT, 600);
        assertTrue(playerX() != x);
    }

    @Test
    public void miniGameThrowsHitTargetsUntilTheStageIsWonOrLost() throws Throwable {
        // Levels 1 to 3 won: level 4, the first mini-game stage, is open.
        set("InputState", "highestLevel", 3);
        choose(0);
        onScreen(19);
        for (int i = 0; i < 3; i++) {
            key(DOWN);
        }
        key(FIRE);
        assertTrue("stage", waitFor("StateManager", "currentState", 8));
        int[] cursor = (int[]) get("GameBoard", "cursorCell");
        int hits = 0;
        for (int tries = 0; tries < 400 && field("StateManager", "currentState") == 8
                && field("GameBoard", "isLost") == 0 && field("GameBoard", "isWon") == 0; tries++) {
            int[][] health = (int[][]) get("GameBoard", "cellHealth");
            boolean[][] hit = (boolean[][]) get("GameBoard", "hitFlags");
            for (int r = 0; r < health.length; r++) {
                for (int c = 0; c < health[r].length; c++) {
                    if (health[r][c] > 0 && !hit[r][c]) {
                        while (cursor[0] != r || cursor[1] != c) {
                            key(cursor[0] < r ? DOWN : cursor[0] > r ? UP : cursor[1] < c ? RIGHT : LEFT);
                        }
                        key(FIRE);
                        Thread.sleep(400);
                    }
                }
            }
            hits = Math.max(hits, field("GameBoard", "killedCount"));
            Thread.sleep(100);
        }
        assertTrue(hits > 0);
        if (field("GameBoard", "isWon") == 1) {
            // The goal is met: the next level's briefing opens.
            assertTrue("briefing", waitFor("StateManager", "currentState", 5));
        } else {
            // No lives are left: the failed screen opens.
            onScreen(17);
        }
    }
}
