/*
 * Runs a frame-driven state machine and holds the tables loaded from one data file. requestState
 * queues a target state, and updateStateMachine, called each frame, applies it by sending code 2
 * to the old state and code 0 to the new one; when no switch is pending it sends code 1 to the
 * current state while Engine.isTransitioning() holds. While Engine.nextScene is set the machine
 * only redraws and waits, until a flag check or resumeFromWait clears it. loadTables fills
 * parallel arrays that share one record index, and a state of -1 ends the game.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

public final class GameLogic
{
  private static boolean statePending;
  public static int previousState;
  public static int activeState;
  public static int pendingState;
  private static int pendingParam;
  
  private static int lastLane;
  private static int currentLane;
  private static int cursorIndex;
  private static int[][] paletteTable;
  private static int[][] spellSizes;
  private static int[][] keyMap;
  private static int[] frameIndices;
  private static int[] dirXWide;
  private static int[] dirYWide;
  private static int[] dirYAlt;
  private static short[] colorTable;
  private static byte[] animTimers;
  private static byte[] byteTable;
  private static int[][][] frameData;
  private static int[][][] frameBounds;
  private static int[][] commandTable;
  private static byte[][] cachedFiles;
  private static byte[][] dataBlocksB;
  private static boolean[] bufferFlags;
  private static int[] bufferA;
  private static int[] bufferB;
  private static boolean[][] frameValid;
  private static int[][] animationTable;
  public static int currentFrame;
  private static String[] labelNames;
  
  /**
   * cursorIndex is recomputed only when the lane differs from the one stored in lastLane on the
   * previous call, so repeating the same lane keeps the cursor where it is.
   */
  private static void setCurrentState(int lane) {
    currentLane = lane;
    
    if (lastLane != currentLane) {
      cursorIndex = findActiveSlot(0);
    }
    
    lastLane = currentLane;
  }
  
  /**
   * Keeps bits 16 to 23; for example 0x00AB1234 gives 0xAB.
   */
  private static int extractSecondByte(int value) {
    return (value >> 16) & 255;
  }

  /**
   * The reads must follow the file layout exactly: per record a block count, a flag byte (only 1
   * means true), a byte, an int, one skipped byte and two int arrays, then per block an int, two
   * bytes and an int array. Every array indexed by record is sized by the same count.
   */
  public static void loadTables(short mode) {
    currentLane = -1;

    seekToFile((short) 4123);
    int count = readUnsignedByte();

    frameData = new int[count][][];
    frameBounds = new int[count][][];
    commandTable = new int[count][];
    cachedFiles = new byte[count][];
    dataBlocksB = new byte[count][];
    bufferA = new int[count];
    bufferB = new int[count];
    bufferFlags = new boolean[count];
    frameValid = new boolean[count][];

    for (int i = 0; i < count; i++) {
      int blockCount = readUnsignedByte();
      frameData[i] = new int[blockCount][];
      commandTable[i] = new int[blockCount];
      cachedFiles[i] = new byte[blockCount];
      dataBlocksB[i] = new byte[blockCount];
      frameValid[i] = new boolean[blockCount];
      bufferFlags[i] = (readUnsignedByte() == 1);
      bufferA[i] = readUnsignedByte();
      bufferB[i] = readInt();
      readUnsignedByte();

      frameBounds[i] = new int[2][];
      frameBounds[i][0] = readIntArray();
      frameBounds[i][1] = readIntArray();

      for (int j = 0; j < blockCount; j++) {
        commandTable[i][j] = readInt();
        cachedFiles[i][j] = readByte();
        dataBlocksB[i][j] = readByte();
        frameData[i][j] = readIntArray();
        frameValid[i][j] = true;
      }
    }
  }

  /**
   * The length prefix is one unsigned byte, so arrays hold 0 to 255 ints, and 0 gives an empty
   * array.
   */
  private static int[] readIntArray() {
    int[] values = new int[readUnsignedByte()];

    for (int i = 0; i < values.length; i++) {
      values[i] = readInt();
    }

    return values;
  }

  public static void resumeFromWait() {
    Engine.flushFrame();
    Engine.nextScene = false;
  }

  public static void updateStateMachine() {
    Engine.charCount = false;

    if (Engine.nextScene) {
      Engine.log("Waiting for user to return from external event...");
      Engine.pauseSound();
      drawOutlines();
      Engine.refreshScreen();

      if (Engine.hasFlag(2049)) {
        Engine.nextScene = false;
      }
    }

    else if (statePending) {
      Engine.log(new StringBuffer().append("Backbuffer.PMStateManager_start(): new state [").append(pendingState).append("]").toString());
      dispatchEvent(activeState, 2);
      // previousState keeps the state being left.
      previousState = activeState;
      // Cleared before the new state receives code 0, so a requestState made inside that handler
      // stays pending and is applied on the next frame.
      statePending = false;
      dispatchEvent(activeState = pendingState, 0);
      Engine.commitState();
    }
    
    else if (Engine.isTransitioning()) {
      dispatchEvent(activeState, 1);
    }

    // Checked after every branch, so a switch to -1 ends the game in the same frame.
    if (activeState == -1) {
      Engine.log("Exiting game");
      SoundManager.stopAll();
      SoundManager.applySoundSetting();
      SDKMIDlet.c();
    }
  }

  /**
   * Only the last request before the next update takes effect; an earlier pending one is
   * overwritten and a warning is logged.
   */
  public static void requestState(int state, int param) {
    Engine.log(new StringBuffer().append("Backbuffer.PMStateManager_set(): ").append(state).toString());
    
    if (statePending) {
      Engine.log("Backbuffer.PMStateManager_set(): WARNING! Setting state twice in one frame.");
    }
    
    pendingState = state;
    pendingParam = param;
    statePending = true;
  }
  
}
