package unnamed;

import com.telsatix.toolconnect.htas.models.AllProjectModel;

import java.util.Comparator;

/**
 * Comparator that orders AllProjectModel entries by sortKey in descending order.
 */
public class ProjectModelComparator implements Comparator<AllProjectModel> {
    public final ProjectListHolder owner;

    public ProjectModelComparator(ProjectListHolder owner) {
        this.owner = owner;
    }

    /**
     * For example, if first has key 1 and second has key 2, the result is 2 compared with 1, which
     * is positive, so second sorts ahead of first.
     */
    @Override
    public int compare(AllProjectModel first, AllProjectModel second) {
        // flip first and second
        return second.sortKey.compareTo(first.sortKey);
    }
}
