/*
 * Turns pack-file entries into images. Data with the PNG signature goes straight to Font.create.
 * Any other entry is treated as a compact form: its header fields, pixel data and CRCs are spliced
 * into a PNG byte array built around a template entry, which is read once and kept in
 * headerTemplate. When byte 0 is 3, a palette chunk is added from a four-slot cache, and the
 * palette fields carry the chosen palette from the cache step to the writing step within one call.
 * loadPixels decodes the same way and flattens the result into an ARGB array with a size header.
 */
package unnamed;

public final class ImageDecoder
{

	/**
	 * Loaded on the first non-PNG decode and kept for all later ones. Its bytes 0-28, 29-41,
	 * 42-45, 46-49 and 52-63 are copied into the output.
	 */
	private static byte[] headerTemplate;
	private static int lastFlags;
	private static int paletteSize;
	private static int bitDepth;
	private static byte[] currentPalette;

	/**
	 * Four-slot round-robin palette cache. Entries are matched on the palette file's start and
	 * bank, not on its id.
	 */
	private static int[] cachedStarts = new int[4];
	private static int[] cachedBanks = new int[4];
	private static byte[][] cachedPalettes = new byte[4][];
	private static byte[] cachedFlags = new byte[4];
	private static int[] cachedCounts = new int[4];
	private static int[] cachedDepths = new int[4];
	private static int nextSlot;

	/**
	 * Example: 258 gives {0, 0, 1, 2}.
	 */
	private static byte[] toBigEndianBytes( int i )
	{
		byte[] bytes;
		( bytes = new byte[4] )[0] = (byte)( i >> 24 );
		bytes[1] = (byte)( i >> 16 );
		bytes[2] = (byte)( i >> 8 );
		bytes[3] = (byte)i;
		return bytes;
	}

	/**
	 * Both names are hashed with PackFile.crc16 into the ids that decodeImage looks up.
	 */
	public final static ImageHolder loadImage( String name, String paletteName )
	{
		return decodeImage( PackFile.crc16( name ), PackFile.crc16( paletteName ) );
	}

