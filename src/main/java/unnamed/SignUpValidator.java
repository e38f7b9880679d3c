/*
 * Checks the sign-up form fields from the view in a fixed order and shows only the first error
 * found. When every check passes, it shows loading and starts the sign-up through the repository,
 * adding the device id and locale from settings. The patterns are compiled once per instance, and
 * each check replaces its matcher field with a new matcher.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpValidator {

    public SignUpView view;
    public AccountRepository repository;
    public AppSettings settings;
    public Pattern passwordPattern;
    public Matcher passwordMatcher;
    public Pattern emailPattern;
    public Matcher emailMatcher;
    public Pattern phonePattern;
    public Matcher phoneMatcher;


    public SignUpValidator(SignUpView view, AccountRepository repository, AppSettings settings){
        this.view = view;
        this.repository = repository;
        this.settings = settings;
        // Requires at least 8 characters with one digit, one lowercase and one uppercase letter.
        // The last lookahead matches anything and adds no rule. Example: 'Abcdefg1' passes, but
        // 'abcdefg1' fails.
        passwordPattern = Pattern.compile("^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*).{8,}$");
        emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        // Digits only, 7 to 15 of them, with no plus sign, spaces or dashes.
        phonePattern = Pattern.compile("^[0-9]{7,15}$");
    }

    public static SignUpView getView(SignUpValidator validator) {
        return validator.view;
    }

    /**
     * Validates first name, last name, phone, username, password and its confirmation. If valid, trigger sign up method
     */
    public void submit(){

        // Lengths are checked on the raw text, so surrounding spaces count, while the sign-up call
        // sends trimmed names.
        if (!isLengthValid(view.getFirstName().toString())){
            view.showFirstNameError(2131821155);
        } else if (!isLengthValid(view.getLastName().toString())){
            view.showLastNameError(2131821156);
        } else if (view.getFirstName().equals(view.getLastName().toString())){
            view.showNamesEqualError(2131821144);
        } else if (!view.getPhone().toString().isEmpty() && !isPhoneValid(view.getPhone().toString())){
            view.showPhoneError(2131821159);
        } else if (view.getUserName().toString().isEmpty() || !isEmailValid(view.getUserName().toString().trim())) {
            view.showUserNameError(2131821154);
        } else if (view.getPassword().isEmpty() || !isPasswordValid(view.getPassword()) || Character.isDigit(view.getPassword().charAt(0)) || view.getUserName().toString().trim().equals(view.getPassword())) {
            view.showPasswordError(2131821158);
        } else if (view.getConfirmPassword().isEmpty() || !view.getPassword().equals(view.getConfirmPassword())) {
            view.showPasswordMismatchError(2131821153);
        } else {
            view.showLoading();

            String deviceId = settings.getDeviceId();
            String displayLocale = settings.getLocale();

            // Names, phone and username are sent trimmed, and the password as entered. The outcome
            // goes to a SignUpCallback built with this validator.
            repository.signUp(
                    view.getFirstName().trim(),
                    view.getLastName().trim(),
                    view.getPhone().trim(),
                    view.getUserName().trim(),
                    view.getPassword(),
                    deviceId,
                    displayLocale, new SignUpCallback(this));
        }
    }


    /**
    Check if length is valid
    */

    public final boolean isLengthValid(String type){
        // Inclusive range of 2 to 35 characters: 'Al' passes, but 'A' fails.
        return (type.length() >= 2)  && (type.length() <= 35);
    }

    /**
     * Validates if the user's password is in a valid format.
     */
    public final boolean isPasswordValid(String password){
        // matches() requires the whole string to fit the pattern, not just a substring.
        passwordMatcher  = passwordPattern.matcher(password);
        return passwordMatcher.matches();
    }

    /**
     * Validates if email is valid
     */
    public final boolean isEmailValid(String userName) {
        emailMatcher  = emailPattern.matcher(userName);
        return emailMatcher.matches();
    }

    /**
     * Validates if phone number is valid
     */
    public final boolean isPhoneValid(String phoneNumber) {
        phoneMatcher  = phonePattern.matcher(phoneNumber);
        return phoneMatcher.matches();
    }

}
