package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameOnPhone.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The start, played with the phone's keys: on the first start the language choice and the sound
 * question, then the intro's splashes and scene before the main menu; on a later start, what the
 * last game saved.
 */
public class StartTest {
    @Before
    public void startGame() throws Exception {
        GameOnPhone.start();
    }

    @After
    public void endGame() throws Throwable {
        GameOnPhone.end();
    }

    @Test
    public void frenchChosenAndSoundAnsweredLeadToTheIntroInFrench() throws Throwable {
        onScreen(0);
        key(DOWN);
        key(FIRE);
        onScreen(2);
        assertEquals("Fin de mission", call("TextRenderer", "loadTextById", 51).toString());
        // The second answer plays without sound.
        key(DOWN);
        key(FIRE);
        assertTrue("intro", waitFor("StateManager", "currentState", 0));
        assertEquals(0, field("SoundManager", "soundEnabled"));
    }

    @Test
    public void introShowsItsSplashesAndSceneThenTheMainMenu() throws Throwable {
        onScreen(0);
        key(FIRE);
        onScreen(2);
        key(FIRE);
        assertTrue("first splash", waitFor("StateManager", "currentState", 0));
        // Fire skips a splash once it has shown for 2 seconds, before the 80 frames it lasts on
        // its own.
        Thread.sleep(2100);
        key(FIRE);
        int frames = 0;
        for (int i = 0; i < 3000 && field("StateManager", "currentState") != 7; i++) {
            frames = Math.max(frames, field("IntroScreen", "frameTicks"));
            Thread.sleep(10);
        }
        assertEquals(7, field("StateManager", "currentState"));
        assertTrue(frames < 80);
        // The scene's event grows its shape to scale 4000 before the scene ends.
        assertTrue("second splash", waitFor("StateManager", "currentState", 0));
        assertEquals(4000, ((short[]) get("EntityAttributes", "scales"))[0]);
        onScreen(3);
    }

    @Test
    public void savedProgressCoinsAndSettingsComeBackOnANewStart() throws Throwable {
        toMainMenu();
        // Two levels won and 120 coins banked; the settings' changes save the game.
        set("InputState", "highestLevel", 2);
        ((int[]) get("ScriptRunner", "persistentCounters"))[0] = 120;
        choose(2);
        onScreen(10);
        int vibration = field("SoundPlayer", "vibrationEnabled");
        choose(2);
        choose(0);
        onScreen(34);
        key(DOWN);
        key(FIRE);
        onScreen(10);
        GameOnPhone.end();

        GameOnPhone.restart();
        assertTrue("no language question", waitFor("LevelState", "currentScreen", 2));
        assertEquals(2, field("InputState", "highestLevel"));
        assertEquals(120, ((int[]) get("ScriptRunner", "persistentCounters"))[0]);
        assertEquals(1 - vibration, field("SoundPlayer", "vibrationEnabled"));
        assertEquals("Fin de mission", call("TextRenderer", "loadTextById", 51).toString());
    }
}
