package unnamed;

/**
 * A timestamped packet that an EventDispatcher receives through handleEvent.
 */
public class Packet {
}
