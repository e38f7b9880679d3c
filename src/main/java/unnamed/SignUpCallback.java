package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Outcome of AccountRepository.signUp, handed to the validator's view on the main thread.
 */
public class SignUpCallback implements AccountRepository.SessionCallback {
    public final SignUpValidator validator;

    public SignUpCallback(SignUpValidator validator) {
        this.validator = validator;
    }

    /**
     * On failure the message says why the cloud refused the account (it may be null).
     */
    @Override
    public void onResult(boolean success, String message, Exception error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            SignUpView view = SignUpValidator.getView(validator);
            view.hideLoading();
            if (success) {
                view.onSignUpComplete();
            } else {
                view.showSignUpError(message);
            }
        });
    }
}
