/*
 * The mission target (a body index) and its distance from body 0, refreshed every stepInterval
 * steps.
 */
package unnamed;

public final class PlayerIndex {
	public static int stepCount;
	public static int stepInterval;
	public static int lastDistance;
	public static int distance;
	public static int missionTarget;
}
