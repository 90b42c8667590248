/*
 * Holds a shared tick counter and a language-choice flag.
 */
package unnamed;

public final class SharedState {
	public static int tickCount;
	public static boolean chooseLanguage;
}
