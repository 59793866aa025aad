/*
 * Returns a value's position in a list, appending the value first when it is absent.
 */
package unnamed;

import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Marked not thread-safe because the lookup and the append are separate steps on the list.
 */
@NotThreadSafe
public final class ListUtils {
    public static <T> int indexOfOrAdd(T value, List<T> list) {
        if (value == null) {
            // A null value gives -1 and leaves the list unchanged.
            return -1;
        }
        int indexOf = list.indexOf(value);
        if (indexOf >= 0) {
            return indexOf;
        }
        list.add(value);
        // Example: for the list [a, b] and the value c, c is appended and 2 is returned.
        return list.size() - 1;
    }
}
