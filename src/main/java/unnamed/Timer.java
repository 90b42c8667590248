/*
 * Runs an upgrade shop screen. enter loads texts and sprites, or skips straight to the next state;
 * update runs once per frame to handle input, apply purchases and draw; exit releases what enter
 * retained and saves. A purchase spends ScriptRunner.persistentCounters[0] and raises the counter
 * chosen by statIndices. That counter's current value also indexes the cost row, so the price
 * depends on levels already owned. state 0 is browsing, 1 is a confirmation dialog, and 2 is a
 * pending state change.
 */
package unnamed;

public final class Timer {
	private static int previousState;
	private static int state;
	private static int tabIndex;
	private static int itemIndex;
	private static int lastTab;
	private static int lastItem;
	private static int pendingState;
	private static int pendingLevel;
	private static int flashTimer;
	private static boolean canAfford;
	private static int[] levelIds;
	private static int[][] upgradeAmounts;
	private static int[][] maxLevels;
	private static int[][] statIndices;
	private static int[][][] costTable;
	private static int[][] descriptionIds;
	private static TaggedString titleImage;
	private static TaggedString tabImageA;
	private static TaggedString tabImageB;
	private static TaggedString tabImageC;
	private static TaggedString shopItemA;
	private static TaggedString shopItemB;
	private static TaggedString shopItemC;
	private static TaggedString shopItemD;
	private static TaggedString shopItemE;
	private static TaggedString selectedItem;
	private static TaggedString coinIcon;
	private static TaggedString itemDescription;

	/**
	 * The shop opens only when highestLevel is above 1 and levelIndex is below 14. Otherwise it moves
	 * on at once: to state 3 from level 14 onward, or else to the levelIds entry after the current
	 * level's slot.
	 */
	public static void enter() {
		if (InputState.highestLevel > 1 && InputState.levelIndex < 14) {
			FrameTable.playFrame(10);
			Timer.titleImage = TextRenderer.loadTextById(73);
			Timer.tabImageA = TextRenderer.loadTextById(70);
			Timer.tabImageB = TextRenderer.loadTextById(71);
			Timer.tabImageC = TextRenderer.loadTextById(72);
			TextRenderer.loadTextById(74);
			Timer.shopItemA = TextRenderer.loadTextById(55);
			Timer.shopItemB = TextRenderer.loadTextById(56);
			Timer.shopItemC = TextRenderer.loadTextById(57);
			Timer.shopItemD = TextRenderer.loadTextById(59);
			Timer.shopItemE = TextRenderer.loadTextById(60);
			Timer.coinIcon = TextRenderer.loadTextById(75);
			// exit releases these same ranges, so any range added here needs a matching release
			// there.
			SpriteCache.retainRange(12, 3);
			SpriteCache.retainRange(15, 2);
			SpriteCache.retainRange(27, 4);
			SpriteCache.retainRange(31, 6);
			SpriteCache.retainRange(15, 2);
			Hud.enableInput();
			SpriteCache.retainRange(1029, 7);
		} else if (InputState.levelIndex >= 14) {
			StateManager.setState(1, 3);
		} else {
			StateManager.setState(1, Timer.levelIds[LevelMenu.findSlotIndex(InputState.levelIndex) + 1]);
		}
	}

	/**
	 * Releases every range enter retained and drops the loaded texts before saving.
	 */
	public static void exit() {
		SpriteCache.releaseRange(12, 3);
		SpriteCache.releaseRange(15, 2);
		SpriteCache.releaseRange(27, 4);
		SpriteCache.releaseRange(31, 6);
		SpriteCache.releaseRange(15, 2);
		SpriteCache.releaseRange(1029, 7);
		Hud.disableInput();
		Timer.tabImageA = null;
		Timer.tabImageB = null;
		Timer.tabImageC = null;
		Timer.shopItemA = null;
		Timer.shopItemB = null;
		Timer.shopItemC = null;
		Timer.shopItemD = null;
		Timer.shopItemE = null;
		Timer.selectedItem = null;
		Timer.coinIcon = null;
		Timer.itemDescription = null;
		SaveGame.save();
		FrameTimer.collectGarbage();
	}

	/**
	 * Draws total markers spaced 13 pixels apart, ending at x 212. With total 4, rows 0 to 3 sit
	 * at 173, 186, 199 and 212. Rows below filled use sprite 36 and the rest use 35. When
	 * highlight is non-negative, the last filled row blinks on bit 2 of highlight, switching every
	 * four frames. While highlight is still within Combat.hitFrames, that row also gets a
	 * hit-frame overlay.
	 */
	private static void drawLevelBars(int y, int filled, int total, int highlight) {
		for (int row = 0; row < total; ++row) {
			int x = 225 - (total - row) * 13;
			int spriteId = 36;
			if (row >= filled) {
				spriteId = 35;
			}
			if (highlight >= 0 && row == filled - 1 && (highlight & 0x4) == 0x0) {
				spriteId = 35;
			}
			SpriteCache.drawSprite(spriteId, x, y + 2);
			if (highlight >= 0 && row == filled - 1 && highlight < Combat.hitFrames.length) {
				SpriteCache.drawSprite(1029 + Combat.hitFrames[highlight], x, y);
			}
		}
	}

