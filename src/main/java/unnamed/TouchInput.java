package unnamed;

/**
 * Dispatcher for finger touch and drag events on the touchscreen.
 *
 * <p>Each active touch zone is an array of seven {@code int} values:
 * <pre>{@code
 *  index  field
 *  0      zone type: 0 = button, 1 = joystick, 2 = value reporter
 *  1      bounding-box left edge (fixed-point screen units)
 *  2      bounding-box top edge (fixed-point screen units)
 *  3      zone width (fixed-point screen units)
 *  4      zone height (fixed-point screen units)
 *  5      zone-specific value (key bitmask for buttons and joysticks)
 *  6      state: button held flag, or packed joystick touch origin
 * }</pre>
 */
public final class TouchInput {

    // ── State ──

    /** The current array of active touch zones; null when no zones are set. */
    public static int[] regions;

    /** The key passed together with the current {@code regions} array. */
    private static int regionsKey = -1;

    /**
     * Direction bitmask lookup table indexed by (dy_zone + 1) * 3 + (dx_zone + 1).
     * Used by joystick zones to map direction offsets to keycode bits.
     */
    private static int[] directionMasks = new int[]{0b010000000, 0b000100000, 0b100000000,
            0b000001000, 0b000000000, 0b000010000, 0b1000000000, 0b001000000, 0b10000000000};

    // =====================================================================
    // Zone management
    // =====================================================================

    /**
     * Activates a new set of touch zones, or deactivates all zones if {@code n} is null.
     * Clears the state value in every zone of the new array.
     *
     * @param n        zone array to activate, or null to disable all touch input
     * @param zoneType identifier for this zone configuration; if unchanged, call is ignored
     */
    public static void setRegions(int zoneType, int[] n) {
        // An unchanged key returns before the zone states are cleared. A different key is needed
        // to force a reset. The key starts at -1.
        if (regionsKey == zoneType) return;

        regions = n;
        regionsKey = zoneType;

        if (regions != null) {
            // The array is read as seven-int zones, so its length must be a multiple of 7. Only
            // the state slot is cleared.
            for (int i = 0; i < regions.length; i += 7) {
                regions[i + 6] = 0;
            }
        }
    }

    // =====================================================================
    // Pointer event dispatch
    // =====================================================================

    /**
     * Dispatches a pointer-press event to all active touch zones.
     *
     * @param x pointer x coordinate in screen pixels
     * @param y pointer y coordinate in screen pixels
     */
    public static void press(int x, int y) {
        dispatchPointer(x, y, 0);
    }

    /**
     * Dispatches a pointer-drag event to all active touch zones.
     *
     * @param x drag x coordinate in screen pixels
     * @param y drag y coordinate in screen pixels
     */
    public static void drag(int x, int y) {
        dispatchPointer(x, y, 1);
    }

    /**
     * Dispatches a pointer-release event to all active touch zones.
     *
     * @param x release x coordinate in screen pixels
     * @param y release y coordinate in screen pixels
     */
    public static void release(int x, int y) {

        dispatchPointer(x, y, 2);
    }

