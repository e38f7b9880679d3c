package unnamed;

/**
 * Default for the winner dialog's primary button: the same as a tap on its image.
 */
public class WinnerPrimaryClickListener extends WinnerImageClickListener {

    public WinnerPrimaryClickListener(WinnerDialog dialog) {
        super(dialog);
    }
}
