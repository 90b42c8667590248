/*
 * Text is wrapped by TextRenderer to the width left beside a portrait sprite, grouped into pages
 * of at most four lines, and shown on a panel that rises from y 298 while the portrait slides in.
 * start sets all shared static state and must run before update(false). update(false) is called
 * once per frame to scroll, type out one character per frame, run the page timer and take skip
 * keys. update(true) slides everything back out, and stop or unloadSlots null the text so
 * non-closing updates return at once. ScriptRunner learns the end through textDone and waitUntil.
 */
package unnamed;

/**
 * Controls level text display.
 * Manages scrolling text animation, paging through long messages,
 * progress tracking, and skip/advance input handling.
 */
public final class LevelController {
	/** True when the current level text has finished displaying. */
	public static boolean textDone;
	/** True when scroll has reached its final position. */
	private static boolean atEnd;
	private static TaggedString fullText;

	/** The text segment currently being displayed (paginated subset of levelParts). */
	private static TaggedString pageText = new TaggedString();
	/** Full text split into lines. */
	private static TaggedString[] levelParts;
	/** Index into levelParts for next page load. */
	private static int partIndex;
	/** Total characters revealed in current page (drives the typewriter effect). */
	private static int stepCount;
	/**
	 * Panel top where scrolling stops, 274 minus heightSpan: four 12 px lines give 226.
	 */
	private static int finalY;
	/**
	 * Top edge of the panel; at 298 drawBackground fills nothing.
	 */
	public static int scrollY = 298;
	public static boolean loaded;
	/**
	 * Text height: four lines when paged, otherwise at least three.
	 */
	private static int heightSpan;
	/**
	 * Portrait slot for start and update; slot 0 puts the portrait on the left, and update clamps
	 * values past the table end to the last entry.
	 */
	public static int selectedIndex = -1;
	public static int slotIndex = -1;
	private static int[] slotTable;
	/**
	 * -1 moves the panel up 7 px per frame, 1 moves it down.
	 */
	private static int scrollDir = -1;
	/**
	 * Portrait slide-in percentage, derived from how far the panel has risen.
	 */
	private static int progress;
	/**
	 * Keeps progress at 100 across a following start; cleared by stop unless a mission is ending.
	 */
	private static boolean reachedTop = false;
	/**
	 * Closing slide percentage, 7 per frame; at 100 or more the next closing update calls
	 * reset(true).
	 */
	private static int exitProgress = 0;
	private static long prevFrameTime;
	private static long frameTime;
	private static int frameDelta;
	/** Total number of pages for full message. */
	private static int pageCount;
	/** Current page being displayed (1-based). */
	private static int pageIndex;
	/** Number of text sub-parts loaded for current page. */
	private static int partsLoaded;
	/** Remaining time (ms) before auto-advancing to next page. */
	private static int idleTime;
	/** Elapsed ms since level text started (used to delay input acceptance). */
	private static int elapsedTime;
	/**
	 * Lets the two-second hold after the last character apply once; only start clears it.
	 */
	private static boolean holdApplied;
	/** Set by user input to advance to next page or level end. */
	private static boolean pauseRequested;

	private static void drawBackground(int y) {
		Screen.setColorRgb(205, 190, 154);
		Screen.fillRect(0, y, 241, 298 - y);
	}