	public static void update() {
		// animationTick cycles from 0 to 17. The tab arrows use it divided by 4 to bob.
		if (LevelState.animationTick++ > 16) {
			LevelState.animationTick = 0;
		}
		// A pending transition is applied at the start of the next frame, and state returns to
		// browsing.
		if (Timer.state == 2) {
			StateManager.setState(Timer.pendingState, Timer.pendingLevel);
			Timer.state = 0;
			return;
		}
		// canAfford is computed further down in this method, so this check uses the previous
		// frame's value.
		int dir = 1;
		if (!Timer.canAfford) {
			dir = -1;
		}
		switch (SoftKeys.selectSoftKeyOrPress(dir, 4, true)) {
		// The first confirm opens the dialog and loads that item's description. A second confirm
		// buys only when the counter is below its max level and counter 0 covers the cost, then
		// starts a 30-frame flash on that row. Example: counter 0 at 400 and the stat at 1 gives
		// cost 300; counter 0 drops to 100 and the stat rises to 2.
		case 1: {
			if (Timer.state == 0) {
				Timer.previousState = Timer.state;
				Timer.state = 1;
				Timer.itemDescription = TextRenderer.loadTextById(Timer.descriptionIds[Timer.tabIndex][Timer.itemIndex]);
				break;
			}
			if (Timer.state != 1) {
				break;
			}
			Timer.state = Timer.previousState;
			int statIndex = Timer.statIndices[Timer.tabIndex][Timer.itemIndex];
			int counter = ScriptRunner.persistentCounters[statIndex];
			int maxLevel = Timer.maxLevels[Timer.tabIndex][Timer.itemIndex];
			// The cost is read before the max check. At counter 4 this reads the trailing 0 of the
			// five-entry row.
			int cost = Timer.costTable[Timer.tabIndex][Timer.itemIndex][counter];
			int amount = Timer.upgradeAmounts[Timer.tabIndex][Timer.itemIndex];
			if (counter < maxLevel && ScriptRunner.persistentCounters[0] >= cost) {
				ScriptRunner.persistentCounters[0] -= cost;
				ScriptRunner.persistentCounters[statIndex] += amount;
				Timer.flashTimer = 30;
				Timer.lastTab = Timer.tabIndex;
				Timer.lastItem = Timer.itemIndex;
				break;
			}
			break;
		}
		// Back while browsing schedules a move to the next level's id. While the dialog is open,
		// Back only closes it.
		case 4: {
			if (Timer.state == 0) {
				Timer.state = 2;
				Timer.pendingState = 1;
				Timer.pendingLevel = Timer.levelIds[LevelMenu.findSlotIndex(InputState.levelIndex) + 1];
				break;
			}
			if (Timer.state == 1) {
				Timer.state = Timer.previousState;
				break;
			}
			break;
		}
		}
		// Navigation works only while browsing. Changing tab resets the item to 0. The
		// direct-select keys pick items 0, 1 and 2; item 2 only on tab 0, the only tab with three
		// items.
		if (Timer.state == 0) {
			if (KeyState.isPressed(16) && Timer.tabIndex < 2) {
				++Timer.tabIndex;
				Timer.itemIndex = 0;
			}
			if (KeyState.isPressed(8) && Timer.tabIndex > 0) {
				--Timer.tabIndex;
				Timer.itemIndex = 0;
			}
			if (KeyState.isPressed(32) && Timer.itemIndex > 0) {
				--Timer.itemIndex;
			}
			if (KeyState.isPressed(64) && Timer.itemIndex < Timer.maxLevels[Timer.tabIndex].length - 1) {
				++Timer.itemIndex;
			}
			if (KeyState.isPressed(65536)) {
				Timer.itemIndex = 0;
			}
			if (KeyState.isPressed(131072)) {
				Timer.itemIndex = 1;
			}
			if (KeyState.isPressed(262144) && Timer.tabIndex == 0) {
				Timer.itemIndex = 2;
			}
		}
		Hud.drawPanel(0);
		if (Timer.state != 1) {
			if (Timer.tabIndex > 0) {
				SpriteCache.drawSprite(30, 30 - (LevelState.animationTick >> 2), 83);
			}
			if (Timer.tabIndex < 2) {
				SpriteCache.drawSprite(29, 210 + (LevelState.animationTick >> 2), 83);
			}
		}
		SpriteCache.drawSprite(31 + Timer.tabIndex, 120, 83);
		TextRenderer.drawTextCentered(0, 18, 240, Timer.titleImage, 0);
		TaggedString header = Timer.tabImageA;
		if (Timer.tabIndex == 1) {
			header = Timer.tabImageB;
		}
		if (Timer.tabIndex == 2) {
			header = Timer.tabImageC;
		}
		TextRenderer.drawTextCentered(0, 111, 240, header, 0);
		int cost;
		// A cost of 0 marks an item already at max level, so canAfford is false there whatever
		// counter 0 holds.
		Timer.canAfford = ((cost = Timer.costTable[Timer.tabIndex][Timer.itemIndex][ScriptRunner.persistentCounters[Timer.statIndices[Timer.tabIndex][Timer.itemIndex]]]) != 0 && cost <= ScriptRunner.persistentCounters[0]);
		TextRenderer.drawTextCentered(0, 251, 240, TextRenderer.loadTextAt(74, ScriptRunner.persistentCounters[0]), 3);
		// Tabs 1 and 2 fill only two entries. The row loop is bounded by the tab's item count, so
		// the empty third entry is never drawn.
		TaggedString[] items = new TaggedString[3];
		if (Timer.tabIndex == 0) {
			items[0] = Timer.shopItemA;
			items[1] = Timer.shopItemB;
			items[2] = Timer.shopItemC;
		} else if (Timer.tabIndex == 1) {
			items[0] = Timer.shopItemB;
			items[1] = Timer.shopItemC;
		} else if (Timer.tabIndex == 2) {
			items[0] = Timer.shopItemD;
			items[1] = Timer.shopItemE;
		}
		Timer.selectedItem = items[Timer.itemIndex];
		for (int slot = 0; slot < Timer.maxLevels[Timer.tabIndex].length; ++slot) {
			// Rows start at 149 and are 27 pixels apart. An item whose next cost is non-zero gets
			// that cost appended and an icon after its text.
			int y = 149 + slot * 27;
			int cost2;
			if ((cost2 = Timer.costTable[Timer.tabIndex][slot][ScriptRunner.persistentCounters[Timer.statIndices[Timer.tabIndex][slot]]]) > 0) {
				items[slot] = TextRenderer.concatText(items[slot], TextRenderer.intToText(cost2));
			}
			TextRenderer.drawText(15, y, items[slot], 3);
			if (cost2 > 0) {
				SpriteCache.drawSprite(34, 15 + TextRenderer.measureText(items[slot], 3), y);
			}
			// Only the last purchased row, on the tab where it was bought, gets highlight 30 -
			// flashTimer, counting from 0 to 29 during the flash. Every other row passes -1.
			if (Timer.flashTimer > 0 && Timer.lastTab == Timer.tabIndex && slot == Timer.lastItem) {
				drawLevelBars(y + TextRenderer.selectFontHeight(3) / 2, ScriptRunner.persistentCounters[Timer.statIndices[Timer.tabIndex][slot]], Timer.maxLevels[Timer.tabIndex][slot], 30 - Timer.flashTimer);
			} else {
				drawLevelBars(y + TextRenderer.selectFontHeight(3) / 2, ScriptRunner.persistentCounters[Timer.statIndices[Timer.tabIndex][slot]], Timer.maxLevels[Timer.tabIndex][slot], -1);
			}
		}
		if (Timer.flashTimer > 0) {
			--Timer.flashTimer;
		}
		Screen.setColor(13107200);
		// Two nested rectangles outline the selected row, each at least 27 pixels tall.
		Screen.drawRect(10, 149 + Timer.itemIndex * 27, 220, Math.max(27, TextRenderer.selectFontHeight(3)) + 2);
		Screen.drawRect(11, 150 + Timer.itemIndex * 27, 218, Math.max(27, TextRenderer.selectFontHeight(3)) + 2 - 2);
		// The confirmation dialog is drawn over the list, showing the item name, its description
		// and the text loaded as coinIcon.
		if (Timer.state == 1) {
			Screen.setColor(13107200);
			Screen.fillRect(13, 55, 214, 186);
			Screen.setColor(13483674);
			Screen.fillRect(14, 56, 212, 184);
			TextRenderer.drawTextCentered(15, 65, 210, Timer.selectedItem, 0);
			TextRenderer.drawTextCentered(15, 102, 210, Timer.itemDescription, 3);
			TextRenderer.drawTextCentered(15, 200, 210, Timer.coinIcon, 3);
		}
		Hud.drawFrame();
		FrameTimer.tickFrame();
	}

	static {
		// The shop tables are indexed [tab][item]. costTable adds a third index, the current
		// counter value, and its trailing 0 marks the max level. levelIds is indexed by a
		// LevelMenu slot plus one to give the next state id.
		Timer.previousState = 0;
		Timer.state = 0;
		Timer.tabIndex = 0;
		Timer.itemIndex = 0;
		Timer.levelIds = new int[] { 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 3 };
		Timer.upgradeAmounts = new int[][] { { 1, 1, 1 }, { 1, 1 }, { 1, 1 } };
		Timer.maxLevels = new int[][] { { 4, 4, 4 }, { 4, 4 }, { 4, 4 } };
		Timer.statIndices = new int[][] { { 1, 2, 3 }, { 5, 6 }, { 7, 9 } };
		Timer.costTable = new int[][][] { { { 150, 300, 500, 900, 0 }, { 150, 300, 500, 900, 0 }, { 150, 300, 500, 900, 0 } }, { { 150, 300, 500, 900, 0 }, { 150, 300, 500, 900, 0 } }, { { 150, 300, 500, 900, 0 }, { 150, 300, 500, 900, 0 } } };
		Timer.descriptionIds = new int[][] { { 65, 66, 67 }, { 63, 64 }, { 68, 69 } };
	}
}
