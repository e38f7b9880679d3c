/*
 * Checks the keypad's input filters by installing each one alone on a Robolectric EditText and
 * editing its text. Every setText, append and insert goes through the filter. It covers a decimal
 * filter, a whole-number range filter and a character filter for names.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keypad's fields: what may be typed into them, and the readings shown in them. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementInputFilterTest {

    /**
     * Only the given filter is installed, replacing any others, so the result shows that filter's
     * behaviour alone.
     */
    private static EditText field(InputFilter filter) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[]{filter});
        return field;
    }

    @Test
    public void metersTakeFourDigitsAndThreeDecimalsTypedButAFineReadingWhole() {
        EditText meters = field(new DecimalInputFilter(4, 3));
        // Set whole, four decimals are kept despite the limit of three, as the test name's fine
        // reading.
        meters.setText("1.2346");
        assertEquals("1.2346", meters.getText().toString());

        // "1234.567" is at both limits, so a fourth decimal, a fifth whole digit at the front and
        // a second point are each refused and the text stays unchanged.
        meters.setText("1234.56");
        meters.getText().append("7");
        assertEquals("1234.567", meters.getText().toString());
        meters.getText().append("8");
        meters.getText().insert(0, "9");
        meters.getText().append(".");
        assertEquals("1234.567", meters.getText().toString());
    }

    @Test
    public void inchesStayWithinAFootAndNamesKeepToPlainCharacters() {
        EditText inches = field(new RangeInputFilter(0, 11));
        // Range 0 to 11: "11" is accepted, but "2" after "1" would make 12, so it is refused.
        inches.getText().append("1");
        inches.getText().append("1");
        assertEquals("11", inches.getText().toString());
        inches.getText().clear();
        inches.getText().append("1");
        inches.getText().append("2");
        assertEquals("1", inches.getText().toString());

        EditText name = field(new MeasureCharFilter());
        // Apostrophes and double quotes are dropped; letters, digits, spaces and parentheses stay.
        name.getText().append("Wall 2 (left)'s \"top\"");
        assertEquals("Wall 2 (left)s top", name.getText().toString());
    }
}
