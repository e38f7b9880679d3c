/*
 * Orders measurement groups alphabetically by group name without regard to case, placing null
 * names after every named group.
 */
package unnamed;

import com.telsatix.toolconnect.htas.models.AllProjectModel;

import java.util.Comparator;

/**
 * Groups by name, ignoring case; unnamed ones last.
 */
public class GroupComparator implements Comparator<AllProjectModel> {
    public final UnlockedSaveHandler owner;

    public GroupComparator(UnlockedSaveHandler owner) {
        this.owner = owner;
    }

    @Override
    public int compare(AllProjectModel first, AllProjectModel second) {
        if (first.groupName == null || second.groupName == null) {
            // Example: first null and second "A" gives 1, so the first sorts after; first "A" and
            // second null gives -1; both null gives 0.
            return first.groupName == null ? (second.groupName == null ? 0 : 1) : -1;
        }
        return first.groupName.compareToIgnoreCase(second.groupName);
    }
}
