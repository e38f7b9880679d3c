package unnamed;

import android.os.Handler;

/**
 * The screens' line to the project database: send and request pass a numbered request to the
 * target (an UnlockedSaveHandler of its own when none is given), and deliver hands the answer back
 * to the screen's handler as a Message of the same code, with the result as its obj.
 */
public class DataSender {
    public final MessageHandler target;
    public Handler handler;

    public DataSender(MessageHandler target) {
        this.target = target != null ? target : new UnlockedSaveHandler(this);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void send(int what, Object extra) {
        target.handleMessage(what, extra);
    }

    public void request(int what, Object extra) {
        send(what, extra);
    }

    /**
     * Dropped when no handler is set.
     */
    public void deliver(int what, Object result) {
        Handler current = handler;
        if (current != null) {
            current.sendMessage(current.obtainMessage(what, result));
        }
    }
}
