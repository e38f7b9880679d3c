package unnamed;

/**
 * Asks before something is deleted: the first label deletes, the second keeps it.
 */
public class ConfirmDeleteDialog extends ErrorDialog {
    public static ConfirmDeleteDialog newInstance(String title, String message, ActivityViewCallback callback,
                                                  String deleteLabel, String keepLabel) {
        return new ConfirmDeleteDialog().setup(title, message, callback, deleteLabel, keepLabel);
    }
}