    /**
     * Internal dispatcher called by {@link #press}, {@link #drag}, and {@link #release}.
     * Iterates all active zones and converts the absolute pointer position to
     * fixed-point coordinates relative to each zone, then updates pendingKeys/releasedKeys
     * or reports the values of type-2 zones, depending on the zone type.
     *
     * @param screenX pointer x position in screen pixels
     * @param screenY pointer y position in screen pixels
     * @param action  0 = press, 1 = drag, 2 = release
     */
    private static void dispatchPointer(int screenX, int screenY, int action) {
        if (FrameTimer.frameBusy) {
            // While busy, a press in the bottom-left corner or any release reports key bit 1.
            if (action == 0 && screenX < 30 && screenY > 259) {
                KeyState.pendingKeys |= 0b1;
            }

            if (action == 2) {
                KeyState.releasedKeys |= 0b1;
            }
        }

        // Outside the busy period, state 6 sends pointer input only to the session, and no zones
        // are checked.
        if (StateManager.currentState == 6 && !FrameTimer.frameBusy) {
            Session.handlePointer(screenX, screenY, action);
            return;
        }

        if (regions == null) return;

        // Convert screen coordinates to 16-bit fixed-point (0..65535 scaled to 240x298).
        int fxX = (screenX << 16) / 240;
        // For example, x 120 gives (120 << 16) / 240 = 32768, and y 149 gives 32768.
        int fxY = (screenY << 16) / 298;

        int o;

        for (o = 0; o < regions.length; o += 7) {
            if (0 == regions[o]) { // zone type 0: button

                // A release, or a press or drag outside the zone, ends a hold. The bits are
                // reported only on the held/not-held transition, so each hold reports its key
                // once.
                if (action != 2 && hitTest(fxX, fxY, o)) {
                    if (regions[o + 6] == 0) {
                        KeyState.pendingKeys |= regions[o + 5];
                        regions[o + 6] = 1; // Mark as active.
                    }
                } else {
                    if (regions[o + 6] == 1) {
                        KeyState.releasedKeys |= regions[o + 5];

                        regions[o + 6] = 0; // Mark as inactive.
                    }
                }
            }

            if (1 == regions[o]) { // zone type 1: joystick

                if (hitTest(fxX, fxY, o)) {
                    // Position within the zone, scaled by the zone size.
                    int normX = FixedMath.divFixed(fxX - regions[o + 1], regions[o + 3]);
                    int normY = FixedMath.divFixed(fxY - regions[o + 2], regions[o + 4]);

                    if (action == 0) {
                        // On press: record the touch origin as active data.
                        regions[o + 6] = ((normX & 0xffff) << 16) + (normY & 0xffff);
                    } else if (action == 1) {
                        if (regions[o + 6] != 0) {
                            // On drag: compute direction from the recorded origin.
                            int dx = normX - (regions[o + 6] >> 16 & 0xffff);
                            int dy = normY - (regions[o + 6] & 0xffff);

                            int dirIdx;

                            // Flag 0x8000 inverts both axes.
                            if ((regions[o + 5] & 0x8000) > 0) {
                                // Integer division makes any axis move under 8192 count as no
                                // movement. Each axis is clamped to -1..1. For example, dx 20000
                                // and dy -5000 give 3*1 + 1 + 1 = 5.
                                dirIdx = 3 * (1 + Math.min(1, Math.max(-1, -dy / 8192)))
                                        + 1 + Math.min(1, Math.max(-1, -dx / 8192));
                            } else {
                                dirIdx = 3 * (1 + Math.min(1, Math.max(-1, dy / 8192)))
                                        + 1 + Math.min(1, Math.max(-1, dx / 8192));
                            }

                            int mask;
                            // Only direction bits that this zone owns are reported. The centre
                            // index 4 maps to 0, so no movement reports nothing.
                            if ((mask = regions[o + 5] & directionMasks[dirIdx]) > 0) {
                                KeyState.pendingKeys |= mask;
                            }
                            // Every zone bit outside the current direction is released. When the
                            // mask is 0, all of the zone's bits are released.
                            KeyState.releasedKeys |= (regions[o + 5] ^ mask);
                        }
                    } else if (action == 2) {
                        // On release: a short tap reports key bit 1, then all zone bits are released.
                        if ((0b1 & regions[o + 5]) > 0) {
                            int dx = normX - (regions[o + 6] >> 16 & 0xffff);
                            int dy = normY - (regions[o + 6] & 0xffff);

                            // A release within 8192 of the origin on both axes counts as a tap.
                            if (Math.abs(dx) < 8192 && Math.abs(dy) < 8192) {
                                KeyState.pendingKeys |= 0b1;
                            }
                        }

                        KeyState.releasedKeys |= regions[o + 5];

                        regions[o + 6] = 0; // Clear active flag.
                    }
                } else {
                    // Leaving the zone during a drag releases its bits. The origin is always
                    // cleared, so moving back into the zone needs a new press.
                    if (action == 1 && regions[o + 6] != 0) {
                        KeyState.releasedKeys |= regions[o + 5];
                    }

                    regions[o + 6] = 0; // Clear active flag.
                }
            }

            if (2 == regions[o]) { // zone type 2: reports its value and position

                // Type-2 zones keep no state and report only while the pointer is inside the zone.
                if (hitTest(fxX, fxY, o)) {
                    int normX = FixedMath.divFixed(fxX - regions[o + 1], regions[o + 3]);
                    int normY = FixedMath.divFixed(fxY - regions[o + 2], regions[o + 4]);

                    int zoneValue = regions[o + 5];

                    if (action == 1) {
                        GameLoop2.reportDrag(zoneValue, normX, normY);
                    } else if (action == 0) {
                        GameLoop2.reportPress(zoneValue, normX, normY);
                    } else if (action == 2) {
                        GameLoop2.reportRelease(zoneValue, normX, normY);
                    }
                }
            }
        }
    }

    /**
     * Tests whether the fixed-point coordinates {@code (fxX, fxY)} fall inside the
     * zone whose data starts at index {@code o} in the active {@code regions} array.
     *
     * @param fxX normalized fixed-point x coordinate (relative to screen)
     * @param fxY normalized fixed-point y coordinate (relative to screen)
     * @param o   base index of the zone in {@code regions}
     * @return {@code true} if the point is within the zone's bounding box
     */
    private static boolean hitTest(int fxX, int fxY, int o) {
        // Offsets relative to the zone's left/top edges.
        int relX = fxX - regions[o + 1];
        int relY = fxY - regions[o + 2];

        // Zone width/height stored at offsets +3 and +4.
        if (relX < 0 || relY < 0 || relX > regions[o + 3]
                || relY > regions[o + 4]) {
            return false;
        }
        return true;
    }
}
