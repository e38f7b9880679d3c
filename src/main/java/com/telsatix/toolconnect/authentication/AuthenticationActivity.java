package com.telsatix.toolconnect.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.home.HomeActivity;

import javax.inject.Inject;

import unnamed.AccountRepository;
import unnamed.AnalyticsLogger;
import unnamed.AppSettings;
import unnamed.CognitoClient;
import unnamed.ToolConnectComponent;

/**
 * Sign-in with e-mail and password against the cloud. An empty field is refused before any call;
 * a refused sign-in shows the cloud's message. On success the home screen replaces the task.
 */
public class AuthenticationActivity extends Activity {
    @Inject
    public AppSettings appSettings;
    @Inject
    public AnalyticsLogger analyticsLogger;

    public AccountRepository accountRepository;
    public EditText emailField;
    public EditText passwordField;
    public Button signInButton;
    public ProgressBar progressBar;
    public TextView errorText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        CognitoClient serviceClient = ToolConnectApplication.getComponent(this);
        serviceClient.inject(this);
        // The graph injects no AccountRepository here; the shared one is taken from the graph.
        accountRepository = ((ToolConnectComponent) serviceClient).sessionProvider.get();

        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
        signInButton = findViewById(R.id.sign_in_button);
        progressBar = findViewById(R.id.sign_in_progress);
        errorText = findViewById(R.id.sign_in_error);
        signInButton.setOnClickListener(v -> signIn());
        findViewById(R.id.register_link).setOnClickListener(v ->
                startActivity(new Intent(this, RegistrationActivity.class)));
    }

    public final void signIn() {
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        errorText.setVisibility(View.GONE);
        if (email.isEmpty()) {
            emailField.setError(getString(R.string.error_email_required));
            emailField.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            passwordField.setError(getString(R.string.error_password_required));
            passwordField.requestFocus();
            return;
        }
        setBusy(true);
        accountRepository.signIn(email, password, (success, message, error) -> runOnUiThread(() -> {
            setBusy(false);
            if (success) {
                analyticsLogger.logEvent("login", null);
                openHome(this, appSettings, email);
            } else {
                errorText.setText(message != null && !message.isEmpty() ? message : getString(R.string.error_sign_in_failed));
                errorText.setVisibility(View.VISIBLE);
            }
        }));
    }

    public final void setBusy(boolean busy) {
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        signInButton.setEnabled(!busy);
    }

    /**
     * What the splash screen does for a signed-in user: the session is prepared and the home
     * screen replaces the task. The application keeps the user name as its session token.
     */
    public static void openHome(Activity activity, AppSettings settings, String userName) {
        ((ToolConnectApplication) activity.getApplicationContext()).setSessionToken(userName);
        settings.prepareSession();
        settings.updateLaunchState();
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
