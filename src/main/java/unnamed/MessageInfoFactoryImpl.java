/*
 * Singleton factory that accepts only GeneratedMessageLite subclasses and gets their MessageInfo
 * by asking the type's default instance to build it. Other types are rejected with
 * IllegalArgumentException. Any failure while building is wrapped in a RuntimeException that names
 * the class.
 */
package unnamed;

public final class MessageInfoFactoryImpl implements MessageInfoFactory {
    public static final MessageInfoFactoryImpl INSTANCE = new MessageInfoFactoryImpl();

    public static MessageInfoFactoryImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public final boolean isMessageType(Class<?> messageType) {
        return GeneratedMessageLite.class.isAssignableFrom(messageType);
    }

    @Override
    public final MessageInfo messageInfoFor(Class<?> messageType) {
        if (GeneratedMessageLite.class.isAssignableFrom(messageType)) {
            try {
                // The default instance's invoke is called with BUILD_MESSAGE_INFO and two null
                // arguments, and its result is cast to MessageInfo.
                return (MessageInfo) GeneratedMessageLite.getDefaultInstance(messageType.asSubclass(GeneratedMessageLite.class)).invoke(GeneratedMessageLite.MethodToInvoke.BUILD_MESSAGE_INFO, null, null);
            } catch (Exception e) {
                String prefix = "Unable to get message info for ";
                String name = String.valueOf(messageType.getName());
                // An empty class name leaves just the prefix; otherwise the name is appended to
                // it.
                throw new RuntimeException(name.length() != 0 ? prefix.concat(name) : new String(prefix), e);
            }
        } else {
            String prefix = "Unsupported message type: ";
            String name = String.valueOf(messageType.getName());
            throw new IllegalArgumentException(name.length() != 0 ? prefix.concat(name) : new String(prefix));
        }
    }
}
