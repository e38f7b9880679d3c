package unnamed;

/**
 * Marks a constructor overload apart from the others; no instance is ever made (callers pass null).
 */
public final class ConstructorMarker {

    private ConstructorMarker() {
    }
}
