package unnamed;

/**
 * Takes a numbered request with its argument; see UnlockedSaveHandler for the codes.
 */
public interface MessageHandler {
    boolean handleMessage(int what, Object extra);
}
