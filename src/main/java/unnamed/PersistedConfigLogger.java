/*
 * Writes one formatted log entry to the log sink of the persisted config store, and only when the
 * store is initialized; otherwise it logs a notice through the owner and returns. On first use it
 * fixes the owner's prefix character and timestamp. It then builds the line from a leading 2,
 * several header fields, a colon and the formatted message, and cuts it to 1024 characters.
 */
package unnamed;

public final class PersistedConfigLogger implements Runnable {
    public final AppIdFormatter owner;
    public final int level;
    public final String tag;
    public final Object arg0;
    public final Object arg1;
    public final Object arg2;

    public PersistedConfigLogger(AppIdFormatter appIdFormatter, int level, String tag, Object arg0, Object arg1, Object arg2) {
        this.owner = appIdFormatter;
        this.level = level;
        this.tag = tag;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        PersistedConfigStore persistedConfigStore = this.owner.storeHolder.getStore();
        if (persistedConfigStore.isInitialized()) {
            // A zero prefix means it is not yet set. Both branches call refreshState and then
            // store 'C' when the settings are enabled, or 'c' when they are not.
            if (AppIdFormatter.getPrefixChar(this.owner) == 0) {
                if (this.owner.getSettings().isEnabled()) {
                    this.owner.refreshState();
                    AppIdFormatter.setPrefixChar(this.owner, 'C');
                } else {
                    this.owner.refreshState();
                    AppIdFormatter.setPrefixChar(this.owner, 'c');
                }
            }
            // A negative timestamp means it is not yet set. Once it is filled from the settings
            // count, later entries reuse it.
            if (AppIdFormatter.getTimestamp(this.owner) < 0) {
                AppIdFormatter.setTimestamp(this.owner, this.owner.getSettings().getCount());
            }
            char levelChar = "".charAt(this.level);
            char prefix = AppIdFormatter.getPrefixChar(this.owner);
            long timestamp = AppIdFormatter.getTimestamp(this.owner);
            String formatMessage = AppIdFormatter.formatMessage(true, this.tag, this.arg0, this.arg1, this.arg2);
            // The builder's capacity is the message length plus 24, room for the header fields.
            // With prefix 'C', timestamp 42 and message boom, the line ends in C42:boom.
            String value = new StringBuilder(String.valueOf(formatMessage).length() + 24).append("2").append(levelChar).append(prefix).append(timestamp).append(":").append(formatMessage).toString();
            // Entries are limited to 1024 characters
            String logLine = value.length() > 1024 ? value.substring(0, 1024) : value;
            // Each entry is added to the sink with a second argument of 1.
            persistedConfigStore.logSink.addSample(logLine, 1L);
            return;
        }
        this.owner.log(6, "Persisted config not initialized. Not logging error/warn");
    }
}
