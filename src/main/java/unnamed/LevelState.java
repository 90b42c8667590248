/*
 * Drives the menu and between-level screens one frame at a time. changeScreen sets up a screen
 * from FlagTable: it decides whether the screen is a gameplay screen, runs its entry action codes
 * and chooses music. update, called every frame, slides the item list in or out, draws either a
 * LevelMenu page or the item list with its gameplay panel, and turns newly pressed keys into
 * packed action codes. applyActionCodes runs those codes. They can open another screen, change
 * sound and vibration, start GameLoop at once, or store a pending action that update starts only
 * after the list has scrolled back out.
 */
package unnamed;

public final class LevelState 
{
    /**
     * Counts from 0 to 17 and wraps; update shifts it right by two to bob the arrow sprites by 0
     * to 4 pixels.
     */
    public static int animationTick;
    private static int pointsEarned;
    /**
     * scrollOffset climbs past scrollThreshold while the list slides in and falls to 0 while it
     * slides out; items and arrows are drawn only while it is above the threshold.
     */
    private static int scrollThreshold = 8,scrollOffset;
    public static int currentScreen;
    // fromMiniGame is set while the menu stands over a mini-game round that can still be resumed
    // or stopped.
    public static boolean inGameplay,fromMiniGame = false;
    /**
     * -1 means nothing is pending. Otherwise these are the GameLoop.start arguments that update
     * uses once scrollOffset reaches 0.
     */
    private static int  pendingAction;
    private static int  pendingActionArg;
    /**
     * One-based: action 18 with argument n starts level menuOrder[n-1].
     */
    public static int menuOrder[] = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, -1};
    
    // Packed action entries: type in bits 16-23, target in bits 8-15, signed argument in bits 0-7
    private static final int 
	CODE_ACTION = 1,
	CODE_OPEN = 2,
	CODE_SETTING = 3;
    
    private static final int
    SETTING_SOUND_TOGGLE = 0,
    SETTING_SOUND = 1,
    SETTING_VIBRATION = 2;
    
    private static final int STATE_MENU = 1;
    
    
    public static void update()
    {
        // Sliding in moves 8 per frame on screen 11 and 4 elsewhere. With step 4 the offset goes
        // 4, 8, 12 and is clamped to 9, so the list shows on the third frame. From then on every
        // frame stays above the threshold and adds 3 to pointsEarned.
        if (pendingAction==-1)
        {
        	if(currentScreen==11)
            scrollOffset += 8;
        	else
            scrollOffset += 4;
            if (scrollOffset > scrollThreshold)
            {
                scrollOffset = scrollThreshold + 1;
                pointsEarned += 3;
            }
        }
        else
        {
        	// Slides out to 0, then starts the pending action; when that action is 2, music is
        	// stopped first.
        	if(currentScreen==11)
            scrollOffset -= 8;
        	else
            scrollOffset -= 4;
            if (scrollOffset < 0)
            {
                scrollOffset = 0;
            }
            
            if (scrollOffset == 0)
            {
            	if(pendingAction==2)
            		Effects.playMusic(Effects.MUSIC_NONE);
                GameLoop.start(pendingAction, pendingActionArg);
            }
        }
        
        // FlagTable must point at the current screen before its tables are read below.
        FlagTable.setCurrentIndex(currentScreen);
        
        if (currentScreen==-1)
        	FlagTable.firstEnabled=FlagTable.indexOfEnabled(2);
        if (currentScreen==-1)
        	FlagTable.firstEnabled=FlagTable.indexOfEnabled(0);
        
        final int curScreen = currentScreen;
        
        final boolean menuEnabled = FlagTable.paged[FlagTable.current];
        
        // A paged screen shows a LevelMenu. It is started once with the current text as heading
        // and localized text 0 as body; later frames only page and render it.
        if (menuEnabled)
        {
        	
        	if (!LevelMenu.active)
        	{
        		TaggedString heading = TextRenderer.loadCurrentText();
        		TaggedString body = TextRenderer.loadLocalizedText(0);
        		if (curScreen==7)
        		{
                    // On screen 7 the MIDlet-Version application property is appended to the
                    // body.
                    body = TextRenderer.concatText(body, new TaggedString(TextRenderer.decodeString("MIDlet-Version")));
        		}
        		LevelMenu.start(heading, body);
        	}
            
        	LevelMenu.handlePaging();
            
            LevelMenu.render();
        }
        else
        {
            LevelMenu.active = false;
            if (inGameplay)
            {
                Hud.drawPanel( 0);
                Hud.drawFrame();
	            	int yPos=0;
	                // yPos tracks the next text row and is advanced by the font height that
	                // selectFontHeight returns.
	                TextRenderer.drawTextCentered(0, 18, 240, FontRegistry.menuTitle, 1);
	                yPos=18+TextRenderer.selectFontHeight(1);
	                if(FontRegistry.objective!=null)
	                if(InputState.levelKind==1)
	                {
	                	TaggedString ts=TextRenderer.loadTextById(44);
	                	TextRenderer.drawTextWrapped(18, yPos, 210, TextRenderer.selectFontHeight(0), ts, 0, 0, 999, false);
	                	yPos+=TextRenderer.selectFontHeight(0);
	                	TextRenderer.drawTextWrapped(18, yPos, 210, 3*TextRenderer.selectFontHeight(3), FontRegistry.objective, 3, 0, 999, false);
	                }
	                
	                yPos+=3*TextRenderer.selectFontHeight(0);
	                if ( InputState.levelKind == 1)
	                {
	                	// Each level has three stars, read from persistentBools starting at 16 + 3
	                	// * (levelIndex - 1); level 2 uses 19, 20 and 21. Earned stars use sprite
	                	// 2 and the rest sprite 3, at x 45, 77 and 109.
	                	int stars=0;
	                	for(int i=0;i<3;i++)
	                	{
	                		if (ScriptRunner.persistentBools[16+3*(InputState.levelIndex-1)+i]==1)
	                		{
	                			stars++;
	                		}
	                	}
	                	for (int i=0;i<stars;i++)                	
	                    	SpriteCache.drawSprite(2, 45+(i<<5), yPos);
	                	for (int i=stars;i<3;i++)                	
	                    	SpriteCache.drawSprite(3, 45+(i<<5), yPos);
	                }
                if ( InputState.levelKind == 1)
                {
                    SpriteCache.drawSprite(4, 156, yPos-4);
                    // The count is centred vertically in a 32-pixel row: with a 16-pixel font it
                    // is drawn at yPos + 8.
                    TextRenderer.drawText(198, yPos+(( 32 - TextRenderer.selectFontHeight(0)) / 2), TextRenderer.intToText(ScriptRunner.persistentCounters[0] + Input.levelGold), 0);
                }
                
            }
            else
            {
            	// Screens 0, 1 and 2 get a solid fill of the 240 by 298 area. The others get the
            	// panel, and all but 19 also get a heading and a message.
            	switch (curScreen)
                {
                    case 2:
                    case 0:
                    case 1:
                    	Screen.setColor(13483674);
        				Screen.fillRect(0, 0, 240, 298);
                		break;
                    default:
		                Hud.drawPanel(0);
		                Hud.drawFrame();
		                if(curScreen!=19)
		                {
		                    TextRenderer.drawTextCentered(0, 24, 240, TextRenderer.loadTextById(49), 1);
		                    TaggedString message=TextRenderer.loadTextById(50);
		                    TextRenderer.drawTextCentered(24, 24+TextRenderer.selectFontHeight(1), 192, message, 0);
		                }
                		break;
                }
            }
            // count is the position of the selected entry among the enabled ones, and totalItems
            // is the number of enabled entries.
            int count=FlagTable.countEnabled(FlagTable.firstEnabled);
            
            final int totalItems=FlagTable.countEnabled(FlagTable.labelIds[FlagTable.current].length);
            
            int fontHeight=TextRenderer.selectFontHeight(0);
            // Rows are spaced fontHeight plus an eighth of it, e.g. 16 + 2 = 18 pixels.
            int border=fontHeight/8;
            // viewY is the row of the selected item. It is 223 by default and 257 on screen 2. It
            // is (298 - fontHeight) / 2 on screens 3, 10, -1, 34, 0 and 19, and on 11 or 12 when
            // levelKind is not 1. With a 16-pixel font that centre is 141.
            int viewY=223;
            if (curScreen==2)
            {
            	viewY=257;
            }
            else if (curScreen!=3 && curScreen!=10 && curScreen!=-1 && curScreen!=34 && curScreen!=0)
            {
            	if (curScreen==19)
            	{
            		viewY=(298-fontHeight)/2;
            		drawItemLabel(20, TextRenderer.loadTextById(43), true);
            	}
            	else if ((curScreen==11||curScreen==12)&&InputState.levelKind!=1)
            	{
            		viewY=(298-fontHeight)/2;
            	}
            }
            else
            {
            	viewY=(298-fontHeight)/2;
            }
            
            TaggedString value=selectTextFor(count,curScreen);
            
            int itemTextWidth=0;
            
            // Turns the position back into an entry index so the entry's codes can be read.
            final int enable=FlagTable.indexOfEnabled(count);
            
            // Setting entries show their current on/off state as the label
            for (int i = 0; i < (FlagTable.actionCodes[FlagTable.current][enable].length); i++)
            {
            	 final int p=FlagTable.actionCodes[FlagTable.current][enable][i];
            	  
                if( ((p>>16)&0xFF)==CODE_SETTING)
                {
                    switch (FlagTable.actionCodes[FlagTable.current][enable][i] >> 8 & 0xFF)
                    {
                     	case SETTING_SOUND_TOGGLE:
							if(SoundManager.soundEnabled)
							value=TextRenderer.loadTextById(26);
							else
							value=TextRenderer.loadTextById(27);
                        	break;
                        case SETTING_VIBRATION:
                        	if(SoundPlayer.vibrationEnabled)
                            	value=TextRenderer.loadTextById(29);
                            else
                            	value=TextRenderer.loadTextById(30);
                            break;
                        default:
                        	break;
                    }
                    
                }
            }
            
            // Number of neighbours drawn above and below the selection: 5 on screen -1, 2 on
            // screen 19, otherwise none.
            int visibleHeight=0;
            if (curScreen==-1)
            	visibleHeight=5;
            
            if (scrollOffset > scrollThreshold)
            {
            	// Once Session reports activation, the second entry of screen 3 uses font 1 for
            	// both measuring and drawing.
            	final boolean activationItem=curScreen==3 && count==1;
            	
            	if (activationItem&&Session.ensureLoaded())itemTextWidth+=1+(TextRenderer.measureText(value, 1));
                else
        		itemTextWidth+=1+(TextRenderer.measureText(value, 0));
            	
            	if (curScreen==19)
            		visibleHeight=2;
            	
                drawItemLabel(viewY, value,activationItem&&Session.ensureLoaded());
                
                // Draws positions count - visibleHeight to count + visibleHeight except the
                // selection itself, skipping any outside 0 to totalItems - 1.
                for (int i = -visibleHeight; i < visibleHeight + 1; i++)
                {
                    if (i != 0)
                    {
                    	final int p=count+i;
                    	if(p>=0&&p<totalItems)
                    	{
                        drawItemLabel(viewY + i*(fontHeight+border), selectTextFor(p,curScreen) ,curScreen==3&&p==1&&Session.ensureLoaded());
                    	}
                    }
                }
                
                // Draws a two-pixel bar under the selected label, with a second bar one pixel
                // right and down behind it, centred in the 240-pixel width. For the font-1 item,
                // fontHeight is raised by one around this and then restored.
                if (totalItems>1&&visibleHeight>0 && curScreen!=-1)
                {
                	if(activationItem)fontHeight++;
                   Screen.setColor(7022625);
                   Screen.fillRect((240 - itemTextWidth) / 2+1,viewY+fontHeight+1, itemTextWidth, 2);
                   Screen.setColor(16711680);
                   Screen.fillRect((240 - itemTextWidth) / 2,viewY+fontHeight, itemTextWidth, 2);
                  if(activationItem) fontHeight--;
                }
            }
            
            // The up arrow needs an entry before the selection and the down arrow one after it;
            // neither is drawn on screen -1.
            if (scrollOffset > scrollThreshold)
            if (count>0)
            if(curScreen!=-1)
                SpriteCache.drawSprite( 27, 120, viewY- (visibleHeight*(fontHeight+border)) - border - 2 - (animationTick >> 2));
            if (scrollOffset > scrollThreshold)
            if (count < totalItems - 1)
             if(curScreen!=-1)
                SpriteCache.drawSprite( 28, 120, viewY + visibleHeight*(fontHeight+border) + (1*(fontHeight+border)) + 2 + (animationTick >> 2)+9);
        }
        
       
        
    	int nextScreen=currentScreen;
        // Input is read only once GameLoop has finished and, outside gameplay, once the list has
        // slid in; otherwise the keys are cleared.
        if (GameLoop.finished && (!inGameplay && scrollOffset > scrollThreshold || inGameplay))
        { 
        	final int screen=currentScreen;
            // A bit counts as newly pressed when it is set in currentKeys but not in previousKeys.
            // Bit 64 moves to the next enabled entry; past the end it falls back to the starting
            // entry, so the selection does not wrap.
            if ((KeyState.currentKeys & 64) > 0 && (KeyState.previousKeys & 64) == 0)
            {
                int savedIndex=FlagTable.firstEnabled;
                do
                {
                	++FlagTable.firstEnabled;
                    
                    if(FlagTable.firstEnabled>=FlagTable.labelIds[FlagTable.current].length)
                    	FlagTable.firstEnabled=savedIndex;
                    
                    if (FlagTable.enabledFlags[FlagTable.current][FlagTable.firstEnabled])
                    {
                        break;
                    }
                }
                while (true);
            }
            
            // Bit 32 moves to the previous enabled entry in the same way, falling back to the
            // starting entry below index 0.
            if ((KeyState.currentKeys & 32) > 0 && (KeyState.previousKeys & 32) == 0)
            {
                int firstIndexSave=FlagTable.firstEnabled;
                do
                {
                	--FlagTable.firstEnabled;
                    if( FlagTable.firstEnabled<0)
                    	FlagTable.firstEnabled=firstIndexSave;
                    
                	
                    if (FlagTable.enabledFlags[FlagTable.current][FlagTable.firstEnabled])
                    {
                        
                        break;
                    }
                }
                while (true);
            }
            
            
            int[] codes=null;
            
            final byte softKeyData=FlagTable.leftSoftKeys[FlagTable.current][FlagTable.firstEnabled];
            final byte softKeyMeta=FlagTable.rightSoftKeys[FlagTable.current][FlagTable.firstEnabled];
            
            // If the returned value matches the entry's left soft key, the entry's own codes run. If
            // it matches the right soft key, an open code to FlagTable.backScreens for the current screen is
            // built instead.
            int softKey = SoftKeys.selectSoftKeyOrPress(softKeyData,softKeyMeta, true);
          
            if (softKey==softKeyData && softKey!=-1)
                codes=FlagTable.actionCodes[FlagTable.current][FlagTable.firstEnabled];
            else
            	if (softKey==softKeyMeta && softKey!=-1)
            		codes=new int[]{(CODE_OPEN << 16) + (FlagTable.backScreens[FlagTable.current] << 8)};
            else
            {
	            // Otherwise bit 16 or bit 8 turns the entry's first setting code (type 3, and
	            // 196608 is 3 << 16) into a new code with argument 1 or 255, which
	            // applyActionCodes reads as 1 or -1.
	            if ((KeyState.currentKeys & 16) > 0 && (KeyState.previousKeys & 16) == 0)
	            {
	            	for(int ie=0;ie<FlagTable.actionCodes[FlagTable.current][FlagTable.firstEnabled].length;ie++)
	                if ((FlagTable.actionCodes[FlagTable.current][FlagTable.firstEnabled][ie] & 0xFF0000) == 196608)
	                {
	                    
	                    codes = new int[] { (FlagTable.actionCodes[FlagTable.current][FlagTable.firstEnabled][ie] & 0xFFFF00) + 1};
	                    break;
	                }
	            }
	            if (codes==null)
                if ((KeyState.currentKeys & 8) > 0 && (KeyState.previousKeys & 8) == 0)
                {
                	for(int ie=0;ie<FlagTable.actionCodes[FlagTable.current][FlagTable.firstEnabled].length;ie++)
                        if ((FlagTable.actionCodes[FlagTable.current][FlagTable.firstEnabled][ie] & 0xFF0000) == 196608)
                        {
                            
                            codes = new int[] { (FlagTable.actionCodes[FlagTable.current][FlagTable.firstEnabled][ie] & 0xFFFF00) + 255};
                            break;
                        }
                }
            }
            
            // applyActionCodes returns the screen to show; if it differs, the change goes to
            // StateManager in the menu state.
            nextScreen=applyActionCodes(screen,codes);
        }
        else
            
            KeyState.clearKeys();
        
        
        
        if(nextScreen!=currentScreen)
            StateManager.setState(STATE_MENU, nextScreen);
        
        // Post-increment: the value 17 is seen above 16 and reset, so ticks run from 0 to 17.
        if (animationTick++ > 16)
        {
            animationTick = 0;
        }
        
        FrameTimer.tickFrame();
    }
    
    /**
     * Plays FrameTable frame 6 for screen 19, 8 for screen 11 and 7 otherwise, and calls
     * TrigTables.initTables. Index -1 or 255 then leaves through StateManager state -1.
     */
    public static void changeScreen(int index)
    {
    	if (index == 19)  
        	FrameTable.playFrame(6);
        else
        if(index == 11)
        	FrameTable.playFrame(8);
        else
        	FrameTable.playFrame(7);
        TrigTables.initTables();
       
        if(index==-1|| index==255)
        {
            StateManager.setState(-1, 0);
            return;
        }
        
        // These screens count as gameplay: they keep menuTitle, draw the gameplay panel in
        // update and get no title music.
        inGameplay = index == 11|| index == 12|| index == 14|| index == 18|| index == 13|| index == 17|| index == 15|| index == 16|| index == 5|| index == 6;
            
      
        
        if(index==17)
        SaveGame.save();
        
        
        if (!inGameplay)
        {
            FontRegistry.menuTitle= null;
            FrameTimer.collectGarbage();
        }
        
        // Screen 10's first entry is enabled only when languageCount is above 1; the second entry
        // of screens 10, 11 and 12 is always enabled.
        if (index == 10 || index == 11|| index == 12)
        	{
        		if(index == 10)
        			FlagTable.setEnabled(index,0,TextRenderer.languageCount>1);
        		FlagTable.setEnabled(index,1,true);
        	}
        
        // The list resets (scroll from 0, nothing pending) only when arriving from a state other
        // than 1, so menu-to-menu moves keep the slide state.
        if (StateManager.previousState != 1)
        {
        	scrollOffset=0;
            pendingAction = -1;
            pendingActionArg = -1;
            pointsEarned = 0;
            
        }
        SpriteCache.retain(27);
        SpriteCache.retain(28);
        SpriteCache.retain(16);
        
        
        if(index==3)
        FlagTable.setEnabled(3,1,Session.ensureLoaded());
        
        
        if (index> -1) currentScreen=index;
        
        
        // The screen's entry codes run first. If they open another screen, the change is handed to
        // StateManager and the rest of the setup is skipped.
        final int target;
        if ((target = applyActionCodes(currentScreen,FlagTable.screenCodes[currentScreen][0])) != index)
        {
            StateManager.setState(STATE_MENU, target);
            return;
        }
        
        if (SoundManager.soundEnabled && !inGameplay && index!=2)
        {
        	Effects.playTitleMusic();
        }
        else
        {
            Effects.playMusic(Effects.MUSIC_NONE);
        }
        FlagTable.setCurrentIndex(currentScreen);
        // The selection starts at the first enabled entry.
        FlagTable.firstEnabled=FlagTable.indexOfEnabled(0);
        
        TextRenderer.loadTextById(48);
        
        
        animationTick = 0;
	}
    
    /**
     * Runs the screen's second code set; the screen id it returns is not used.
     */
    public static void reloadScreen()
    {
    	applyActionCodes(currentScreen,FlagTable.screenCodes[currentScreen][1]);
    }
    
    /**
     * An empty label draws nothing and returns 1; altFont selects font 1 instead of font 0.
     */
    private static int drawItemLabel(int yPos, TaggedString itemLabel, boolean altFont)
    {
        if (itemLabel.getLength() < 1)
            return 1;
        return altFont ? TextRenderer.drawTextCentered( 0, yPos, 240, itemLabel, 1) : TextRenderer.drawTextCentered(0, yPos, 240, itemLabel, 0);
    }
    
    /**
     * Screens 0 and 34 use raw text; all others use localized text.
     */
    private static TaggedString selectTextFor(int index,final int curScreen)
    {
    	if (curScreen!=0&&curScreen!=34)return TextRenderer.loadLocalizedText(index);
    	else return TextRenderer.loadTextRaw(index);
    }
    
    /**
     * Runs packed codes in order and returns the resulting screen id. A null array leaves the id
     * unchanged, and the loop stops once the id becomes 255.
     */
    private static int applyActionCodes(int screenId, int codes[])
    {        
        if (codes == null)
        {
            return screenId;
        }
        
        
        for (int i = 0; i < codes.length && screenId!=255; i++)
        {
            final int type = codes[i] >> 16 & 0xFF;
            final int index = codes[i] >> 8 & 0xFF;
            final int arg=codes[i] & 0xFF;
            // Arguments above 127 become negative or zero: 255 becomes -1 and 254 becomes 0, while
            // 1 stays 1.
            final int data = arg > 127?254-arg:arg;
            
            // An open code replaces the target, and later codes in the same array see the new id.
            if (type == CODE_OPEN)
            {
               screenId=index;
                continue;
            }
            
            if (type == CODE_SETTING)
            {
                switch (index)
                {
                case SETTING_SOUND_TOGGLE:
	                // Argument 0 toggles sound except on screen 2; 1 only turns it off and -1 only
	                // turns it on.
	                if ((data == 0 && screenId!=2) || (data == 1 && SoundManager.soundEnabled) || (data==-1 && !SoundManager.soundEnabled) )
	                {
	                	SoundManager.soundEnabled=!SoundManager.soundEnabled;
	                	// When sound is turned off, stopAll and applySoundSetting run with the
	                	// flag briefly true, and it is then set back to false.
	                	if(!SoundManager.soundEnabled)
	                	{
	                		SoundManager.soundEnabled=true;
		                	SoundManager.stopAll();
		                    SoundManager.applySoundSetting();
		                    SoundManager.soundEnabled=false;
	                		
	                	}
	                	else
	                	{
	                		 SoundManager.applySoundSetting();
	                		 if(screenId!=10)
	                		 SoundManager.playSound(Effects.SFX_SCREEN_CLICK, 1);
	                	if ( inGameplay)
		                    {
		                        Effects.playMusic(Effects.MUSIC_NONE);
		                    }
		                    else
		                    {
		                    	Effects.playTitleMusic();

		                    }
	                	}
	                }
                	break;
                case SETTING_SOUND:
                    if ( data == 0)
                    {
                        SoundManager.soundEnabled=true;
                        Effects.playTitleMusic();
                    }
                    else
                    {
                    	SoundManager.soundEnabled=false;
                            Effects.playMusic(Effects.MUSIC_NONE);
                    }
                    break;
                    
                // Argument 0 always toggles; 1 only turns vibration off and -1 only turns it on.
                // Each change is saved, and switching on gives a 130 ms pulse.
                case SETTING_VIBRATION:
	                if ((data == 0) || (data == 1 &&  SoundPlayer.vibrationEnabled) ||  (data==-1 && !SoundPlayer.vibrationEnabled) )
	                {
	                	SoundPlayer.vibrationEnabled=!SoundPlayer.vibrationEnabled;
	                	SaveGame.save();
	                	if(SoundPlayer.vibrationEnabled)
                    	SoundPlayer.vibrate(130);
	                }
                	break;
                default:
                	break;
                }
                continue;
            }

            if (type == CODE_ACTION)
            {
            	// Cases 3, 5, 13 and 15 only store a pending action, which update starts once the
            	// list has scrolled out; the other cases act at once.
            	switch(index)
            	{
            	case 1:
            		GameLoop.start(8, 0);
            		if (StateManager.previousState==8)
            			fromMiniGame = true;
            		break;
            	case 2:
            		SaveGame.save();
            		GameBoard.stopGame();
            		Input.unloadResources();
            		scrollOffset=0;
            		GameLoop.start(1, 3);
            		break;
            	case 3:
                    pendingAction = 10;
                    pendingActionArg = data;
                    break;
                case 4:
                	TextRenderer.setLanguage(data);
                	GameLoop2.language=data;
                	SaveGame.save();
                	ScriptRunner.gameOverScript=null;
                	ScriptRunner.menuScript=null;
                    break;
                case 5:
                    pendingAction = 6;
                    pendingActionArg = 0;
                    break;
                case 11:
                	GameLoop2.resetState();
                	SaveGame.save();
                	break;
                case 13:
		            if(fromMiniGame)
	                {
	                    GameBoard.stopGame();
	                }
                    pendingAction = 2;
                    pendingActionArg =InputState.levelIndex;
                    break;
                case 14: 
	            	if (fromMiniGame)
		            {
	            		// Coming from the mini-game, the level's position in this list is passed as
	            		// the scene number: level 9 gives 1.
	            		int levelList[]=new int[]{4,9,12,14};
	            		for(int l=0;l<levelList.length;l++)
	            		{
	            			if(InputState.levelIndex==levelList[l])
	            			{
	            				GameLoop.start(8, l);
	            				break;
	            			}
	            				
	            		}
	            		GameBoard.gameOver=false;
	                    fromMiniGame = false;
		            }
	                else
	                {
	                	Input.unloadResources();
	                	Input.levelLoading=true;
	                    GameLoop.start( 2, InputState.levelIndex);
	                }
                	break;
                case 15:
                	pendingAction=0;
                    pendingActionArg=0;
            		break;
                case 16:
                	if (StateManager.previousState==2)
                    	Input.unloadResources();
                    else if (fromMiniGame )
 	                    GameBoard.stopGame();
                
                	scrollOffset=0;
                	GameLoop.start(1, 19);
                	break;
                case 17:
                	GameLoop.start(-1, 0);
                	break;
                case 18:
                {
                	// data must be 1 to 15 to index menuOrder. Levels 4, 9, 12 and 14 go to the
                	// mini-game with their stage, 0 to 3; the others start directly.
                	InputState.levelIndex=menuOrder[data-1];
                	int storyScene=-1;
                	int levelList[]=new int[]{4,9,12,14};
                	for(int l=0;l<levelList.length;l++)
                	{
                		if(menuOrder[data-1]==levelList[l])
                			storyScene=l;
                	}
                	if(storyScene<0)
                		GameLoop.start(2, menuOrder[data-1]);
                	else
                		GameLoop.start(8, storyScene);
                	break;
                }
                case 19:
	                // Entries come in pairs from index 1. The first of each pair is enabled while
	                // its pair number is below highestLevel, and the second otherwise. With highestLevel
	                // 2, entries 1 and 3 are on, 5 is off and 6 is on.
	                for (int i2 = 1; i2 < FlagTable.labelIds[19].length; i2+=2)
	                {
	                	final boolean cond=((i2-1)/2) < InputState.highestLevel;
	                    FlagTable.setEnabled(19,i2, cond );
	                    FlagTable.setEnabled(19,i2+1,  !cond);
	                }
	                
	                // On screen 3 with no level completed yet, screen 20 opens instead.
	                if (InputState.highestLevel == 0 && FlagTable.current==3)
	                {
	                	screenId=20;
	                }
                	break;
                default:
                	break;
                }
            }
        }
        return screenId;
    }
    
    
    
}
