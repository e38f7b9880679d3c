/*
 * Sorting order for ListItem rows, compared by title.
 */
package unnamed;

import java.util.Comparator;

/**
 * By title, ignoring case; untitled rows last.
 */
public class ListItemComparator implements Comparator<ListItem> {
    @Override
    public int compare(ListItem first, ListItem second) {
        if (first.title == null || second.title == null) {
            // A null title goes after any non-null one (1 or -1), and two nulls compare equal.
            return first.title == null ? (second.title == null ? 0 : 1) : -1;
        }
        return first.title.compareToIgnoreCase(second.title);
    }
}
