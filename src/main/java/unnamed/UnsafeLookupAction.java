package unnamed;

import java.lang.reflect.Field;
import java.security.PrivilegedExceptionAction;

import sun.misc.Unsafe;

/**
 * Reads the Unsafe instance from Unsafe's own static field, for callers that Unsafe.getUnsafe
 * turns away (StripedCounter.loadUnsafe).
 */
public class UnsafeLookupAction implements PrivilegedExceptionAction<Unsafe> {
    @Override
    public Unsafe run() throws Exception {
        for (Field field : Unsafe.class.getDeclaredFields()) {
            if (field.getType() == Unsafe.class) {
                field.setAccessible(true);
                return (Unsafe) field.get(null);
            }
        }
        throw new NoSuchFieldException("no Unsafe field in " + Unsafe.class.getName());
    }
}
