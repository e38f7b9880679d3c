package unnamed;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.util.Random;

import sun.misc.Unsafe;

/**
 * Number whose updates spread over a base value and a table of cells to lower CAS contention.
 * Subclasses define how values combine in applyUpdate.
 */
public abstract class StripedCounter extends Number {

    /**
     * The cell table only doubles while its length is below this count.
     */
    public static final int numCpus = Runtime.getRuntime().availableProcessors();
    public static final Random random = new Random();
    /**
     * Per-thread probe hash kept in a one-element array. A probe is never 0 once seeded.
     */
    public static final ThreadLocal<int[]> probeHolder = new ThreadLocal<int[]>();
    /**
     * One striped slot, changed only through CAS on c.
     */
    static final class Cell {
        // field name is looked up reflectively as "c"
        public volatile long c;
        public Cell(long x) { c = x; }
        public final boolean casValue(long cmp, long val) {
            return unsafe.compareAndSwapLong(this, valueOffset, cmp, val);
        }

        // Unsafe mechanics
        public static final sun.misc.Unsafe unsafe;
        public static final long valueOffset;
        static {
            try {
                unsafe = StripedCounter.getUnsafe();
                Class<?> ak = Cell.class;
                valueOffset = unsafe.objectFieldOffset
                        (ak.getDeclaredField("c"));
            } catch (Exception e) {
                throw new Error(e);
            }
        }
    }

    public static sun.misc.Unsafe getUnsafe() {
        return loadUnsafe();
    }

    /**
     * Unsafe.getUnsafe throws SecurityException for callers outside the boot class path. The
     * privileged lookup is the fallback, and its failure surfaces as a RuntimeException.
     */
    public static sun.misc.Unsafe loadUnsafe() {
        try {
            return Unsafe.getUnsafe();
        } catch (SecurityException e) {
            try {
                return AccessController.doPrivileged(new UnsafeLookupAction());
            } catch (PrivilegedActionException e1) {
                throw new RuntimeException("Could not initialize intrinsics", e1.getCause());
            }
        }
    }

    /**
     * Table of cells. When non-null, size is a power of 2.
     */
    public transient volatile Cell[] cells;

    /**
     * Base value, used mainly when there is no contention, but also as
     * a fallback during table initialization races. Updated via CAS.
     * The field name is looked up reflectively as "h".
     */
    public transient volatile long h;

    /**
     * Spinlock (locked via CAS) used when resizing and/or creating Cells.
     * The field name is looked up reflectively as "i".
     */
    public transient volatile int i;

    /**
     * CASes the base field.
     */
    public final boolean casBase(long cmp, long val) {
        return unsafe.compareAndSwapLong(this, baseOffset, cmp, val);
    }

    /**
     * CASes the busy field from 0 to 1 to acquire lock.
     */
    public final boolean casBusy() {
        return unsafe.compareAndSwapInt(this, busyOffset, 0, 1);
    }

    /**
     * Computes the function of current and new value.
     *
     * @param currentValue the current value (of either base or a cell)
     * @param newValue the argument from a user update call
     * @return result of the update function
     */
    public abstract long applyUpdate(long currentValue, long newValue);

    /**
     * Handles a CAS-failure update for either base or a cell
     */
    public final void longAccumulate(long newValue, int[] probe, boolean wasUncontended) {
        int h;
        if (probe == null) {
            probeHolder.set(probe = new int[1]);
            // A seed of 0 is replaced by 1, because xorshift maps 0 to 0 forever.
            h = random.nextInt();
            if (h == 0)
                h = 1;
            probe[0] = h;
        } else
            h = probe[0];

        // Loops until the value lands in a cell, in a new table, or in base.
        for (boolean collide = false; ; ) {  // True if last slot nonempty
            Cell[] as;
            int n;
            long v;
            if ((as = cells) != null && (n = as.length) > 0) {
                // The index is a mask of h, since the length is a power of 2; for example, n=4 and
                // h=6 give slot 2.
                Cell a = as[(n - 1) & h];
                if (a == null) {
                    // The field i is the spinlock: 0 means free and 1 means held.
                    if (this.i == 0) {            // Try to attach new Cell
                        Cell r = new Cell(newValue);   // Optimistically create
                        // The cell is built before taking the lock, and the lock is rechecked, to
                        // keep the time under the lock short.
                        if (this.i == 0 && casBusy()) {
                            boolean created = false;
                            try {               // Recheck under lock
                                Cell[] rs;
                                int m, j;
                                if ((rs = cells) != null &&
                                        (m = rs.length) > 0 &&
                                        rs[j = (m - 1) & h] == null) {
                                    rs[j] = r;
                                    created = true;
                                }
                            } finally {
                                // The lock is always released in finally, so an exception cannot
                                // leave it held.
                                this.i = 0;
                            }
                            if (created)
                                break;
                            continue;           // Slot is now non-empty
                        }
                    }
                    collide = false;
                } else if (!wasUncontended)       // CAS already known to fail
                    wasUncontended = true;      // Continue after rehash
                else if (a.casValue(v = a.c, applyUpdate(v, newValue)))
                    break;
                else if (n >= numCpus || cells != as)
                    collide = false;            // At max size or stale
                else if (!collide)
                    collide = true;
                else if (this.i == 0 && casBusy()) {
                    try {
                        // Only a thread that still sees the same table doubles it; with 4 CPUs,
                        // for example, 2 cells become 4 and growth then stops.
                        if (cells == as) {      // Expand table unless stale
                            Cell[] rs = new Cell[n << 1];
                            for (int i = 0; i < n; ++i)
                                rs[i] = as[i];
                            cells = rs;
                        }
                    } finally {
                        this.i = 0;
                    }
                    collide = false;
                    continue;                   // Retry with expanded table
                }
                // The xorshift rehash moves this thread to another slot after a collision or a
                // failed CAS. It is saved so the next call starts there.
                h ^= h << 13;                   // Rehash
                h ^= h >>> 17;
                h ^= h << 5;
                probe[0] = h;
            } else if (this.i == 0 && cells == as && casBusy()) {
                boolean init = false;
                try {                           // Initialize table
                    if (cells == as) {
                        Cell[] rs = new Cell[2];
                        rs[h & 1] = new Cell(newValue);
                        cells = rs;
                        init = true;
                    }
                } finally {
                    this.i = 0;
                }
                if (init)
                    break;
            } else {
                // The lock is held or the table changed, so this falls back to a CAS on base.
                long currentValue = this.h;
                if (casBase(currentValue, applyUpdate(currentValue, newValue))) {
                    break;                          // Fall back on using base
                }
            }
        }
    }
    public static final sun.misc.Unsafe unsafe;
    public static final long baseOffset;
    public static final long busyOffset;

    static {
        try {
            unsafe = loadUnsafe();
            // Offsets are looked up by field name, so renaming h or i makes class initialization
            // throw Error.
            baseOffset = unsafe.objectFieldOffset
                    (StripedCounter.class.getDeclaredField("h"));
            busyOffset = unsafe.objectFieldOffset
                    (StripedCounter.class.getDeclaredField("i"));
        } catch (Exception e) {
            throw new Error(e);
        }
    }

}
