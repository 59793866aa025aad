/*
 * Holds one authentication choice as an unchangeable title and description pair, which
 * AuthMethodAdapter shows as a two-line row.
 */
package unnamed;

/**
 * One choice of the authentication screen: its title and description.
 */
public class AuthMethodItem
{
    public final String title;
    public final String description;

    public AuthMethodItem(String title, String description)
    {
        this.title = title;
        this.description = description;
    }
}
