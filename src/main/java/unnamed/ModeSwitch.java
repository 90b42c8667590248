/*
 * Keeps a global mode number; modes 1 and 4 reset sparkle phases when set and update sparkles on
 * each updateMode call.
 */
package unnamed;

public final class ModeSwitch
{
	public static int		mode			= 0;




	public static void setMode(int newMode)
	{
		mode = newMode;
		switch (mode)
		{
			case 1:
			case 4:
				Sparkles.resetPhases();
				break;
		}
	}




	public static void updateMode()
	{
		switch (mode)
		{
			case 1:
			case 4:
				Sparkles.updateSparkles();
				break;
		}
	}
}
