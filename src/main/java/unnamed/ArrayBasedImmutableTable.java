/*
 * Builds an immutable table in one of two array-backed forms and exposes its cells and values as
 * views addressed by position. Subclasses supply getCell and getValue by index, and both views
 * read through them using the table's own size, so valid positions run from 0 to size() - 1.
 */
package unnamed;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;

/** An immutable table whose cells and values are reached by index. */
public abstract class ArrayBasedImmutableTable<R, C, V> extends ImmutableTable<R, C, V> {
  /**
   * The product is computed as a long so large row and column sets cannot overflow int. For
   * example, 3 rows by 4 columns gives 12 / 2 = 6, so 7 cells choose the dense form and 6 choose
   * the sparse one.
   */
  public static <R, C, V> ArrayBasedImmutableTable<R, C, V> create(
      ImmutableList<TableCells.TableCell<R, C, V>> cellList,
      ImmutableSet<R> rowSpace,
      ImmutableSet<C> columnSpace) {
    // The dense form is used when more than half of all row/column combinations hold a cell
    return (cellList.size() > (long) rowSpace.size() * columnSpace.size() / 2)
        ? new DenseArrayTable<R, C, V>(cellList, rowSpace, columnSpace)
        : new SparseArrayTable<R, C, V>(cellList, rowSpace, columnSpace);
  }

  public abstract TableCells.TableCell<R, C, V> getCell(int index);

  public abstract V getValue(int keyIndex);

  @Override
  public final ImmutableSet<TableCells.TableCell<R, C, V>> e() {
    // Returns an empty set when g() is true; otherwise returns a view that reads cells through
    // getCell.
    return g() ? ImmutableSet.of() : new CellSetView();
  }

  private final class CellSetView extends ImmutableSet.b<TableCells.TableCell<R, C, V>> {
    @Override
    public boolean contains(Object o) {
      if (o instanceof TableCells.TableCell) {
        TableCells.TableCell<?, ?, ?> cell = (TableCells.TableCell<?, ?, ?>) o;
        // A cell matches only when the table's value at that row and column is non-null and equal
        // to the cell's value; any object that is not a cell never matches.
        V value = ArrayBasedImmutableTable.this.a(cell.getRowKey(), cell.getColumnKey());
        return value != null && value.equals(cell.getValue());
      }
      return false;
    }

    @Override
    public int size() {
      return ArrayBasedImmutableTable.this.size();
    }

    @Override
    public TableCells.TableCell<R, C, V> get(int index) {
      return ArrayBasedImmutableTable.this.getCell(index);
    }

    @Override
    public boolean h() {
      return false;
    }
  }

  @Override
  public final ImmutableCollection<V> f() {
    return g() ? ImmutableList.of() : new ValuesView();
  }

  private final class ValuesView extends ImmutableList<V> {
    @Override
    public int size() {
      return ArrayBasedImmutableTable.this.size();
    }

    @Override
    public V get(int index) {
      return ArrayBasedImmutableTable.this.getValue(index);
    }

    @Override
    public boolean h() {
      return true;
    }
  }
}
