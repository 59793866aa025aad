/*
 * Holds an app's display name and package name for one list row.
 */
package unnamed;

public class AppItem {
    public String name = "";
    public String packageName = "";
    
    public AppItem(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }
}
