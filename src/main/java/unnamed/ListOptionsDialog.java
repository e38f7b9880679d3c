package unnamed;

/**
 * A menu of options over a list screen.
 */
public class ListOptionsDialog extends OptionsDialog {
}
