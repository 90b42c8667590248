/*
 * Prints log lines to standard output, filtered against a fixed level, with {0} and {1}
 * placeholders filled from integers.
 */
package unnamed;

public final class Log {

    /**
     * With 8, both info (threshold 0) and infoFormatted (threshold 5) always print.
     */
    private static int level = 8;

    public static void info(String message) {
        if (0 <= level) {
            System.out.println(message);
        }
    }

    public static void infoFormatted(String template, int first, int second) {
        if (5 <= level) {
            System.out.println(substitute(1, substitute(0, template, first), second));
        }
    }

    /**
     * Replaces only the first {index}; a template without it comes back unchanged. "a {0} b {1}"
     * with 3 then 4 gives "a 3 b 4".
     */
    private static String substitute(int index, String template, int value) {
        String valueText = Integer.toString(value);
        String text = template;
        String token = new StringBuffer().append("{").append(index).append("}").toString();
        int at = 0;
        if ((at = text.indexOf(token, 0)) < 0) {
            return text;
        }
        return new StringBuffer().append(text.substring(0, at)).append(valueText).append(text.substring(at + token.length(), text.length())).toString();
    }

    public static void printLine(String line) {
        System.out.println(line);
    }
}
