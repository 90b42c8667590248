/*
 * Maps sprite ids to shared collections and loads each collection's resource on demand, with
 * reference counting. A sprite id indexes the per-sprite arrays and, through spriteIndex, a
 * collection whose entry, type byte and count all its sprites share. retain counts a use and
 * either loads at once or queues the sprite for flushPending, which loads in batches. drawSpriteEx
 * loads synchronously if still needed, and release drops the entry when the count falls below 1.
 */
package unnamed;

public final class SpriteCache {

    public static int   spriteCount;
    public static short[] spriteIndex;
    public static short[] width;
    public static short[] height;
    public static short[] spriteFlags;  // bit flags: bit0=mirror, bits1-2=rotation
    public static short[] srcX;
    public static short[] srcY;
    public static short[] originX;
    public static short[] originY;

    private static boolean hasPending;

    /**
     * Indexed by sprite id, while entries, entryTypes and refCounts are indexed by collection.
     */
    public static boolean[] queued;
    public static int collectionCount;
    public static Object[]  entries;
    /**
     * The low three bits give the type: 0 decodeImage, 1 loadPixels, 2 raw readFile bytes, 3
     * createSized. Bits 3-7 are passed to loadPixels as its alpha.
     */
    public static byte[]    entryTypes;
    public static short[]   collectionIds;
    public static short[]   collectionExtras;
    public static int[]     refCounts;

    public static void drawSprite( int sprId, int x, int y )
    {
        drawSpriteEx( sprId, x, y, false, 0, 0xFF );
    }

    public static void drawSpriteEx( int sprId, int x, int y, boolean mirror, int angle, int opacity )
    {
        // A negative id draws nothing.
        if( sprId < 0 ) return;

        short collIdx = spriteIndex[sprId];
        if( entries[collIdx] == null )
        {
            loadEntry( sprId );
        }

        if( spriteFlags[sprId] != 0 )
        {
            mirror = mirror | ( ( spriteFlags[sprId] & 1 ) > 0 );
            // Bits 1-2 add rotation as (flags & 6) * 45, giving 90, 180 or 270. Example: flags 5
            // mirrors and adds 180.
            angle += ( spriteFlags[sprId] & 6 ) * 45;
        }

        int type = entryTypes[collIdx] & 7;
        // Types 0 and 3 hold an ImageHolder drawn as a transformed source region. Type 1 holds a
        // pixel array drawn untransformed at the origin-adjusted point. Type 2 is not drawn.
        if( type == 0 || type == 3 )
        {
            Screen.drawTransformedRegion( (ImageHolder) entries[collIdx],
                x, y, width[sprId], height[sprId], srcX[sprId], srcY[sprId],
                originX[sprId], originY[sprId], mirror, angle );
        }
        else if( type == 1 )
        {
            Screen.drawRgbArray( (int[]) entries[collIdx],
                x - originX[sprId], y - originY[sprId] );
        }
    }

    public static int getOriginX( int sprId ) {
        return sprId >= 0 ? originX[sprId] : 0;
    }

    public static int getOriginY( int sprId ) {
        return sprId >= 0 ? originY[sprId] : 0;
    }

    public static void retain( int sprId )
    {
        if( sprId < 0 ) return;

        short collIdx = spriteIndex[sprId];
        refCounts[collIdx]++;

        // Type 3 entries are created at once; other types are queued once per sprite id and wait
        // for flushPending.
        if( entries[collIdx] == null && !queued[sprId] )
        {
            int type = entryTypes[collIdx] & 7;
            if( type == 3 )
            {
                loadEntry( sprId );
            }
            else
            {
                hasPending = true;
                queued[sprId] = true;
            }
        }
    }

    public static boolean flushPending()
    {
        if( !hasPending ) return true;

        // Loads at most 5 queued sprites per call and returns false when it stops at that limit,
        // so callers repeat until it returns true. A call that finds nothing left clears
        // hasPending.
        int loaded = 0;
        for( int i = 0; i < spriteCount; i++ )
        {
            if( queued[i] )
            {
                loadEntry( i );
                queued[i] = false;
                if( ++loaded >= 5 )
                {
                    return false;
                }
            }
        }

        hasPending = false;
        return true;
    }

    private static void loadEntry( int sprId )
    {
        if( sprId < 0 ) return;

        short collIdx = spriteIndex[sprId];
        // Collections that are already loaded are skipped, so loading one sprite serves every
        // sprite that shares its collection.
        if( entries[collIdx] != null ) return;

        Log.infoFormatted( "PMImageManager.load( id:{0} ) loading collection:{1}", sprId, collIdx );

        int type = entryTypes[collIdx] & 7;

        if( type == 0 )
        {
            entries[collIdx] = ImageDecoder.decodeImage( collectionIds[collIdx], collectionExtras[collIdx] );
        }
        else if( type == 1 )
        {
            entries[collIdx] = ImageDecoder.loadPixels( collectionIds[collIdx], collectionExtras[collIdx], entryTypes[collIdx] & 0xF8 );
        }
        else if( type == 2 )
        {
            entries[collIdx] = PackFile.readFile( collectionIds[collIdx] );
        }
        else if( type == 3 )
        {
            entries[collIdx] = Font.createSized( width[sprId], height[sprId] );
        }
    }

    public static void release( int sprId )
    {
        if( sprId < 0 ) return;

        short collIdx = spriteIndex[sprId];
        refCounts[collIdx]--;

        // Falling below 1 drops the entry and resets the count to 0, so an extra release leaves no
        // negative count.
        if( refCounts[collIdx] < 1 )
        {
            entries[collIdx] = null;
            refCounts[collIdx] = 0;
        }
    }

    /**
     * Covers startId through startId + count - 1; for example, 1460 and 9 cover 1460-1468.
     */
    public static void retainRange( int startId, int count )
    {
        int end = startId + count;
        for( int i = startId; i < end; i++ )
        {
            retain( i );
        }
    }

    public static void releaseRange( int startId, int count )
    {
        int end = startId + count;
        for( int i = startId; i < end; i++ )
        {
            release( i );
        }
    }
}
