/*
 * Guava Ordering that wraps one Comparator and hands comparison, equality, hashing and text form
 * to it. Two instances count as equal exactly when their comparators are equal.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.collect.Ordering;

import java.io.Serializable;
import java.util.Comparator;

public final class ComparatorOrdering<T> extends Ordering<T> implements Serializable {
    public final Comparator<T> comparator;
    public static final long serialVersionUID = 0L;

    public ComparatorOrdering(Comparator<T> comparator) {
        // A null comparator is rejected here, so the other methods can use the field without
        // checking it.
        Preconditions.checkNotNull(comparator);
        this.comparator = comparator;
    }

    @Override
    public int compare(T left, T right) {
        return this.comparator.compare(left, right);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (object instanceof ComparatorOrdering) {
            ComparatorOrdering<?> that = (ComparatorOrdering) object;
            return this.comparator.equals(that.comparator);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The hash matches equals because both depend only on the comparator.
        return this.comparator.hashCode();
    }

    @Override
    public String toString() {
        return this.comparator.toString();
    }
}
