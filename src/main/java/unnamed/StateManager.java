/*
 * Drives numbered screens, each with enter, update and exit actions dispatched by runState.
 * setState only records the next state and its parameter; the next update applies it by exiting
 * the current state, recording it as previous and entering the new one. Otherwise update runs the
 * current state's update action when SpriteCache.flushPending returns true. While
 * FrameTimer.frameBusy is set, update only redraws and polls keys, and reaching state -1 stops
 * sounds and calls SDKMIDlet.stopRunning.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

public final class StateManager
{
	/**
	 * Starting with pending set and currentState -2 makes the first update skip the exit and enter
	 * nextState, which starts at 0.
	 */
	private static boolean	pending			= true;
	public static int			previousState;
	public static int			currentState	= -2;
	public static int			nextState;
	private static int		nextParam;




	/**
	 * Ends the external-event wait: returns GameLoop2 to loading and clears frameBusy so update
	 * resumes normal handling.
	 */
	public static void finishExternal()
	{
		GameLoop2.enterLoading();
		FrameTimer.frameBusy = false;
	}




	public static void update()
	{
		FrameTimer.inLoop = false;

		if (FrameTimer.frameBusy)
		{
			Log.info("Waiting for user to return from external event...");
			GameLoop2.drawFrame();
			SoftKeys.draw();
			KeyState.advanceKeys();
			// While waiting, no state handler runs; a release of the 2049 key mask ends the wait.
			if (KeyState.isReleased(2049))
			{
				FrameTimer.frameBusy = false;
			}
		}else if (pending)
		{
			//#mdebug
			Log.info("PMStateManager.start(): new state [" + StateManager.nextState + "]");
			//#enddebug
			runState(StateManager.currentState, 2);
			StateManager.previousState = StateManager.currentState;
			// Pending is cleared before the enter handler runs, so a setState made inside it stays
			// pending for the next update.
			pending = false;
			runState(StateManager.currentState = StateManager.nextState, 0);
			// Keys are cleared so the press that caused the switch does not reach the new state.
			KeyState.clearKeys();
		}else if (SpriteCache.flushPending())
		{
			// No update action runs on a switching frame.
			runState(StateManager.currentState, 1);
		}

		// Checked after the handlers, so an exception or a switch to -1 in this same call stops
		// the game at once.
		if (StateManager.currentState == -1)
		{
			Log.info("Exiting game");
			SoundManager.stopAll();
			SoundManager.applySoundSetting();
			SDKMIDlet.stopRunning();
		}
	}




	public static void setState(int state, int param)
	{
		//#mdebug
		Log.info("PMStateManager.set(): " + state);
		//#enddebug
		if (StateManager.pending)
		{
			//#mdebug
			Log.info("PMStateManager.set(): WARNING! Setting state twice in one frame.");
			//#enddebug
		}

		// A second call before update only logs; the last state and param win. The param is read
		// only by enter handlers.
		StateManager.nextState = state;
		StateManager.nextParam = param;
		StateManager.pending = true;
	}




	// action: 0 = enter, 1 = update, 2 = exit
	private static void runState(int state, int action)
	{
		// Negative states, -2 at start and -1 for exit, have no handlers; unknown numbers fall
		// through the switch and do nothing.
		if (state < 0)
		{
			return;
		}

		try
		{
			switch (state)
			{
				case 0:
					switch (action)
					{
						case 1:
							IntroScreen.update();
							break;
						case 0:
							IntroScreen.restart();
							break;
						case 2:
							IntroScreen.exit();
							break;
					}
					break;
	
				case 6:
					switch (action)
					{
						case 1:
							Session.update();
							break;
						case 0:
							Session.showMainMenu();
							break;
						case 2:
							Session.release();
							break;
					}
					break;
	
				case 5:
					switch (action)
					{
						case 1:
							LevelMenu.update();
							break;
						case 0:
							LevelMenu.selectLevel(StateManager.nextParam);
							break;
						case 2:
							LevelMenu.stop();
							break;
					}
					break;
	
				case 10:
					switch (action)
					{
						case 1:
							LevelSelect.drawMenu();
							break;
						case 0:
							LevelSelect.enter();
							break;
						case 2:
							LevelSelect.exit();
							break;
					}
					break;
	
				case 11:
					switch (action)
					{
						case 0:
							SharedState.tickCount = 0;
							break;
						case 1:
							switch (SharedState.tickCount)
							{
								// State 11 loads one stage per update, counted by tickCount: index
								// and tables, level data, save or reset, language, sounds, then a
								// switch to state 1 with param 0 if chooseLanguage, else 2. Later
								// ticks only keep counting.
								case 0:
									PackFile.loadIndex();
									TrigTables.initTables();
									break;
								case 1:
									GameLoop2.loadLevelData();
									break;
								case 2:
									// A failed save load falls back to GameLoop2.resetState.
									if (!SaveGame.load())
									{
										GameLoop2.resetState();
									}
									break;
								case 3:
									SharedState.chooseLanguage = GameLoop2.applyLanguage();
									break;
								case 4:
									Effects.loadSounds();
									SoundManager.soundEnabled = false;
									break;
								case 5:
									if (SharedState.chooseLanguage)
									{
										StateManager.setState(1, 0);
									}else
									{
										StateManager.setState(1, 2);
									}
									break;
							}
							SharedState.tickCount++;
							GameLoop2.updateFrame();
							FrameTimer.tickFrame();
							break;
					}
					break;
	
				case 8:
					switch (action)
					{
						case 1:
							GameBoard.tick();
							break;
						case 0:
							GameBoard.startLevel(StateManager.nextParam);
							break;
						case 2:
							GameBoard.resetIfNeeded();
							break;
					}
					break;
	
				case 4:
					switch (action)
					{
						case 1:
							GameLoop.tick();
							break;
						case 0:
							GameLoop.reset();
							break;
						case 2:
							GameLoop.restore();
							break;
					}
					break;
	
				case 2:
					switch (action)
					{
						case 1:
							Input.renderFrame();
							break;
						case 0:
							Input.loadLevel(StateManager.nextParam);
							break;
						case 2:
							Input.reset();
							break;
					}
					break;
	
				case 3:
					switch (action)
					{
						case 1:
							ScriptRunner.update();
							break;
						case 0:
							ScriptRunner.reset();
							break;
						case 2:
							ScriptRunner.processQueue();
							break;
					}
					break;
	
				case 7:
					switch (action)
					{
						case 1:
	
							// State 7 advances its track by 40, clears the 240 by 298 screen and
							// draws each visible entity in drawOrder around the centre (120, 149).
							final boolean ready = Track.advance(40);
							Screen.setColor(0x101010);
							Screen.fillRect(0, 0, 240, 298);
	
							int i,
								size = 24720000;
	
							final int mapX = 240 >> 1;
							final int mapY = 298 >> 1;
							for (i = 0; i < EntityAttributes.drawOrder.length; i++)
							{
								final short objectIdx = EntityAttributes.drawOrder[i];
								if (EntityAttributes.visible[objectIdx])
								{
									// Screen x comes from offsetX and screen y from offsetY. Each is
									// scaled by size and shifted down 15, then added to the
									// centre.
									int newX = mapX + (FixedMath.mulFixed(
										EntityAttributes.offsetX[objectIdx], size) >> 15),
										newY = mapY
											+ (FixedMath.mulFixed(
												EntityAttributes.offsetY[objectIdx], size) >> 15);
	
									// Example: scale 100 becomes 1600 times 61800 (size / 400)
									// shifted right by 16, which is 1508.
									final int scale = FixedMath.mulFixed(
										EntityAttributes.scales[objectIdx] << 4,
										size / 400);
	
									final byte[] clips = EntityAttributes.frameData[EntityAttributes.shapeIndices[objectIdx]];
									ShapeRenderer.renderCommands(clips, newX, newY, scale,
										EntityAttributes.angles[objectIdx],
										EntityAttributes.flipped[objectIdx]);
								}
							}
	
							// Once the track reports ready, GameLoop.start is handed returnState.
							if (ready)
							{
								GameLoop.start(ScoreCounter.returnState, 0);
							}
	
							FrameTimer.tickFrame();
	
							break;
						case 0:
							int set_id = StateManager.nextParam;
	
							// -1 means no return target, so the state entered from is used; a
							// value set beforehand is kept, and this state's exit resets it to -1.
							if (ScoreCounter.returnState == -1)
							{
								ScoreCounter.returnState = StateManager.previousState;
							}
	
							// Reads must follow the file layout: end position, type count and
							// types, entity count, slot count, event count and events.
							PackFile.seekToFile((short) set_id);
	
							Track.endPosition = PackFile.readShort();
	
							EntityAttributes.types = new short[PackFile.readShort()];
							for (i = 0; i < EntityAttributes.types.length; i++)
								EntityAttributes.types[i] = PackFile.readShort();
	
							short size2 = PackFile.readShort();
	
							EntityAttributes.shapeIndices = new short[size2];
							EntityAttributes.offsetX = new short[size2];
							EntityAttributes.offsetY = new short[size2];
							EntityAttributes.scales = new short[size2];
							EntityAttributes.angles = new short[size2];
							EntityAttributes.drawOrder = new short[size2];
							EntityAttributes.flipped = new boolean[size2];
							EntityAttributes.visible = new boolean[size2];
							EntityAttributes.resetAll();
	
							Track.activeSlots = new short[PackFile.readShort()];
							Track.events = new short[PackFile.readShort()];
							for (i = 0; i < Track.events.length; i++)
								Track.events[i] = PackFile.readShort();
	
							// Allocated on the first entry, sized by that set's type count, and
							// reused afterwards until a set has more types.
							if (EntityAttributes.frameData == null || EntityAttributes.frameData.length < EntityAttributes.types.length)
								EntityAttributes.frameData = new byte[EntityAttributes.types.length][];
	
							// Repeated types share one array loaded once; with types {5, 7, 5},
							// slot 2 reuses slot 0. Slots are nulled first so the null test below
							// does not see data from an earlier set.
							for (i = 0; i < EntityAttributes.types.length; i++)
							{
								EntityAttributes.frameData[i] = null;
								for (int j = 0; j < i; j++)
									if (EntityAttributes.types[i] == EntityAttributes.types[j])
									{
										EntityAttributes.frameData[i] = EntityAttributes.frameData[j];
										break;
									}
	
								if (EntityAttributes.frameData[i] == null)
									EntityAttributes.frameData[i] = PackFile.readFile(EntityAttributes.types[i]);
							}
	
							// Playback restarts at the beginning with every slot empty (-1).
							Track.eventIndex = 0;
							Track.elapsed = 0;
							Track.position = 0;
							Track.stopped = false;
	
							for (i = 0; i < Track.activeSlots.length; i++)
								Track.activeSlots[i] = -1;
	
							break;
						case 2:
							ScoreCounter.returnState = -1;
							break;
					}
					break;
	
				case 1:
					switch (action)
					{
						case 1:
							LevelState.update();
							break;
						case 0:
							LevelState.changeScreen(StateManager.nextParam);
							break;
						case 2:
							LevelState.reloadScreen();
							break;
					}
					break;
	
				case 9:
					switch (action)
					{
						case 1:
							Timer.update();
							break;
						case 0:
							Timer.enter();
							break;
						case 2:
							Timer.exit();
							break;
					}
					break;
			}
		}catch (final Exception e)
		{
			// Any handler exception switches to -1, and update then stops the game in the same
			// call.
			e.printStackTrace();
			StateManager.currentState = -1;
		}
	}

}