	public static void update(boolean closing) {
		if (pageText == null && !closing) {
			return;
		} else {
			prevFrameTime = frameTime;
			frameDelta = (int)((frameTime = System.currentTimeMillis()) - prevFrameTime);
			// While the script waits, keys are dropped for the first 600 ms, matching the 600 ms
			// gate on skipping below.
			if (ScriptRunner.scriptWaiting && elapsedTime < 600) {
				KeyState.clearKeys();
			}

			if (closing) {
				atEnd = false;
				if (exitProgress >= 100) {
					reset(true);
					return;
				}

				if (scrollY < 298) {
					drawBackground(scrollY += 7);
					exitProgress += 7;
					if (slotIndex == 0) {
						int sprite = slotTable[slotIndex];
						// Slides left by exitProgress percent of the width: exitProgress 50 and
						// width 40 give x -20.
						int x = (-exitProgress * SpriteCache.width[slotTable[slotIndex]]) / 100;
						int y =  (298 - SpriteCache.height[slotTable[slotIndex]] - 18 - 6);
						SpriteCache.drawSprite(sprite, x, y);
					} else {
						int slot = slotIndex;
						if (slotIndex > slotTable.length - 1) {
							slot = slotTable.length - 1;
						}

						int sprite = slotTable[slot];
						int x = 240 - SpriteCache.width[slotTable[slot]] + (exitProgress * SpriteCache.width[slotTable[slot]]) / 100;
						int y =  (298 - SpriteCache.height[slotTable[slot]] - 18 - 6);
						SpriteCache.drawSprite(sprite, x, y);
					}
				}

			} else {
				int textLength = pageText.getLength();
				drawBackground(scrollY);
				atEnd = false;
				scrollY += scrollDir * 7;
				if ((scrollDir != -1 || scrollY > finalY) && (scrollDir != 1 || scrollY < finalY)) {
					if (!reachedTop) {
						// With heightSpan 48, one step gives scrollY 291 and progress 100*7/66 =
						// 10.
						progress = Math.min(100, (100 * (298 - scrollY)) / (18 + heightSpan));
					}
				} else {
					scrollY = finalY;
					atEnd = true;
					progress = 100;
					reachedTop = true;
				}

				// After arrival each frame moves and re-clamps the panel to finalY, so one more
				// character shows per frame.
				if (scrollY == finalY) {
					++stepCount;
				}

				elapsedTime += frameDelta;
				int slot = selectedIndex > slotTable.length - 1 ? slotTable.length - 1 : selectedIndex;
				int sprite = slotTable[slot];
				int spriteWidth = SpriteCache.width[sprite];
				int spriteHeight = SpriteCache.height[slotTable[slot]];
				if (slot == 0) {
					SpriteCache.drawSprite(slotTable[slot], (-spriteWidth + (progress * spriteWidth) / 100), 298 - spriteHeight - 18 - 6);
					if (atEnd) {
						TextRenderer.drawTextLeft(spriteWidth + 2, scrollY + 2, 240 - spriteWidth - 4, pageText, stepCount <= textLength ? stepCount : textLength);
						// True on the first frame after the whole page is visible; the timer is
						// raised to at least 2000 ms.
						if (stepCount == textLength + 1 && !holdApplied) {
							if (idleTime < 2000) {
								idleTime = 2000;
							}
							holdApplied = true;
						}
					}
				} else {
					SpriteCache.drawSprite(slotTable[slot], (240 - ((progress * spriteWidth) / 100)), 298 - spriteHeight - 18 - 6);
					if (atEnd) {
						TextRenderer.drawTextLeft(2, scrollY + 2, 240 - spriteWidth - 4, pageText, stepCount <= textLength ? stepCount : textLength);
						if (stepCount == textLength + 1 && !holdApplied) {
							if (idleTime < 2000) {
								idleTime = 2000;
							}
							holdApplied = true;
						}
					}
				}

				// A press first completes the typing; only a press on a fully shown page ends it.
				if (idleTime > 0 && !ScriptRunner.waitingForAnswer) {
					int softKey = SoftKeys.selectSoftKey(ScriptRunner.leftSoftKey, 2);
					if ((KeyState.isPressed(1) || softKey == ScriptRunner.leftSoftKey) && elapsedTime >= 600) {
						if (stepCount < textLength) {
							stepCount = textLength + 1;
						} else {
							pauseRequested = true;
						}
					}
				}

				// A request skips the countdown so the page change below happens in the same
				// frame.
				if (idleTime > 0 && !pauseRequested) {
					idleTime -= frameDelta;
				} else if (stepCount > textLength) {
					// The last page finishes the text; earlier pages load the next up to four
					// lines from partIndex.
					if (pageIndex == pageCount) {
						textDone = true;
						ScriptRunner.waitUntil = 0L;
					} else if (pageIndex < pageCount) {
						stepCount = 0;
						++pageIndex;
						partsLoaded = 1;
						int next = partIndex;
						int end;
						if ((end = Math.min(partIndex += 4, levelParts.length)) > 0) {
							pageText = levelParts[next];
							++next;

							for (; next < end; ++next) {
								pageText = TextRenderer.concatText(pageText, levelParts[next]);
								++partsLoaded;
							}
						}

						// 3777 ms per line: 15111 for four lines, 3780 for one.
						idleTime = 15111 - 3777 * (4 - partsLoaded);
					}
				} else if (stepCount <= textLength) {
					stepCount = textLength + 1;
					if (!holdApplied) {
						if (idleTime < 2000) {
							idleTime = 2000;
						}
						holdApplied = true;
					}
				}

				if (pauseRequested) {
					pauseRequested = false;
				}

			}
		}
	}

