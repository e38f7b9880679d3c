/*
 * Runnable that, when run, builds a Command from the stored name and time and hands it to the
 * dispatcher.
 */
package unnamed;

public final class EventDispatchTask implements Runnable {

    public final EventDispatcher dispatcher;

    public final String name;

    public final long time;

    public EventDispatchTask(EventDispatcher dispatcher, String name, long time) {
        this.dispatcher = dispatcher;
        this.name = name;
        this.time = time;
    }

    @Override
    public final void run() {
        this.dispatcher.dispatch(new Command(this.name, this.time));
    }
}
