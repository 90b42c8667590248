package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameOnPhone.*;

import java.lang.invoke.MethodHandle;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The resource pack: the game, started in the phone emulator without a display (its MIDlet class
 * loader serves the jar's resources as the phone does), loads the pack and reaches its first menu,
 * the language choice; the pack's index holds every file the loading reads.
 */
public class PackTest {
    @BeforeClass
    public static void startGame() throws Exception {
        GameOnPhone.start();
        // A fresh record store has no language yet, so the loading ends on menu screen 0.
        waitFor("LevelState", "currentScreen", 0);
    }

    /** Ends the game (state -1), so that it does not run on beside the next test's. */
    @AfterClass
    public static void endGame() throws Throwable {
        GameOnPhone.end();
    }

    @Test
    public void loadingReachesTheLanguageMenu() throws Exception {
        assertEquals(1, field("StateManager", "currentState"));
        assertEquals(0, field("LevelState", "currentScreen"));
        assertEquals(2, field("TextRenderer", "languageCount"));
    }

    @Test
    public void indexFindsEveryFileTheLoadingReads() throws Throwable {
        MethodHandle crc16 = handle("PackFile", "crc16");
        MethodHandle find = handle("PackFile", "indexOfFile");
        String[] names = { "hdr", "text_img.png", "text.rff", "RH_img.png", "RH.rff", "MG_img.png",
            "MG.rff", "text_small_img.png", "text_small.rff", "moregames", "lang0_1", "lang1_17" };
        for (int i = 0; i < names.length; i++) {
            assertTrue(names[i], (int) find.invoke((short) crc16.invoke(names[i])) >= 0);
        }
        // A table of shorts is read from the file asked for, between two frames: the game's frames
        // read the pack too, and take turns with others on the MIDlet's lock.
        synchronized (MIDletBridge.getCurrentMIDlet()) {
            assertEquals(((byte[]) call("PackFile", "readBytes", (short) 4278)).length / 2,
                ((short[]) call("PackFile", "readShortArray", (short) 4278)).length);
        }
        short[] ids = { 32664, 4278, 31687, 4123, 24102 };
        for (int i = 0; i < ids.length; i++) {
            assertTrue("" + ids[i], (int) find.invoke(ids[i]) >= 0);
        }
        // Every image of the sprite table (type 0) is in the pack.
        byte[] types = (byte[]) get("SpriteCache", "entryTypes");
        short[] files = (short[]) get("SpriteCache", "collectionIds");
        for (int i = 0; i < types.length; i++) {
            assertTrue("image " + i, types[i] != 0 || (int) find.invoke(files[i]) >= 0);
        }
    }
}
