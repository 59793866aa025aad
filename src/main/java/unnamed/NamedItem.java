/*
 * Pairs an integer id with a display name for list rows.
 */
package unnamed;

public class NamedItem {
    public int id;
    public String name;

    public NamedItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
