/*
 * Collects version details of secondary components through setters and prints them all in
 * toString. Unset resource, type and emoji fields start at -1 while version and fontFlag start at
 * 0, and only the resource version can be read back through a getter.
 */
package unnamed;

import android.util.SparseArray;

public class OtherVersion {
    int version;
    private int fontFlag = 0;
    private int resourceVersion = -1;
    private int resourceType = -1;
    private int emojiVersion = -1;
    private Language language = new Language(Language.LANG_DEFAULT);
    /**
     * Maps a font index to its character-set code. putFont with an index already present replaces
     * its value, since SparseArray keeps one value per key.
     */
    private SparseArray<Integer> fonts = new SparseArray<>();

    public void setVersion(int version) {
        this.version = version;
    }

    public void setFontFlag(int flag) {
        fontFlag = flag;
    }

    public void setResourceVersion(int version) {
        resourceVersion = version;
    }

    public void setResourceType(int type) {
        resourceType = type;
    }

    public void setEmojiVersion(int version) {
        emojiVersion = version;
    }

    public void setLanguage(Language lang) {
        language = lang;
    }

    public void putFont(int index, int charSet) {
        fonts.put(index, charSet);
    }

    @Override
    public String toString() {
        return "HMOtherVersion{" +
                "version=" + version +
                ", fontFlag=" + fontFlag +
                ", resourceVersion=" + resourceVersion +
                ", resourceType=" + resourceType +
                ", emojiVersion=" + emojiVersion +
                ", language=" + language +
                ", fonts=" + fonts +
                '}';
    }

    public int getResourceVersion() {
        return resourceVersion;
    }
}
