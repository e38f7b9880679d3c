/*
 * Produces a new empty TreeSet on each get call; elements added later must be mutually comparable
 * because no comparator is given.
 */
package unnamed;

import com.google.gson.internal.ConstructorConstructor;

import java.util.TreeSet;

public class TreeSetFactory implements Producer {
    public final ConstructorConstructor delegate;

    public TreeSetFactory(ConstructorConstructor delegate) {
        this.delegate = delegate;
    }


    @Override
    public Object get() {
        return new TreeSet();
    }
}
