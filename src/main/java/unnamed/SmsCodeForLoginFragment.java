/*
 * Verifies an SMS code, either for logging in or for changing the phone; the mode is chosen by
 * whether the userGuid argument is empty. When a phone was passed, it asks the server to send a
 * code as soon as it opens, and the send-again link repeats that request. The approve button sends
 * the entered code together with the current device. Each server call is an Rx subscription:
 * onNext stores the response model and onCompleted branches on its result code. A successful login
 * saves the phone and guid and may mark the user logged in; a successful change pops three screens
 * and pushes the profile.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.newmodels.profile.PhoneAndSmsCodeModel;
import com.ralvanex.mobiett.models.newmodels.profile.PhoneModel;

import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

public class SmsCodeForLoginFragment extends BaseToolbarFragment {
    /**
     * Overwritten from the arguments. PhoneForLoginFragment puts both keys, so neither is null
     * when the screen is opened from there, and the empty-string checks below work.
     */
    String phone = "";
    String userGuid = "";
    Button approveButton;
    EditText smsCodeEditText;
    TextView infoText;
    TextView sendAgainView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sms_code_for_login;
    }

    @Override
    protected void onInitView(Bundle savedState) {
        super.onInitView(savedState);
        EventBus.getDefault().post(new PageIndexEvent(5));

        setTitle(getString(R.string.verify_sms_code));

        if (getArguments() != null) {
            phone = getArguments().getString("phone");
            userGuid = getArguments().getString("userGuid");
        }

        infoText = (TextView)findRootViewById(R.id.txt_sms_code_info);
        // The phone is substituted into the info_sms_code format string shown above the input.
        String infoString = String.format(getContext().getResources().getString(R.string.info_sms_code), phone);
        infoText.setText(infoString);

        smsCodeEditText = (EditText)findRootViewById(R.id.edt_sms_code);

        approveButton = (Button)findRootViewById(R.id.btn_approve);
        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank code after trimming shows the err_msg_sms_code dialog instead of calling
                // the server.
                if (!smsCodeEditText.getText().toString().trim().equals("")) {
                    verifySmsCode(smsCodeEditText.getText().toString().trim());
                }
                else {
                    String errorMessage = getContext().getResources().getString(R.string.err_msg_sms_code);
                    showErrorDialog(errorMessage);
                }
            }
        });

        sendAgainView = (TextView)findRootViewById(R.id.txt_send_again);
        sendAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link does nothing when no phone was passed.
                if (!phone.equals("")) {
                    resendSmsCode();
                }
            }
        });

        // Requests a code as soon as the screen opens, so the user need not press send again
        // first.
        if (!phone.equals("")) {
            resendSmsCode();
        }
    }

    private void resendSmsCode() {
        // Checks connectivity first, so an offline tap shows a toast instead of starting a
        // request. A non-empty userGuid selects the PUT phone-update request; otherwise the POST
        // login request is used.
        if (NetworkUtils.isConnected(getContext())) {
            if (!userGuid.equals("")) {
                updatePhoneNumber();
            }
            else {
                sendPhoneNumber();
            }
        }
        else {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void verifySmsCode(String smsCode) {
        // Same split as resendSmsCode: a non-empty userGuid verifies a phone change, otherwise a
        // login.
        if (NetworkUtils.isConnected(getContext())) {
            if (!userGuid.equals("")) {
                updatePhoneAndSmsCode(smsCode);
            }
            else {
                verifyPhoneAndSmsCode(smsCode);
            }
        }
        else {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    // request sms code
    private void sendPhoneNumber() {
        // The second argument is the user guid, null for a login request.
        PhoneModel phoneRequest = new PhoneModel(phone, null);

        getHelper().getApi().postPhoneNumber(phoneRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    // Holds the request values until onNext replaces it with the server response.
                    // onCompleted reads whichever is current.
                    PhoneModel phoneModel = new PhoneModel(phone, null);

                    @Override
                    public void onNext(Object rawResponse) {
                        // Cast from Object because the Subscriber is raw.
                        setPhoneModel((PhoneModel) rawResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged. onCompleted does not run after onError, so no
                        // dialog or navigation follows a failed request.
                        Log.e("PhoneForCode", "Hata: " + e.getLocalizedMessage());
                    }

                    @Override
                    public void onCompleted() {
                        // If no response arrived, this reads the result code of the locally built
                        // model. ERR_106 shows the send-failed message and pops this screen,
                        // returning to the phone entry.
                        if (phoneModel.getResultCode().equals("ERR_106")) {
                            String errorMessage = getContext().getResources().getString(R.string.response_err_106);
                            showErrorDialog(errorMessage);
                            getFragmentManager().popBackStack();
                        }
                    }

                    public void setPhoneModel(PhoneModel aPhoneModel){
                        phoneModel = aPhoneModel;
                    }
                });
    }

    // update sms code
    private void updatePhoneNumber() {
        PhoneModel aPhoneModel = new PhoneModel(phone, userGuid);

        getHelper().getApi().putPhoneNumber(aPhoneModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    // Starts with the request's phone and guid until onNext replaces it with the
                    // server's model.
                    PhoneModel phoneModel = new PhoneModel(phone, userGuid);

                    @Override
                    public void onNext(Object rawResponse) {
                        setPhoneModel((PhoneModel) rawResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("PhoneForCode", "Hata: " + e.getLocalizedMessage());
                    }

                    @Override
                    public void onCompleted() {
                        String resultCode = phoneModel.getResultCode();
                        // ERR_105 and ERR_106 each show their message and pop back to the phone
                        // entry. Any other code, success included, leaves the user here to type
                        // the code.
                        switch (resultCode) {
                            case "ERR_105":
                                String errorMessage = getContext().getResources().getString(R.string.response_err_105);
                                showErrorDialog(errorMessage);
                                getFragmentManager().popBackStack();
                                break;
                            case "ERR_106":
                                String sendFailedMessage = getContext().getResources().getString(R.string.response_err_106);
                                showErrorDialog(sendFailedMessage);
                                getFragmentManager().popBackStack();
                                break;
                        }
                    }

                    public void setPhoneModel(PhoneModel aPhoneModel){
                        phoneModel = aPhoneModel;
                    }
                });
    }

    // verify sms code
    private void verifyPhoneAndSmsCode(String smsCode) {
        // Login verification sends the current device with the code; without one, only an
        // unknown-error toast is shown.
        if(AppState.currentDevice != null) {
            PhoneAndSmsCodeModel phoneAndSmsCodeModel = new PhoneAndSmsCodeModel(phone, smsCode, AppState.currentDevice, null);
            getHelper().getApi().postPhoneNumberAndSmsCode(phoneAndSmsCodeModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {

                        PhoneAndSmsCodeModel phoneAndSmsCodeModel = new PhoneAndSmsCodeModel(phone, smsCode, AppState.currentDevice, null);

                        @Override
                        public void onNext(Object rawResponse) {
                            setPhoneAndSmsCodeModel((PhoneAndSmsCodeModel) rawResponse);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("PhoneAndSmsCode", "Hata: " + e.getLocalizedMessage());
                        }

                        @Override
                        public void onCompleted() {
                            // ERR_100 shows its message and keeps the screen open so the code can
                            // be typed again.
                            String resultCode = phoneAndSmsCodeModel.getResultCode();
                            switch (resultCode) {
                                case "ERR_100":
                                    String errorMessage = getContext().getResources().getString(R.string.response_err_100);
                                    showErrorDialog(errorMessage);
                                    break;
                                case "SCC_200":
                                    // The phone and the guid from the returned profile are saved
                                    // before any navigation, and this first pop removes the SMS
                                    // screen.
                                    AppPreferences.setUserPhone(getContext(), phone);
                                    AppPreferences.setLoggedInUserGuid(getContext(), phoneAndSmsCodeModel.getUserProfile().getGuid());
                                    getFragmentManager().popBackStack();

                                    // Only active states 1 and 2 mark the user logged in. Any
                                    // other value still saves the phone and guid, pops once and
                                    // logs nobody in.
                                    if (phoneAndSmsCodeModel.getUserProfile().getIsActive() == 1 || phoneAndSmsCodeModel.getUserProfile().getIsActive() == 2) {
                                        AppPreferences.setUserLoggedIn(getContext(), true);

                                        // When this is not the first launch, a second pop is
                                        // followed by pushing the profile screen. On first launch,
                                        // the keyboard is hidden, the flag is cleared so later
                                        // logins take the other branch, and a second pop is made
                                        // without pushing a profile.
                                        if (!AppState.isFirstLaunch) {
                                            getFragmentManager().popBackStack();
                                            ProfileFragment profileFragment = new ProfileFragment();
                                            pushFragment(profileFragment, AppState.Screen.USER_PROFILE.getLabel());
                                        }
                                        else {
                                            AppUtils.hideKeyboard(getActivity());
                                            AppState.isFirstLaunch = false;
                                            getFragmentManager().popBackStack();
                                        }
                                    }

                                    break;
                            }
                        }

                        public void setPhoneAndSmsCodeModel(PhoneAndSmsCodeModel aPhoneAndSmsCodeModel){
                            phoneAndSmsCodeModel = aPhoneAndSmsCodeModel;
                        }
                    });
        }
        else {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.dialog_unknow_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void updatePhoneAndSmsCode(String smsCode) {
        if(AppState.currentDevice != null) {
            // Unlike the login request, this one carries userGuid, which makes it a phone change
            // for the logged-in user.
            PhoneAndSmsCodeModel phoneAndSmsCodeModel = new PhoneAndSmsCodeModel(phone, smsCode, AppState.currentDevice, userGuid);
            getHelper().getApi().putPhoneNumberAndSmsCode(phoneAndSmsCodeModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {

                        PhoneAndSmsCodeModel phoneAndSmsCodeModel = new PhoneAndSmsCodeModel(phone, smsCode, AppState.currentDevice, userGuid);

                        @Override
                        public void onNext(Object rawResponse) {
                            setPhoneAndSmsCodeModel((PhoneAndSmsCodeModel) rawResponse);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("PhoneAndSmsCode", "Hata: " + e.getLocalizedMessage());
                        }

                        @Override
                        public void onCompleted() {
                            String resultCode = phoneAndSmsCodeModel.getResultCode();
                            switch (resultCode) {
                                // ERR_104 shows its message and keeps the screen open.
                                case "ERR_104":
                                    String errorMessage = getContext().getResources().getString(R.string.response_err_104);
                                    showErrorDialog(errorMessage);
                                    break;
                                case "SCC_200":
                                    // Three pops remove this screen, the phone entry and one more
                                    // entry beneath them, before a new ProfileFragment is pushed.
                                    getFragmentManager().popBackStack();
                                    getFragmentManager().popBackStack();
                                    getFragmentManager().popBackStack();

                                    // Stores the new number only after the server has accepted the
                                    // code.
                                    AppPreferences.setUserPhone(getContext(), phone);
                                    final ProfileFragment profileFragment = new ProfileFragment();
                                    pushFragment(profileFragment, AppState.Screen.USER_PROFILE.getLabel());
                                    break;
                            }
                        }

                        public void setPhoneAndSmsCodeModel(PhoneAndSmsCodeModel aPhoneAndSmsCodeModel){
                            phoneAndSmsCodeModel = aPhoneAndSmsCodeModel;
                        }
                    });
        }
        else {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.dialog_unknow_error), Toast.LENGTH_SHORT).show();
        }
    }

    // common
    private void showErrorDialog(String errorMessage) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.warning)
                .content(errorMessage)
                .positiveText(R.string.ok)
                .onPositive((dialog, which) -> dismissDialog(dialog, which))
                .show();
    }

    /**
     * Static handler for the dialog's OK button; it only dismisses the dialog.
     */
    private static void dismissDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }
}
