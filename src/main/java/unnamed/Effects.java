/*
 * Registers sounds with SoundManager, keeps one current music track and throttles effect sounds.
 * playMusic stops everything and starts a looping track only when the requested index changes; if
 * the same track is requested again, it is restarted only when it has stopped. The impact, sword
 * and hit-feedback calls share one timestamp, so each delay counts from the latest of any of them.
 * Every effect call also asks SoundPlayer for a vibration.
 */
package unnamed;

public final class Effects
{
	/**
	 * Sound ids used both to register and to play through SoundManager; MUSIC_NONE stops music.
	 */
	public final static int SFX_SCREEN_CLICK = 0,SFX_HEALTH = 4,SFX_GOLD_BAG = 5,TITLE_SONG_3 = 1,SFX_ARROW1=2,SFX_IMPACT=6,SFX_SWORD=3,SONG_MISSION_COMPLETED = 7,SONG_MISSION_FAILED = 8,MUSIC_NONE = -1;
     
    /**
     * -1 means no track is current.
     */
    private static int currentMusic = -1;
    public static boolean musicLocked = false,suspended=false;
    private static int rotationIndex = 0;
    private static int[] rotationSounds = new int[] { 3 };
    /**
     * Holds SoundManager.getVolume from the first loadSounds call;
     * later calls keep that first value.
     */
    private static int initialVolume = -1;
    private static boolean musicEnabled = true;
    private static long lastPlayTime = 0L;
    private static int arrowCount = 0;
    /**
     * False until a loading frame has stopped the sounds and applied the sound setting.
     */
    public static boolean soundApplied = false;
    
  
    
    public static void loadSounds()
    {
    	SoundManager.init();
        
        SoundManager.registerSound(SFX_SCREEN_CLICK, "sfx_click", 6);
        SoundManager.registerSound(TITLE_SONG_3, "title", 1);
        SoundManager.registerSound(SFX_ARROW1, "sfx_arrow1", 6);
        SoundManager.registerSound(Effects.SFX_IMPACT,"sfx_bodyimpactmoan", 6);
        SoundManager.registerSound(Effects.SFX_SWORD, "sfx_sword1", 6);
        
        SoundManager.registerSound(Effects.SONG_MISSION_COMPLETED, "missionCompleted", 1);
        SoundManager.registerSound(Effects.SONG_MISSION_FAILED, "missionFailed", 1);
        SoundManager.registerSound(Effects.SFX_GOLD_BAG, "sfx_goldbag", 6);
        SoundManager.registerSound(Effects.SFX_HEALTH, "sfx_health", 6);
        if (initialVolume == -1)
        {
            initialVolume = SoundManager.getVolume();
        }
    }

    /**
     * While musicLocked, only MUSIC_NONE gets through. A new index stops all sounds, re-applies
     * the sound setting and starts the track looping (-1); a negative index leaves everything
     * stopped. Asking for the current track again restarts it only if sound is on and it is not
     * playing.
     */
    public static void playMusic(final int index)
    {
        if (musicLocked && index!=MUSIC_NONE)
        {
            return;
        }
        
        if (index != currentMusic)
        {
            SoundManager.stopAll();
            SoundManager.applySoundSetting();
            currentMusic = index;
            if (index>=0)
            	SoundManager.playSound(currentMusic, -1);
        }
        else
    	if(index>=0)
        {
            if (SoundManager.soundEnabled)
            if (!SoundManager.isPlaying(currentMusic))
            {
                SoundManager.playSound(currentMusic, -1);
            }
        }
    }
    
    /**
     * Restarts the current track only when music is unlocked, sound is on, a track is set and
     * FrameTimer.frameBusy is false.
     */
    public static void resumeMusic()
    {
        if (musicLocked || !SoundManager.soundEnabled)
        {
            return;
        }
        
        if (currentMusic<0 || FrameTimer.frameBusy )
            return;
        
        if (!SoundManager.isPlaying(currentMusic))
        {
            SoundManager.playSound(currentMusic, -1);
        }
    }
  
    public static void playTitleMusic()
    {
        if (musicLocked)
        {
            return;
        }
        
        playMusic(TITLE_SONG_3);
    }
    
  
    /**
     * Every call stops the current music through MUSIC_NONE, whatever the new flag is.
     */
    public static void setMusicEnabled(final boolean enabled)
    {
        musicEnabled = enabled;
        playMusic(MUSIC_NONE);
    }
    
  
    public static boolean isMusicEnabled()
    {
        return musicEnabled;
    }
    
    public static void playArrowSound()
    {
    	SoundPlayer.vibrate(50);
        SoundManager.playSound(SFX_ARROW1, 1);
        arrowCount++;
    }
    
    public static void triggerHitFeedback()
    {
    	SoundPlayer.vibrate(70);
        
        final long currentTimeMillis;
        // Plays nothing and only moves the shared timestamp, so a body impact within 200 ms
        // afterwards makes no sound.
        if ((currentTimeMillis = System.currentTimeMillis()) - lastPlayTime > 1500L)
        {
            lastPlayTime = currentTimeMillis;
        }
    }
    
    
    public static void triggerBodyImpact()
    {
    	SoundPlayer.vibrate(110);
        
        final long currentTimeMillis;
        // Example: a sword sound at 0 ms sets the stamp; an impact at 150 ms vibrates but plays no
        // sound, while one at 250 ms plays.
        if ((currentTimeMillis = System.currentTimeMillis()) - lastPlayTime > 2 * 100L)
        {
            lastPlayTime = currentTimeMillis;
            SoundManager.playSound(SFX_IMPACT, 1);
        }
    }
    
    public static void vibrateShort()
    {
    	SoundPlayer.vibrate(130);
    }
    
    public static void playSwordSound()
    {
    	SoundPlayer.vibrate(50);
        
        final long currentTimeMillis;
        if ((currentTimeMillis = System.currentTimeMillis()) - lastPlayTime > 500L)
        {
            lastPlayTime = currentTimeMillis;
            // rotationSounds has one entry, so (1 + 0) % 1 keeps the index at 0 and SFX_SWORD
            // always plays.
            rotationIndex = (1+rotationIndex) % rotationSounds.length;
            SoundManager.playSound(rotationSounds[rotationIndex], 1);
        }
    }
    
    public static void playMissionCompleted()
    {
    	SoundManager.playSound(SONG_MISSION_COMPLETED, 1);
    }
    
    public static void playMissionFailed()
    {
    	SoundManager.playSound(SONG_MISSION_FAILED, 1);
    }
    
    public static void playGoldBag()
    {
    	SoundManager.playSound(SFX_GOLD_BAG, 1);
    }
    
    public static void playHealth()
    {
    	SoundManager.playSound(SFX_HEALTH, 1);
    }

}
