/*
 * Three mutable strings that the constructor sets without checks. Equality is identity, since
 * equals is not overridden.
 */
package unnamed;

/**
 * A phone contact offered by the contact choosers: id is the contact's key ("all_contacts" for
 * the catch-all entry), name its display name, number its phone number.
 */
public class ContactItem {

    public String id;
    public String name;
    public String number;

    public ContactItem(String id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }
}
