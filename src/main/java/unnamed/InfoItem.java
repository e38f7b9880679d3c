package unnamed;

/**
 * One row of a details list: a title and its value. Only clickable rows report clicks, and those
 * usually show a chevron.
 */
public class InfoItem {
    public String title;
    public String value;
    public boolean showChevron = false;
    public boolean clickable = false;

    public InfoItem(String title) {
        this(title, null);
    }

    public InfoItem(String title, String value) {
        this.title = title;
        this.value = value;
    }
}
