/*
 * Fires script slots linked to physics bodies, either at once, after a frame delay, or when
 * another body enters a body's box. trigger arms a single pending delayed slot, and update counts
 * that delay down one step per call; only when no delayed slot fires does update scan active
 * bodies for an overlap.
 */
package unnamed;

public final class Delay {

    private static int delay = 0;
    private static int activeId = -1;
    public static boolean showPrompt = false;
    public static boolean readyPending = false;

    /**
     * Acts only while Combat.health is positive and bit 7 of the body's ownerIds is set; the low 7
     * bits give the script slot. A duration of 0 queues it at once; otherwise any slot already
     * waiting is queued first, so only one delay is ever pending.
     */
    public static void trigger(int index, int duration) {
        if (Combat.health <= 0) {
            return;
        }
        if ((PhysicsBodies.ownerIds[index] & 128) > 0) {
            if (duration == 0) {
                ScriptRunner.queueScriptSlot(PhysicsBodies.ownerIds[index] & 127);
            } else {
                if (activeId != -1) {
                    ScriptRunner.queueScriptSlot(activeId);
                }
                delay = duration;
                activeId = PhysicsBodies.ownerIds[index] & 127;
            }
        }
    }

    public static void update() {
        // A firing delayed slot takes the whole call, so the overlap scan is skipped in that step.
        if ((activeId >= 0) && (--delay <= 0)) {
            ScriptRunner.queueScriptSlot(activeId);
            activeId = -1;
        } else {
            for (int i = ScriptRunner.firstTriggerId; i < PhysicsBodies.objectCount; i++) {
                if (!PhysicsBodies.active[i]) {
                    continue;
                }
                int other;
                // Bits 8-15 of ownerIds name the body to test against; when they are 0 the target
                // is body 0.
                if ((other = PhysicsBodies.ownerIds[i] >> 8 & 255) == 0) {
                    other = 0;
                }
                // Square test: the target's position lies strictly inside the box of half-width
                // radius[i] around body i.
                if ((PhysicsBodies.posX[i] - PhysicsBodies.radius[i] < PhysicsBodies.posX[other])
                        && (PhysicsBodies.posX[i] + PhysicsBodies.radius[i] > PhysicsBodies.posX[other])
                        && (PhysicsBodies.posY[i] - PhysicsBodies.radius[i] < PhysicsBodies.posY[other])
                        && (PhysicsBodies.posY[i] + PhysicsBodies.radius[i] > PhysicsBodies.posY[other])) {
                    // Body 0 as target fires only while Combat.state is not -1. The break ends the
                    // scan at the first overlap even when it did not fire, so one trigger is
                    // handled per step.
                    if ((other != 0) || (Combat.state != -1)) {
                        PhysicsBodies.active[i] = false;
                        ScriptRunner.queueScriptSlot(PhysicsBodies.ownerIds[i] & 127);
                    }
                    break;
                }
            }
        }
    }
}
