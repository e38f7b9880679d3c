/*
 * End-icon delegate that gives a TextInputLayout a password-eye toggle. setUp sets the eye
 * drawable, the accessibility description and the click listener, and passes the attach and
 * icon-change listeners to the layout. When the edit text has a password input type, setUp also
 * starts it hidden. The static accessors expose the hidden check and the shared text watcher to
 * the delegate's helper objects.
 */
package unnamed;

import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.google.android.material.R$drawable;
import com.google.android.material.R$string;
import com.google.android.material.textfield.TextInputLayout;

public class PasswordToggleDelegate extends EndIconDelegateBase {

    /**
     * The helper objects are made once per delegate and keep a reference back to it, so state is
     * shared through this instance.
     */
    public final TextWatcher textWatcher = new PasswordTextWatcher(this);

    public final TextInputLayout.b editTextChangeListener = new PasswordEditTextAttachedListener(this);

    public final TextInputLayout.c endIconChangeListener = new PasswordEndIconChangedListener(this);

    public PasswordToggleDelegate(TextInputLayout textInputLayout) {
        super(textInputLayout);
    }

    public static boolean checkPasswordHidden(PasswordToggleDelegate delegate) {
        return delegate.isPasswordHidden();
    }

    public static TextWatcher getTextWatcher(PasswordToggleDelegate delegate) {
        return delegate.textWatcher;
    }

    @Override
    public void setUp() {
        textInputLayout.setEndIconDrawable(DrawableResources.getDrawable(context, R$drawable.design_password_eye));
        textInputLayout.setEndIconContentDescription(
                textInputLayout.getResources().getText(R$string.password_toggle_content_description));
        textInputLayout.setEndIconOnClickListener(new PasswordToggleClickListener(this));

        textInputLayout.a(editTextChangeListener);
        textInputLayout.a(endIconChangeListener);

        EditText editText = textInputLayout.getEditText();
        // Input types that are not password types keep their current transformation, so plain text
        // fields are not masked.
        if (isPasswordInputType(editText)) {
            // Make sure that the password is hidden as default.
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * The text counts as hidden only while a PasswordTransformationMethod is set; with no edit
     * text this returns false.
     */
    public final boolean isPasswordHidden() {
        EditText editText = textInputLayout.getEditText();
        return editText != null && (
                editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /**
     * Returns true only when the whole input type equals one of the four password variation
     * constants; a null edit text gives false.
     */
    public static boolean isPasswordInputType(EditText editText) {
        return editText != null &&
                (editText.getInputType() == InputType.TYPE_NUMBER_VARIATION_PASSWORD
                        || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
    }
}