	/**
	 * Decode an image from the pack file.
	 * Data that is not a PNG is rebuilt into PNG bytes using a header template before decoding.
	 */
	public final static ImageHolder decodeImage( short fileId, short paletteId )
	{
		byte[] imageData;
		if( ( imageData = PackFile.readFile( fileId ) ) == null )
		{
			return null;
		}
		// Only the first two signature bytes are compared; anything else takes the rebuild path.
		if( imageData[0] != (byte)0x89 || imageData[1] != 0x50 ) // no PNG signature
		{
			byte[] wizData = imageData;

			if( headerTemplate == null )
			{
				headerTemplate = PackFile.readBytes( (short)-8473 );
			}

			// The compact form has 18 header bytes before the pixel data. Byte 0 is the PNG colour
			// type, bytes 2-5 the low bytes of width and height, and 6-9 the header chunk CRC.
			// Bytes 10-13 are the data chunk CRC, and 14-17 are four bytes appended after the
			// pixel data.
			int pixelDataLen = wizData.length - 18;
			// Fixed header (33 bytes), the data chunk and a closing 12-byte chunk
			int pngSize = 33 + ( pixelDataLen + 12 + 4 ) + 12;

			boolean hasPalette = false;
			byte headerField = wizData[0];
			// Colour type 3 is indexed colour, which needs a palette chunk; other types get none.
			if( headerField == 0x03 )
			{
				hasPalette = true;
			}

			if( hasPalette )
			{
				// Palette lookup in a four-entry cache keyed by the palette file's pack entry
				int fileIdx = PackFile.indexOfFile( paletteId );
				int paletteStart = PackFile.fileStarts[fileIdx];
				byte paletteBank = PackFile.fileBanks[fileIdx];
				int ci;
				for( ci = 0; ci < 4; ci++ )
				{
					if( cachedStarts[ci] == paletteStart && cachedBanks[ci] == paletteBank )
					{
						lastFlags = cachedFlags[ci];
						paletteSize = cachedCounts[ci];
						bitDepth = cachedDepths[ci];
						currentPalette = cachedPalettes[ci];
						break;
					}
				}
				if( ci >= 4 )
				{
					// Cache miss - load palette from PackFile
					PackFile.seekToFile( paletteId );
					// Palette entry layout: a flag byte, the entry count minus one (so 1 to 256
					// entries), a four-byte int that is written verbatim as the palette chunk CRC,
					// then three bytes per entry.
					cachedFlags[nextSlot] = PackFile.readByte();
					cachedCounts[nextSlot] = 1 + PackFile.readUnsignedByte();
					cachedDepths[nextSlot] = PackFile.readInt();
					cachedPalettes[nextSlot] = new byte[cachedCounts[nextSlot] * 3];
					PackFile.readFully( cachedPalettes[nextSlot], 0, cachedPalettes[nextSlot].length );
					// Store in cache slot
					cachedStarts[nextSlot] = paletteStart;
					cachedBanks[nextSlot] = paletteBank;
					lastFlags = cachedFlags[nextSlot];
					paletteSize = cachedCounts[nextSlot];
					bitDepth = cachedDepths[nextSlot];
					currentPalette = cachedPalettes[nextSlot];
					// Slots are overwritten in insertion order, oldest first, whatever their use.
					if( ++nextSlot >= 4 )
					{
						nextSlot = 0; // Circular cache
					}
				}
				pngSize += 12 + paletteSize * 3 + 13 * ( lastFlags & 1 ); // palette chunk plus optional 13-byte chunk from the template
			}
			// Example: 118 input bytes give pixelDataLen 100 and 33 + 116 + 12 = 161 bytes. A
			// 16-entry palette with flag bit 0 set adds 12 + 48 + 13, for 234.
			byte[] pngOutput = new byte[pngSize]; // output png bytes

			// The template's first 29 bytes supply the signature and header chunk. Width, height,
			// colour type and CRC bytes are then overwritten from the compact header.
			System.arraycopy( headerTemplate, 0, pngOutput, 0, 29 );
			pngOutput[18] = wizData[2];
			pngOutput[19] = wizData[3];
			pngOutput[22] = wizData[4];
			pngOutput[23] = wizData[5];
			pngOutput[29] = wizData[6];
			pngOutput[30] = wizData[7];
			pngOutput[31] = wizData[8];
			pngOutput[32] = wizData[9];
			pngOutput[25] = wizData[0];
			int pngWriteOffset = 33;
			if( hasPalette )
			{
				System.arraycopy( toBigEndianBytes( paletteSize * 3 ), 0, pngOutput, pngWriteOffset, 4 ); // PLTE chunk length = palette_size * 3
				pngOutput[pngWriteOffset + 4] = headerTemplate[42];
				pngOutput[pngWriteOffset + 5] = headerTemplate[43];
				pngOutput[pngWriteOffset + 6] = headerTemplate[44];
				pngOutput[pngWriteOffset + 7] = headerTemplate[45];
				System.arraycopy( currentPalette, 0, pngOutput, pngWriteOffset + 8, currentPalette.length ); // PLTE chunk data
				pngWriteOffset += currentPalette.length + 8;
				System.arraycopy( toBigEndianBytes( bitDepth ), 0, pngOutput, pngWriteOffset, 4 ); // PLTE CRC
				pngWriteOffset += 4;
				if( ( lastFlags & 1 ) == 1 )
				{
					System.arraycopy( headerTemplate, 29, pngOutput, pngWriteOffset, 13 );
					pngWriteOffset += 13;
				}
			}
			System.arraycopy( toBigEndianBytes( pixelDataLen + 4 ), 0, pngOutput, pngWriteOffset, 4 ); // IDAT chunk length
			System.arraycopy( headerTemplate, 46, pngOutput, pngWriteOffset + 4, 4 ); // IDAT type
			System.arraycopy( wizData, 18, pngOutput, pngWriteOffset + 8, pixelDataLen ); // IDAT data
			pngWriteOffset += pixelDataLen + 8;
			// The data chunk length counts pixelDataLen plus these four trailing bytes, and bytes
			// 10-13 follow as its CRC. The template's last 12 bytes end the output.
			System.arraycopy( wizData, 14, pngOutput, pngWriteOffset, 4 );
			System.arraycopy( wizData, 10, pngOutput, pngWriteOffset + 4, 4 );
			System.arraycopy( headerTemplate, 52, pngOutput, pngWriteOffset + 8, 12 );
			// Only this field is cleared; the cache slot still holds the palette.
			currentPalette = null;
			imageData = pngOutput;
		}

		ImageHolder image = Font.create( imageData, 0, imageData.length );
		// Every decode, PNG or rebuilt, is followed by a collection request and a 10 ms pause.
		System.gc();
		FrameTimer.sleepMillis( 10L );
		return image;
	}

	public static int[] loadPixels( short fileId, short paletteId, int alpha )
	{
		ImageHolder image;
		if( ( image = decodeImage( fileId, paletteId ) ) == null )
		{
			return null;
		}
		int imgWidth = image.image.getWidth();
		int imgHeight = image.image.getHeight();
		int[] pixels;
		( pixels = new int[2 + imgWidth * imgHeight] )[0] = imgWidth;
		pixels[1] = imgHeight;
		image.image.getRGB( pixels, 2, imgWidth, 0, 0, imgWidth, imgHeight );
		int alphaBits = ( alpha & 255 ) << 24;

		for( int i = 2; i < pixels.length; ++i )
		{
			// Opaque 0xFFFF00FF becomes 0x00FF00FF, whose zero alpha keeps it out of the next
			// step, so it stays transparent.
			if( pixels[i] == -65281 )
			{
				pixels[i] = 16711935;
			}

			// Any other pixel with nonzero alpha gets the low 8 bits of alpha, so alpha 0x80 gives
			// 0x80RRGGBB. Pixels with zero alpha stay at zero.
			if( ( pixels[i] & 0xFF000000 ) != 0 )
			{
				pixels[i] = pixels[i] & 0xFFFFFF | alphaBits;
			}
		}

		return pixels;
	}
}
