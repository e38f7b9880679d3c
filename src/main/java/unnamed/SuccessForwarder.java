/*
 * Adapts a RemoteConfig to the JGa success callback: onSuccess casts its data to pbb and passes it
 * with the delegate to RemoteConfig.a.
 */
package unnamed;

public final class SuccessForwarder implements JGa {
  public final RemoteConfig delegate;

  public SuccessForwarder(RemoteConfig delegate) {
    this.delegate = delegate;
  }

  @Override
  public void onSuccess(Object data) {
    RemoteConfig.a(delegate, (pbb) data);
  }

  public static JGa create(RemoteConfig delegate) {
    return new SuccessForwarder(delegate);
  }
}
