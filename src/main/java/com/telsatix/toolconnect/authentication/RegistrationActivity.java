/*
 * Collects six fields and hands them to SignUpValidator through the SignUpView getters. Each of
 * the validator's error callbacks is mapped onto the field it concerns, which gets the error and
 * the focus. The validator is built in onCreate after injection, since it takes the injected
 * account repository and settings. The loading callbacks toggle the progress bar and disable the
 * button, so a second submission cannot be started from it while one is pending. On completion the
 * trimmed user name becomes the session token through AuthenticationActivity.openHome.
 */
package com.telsatix.toolconnect.authentication;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;

import javax.inject.Inject;

import unnamed.AccountRepository;
import unnamed.AnalyticsLogger;
import unnamed.AppSettings;
import unnamed.SignUpValidator;
import unnamed.SignUpView;

/**
 * Sign-up form. SignUpValidator checks the fields one by one and registers the account; this
 * screen shows its errors and, once registered, opens the home screen.
 */
public class RegistrationActivity extends Activity implements SignUpView {
    @Inject
    public AccountRepository accountRepository;
    @Inject
    public AnalyticsLogger analyticsLogger;
    @Inject
    public AppSettings appSettings;
    @Inject
    public ServiceConnector serviceConnector;

    public EditText firstNameField;
    public EditText lastNameField;
    public EditText phoneField;
    public EditText userNameField;
    public EditText passwordField;
    public EditText confirmPasswordField;
    public Button signUpButton;
    public ProgressBar progressBar;
    public TextView errorText;
    public SignUpValidator validator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // Injection must run before the validator is built below, or the validator would receive a
        // null repository and null settings.
        ToolConnectApplication.getComponent(this).inject(this);

        firstNameField = findViewById(R.id.first_name);
        lastNameField = findViewById(R.id.last_name);
        phoneField = findViewById(R.id.phone);
        userNameField = findViewById(R.id.user_name);
        passwordField = findViewById(R.id.password);
        confirmPasswordField = findViewById(R.id.confirm_password);
        signUpButton = findViewById(R.id.sign_up_button);
        progressBar = findViewById(R.id.sign_up_progress);
        errorText = findViewById(R.id.sign_up_error);
        validator = new SignUpValidator(this, accountRepository, appSettings);
        signUpButton.setOnClickListener(v -> {
            // Each press first hides the banner left by an earlier failed attempt, so only the
            // latest message shows.
            errorText.setVisibility(View.GONE);
            validator.submit();
        });
    }

    @Override
    public String getFirstName() {
        // The getters return the raw, untrimmed text; onSignUpComplete trims the user name itself.
        return firstNameField.getText().toString();
    }

    @Override
    public String getLastName() {
        return lastNameField.getText().toString();
    }

    @Override
    public String getPhone() {
        return phoneField.getText().toString();
    }

    @Override
    public String getUserName() {
        return userNameField.getText().toString();
    }

    @Override
    public String getPassword() {
        return passwordField.getText().toString();
    }

    @Override
    public String getConfirmPassword() {
        return confirmPasswordField.getText().toString();
    }

    @Override
    public void showFirstNameError(int message) {
        showFieldError(firstNameField, message);
    }

    @Override
    public void showLastNameError(int message) {
        showFieldError(lastNameField, message);
    }

    @Override
    public void showNamesEqualError(int message) {
        // A names-equal error goes on the last-name field, so the focus lands there and not on a
        // separate view.
        showFieldError(lastNameField, message);
    }

    @Override
    public void showPhoneError(int message) {
        showFieldError(phoneField, message);
    }

    @Override
    public void showUserNameError(int message) {
        showFieldError(userNameField, message);
    }

    @Override
    public void showPasswordError(int message) {
        showFieldError(passwordField, message);
    }

    @Override
    public void showPasswordMismatchError(int message) {
        // A mismatch is shown on the confirmation field, leaving the password field for its own
        // error.
        showFieldError(confirmPasswordField, message);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        signUpButton.setEnabled(false);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        signUpButton.setEnabled(true);
    }

    @Override
    public void showSignUpError(String message) {
        // A null or empty message falls back to the generic sign-up failure string, so the banner
        // never shows blank.
        errorText.setText(message != null && !message.isEmpty() ? message : getString(R.string.error_sign_up_failed));
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSignUpComplete() {
        analyticsLogger.logEvent("sign_up", null);
        // The user name is trimmed here, so a typed " user1 " becomes "user1" as the session
        // token.
        AuthenticationActivity.openHome(this, appSettings, getUserName().trim());
    }

    /**
     * Each call moves the focus to its field, so when several errors come from one submission, the
     * last field reported keeps the focus.
     */
    public final void showFieldError(EditText field, int message) {
        field.setError(getString(message));
        field.requestFocus();
    }
}
