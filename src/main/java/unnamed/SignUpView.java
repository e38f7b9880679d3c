package unnamed;

/**
 * The sign-up form as SignUpValidator and SignUpCallback see it: the entered values, one error
 * per field (a string resource id), and the progress and outcome of the registration.
 */
public interface SignUpView {
    String getFirstName();

    String getLastName();

    String getPhone();

    String getUserName();

    String getPassword();

    String getConfirmPassword();

    void showFirstNameError(int message);

    void showLastNameError(int message);

    void showNamesEqualError(int message);

    void showPhoneError(int message);

    void showUserNameError(int message);

    void showPasswordError(int message);

    void showPasswordMismatchError(int message);

    void showLoading();

    void hideLoading();

    void showSignUpError(String message);

    void onSignUpComplete();
}
