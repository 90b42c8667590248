package unnamed;

public final class FontRegistry {
    public static TaggedString fontSmall;
    public static TaggedString fontRegular;

    /**
     * Only fontRegular is assigned; fontSmall keeps its previous value.
     */
    public static void loadFonts()
    {
        fontRegular = TextRenderer.loadTextById( 47 );
    }
}
