package unnamed;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberFormatterTest {

    private EditText typeInto(String digits) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.addTextChangedListener(new PhoneNumberFormatter(editText));
        for (char c : digits.toCharArray()) {
            editText.getText().insert(editText.getSelectionEnd(), String.valueOf(c));
        }
        return editText;
    }

    @Test
    public void typedDigitsAreGroupedThreeThreeRest() {
        EditText editText = typeInto("5551234567");
        assertEquals("555 123 4567", editText.getText().toString());
        assertEquals(12, editText.getSelectionEnd());
    }
}
