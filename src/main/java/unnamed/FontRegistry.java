package unnamed;

public final class FontRegistry {
    public static TaggedString objective;
    public static TaggedString menuTitle;

    /**
     * Only menuTitle is assigned, with the pause title; objective keeps its previous value.
     */
    public static void loadPauseTitle()
    {
        menuTitle = TextRenderer.loadTextById( 47 );
    }
}
