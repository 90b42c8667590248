/*
 * Runs short bursts of particles that arc up, land and slide, drawn through the sprite queue.
 * spawn claims a free burst and precomputes a whole path of trailLength points per particle in
 * pathX, pathY and pathHeight. update only advances age and animation frames, and render draws a
 * moving window along the precomputed path. Bursts and particles per burst both number 5.
 * initSlots must run before the others, and load must run before render, which indexes frameIds
 * and spriteIds. unload drops those arrays and releases sprite ids 1460-1468, including 1468
 * retained by load.
 */
package unnamed;

public final class ParticleSystem {

    private static int[][] spriteIds;
    private static int[]   frameIds;
    private static int slotCount;
    private static int[] ageTicks;
    private static int[] tickCounter;
    /**
     * Indexed by a point's position in the render window: the two points furthest back get
     * frameIds[3] and the two nearest the head get frameIds[0].
     */
    private static int[] frameOffsets    = { 3, 3, 2, 2, 1, 1, 0, 0 };
    /**
     * frameCount is 8 and sets the window length; trailLength is 38 points per path.
     */
    private static int frameCount       = frameOffsets.length;
    private static int trailLength      = frameCount + 30;
    private static boolean[] active;
    private static int[][][] pathX;
    private static int[][][] pathY;
    private static int[][][] pathHeight;
    private static int[][] stepX;
    private static int[][] stepY;
    private static int[][] speed;
    private static int[][] interval;
    private static int[][] frameIndex;
    private static int[][] heading;
    private static int[][] variant;
    /**
     * Has one entry and is indexed by variant, which spawn sets to 0.
     */
    private static int[] variantOffset = { 12 };

    static {
        int[] steps = { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2 };
    }

    public static void initSlots( int count )
    {
        // Every array is sized to 5 bursts, each with 5 particles.
        slotCount = 5;
        ageTicks = new int[slotCount];
        tickCounter = new int[slotCount];
        pathX = new int[slotCount][slotCount][trailLength];
        pathY = new int[slotCount][slotCount][trailLength];
        pathHeight = new int[slotCount][slotCount][trailLength];
        stepX = new int[slotCount][slotCount];
        stepY = new int[slotCount][slotCount];
        speed = new int[slotCount][slotCount];
        interval = new int[slotCount][slotCount];
        frameIndex = new int[slotCount][slotCount];
        variant = new int[slotCount][slotCount];
        heading = new int[slotCount][slotCount];
        active = new boolean[slotCount];

        for( int i = 0; i < active.length; i++ )
        {
            active[i] = false;
        }
    }

    public static void spawn( int startProjX, int startProjY, int heightZ, int idx )
    {
        // Takes the first inactive burst; if all five are active, the call does nothing.
        for( int i = 0; i < active.length; i++ )
        {
            if( active[i] ) continue;

            active[i] = true;

            for( int j = 0; j < pathX[i].length; j++ )
            {
                ageTicks[i] = 0;
                tickCounter[i] = 0;

                // Frame-advance period in ticks; for example, a byte of 3 gives (3 + 1) << 1 = 8.
                interval[i][j] = ( PseudoRandom.nextByte() % 5 + 1 ) << 1;
                frameIndex[i][j] = 0;
                variant[i][j] = 0;
                pathX[i][j][0] = startProjX;
                pathY[i][j][0] = startProjY;
                pathHeight[i][j][0] = heightZ;

                // Example: bytes 7 and 4 give speed 29000 and magnitude 7000. A speed above 30000
                // halves the magnitude, so faster launches cover less ground per step.
                speed[i][j] = ( PseudoRandom.nextByte() % 15 * 2000 ) + 15000;
                int magnitude = ( PseudoRandom.nextByte() % 10 * 500 ) + 5000;

                if( speed[i][j] > 30000 )
                {
                    magnitude /= 2;
                }

                heading[i][j] = PseudoRandom.nextShort() % 360;

                // Headings strictly between 210 and 240 are turned 90 degrees either way, based on
                // a random bit.
                if( heading[i][j] > 210 && heading[i][j] < 240 )
                {
                    int dir = ( PseudoRandom.nextByte() & 1 ) > 0 ? 1 : -1;
                    heading[i][j] += dir * 90;
                }

                stepX[i][j] = TrigTables.scaleByCos( heading[i][j], magnitude );
                stepY[i][j] = TrigTables.scaleBySin( heading[i][j], magnitude );

                for( int k = 1; k < trailLength; k++ )
                {
                    // Height is base + 2·speed·k − 3000·k², since the shifts give ((−1500k)·k) <<
                    // 1, clamped so it never drops below the start height. With speed 15000 it
                    // peaks at k = 5, is back at base at k = 10 and stays there after.
                    pathHeight[i][j][k] = Math.max(
                        pathHeight[i][j][0],
                        pathHeight[i][j][0] + ( ( speed[i][j] * k ) << 1 ) + ( ( ( k * -750 ) << 1 ) * k << 1 )
                    );

                    // Grounded points advance half a step and airborne ones two steps, so after
                    // landing the particle slides slowly from where it came down.
                    if( pathHeight[i][j][k] == pathHeight[i][j][0] )
                    {
                        pathX[i][j][k] = pathX[i][j][k - 1] + ( stepX[i][j] >> 1 );
                        pathY[i][j][k] = pathY[i][j][k - 1] + ( stepY[i][j] >> 1 );
                    }
                    else
                    {
                        pathX[i][j][k] = pathX[i][j][k - 1] + ( stepX[i][j] << 1 );
                        pathY[i][j][k] = pathY[i][j][k - 1] + ( stepY[i][j] << 1 );
                    }
                }
            }
            // Returns after filling one burst, so each call claims at most one slot.
            return;
        }
    }

