package unnamed;

/**
 * Told of a click on a clickable InfoItem row.
 */
public interface InfoItemClickListener {
    void onInfoItemClicked(InfoItem infoItem);
}
