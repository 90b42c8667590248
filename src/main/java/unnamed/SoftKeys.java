/*
 * Handles the two soft keys: the select methods record which labels to show and report a fresh
 * press (bit set now, clear last frame) of the left or right key. draw renders and then forgets
 * those labels, so labels appear only on frames where a select method ran.
 */
package unnamed;

public final class SoftKeys
{
	public static int	pendingLeft, pendingRight;

	public static int[]	keyXs, keyYs, keyImages;




	public static int selectSoftKey(int ifLeft, int ifRight)
	{
		pendingLeft = ifLeft;
		pendingRight = ifRight;

		// Left is checked first, so it wins when both keys are newly pressed.
		if ((KeyState.currentKeys &
			0x800) > 0
			&& (KeyState.previousKeys &
				0x800) == 0)
		{
			return ifLeft;
		}

		if ((KeyState.currentKeys &
			0x1000) > 0
			&& (KeyState.previousKeys &
				0x1000) == 0)
		{
			return ifRight;
		}

		return -1;
	}




	public static int selectSoftKeyOrPress(int ifLeft, int ifRight,
		boolean permitKey1)
	{
		pendingLeft = ifLeft;
		pendingRight = ifRight;

		if ((KeyState.currentKeys &
			0x800) > 0
			&& (KeyState.previousKeys &
				0x800) == 0)
		{
			return ifLeft;
		}

		if ((KeyState.currentKeys &
			0x1000) > 0
			&& (KeyState.previousKeys &
				0x1000) == 0)
		{
			return ifRight;
		}

		// Key bit 1 stands in for the left key only when permitted and a left choice exists.
		if (!permitKey1 || ifLeft < 0)
		{
			return -1;
		}

		if ((KeyState.currentKeys &
			1) > 0
			&& (KeyState.previousKeys & 1) == 0)
		{
			return ifLeft;
		}

		return -1;
	}




	public static void draw()
	{
		if (keyImages == null)
		{
			return;
		}

		if (pendingLeft > -1)
		{
			// Each label's y is 295 minus its height; the left label's x is 3 and the right
			// label's x is 237 minus its width, using sizes saved by setSoftKeyImage.
			final int imgIndex = keyImages[pendingLeft];
			SpriteCache.drawSprite(imgIndex, 3,
				295 - keyYs[pendingLeft]);

			pendingLeft = -1;
		}

		if (pendingRight > -1)
		{
			final int imgIndex = keyImages[pendingRight];
			SpriteCache.drawSprite(imgIndex, 237 - keyXs[pendingRight],
				295 - keyYs[pendingRight]);
			pendingRight = -1;
		}
	}




	public static void setSoftKeyImage(int softKey, int imageIndex)
	{
		if (keyImages == null)
		{
			//#debug warning
			Log.info("PMSoftKey.set(): WARNING! You must use .init() before you can use .set()!");
			return;
		}

		if (softKey < 0 || softKey >= keyImages.length)
		{
			//#debug warning
			Log.info("PMSoftKey.set(): WARNING! Image not set. Check in resource.xml that the feature SoftKey has KeyCount defined.");
			return;
		}

		keyImages[softKey] = imageIndex;
		keyXs[softKey] = SpriteCache.width[imageIndex];
		keyYs[softKey] = SpriteCache.height[imageIndex];
	}
}
