package unnamed;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Ignores the value it is given and fails with the exception it was made with.
 */
public class ExceptionFunction implements AsyncFunction<Object, Object> {
    public final Exception exception;

    public ExceptionFunction(Exception exception) {
        this.exception = exception;
    }

    @Override
    public ListenableFuture<Object> apply(Object input) {
        return Futures.immediateFailedFuture(exception);
    }
}
