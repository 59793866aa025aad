/*
 * Plain holder for one row of the settings list. Its fields are public and mutable, and the
 * constructor sets them without any check.
 */
package unnamed;

/**
 * One row of the settings list: the screen it opens (id), its title, summary and icon.
 */
public class SettingsItem {
    public int id;
    public String title;
    public String summary;
    public int iconRes;

    public SettingsItem(int id, String title, String summary, int iconRes) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.iconRes = iconRes;
    }
}
