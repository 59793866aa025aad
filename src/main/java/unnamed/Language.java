/*
 * Wraps an integer language code for logging. The constructor stores the given code over the
 * default, and the name field stays null, so toString prints it as null.
 */
package unnamed;

public class Language {
    public static int LANG_FIRST = 1;
    public static int LANG_SECOND = 2;
    public static int LANG_THIRD = 3;
    public static int LANG_DEFAULT = 0;

    private int language;
    private String langName;

    public Language(int lang) {
        language = LANG_DEFAULT;
        langName = null;
        language = lang;
    }

    @Override
    public String toString() {
        return "HMLanguage{" +
                "language=" + language +
                ",mLang=" + langName +
                '}';
    }
}
