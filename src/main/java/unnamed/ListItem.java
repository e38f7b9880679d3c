package unnamed;

/**
 * A row of the option menus (key, label, icon) or of a photo markup's lists (title, subtitle,
 * type: a measurement, or a note for TYPE_TEXT, also named TYPE_NOTE).
 */
public class ListItem {
    public static final int TYPE_MEASUREMENT = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_NOTE = TYPE_TEXT;

    public String key;
    public String label;
    public int icon;
    public boolean selected;
    public String title;
    public String subtitle;
    public int type = TYPE_MEASUREMENT;

    public ListItem() {
    }

    public ListItem(String key, String label, int icon, boolean selected) {
        this.key = key;
        this.label = label;
        this.icon = icon;
        this.selected = selected;
    }
}
