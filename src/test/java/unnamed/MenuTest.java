/*
 * Drives the game's main menu with key presses, screen taps and choose calls through GameOnPhone,
 * then checks the result by reading static fields of the running game. Each test gets a new game
 * brought to the main menu, and that game is ended afterwards. The menu position is read from
 * FlagTable.firstEnabled, the screen reached is passed to onScreen, and StateManager.currentState
 * is polled with waitFor, which returns false when the state never comes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameOnPhone.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The menus, played with the phone's keys and screen from the main menu: moving and choosing,
 * settings, help and about, records, more games, the level list and exit.
 */
public class MenuTest {
    @Before
    public void startGame() throws Exception {
        GameOnPhone.start();
        toMainMenu();
    }

    /**
     * Runs after a failed test too, so no game keeps running beside the next test's.
     */
    @After
    public void endGame() throws Throwable {
        GameOnPhone.end();
    }

    @Test
    public void mainMenuMovesWithKeysAndTaps() throws Throwable {
        // The position starts at entry 0, and each key moves it by exactly one: DOWN twice gives
        // 2, then UP gives 1.
        assertEquals(0, field("FlagTable", "firstEnabled"));
        key(DOWN);
        key(DOWN);
        assertEquals(2, field("FlagTable", "firstEnabled"));
        key(UP);
        assertEquals(1, field("FlagTable", "firstEnabled"));
        key(DOWN);
        // From entry 2, FIRE opens screen 10, the same screen choose(2) opens in the settings
        // test; RIGHT_SOFT then goes back to screen 3.
        key(FIRE);
        onScreen(10);
        key(RIGHT_SOFT);
        onScreen(3);
        // A tap on the lower half of the list moves to the next entry; one on the left soft key
        // chooses it.
        int entry = field("FlagTable", "firstEnabled");
        tap(120, 200);
        tap(120, 200);
        assertEquals(entry + 2, field("FlagTable", "firstEnabled"));
        // Screen 10 is expected again, so the two taps must have reached entry 2, as choose(2)
        // does.
        tap(15, 285);
        onScreen(10);
    }

    @Test
    public void settingsChangeVibrationLanguageAndResetProgressOnlyWhenConfirmed() throws Throwable {
        set("InputState", "highestLevel", 3);
        choose(2);
        onScreen(10);
        // The flag holds 0 or 1, so entry 2 of screen 10 is expected to flip it to 1 - vibration;
        // the pause gives the game's frames time to act before the field is read.
        int vibration = field("SoundPlayer", "vibrationEnabled");
        choose(2);
        Thread.sleep(300);
        assertEquals(1 - vibration, field("SoundPlayer", "vibrationEnabled"));

        // Entry 0 of the settings opens screen 34, and its second entry switches text 51 to the
        // French string.
        choose(0);
        onScreen(34);
        key(DOWN);
        key(FIRE);
        onScreen(10);
        assertEquals("Fin de mission", call("TextRenderer", "loadTextById", 51).toString());

        // Entry 3 asks on screen 9: choose(1) goes back and keeps level 3, while FIRE confirms and
        // sets the level to 0.
        choose(3);
        onScreen(9);
        choose(1);
        onScreen(10);
        assertEquals(3, field("InputState", "highestLevel"));
        choose(3);
        onScreen(9);
        key(FIRE);
        onScreen(10);
        assertEquals(0, field("InputState", "highestLevel"));
    }

    @Test
    public void helpPagesTurnAndAboutShowsTheVersion() throws Throwable {
        choose(4);
        onScreen(4);
        // DOWN and UP turn the help page by one each way.
        assertEquals(0, field("LevelMenu", "pageIndex"));
        key(DOWN);
        assertEquals(1, field("LevelMenu", "pageIndex"));
        key(UP);
        assertEquals(0, field("LevelMenu", "pageIndex"));
        key(RIGHT_SOFT);
        onScreen(3);
        choose(5);
        onScreen(7);
        assertTrue(get("LevelMenu", "bodyText").toString().endsWith("1.0.0"));
    }

    @Test
    public void recordsAndMoreGamesOpenAndGoBack() throws Throwable {
        choose(3);
        assertTrue("records", waitFor("StateManager", "currentState", 10));
        // A fresh record store is expected to list a single level.
        assertEquals(1, field("LevelSelect", "levelCount"));
        key(RIGHT_SOFT);
        onScreen(3);
        choose(1);
        assertTrue("more games", waitFor("StateManager", "currentState", 6));
        Thread.sleep(500);
        key(RIGHT_SOFT);
        onScreen(3);
    }

    @Test
    public void levelListStartsOnlyUnlockedLevels() throws Throwable {
        // Level 1 won: level 2 is open and level 3 locked.
        set("InputState", "highestLevel", 1);
        choose(0);
        onScreen(19);
        // The first DOWN reaches entry 1, and the second skips to entry 4; FIRE there leaves the
        // game in state 1, so no level starts.
        key(DOWN);
        assertEquals(1, field("FlagTable", "firstEnabled"));
        key(DOWN);
        assertEquals(4, field("FlagTable", "firstEnabled"));
        key(FIRE);
        Thread.sleep(1000);
        assertEquals(1, field("StateManager", "currentState"));
        key(UP);
        key(FIRE);
        levelStarted();
        assertEquals(2, field("InputState", "levelIndex"));
    }

    @Test
    public void exitAsksThenEndsTheMidlet() throws Throwable {
        choose(6);
        onScreen(8);
        choose(1);
        onScreen(3);
        choose(6);
        onScreen(8);
        key(FIRE);
        assertTrue("exit", waitFor("StateManager", "currentState", -1));
        Thread.sleep(500);
        assertFalse((Boolean) game.loadClass("com.ea.sdk.SDKMIDlet").getMethod("isRunning").invoke(null));
    }
}
