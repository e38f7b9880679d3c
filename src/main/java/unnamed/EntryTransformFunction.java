/*
 * Adapts an entry transformer to MappingFunction. The untyped apply casts its argument to
 * Map.Entry, so any other object raises ClassCastException.
 */
package unnamed;

import java.util.Map;

public final class EntryTransformFunction implements MappingFunction {
    public final MapTransforms.EntryTransformer transformer;

    public EntryTransformFunction(MapTransforms.EntryTransformer transformer) {
        this.transformer = transformer;
    }

    public Map.Entry apply(Map.Entry entry) {
        return MapTransforms.transformEntry(this.transformer, entry);
    }

    @Override
    public Object apply(Object obj) {
        return apply((Map.Entry) obj);
    }
}
