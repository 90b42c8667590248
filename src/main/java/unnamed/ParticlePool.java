/*
 * Keeps a fixed pool of particles in parallel static arrays, where inUse marks the live slots.
 * spawn claims the first free slot, and each updateAll call ages every live particle and frees it
 * once its age reaches maxAge, resetting the slot to -1 markers.
 */
package unnamed;

public final class ParticlePool {

    public static boolean[] inUse;
    public static int[] ages;
    public static int[] frameCounters;
    public static int[] maxAges;

    public static int[] xs;
    public static int[] ys;
    public static int[] sizes;

    /**
     * When every slot is in use, the particle is dropped. The negative starting age delays it:
     * with spawnDelay 4, it needs four age steps just to reach 0.
     */
    public static void spawn(int x, int y, int maxAge, int spawnDelay, int size) {
        for (int i = 0; i < inUse.length; i++) {
            if (!inUse[i]) {
                inUse[i] = true;
                xs[i] = x;
                ys[i] = y;
                sizes[i] = size;
                ages[i] = -spawnDelay;
                frameCounters[i] = 0;
                maxAges[i] = maxAge;
                break;
            }
        }
    }

    public static void updateAll() {
        for (int i = 0; i < inUse.length; i++) {
            if (inUse[i]) {
                if (ages[i] >= maxAges[i]) {
                    xs[i] = -1;
                    ys[i] = -1;
                    sizes[i] = -1;
                    ages[i] = 0;
                    frameCounters[i] = 0;
                    maxAges[i] = -1;
                    inUse[i] = false;
                } else if (++frameCounters[i] % 2 == 0) {
                    ages[i]++;
                }
            }
        }
    }
}
