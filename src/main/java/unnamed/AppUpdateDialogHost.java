package unnamed;

/**
 * The dialog whose OK button FeedbackDialogClickListener handles.
 */
public interface AppUpdateDialogHost {
}
