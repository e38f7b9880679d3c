/*
 * Accepts a task when its l(), k() or i() check is true, first sending its d() value to
 * resultSink; the exception overload always returns false.
 */
package unnamed;

public class FinishedTaskFilter implements bab {
  public final MGa<String> resultSink;

  public FinishedTaskFilter(MGa<String> resultSink) {
    this.resultSink = resultSink;
  }

  @Override
  public boolean a(gab jobWorkerTask) {
    if (jobWorkerTask.l() || jobWorkerTask.k() || jobWorkerTask.i()) {
      this.resultSink.b(jobWorkerTask.d());
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean a(gab jobWorkerTask, Exception exception) {
    return false;
  }
}
