/*
 * Reformats an EditText's digits into groups of three, three and the rest, separated by spaces, as
 * the user types or deletes one character at a time; "5321234567" shows as "532 123 4567". Only
 * single-character insertions (before 0, count 1) and single-character deletions (before 1, count
 * 0) are handled, so pastes and replacements are left as typed. Each rewrite detaches this watcher
 * around setText so the new text does not re-enter onTextChanged, then restores the cursor.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class PhoneNumberFormatter implements TextWatcher {

    private static final String TAG = "PhoneNumberTextWatcher";

    private EditText editText;

    public PhoneNumberFormatter(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //text input at the end of text
        if (before == 0 && count == 1) {
            String text = s.toString();
            if (text != null && text.length() > 0) {

                // Only spaces are stripped; any other character counts toward the groups.
                String mobno = text.replace(" ", "");
                String firstPart = "";
                // Grouping trace: "53212" gives first "532", second "12", third "", shown as "532
                // 12".
                if (mobno.length() >= 3)
                    firstPart = mobno.substring(0, 3);
                else if (mobno.length() < 3)
                    firstPart = mobno.substring(0, mobno.length());
                String secondPart = "";
                String thirdPart = "";
                if (mobno.length() >= 6) {
                    secondPart = mobno.substring(3, 6);
                    thirdPart = mobno.substring(6, mobno.length());
                } else if (mobno.length() > 3 && mobno.length() < 6) {
                    secondPart = mobno.substring(3, mobno.length());
                }

                StringBuffer mobPhone = new StringBuffer();

                if (firstPart != null && firstPart.length() > 0)
                    mobPhone.append(firstPart);
                if (secondPart != null && secondPart.length() > 0) {
                    mobPhone.append(" ");
                    mobPhone.append(secondPart);
                }
                if (thirdPart != null && thirdPart.length() > 0) {
                    mobPhone.append(" ");
                    mobPhone.append(thirdPart);
                }

                editText.removeTextChangedListener(this);
                editText.setText(mobPhone.toString());
                // start is the insert position in the old text; typing at 3 or 7 puts the
                // character just after a newly added space, so the cursor moves by 2: "532" plus
                // "1" at 3 gives "532 1" with the cursor at 5.
                int charIndex = start;

                if (charIndex == 3 || charIndex == 7) {
                    charIndex += 2;
                } else {
                    charIndex += 1;
                }
                // Clamped so that setSelection never goes past the end of the text.
                if (charIndex <= editText.getText().toString().length())
                    editText.setSelection(charIndex);
                else
                    editText.setSelection(editText.getText().toString().length());

                editText.addTextChangedListener(this);

            } else {
                editText.removeTextChangedListener(this);
                editText.setText("");
                editText.addTextChangedListener(this);
            }
        }

        //deleting char
        if (before == 1 && count == 0) {
            String text = s.toString();

            if (text != null && text.length() > 0) {

                String mobno = text.replace(" ", "");

                //if space is removed
                if (start == 3) {
                    mobno = removeCharAt(mobno, start - 1, s.toString().length() - 1);
                } else if (start == 7) {
                    // At 7 the digit index is start-2 because two spaces came before it: "532
                    // 12345" becomes "5321245" and shows "532 124 5".
                    mobno = removeCharAt(mobno, start - 2, s.toString().length() - 2);
                }


                String firstPart = "";
                if (mobno.length() >= 3)
                    firstPart = mobno.substring(0, 3);
                else if (mobno.length() < 3)
                    firstPart = mobno.substring(0, mobno.length());
                String secondPart = "";
                String thirdPart = "";
                if (mobno.length() >= 6) {
                    secondPart = mobno.substring(3, 6);
                    thirdPart = mobno.substring(6, mobno.length());
                } else if (mobno.length() > 3 && mobno.length() < 6) {
                    secondPart = mobno.substring(3, mobno.length());
                }

                StringBuffer mobPhone = new StringBuffer();

                if (firstPart != null && firstPart.length() > 0)
                    mobPhone.append(firstPart);
                if (secondPart != null && secondPart.length() > 0) {
                    mobPhone.append(" ");
                    mobPhone.append(secondPart);
                }
                if (thirdPart != null && thirdPart.length() > 0) {
                    mobPhone.append(" ");
                    mobPhone.append(thirdPart);
                }

                editText.removeTextChangedListener(this);
                editText.setText(mobPhone.toString());

                int charIndex = start;

                // The cursor steps back one for the extra digit removed above.
                if (charIndex == 3 || charIndex == 7) {
                    charIndex = charIndex - 1;
                }
                if (charIndex <= editText.getText().toString().length())
                    editText.setSelection(charIndex);
                else
                    editText.setSelection(editText.getText().toString().length());

                editText.addTextChangedListener(this);

            } else {
                editText.removeTextChangedListener(this);
                editText.setText("");
                editText.addTextChangedListener(this);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Removes the character at pos; when remaining is not greater than pos, the whole tail is
     * dropped instead: ("abcd",1,3) gives "acd", ("abcd",1,1) gives "a". pos must not exceed the
     * length.
     */
    public static String removeCharAt(String s, int pos, int remaining) {
        String required = "";
        if (remaining > pos) {
            required = s.substring(pos + 1);
        }

        return s.substring(0, pos) + required;
    }

}
