/*
 * Declares storage operations for AlertItem records: insert, update, removal by two kinds of key,
 * listing, and per-category and per-user queries.
 */
package unnamed;

import java.util.List;

public interface Repository {
    void clear();

    void flush();

    void insert(AlertItem alertItem);

    void update(AlertItem alertItem);

    void remove(String str);

    void removeByKey(String str);

    List<AlertItem> getAll();

    long getLastModified(String categoryUuid);

    int getUnreadCount(String userName);

}
