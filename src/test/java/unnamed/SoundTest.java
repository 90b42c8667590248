/*
 * Checks SoundManager, Effects and SoundPlayer without real audio. RecordingPlayer overrides the
 * player's start and stop hooks to log ids, and setUp installs it as SoundManager.player with
 * sound on and no music, then empties the logs. The vibration test swaps in a DeviceImpl whose
 * vibrate records durations, and sets Font.midlet to a MIDlet made on its own thread. A finally
 * block restores the previous device and MIDlet, so later tests see the previous values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;

/**
 * Sound and vibration: the sound setting reaches the player only when it changes, sounds play only
 * while sound is on, and the phone vibrates only while vibration is on.
 */
public class SoundTest {

    /** A player that records what it is asked to start and stop instead of playing. */
    static class RecordingPlayer extends SoundPlayer {
        /**
         * Ids given to startPlayer, in call order; stops counts calls to stopPlayer.
         */
        final List<Integer> started = new ArrayList<Integer>();
        int stops;

        /**
         * Empty, so no sound resource is read.
         */
        public void load(int id) {
        }

        protected void startPlayer(int id) {
            started.add(id);
            // Keeps currentId in step with what the player was last told: the id while started,
            // and -1 after a stop.
            currentId = id;
        }

        protected void stopPlayer(int id) {
            stops++;
            currentId = -1;
        }
    }

    private RecordingPlayer player;

    @Before
    public void setUp() {
        // The logs are cleared last, so each test counts only its own calls and not those made by
        // applySoundSetting and playMusic during setup.
        Effects.loadSounds();
        player = new RecordingPlayer();
        SoundManager.player = player;
        SoundManager.soundEnabled = true;
        SoundManager.applySoundSetting();
        Effects.playMusic(Effects.MUSIC_NONE);
        player.started.clear();
        player.stops = 0;
    }

    @Test
    public void settingIsForwardedOnlyOnChange() {
        // The flag is off but not yet applied, so play still reaches startPlayer once: the flag
        // alone does not gate the player.
        SoundManager.soundEnabled = false;
        player.play(Effects.TITLE_SONG_3);
        assertEquals(1, player.started.size());
        player.stops = 0;

        // Forwarding the change stops the sound once.
        SoundManager.applySoundSetting();
        assertEquals(1, player.stops);

        // As if a sound were playing again; applying the unchanged setting must not stop it, so
        // stops stays 1.
        player.currentId = Effects.TITLE_SONG_3;
        SoundManager.applySoundSetting();
        assertEquals(1, player.stops);
    }

    @Test
    public void soundPlaysOnlyWhileEnabled() {
        SoundManager.soundEnabled = false;
        SoundManager.applySoundSetting();
        Effects.playGoldBag();
        Effects.playTitleMusic();
        // With sound off, playSound reports false, and neither Effects call starts anything.
        assertFalse(SoundManager.playSound(Effects.SFX_SCREEN_CLICK, 1));
        assertTrue(player.started.isEmpty());

        SoundManager.soundEnabled = true;
        SoundManager.applySoundSetting();
        Effects.playGoldBag();
        assertEquals(Integer.valueOf(Effects.SFX_GOLD_BAG), player.started.get(0));
        // The gold bag sound plays once (loopCount 1), while the title music loops (-1).
        assertEquals(1, player.loopCount);
        Effects.playTitleMusic();
        assertEquals(Integer.valueOf(Effects.TITLE_SONG_3), player.started.get(1));
        assertEquals(-1, player.loopCount);
    }

    @Test
    public void vibratesOnlyWhileOn() throws Exception {
        final List<Integer> pulses = new ArrayList<Integer>();
        Device previous = DeviceFactory.getDevice();
        // Only the event dispatcher is real; every screen UI is null since nothing is shown.
        DeviceFactory.setDevice(new DeviceImpl() {
            public UIFactory getUIFactory() {
                return new UIFactory() {
                    public EventDispatcher createEventDispatcher(Display d) { return new EventDispatcher(); }
                    public AlertUI createAlertUI(Alert a) { return null; }
                    public CanvasUI createCanvasUI(Canvas c) { return null; }
                    public CommandUI createCommandUI(Command c) { return null; }
                    public FormUI createFormUI(Form f) { return null; }
                    public ListUI createListUI(javax.microedition.lcdui.List l) { return null; }
                    public TextBoxUI createTextBoxUI(TextBox t) { return null; }
                };
            }

            // Records the duration and reports that the phone vibrated.
            public boolean vibrate(int duration) {
                pulses.add(duration);
                return true;
            }
        });
        // A MIDlet made on its own thread gets a context of its own.
        final MIDlet[] midlet = new MIDlet[1];
        Thread maker = new Thread() {
            public void run() {
                midlet[0] = new MIDlet() {
                    protected void startApp() {
                    }

                    protected void pauseApp() {
                    }

                    protected void destroyApp(boolean unconditional) {
                    }
                };
            }
        };
        // join waits until the maker thread has stored the MIDlet in midlet[0] before it is used.
        maker.start();
        maker.join();
        MIDlet previousMidlet = Font.midlet;
        Font.midlet = midlet[0];
        try {
            SoundPlayer.vibrationEnabled = false;
            Effects.vibrateShort();
            assertTrue(pulses.isEmpty());

            SoundPlayer.vibrationEnabled = true;
            Effects.vibrateShort();
            assertEquals(1, pulses.size());
            // vibrateShort asks for one 130 ms pulse, and only while vibration is on.
            assertEquals(Integer.valueOf(130), pulses.get(0));
        } finally {
            Font.midlet = previousMidlet;
            // DeviceFactory.getDevice may have returned null, and in that case the new device is
            // left in place.
            if (previous != null) {
                DeviceFactory.setDevice(previous);
            }
        }
    }
}
