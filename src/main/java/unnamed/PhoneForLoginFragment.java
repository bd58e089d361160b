/*
 * Asks for the phone number that an SMS code is sent to, either for login or for changing the
 * phone. The getPage argument picks the mode: "userProfile" means a phone update for the logged-in
 * user, anything else means a login. On the send button, the number is checked to be 10 digits
 * starting with 5. SmsCodeForLoginFragment is then pushed with the phone and the user guid in its
 * arguments.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ralvanex.mobiett.R;
import org.greenrobot.eventbus.EventBus;
import com.afollestad.materialdialogs.MaterialDialog;

public class PhoneForLoginFragment extends BaseToolbarFragment {
    EditText phoneEditText;
    /**
     * Set by validatePhone just before it is put into the next screen's bundle.
     */
    String phone = "";
    /**
     * Stays empty unless the arguments carry getPage, so the equals checks never see null.
     */
    String pageType = "";
    String space = " ";

    @Override
    protected int getLayoutId() { return R.layout.fragment_phone_for_login; }

    @Override
    protected void onInitView(Bundle savedState) {
        super.onInitView(savedState);
        // Posts index 5 for whatever listens for page changes; the SMS screen posts the same
        // value.
        EventBus.getDefault().post(new PageIndexEvent(5));

        if (getArguments() != null) {
            if (getArguments().getString("getPage") != null) {
                pageType = getArguments().getString("getPage");
            }
        }

        if (pageType.equals("userProfile")) {
            setTitle(getString(R.string.update_phone));
        }
        else {
            setTitle(getString(R.string.login));
        }

        Button sendCode = (Button)findRootViewById(R.id.btn_send_code);
        phoneEditText = (EditText)findRootViewById(R.id.edt_phone);

        // Posted to the view's queue so focus and the soft keyboard are requested after the view
        // has been laid out.
        phoneEditText.post(new Runnable() {
            @Override
            public void run() {
                phoneEditText.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(phoneEditText, 0);
            }
        });

        // In-text formatter.
        phoneEditText.addTextChangedListener(new PhoneNumberFormatter(phoneEditText) {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }
        });

        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSmsCode();
            }
        });
    }

    private void goToSmsCode() {
        if (!validatePhone()) {
            return;
        }

        SmsCodeForLoginFragment smsFragment = new SmsCodeForLoginFragment();

        Bundle bundle = new Bundle();

        bundle.putString("phone", phone);

        if (pageType.equals("userProfile")) {
            // A non-empty guid is what makes the SMS screen update the existing user's phone
            // instead of logging in.
            bundle.putString("userGuid", AppPreferences.getLoggedInUserGuid(getContext()));
        }
        else {
            // An empty string rather than a missing key, so the SMS screen's equals checks get a
            // value.
            bundle.putString("userGuid", "");
        }

        //set Fragmentclass Arguments
        smsFragment.setArguments(bundle);
        pushFragment(smsFragment, AppState.Screen.USER_PROFILE_SMS_CODE.getLabel());
    }

    private boolean validatePhone() {
        // Only spaces are removed, so "555 000 00 00" becomes 5550000000 before validation.
        phone = phoneEditText.getText().toString().replace(" ","");

        if (phone.isEmpty() || !isValidPhone(phone)) {
            showError(getString(R.string.err_msg_phone));
            return false;
        }

        return true;
    }

    private String getCleanPhone() {
        String rawPhone = phoneEditText.getText().toString().trim();
        return rawPhone.replace("(", "").replace(")", "").replace(" ", "");
    }

    private Boolean isValidPhone(String phone) {
        // Requires exactly 10 characters beginning with 5: 5550000000 passes, 05550000000 has 11
        // characters and fails.
        if (phone.startsWith("5") && phone.length() == 10 && !phone.trim().isEmpty())
            return true;
        else
            return false;
    }

    private void showError(String error) {
        // Single-button warning dialog whose OK only dismisses it, leaving the user on this
        // screen.
        new MaterialDialog.Builder(getActivity())
                .title(R.string.warning)
                .content(error)
                .positiveText(R.string.ok)
                .onPositive((dialog, which) -> dialog.dismiss())
                .show();
    }
}
