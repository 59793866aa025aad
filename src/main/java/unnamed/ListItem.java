/*
 * Pairs an integer id with a text label, holding nothing else.
 */
package unnamed;

public class ListItem {
	public int id;
	public String label;

    public ListItem (int id, String label) {
        this.id = id;
        this.label = label;
	}

}
