/*
 * Orders projects by updatedDate, newest first.
 */
package unnamed;

import com.telsatix.toolconnect.htas.models.AllProjectModel;

import java.util.Comparator;

/**
 * Most recently changed first.
 */
public class ProjectComparator implements Comparator<AllProjectModel> {
    public final UnlockedSaveHandler owner;

    public ProjectComparator(UnlockedSaveHandler owner) {
        this.owner = owner;
    }

    @Override
    public int compare(AllProjectModel first, AllProjectModel second) {
        // Swapped arguments reverse the order: first at 3000 and second at 5000 give
        // Long.compare(5000, 3000) = 1, so the older first sorts after.
        return Long.compare(second.updatedDate.getTime(), first.updatedDate.getTime());
    }
}
