/*
 * Declares a single abstract accept method taking one value of type S.
 */
package unnamed;

public abstract class ValueCallback<S> {
  public abstract void accept(S value);
}
