package unnamed;

/**
 * A named command with its time, handed to EventDispatcher.dispatch.
 */
public final class Command {
    public final String name;
    public final long time;

    public Command(String name, long time) {
        this.name = name;
        this.time = time;
    }
}
