/*
 * Receives an outcome: a typed result, or the exception that occurred.
 */
package unnamed;

public interface Callback<T> {
	void onComplete(T result);
	void onError(Exception error);
}