	/**
	 * start uses the partial form for single-page text; the full form, run when the exit ends,
	 * also clears pageCount.
	 */
	private static void reset(boolean full) {
		if (full) {
			exitProgress = 100;
			pageCount = 0;
		}

		partIndex = 0;
		frameTime = prevFrameTime = System.currentTimeMillis();
		elapsedTime = 0;
		idleTime = 0;
		pauseRequested = false;
	}

	/**
	 * With more than four lines the first page holds four, pageCount rounds up (10 lines give 3),
	 * and ScriptRunner.waitUntil is set 1550 ms per line ahead; otherwise one page shows all
	 * lines.
	 */
	public static void start(TaggedString s, int index) {
		fullText = s;
		pageIndex = 1;
		elapsedTime = 0;
		holdApplied = false;
		pauseRequested = false;
		textDone = false;
		long now = System.currentTimeMillis();
		pageText = fullText;
		selectedIndex = index;
		loadSlots();
		loaded = false;
		int sprite = slotTable[selectedIndex];
		int textWidth = 236 - SpriteCache.width[sprite];
		TextRenderer.selectImage(0);
		short[] lineInfo;
		// lineInfo[0] is the line count; line i spans lineInfo[i+1] to lineInfo[i+2].
		levelParts = new TaggedString[(lineInfo = TextRenderer.loadGlyphs(pageText, textWidth))[0]];

		for (int line = 0; line < lineInfo[0]; ++line) {
			levelParts[line] = TextRenderer.subText(pageText, lineInfo[line + 1], lineInfo[line + 2]);
		}

		short lineCount = lineInfo[0];
		int lineHeight = TextRenderer.selectFontHeight(0);
		if (lineCount > 4) {
			heightSpan = lineHeight << 2;
			pageCount = (levelParts.length + 4 - 1) / 4;
			partIndex = 4;
			ScriptRunner.waitUntil = now + levelParts.length * 1550;
			loaded = true;
			if ((partsLoaded = Math.min(partIndex, levelParts.length)) > 0) {
				pageText = levelParts[0];

				for (int line = 1; line < partsLoaded; ++line) {
					pageText = TextRenderer.concatText(pageText, levelParts[line]);
				}
			}
		} else {
			reset(false);
			pageCount = 1;
			heightSpan = Math.max(3, levelParts.length) * lineHeight;
			partsLoaded = levelParts.length;
		}

		idleTime = 15111 - 3777 * (4 - partsLoaded);
		finalY =  (280 - heightSpan - 6);
		if (!reachedTop) {
			scrollY = 298;
			progress = 0;
		} else {
			progress = 100;
		}

		// With reachedTop set, scrollY keeps its value, so the panel may move down to a lower
		// finalY.
		if (finalY > scrollY) {
			scrollDir = 1;
		} else {
			scrollDir = -1;
		}

		stepCount = 0;
		frameTime = System.currentTimeMillis();
	}

	/**
	 * force clears the slide state even when a mission is ending.
	 */
	public static void stop(boolean force) {
		if (!ScriptRunner.missionEnding || force) {
			exitProgress = 0;
			reachedTop = false;
		}

		textDone = true;
		atEnd = false;
		pageText = null;
		fullText = null;
		scrollY = 298;
	}

	/**
	 * Builds the table only when none exists, so repeated starts reuse it.
	 */
	public static void loadSlots() {
		if (slotTable == null) {
			slotTable = TileIds.createRange(12, 1493);
		}

	}

	public static void unloadSlots() {
		SpriteCache.releaseRange(1493, 12);
		slotTable = null;
		pageText = null;
		fullText = null;
		levelParts = null;
	}
}