    public static void update()
    {
        for( int i = 0; i < active.length; i++ )
        {
            if( !active[i] ) continue;

            for( int j = 0; j < slotCount; j++ )
            {
                // Each particle's frame advances once every interval ticks. It counts down from 3
                // to 0 when heading exceeds 225 and up from 0 to 3 otherwise, wrapping in both
                // cases.
                if( tickCounter[i] % interval[i][j] == 0 )
                {
                    if( heading[i][j] - 45 > 180 )
                    {
                        if( --frameIndex[i][j] <= -1 )
                        {
                            frameIndex[i][j] = 3;
                        }
                    }
                    else
                    {
                        if( ++frameIndex[i][j] >= 4 )
                        {
                            frameIndex[i][j] = 0;
                        }
                    }
                }
            }

            // Age advances only on even tick counts, so the window moves one path point every two
            // calls and age reaches 38 on the 75th call.
            if( tickCounter[i]++ % 2 == 0 )
            {
                ageTicks[i]++;
            }

            // On expiry, each particle whose final point is at start height and not blocked gets
            // sprite 1468 drawn there, shifted by -5 and -4; the burst is then freed.
            if( ageTicks[i] >= trailLength )
            {
                for( int j = 0; j < slotCount; j++ )
                {
                    if( pathHeight[i][j][trailLength - 1] > pathHeight[i][j][0]
                            || PhysicsBodies.isBlocked( pathX[i][j][trailLength - 1], pathY[i][j][trailLength - 1], 4 ) )
                        continue;
                    MusicPlayer.draw( 1468,
                        IsoMath.projectX( pathX[i][j][trailLength - 1], pathY[i][j][trailLength - 1] ) - 5,
                        IsoMath.projectY( pathX[i][j][trailLength - 1], pathY[i][j][trailLength - 1], pathHeight[i][j][0] ) - 4 );
                }
                active[i] = false;
                ageTicks[i] = 0;
            }
        }
    }

    public static void render()
    {
        for( int i = 0; i < active.length; i++ )
        {
            if( !active[i] ) continue;

            for( int j = 0; j < slotCount; j++ )
            {
                boolean visible = false;
                boolean blocked = false;
                // lastIdx starts at the window's head and drops once for each window point at
                // index 37 or beyond, ending at the last point considered. Example: age 33 covers
                // 33-40; 37-40 are skipped, leaving lastIdx 36.
                int lastIdx = ageTicks[i] + frameCount - 1;

                for( int k = ageTicks[i]; k <= ageTicks[i] + frameCount - 1; k++ )
                {
                    if( k < trailLength - 1 )
                    {
                        // A grounded, blocked point is not drawn and marks the particle blocked,
                        // which hides its head sprite this frame. Airborne points are never
                        // tested.
                        if( pathHeight[i][j][k] <= pathHeight[i][j][0]
                                && PhysicsBodies.isBlocked( pathX[i][j][k], pathY[i][j][k], 4 ) )
                        {
                            blocked = true;
                            continue;
                        }
                    }
                    else
                    {
                        lastIdx--;
                        continue;
                    }

                    visible = true;
                    Projectiles2.enqueue(
                        frameIds[frameOffsets[k - ageTicks[i]]],
                        IsoMath.projectX( pathX[i][j][k], pathY[i][j][k] ) - Camera.screenX - 7,
                        IsoMath.projectY( pathX[i][j][k], pathY[i][j][k], pathHeight[i][j][k] ) - Camera.screenY - 7,
                        pathX[i][j][k] + pathY[i][j][k], 0, -1 );
                }

                if( visible && !blocked )
                {
                    // While the head point is above start height, sprite 1477 is drawn at once at
                    // its projection on the start height, before the queued head sprite.
                    if( pathHeight[i][j][lastIdx] > pathHeight[i][j][0] )
                    {
                        SpriteCache.drawSprite(
                            1477,
                            IsoMath.projectX( pathX[i][j][lastIdx], pathY[i][j][lastIdx] ) - Camera.screenX,
                            IsoMath.projectY( pathX[i][j][lastIdx], pathY[i][j][lastIdx], pathHeight[i][j][0] ) - Camera.screenY );
                    }

                    // The head sprite's column is frameIndex (0-3) and its row is variant; it is
                    // shifted by variantOffset on both axes.
                    Projectiles2.enqueue(
                        spriteIds[variant[i][j]][frameIndex[i][j]],
                        IsoMath.projectX( pathX[i][j][lastIdx], pathY[i][j][lastIdx] )
                            - Camera.screenX - variantOffset[variant[i][j]],
                        IsoMath.projectY( pathX[i][j][lastIdx], pathY[i][j][lastIdx], pathHeight[i][j][lastIdx] )
                            - Camera.screenY - variantOffset[variant[i][j]],
                        pathX[i][j][lastIdx] + pathY[i][j][lastIdx], 0, -1 );
                }
            }
        }
    }

    /**
     * The arrays are built only while null, but sprite 1468 is retained on every call, while
     * unload releases it once.
     */
    public static void load()
    {
        if( frameIds == null )
        {
            frameIds = TileIds.createRange( 4, 1464 );
        }

        SpriteCache.retain( 1468 );

        if( spriteIds == null )
        {
            spriteIds = TileIds.createGrid( 3, 4, 1460 );
        }
    }

    /**
     * Releases ids 1460 through 1468 once each and nulls both arrays, so render needs load again
     * before it runs.
     */
    public static void unload()
    {
        SpriteCache.releaseRange( 1460, 9 );

        spriteIds = null;
        frameIds = null;
    }
}
