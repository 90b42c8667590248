package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The resource pack: the game, started in the phone emulator without a display (its MIDlet class
 * loader serves the jar's resources as the phone does), loads the pack and reaches its first menu,
 * the language choice; the pack's index holds every file the loading reads.
 */
public class PackTest {
    private static ClassLoader game;

    @BeforeClass
    public static void startGame() throws Exception {
        System.setProperty("java.awt.headless", "true");
        final Object before = MIDletBridge.getCurrentMIDlet();
        final String[] args = { "--resizableDevice", "240", "298", "--appclasspath",
            new File("target/classes").getAbsolutePath() + "/", "com.ea.sdk.SDKMIDlet" };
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
        // A fresh record store has no language yet, so the loading ends on menu screen 0.
        for (int i = 0; i < 300 && !(field("StateManager", "currentState") == 1
            && field("LevelState", "currentScreen") == 0); i++) {
            Thread.sleep(100);
        }
    }

    /** Ends the game (state -1), so that it does not run on beside the next test's. */
    @AfterClass
    public static void endGame() throws Throwable {
        MethodHandles.publicLookup().findStatic(game.loadClass("unnamed.StateManager"), "setState",
            MethodType.methodType(void.class, int.class, int.class)).invoke(-1, 0);
        for (int i = 0; i < 50 && field("StateManager", "currentState") != -1; i++) {
            Thread.sleep(100);
        }
    }

    private static int field(String type, String name) throws Exception {
        return game.loadClass("unnamed." + type).getField(name).getInt(null);
    }

    @Test
    public void loadingReachesTheLanguageMenu() throws Exception {
        assertEquals(1, field("StateManager", "currentState"));
        assertEquals(0, field("LevelState", "currentScreen"));
        assertEquals(2, field("TextRenderer", "textHeaderId"));
    }

    @Test
    public void indexFindsEveryFileTheLoadingReads() throws Throwable {
        // Method handles, as reflection's generated accessors cannot load in the phone's loader.
        Class<?> pack = game.loadClass("unnamed.PackFile");
        MethodHandles.Lookup lookup = MethodHandles.publicLookup();
        MethodHandle crc16 = lookup.findStatic(pack, "crc16", MethodType.methodType(short.class, String.class));
        MethodHandle find = lookup.findStatic(pack, "indexOfFile", MethodType.methodType(int.class, short.class));
        String[] names = { "hdr", "text_img.png", "text.rff", "RH_img.png", "RH.rff", "MG_img.png",
            "MG.rff", "text_small_img.png", "text_small.rff", "moregames", "lang0_1", "lang1_17" };
        for (int i = 0; i < names.length; i++) {
            assertTrue(names[i], (int) find.invoke((short) crc16.invoke(names[i])) >= 0);
        }
        short[] ids = { 32664, 4278, 31687, 4123, 24102 };
        for (int i = 0; i < ids.length; i++) {
            assertTrue("" + ids[i], (int) find.invoke(ids[i]) >= 0);
        }
        // Every image of the sprite table (type 0) is in the pack.
        Class<?> sprites = game.loadClass("unnamed.SpriteCache");
        byte[] types = (byte[]) sprites.getField("entryTypes").get(null);
        short[] files = (short[]) sprites.getField("collectionIds").get(null);
        for (int i = 0; i < types.length; i++) {
            assertTrue("image " + i, types[i] != 0 || (int) find.invoke(files[i]) >= 0);
        }
    }
}
