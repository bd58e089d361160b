/*
 * Shows the logged-in user's profile and lets them save or delete a card number behind a switch,
 * toggle info preferences, open the profile and phone edit screens, and log out. onInitView binds
 * the views, hides both card layouts, starts loading the profile and the preference list, and then
 * wires the listeners. The userProfile field is the shared state: the profile request fills it,
 * the display methods and click handlers read it, and updateProfile rebuilds a full registration
 * request from it with only the card number changed. Every network result is observed on the main
 * thread. A successful update reloads the profile so the views and the switch follow the server.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.newmodels.profile.DistrictModel;
import com.ralvanex.mobiett.models.newmodels.profile.UserProfile;
import com.ralvanex.mobiett.models.newmodels.infoPreference.UserInfoPreference;
import com.ralvanex.mobiett.models.newmodels.infoPreference.UserInfoPreferenceResponse;

import java.util.ArrayList;
import java.util.Locale;

import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

public class ProfileFragment extends BaseToolbarFragment {
    TextView firstNameView;
    TextView lastNameView;
    TextView emailView;
    TextView genderView;
    TextView birthDateView;
    TextView phoneView;
    TextView districtView;
    TextView editProfileView;
    TextView istanbulCardNoView;
    Button editPhoneButton;
    Button saveIstanbulCardButton;
    Switch istanbulCardSwitch;
    LinearLayout istanbulCardLayout;
    LinearLayout addIstanbulCardLayout;
    LinearLayout infoPreferenceLayout;
    EditText istanbulCardEditText;
    RecyclerView infoPreferenceList;
    InfoPreferenceAdapter preferenceAdapter;
    Button logoutButton;


    /**
     * Latest profile from the server. It is null while a load is running, after a failed or
     * offline load, or when no item arrived. Most card handlers check it for null first.
     * updateProfile dereferences it without a check, so it must only be called once a profile is
     * loaded.
     */
    UserProfile userProfile;

    @Override protected int getLayoutId() {
        return R.layout.fragment_user_profile;
    }

    /**
     * Order matters here. Views are bound and the card layouts hidden before loadProfile runs,
     * because its callback writes into those views and chooses which card layout to show.
     */
    @Override protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);
        EventBus.getDefault().post(new PageIndexEvent(5));
        setTitle(getString(R.string.title_profile));

        firstNameView = (TextView)findRootViewById(R.id.txt_first_name);
        lastNameView = (TextView)findRootViewById(R.id.txt_last_name);
        emailView = (TextView)findRootViewById(R.id.txt_email);
        genderView = (TextView)findRootViewById(R.id.txt_gender);
        birthDateView = (TextView)findRootViewById(R.id.txt_date_of_birth);
        phoneView = (TextView)findRootViewById(R.id.txt_phone);
        districtView = (TextView)findRootViewById(R.id.txt_district);
        editProfileView = (TextView)findRootViewById(R.id.txt_edt_profile);
        istanbulCardNoView = (TextView)findRootViewById(R.id.txt_istanbulkart_number);
        editPhoneButton = (Button) findRootViewById(R.id.btn_edt_phone);
        saveIstanbulCardButton = (Button) findRootViewById(R.id.btn_save_istanbulkart);
        istanbulCardLayout = (LinearLayout)findRootViewById(R.id.ll_istanbulkart_number);
        addIstanbulCardLayout = (LinearLayout)findRootViewById(R.id.ll_add_istanbulkart_number);
        istanbulCardSwitch = (Switch)findRootViewById(R.id.switch_disability);
        istanbulCardEditText = (EditText)findRootViewById(R.id.edt_istanbulkart_number);
        infoPreferenceLayout = (LinearLayout)findRootViewById(R.id.ll_info_preference);
        infoPreferenceList = (RecyclerView)findRootViewById(R.id.list_info_preference);
        // The preference list needs a layout manager before the adapter set in loadInfoPreferences
        // can lay out any rows.
        infoPreferenceList.setLayoutManager(new LinearLayoutManager(getContext()));
        logoutButton = (Button)findRootViewById(R.id.btn_logout);


        // Both card layouts start hidden. showIstanbulCard or the switch listener reveals one once
        // a profile is known.
        addIstanbulCardLayout.setVisibility(View.GONE);
        istanbulCardLayout.setVisibility(View.GONE);

        loadProfile();
        loadInfoPreferences();

        saveIstanbulCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be ready to save: a loaded profile and a non-blank entry.
                if (userProfile != null && !istanbulCardEditText.getText().toString().trim().equals("")){
                    // Example: the input "  ab12 " is trimmed to "ab12" and upper-cased to "AB12"
                    // before it is sent as the card number.
                    updateProfile(istanbulCardEditText.getText().toString().trim().toUpperCase(new Locale("tr_TR")));
                }else if (istanbulCardEditText.getText().toString().trim().equals("")){
                    showErrorDialog(getContext().getResources().getString(R.string.dialog_empty_istanbulkart));
                }else {
                    showErrorDialog(getContext().getResources().getString(R.string.dialog_unknow_error));
                }
            }
        });

        // Unchecking the switch while a card number is saved asks whether to delete it
        istanbulCardSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch toggles before this click listener runs, so isChecked() already shows
                // the new state. Only switching off with a saved, non-empty number asks first; any
                // other click is left to the change listener.
                if (!istanbulCardSwitch.isChecked() && userProfile != null && userProfile.getIstanbulCardNo() != null && !userProfile.getIstanbulCardNo().equals("")){
                    showDeleteIstanbulCardDialog();
                }
            }
        });

        // Fires on user toggles and on every setChecked call that changes the state, including
        // those in showIstanbulCard and the dialog handlers. This keeps the card layouts following
        // the switch wherever it is changed.
        istanbulCardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateIstanbulCardVisibility(isChecked);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked here, before the confirm dialog, because logout itself
                // sends its request without checking.
                if (NetworkUtils.isConnected(getContext())){
                    showLogoutDialog();
                }else {
                    Toast.makeText(getContext(),getContext().getResources().getString(R.string.check_internet_connection),Toast.LENGTH_LONG).show();
                }

            }
        });

        // The profile form gets the source page and, only when one is saved, the current card
        // number.
        editProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileFormFragment fragment = new ProfileFormFragment();
                Bundle args = new Bundle();
                args.putString("getPage","userProfile");
                if(userProfile != null && userProfile.getIstanbulCardNo() != null && !userProfile.getIstanbulCardNo().equals("")){
                    args.putString("istanbulkartNo",userProfile.getIstanbulCardNo());
                }
                fragment.setArguments(args);
                pushFragment(fragment,AppState.Screen.USER_PROFILE_REGISTER.getLabel());
            }
        });

        editPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PhoneForLoginFragment fragment = new PhoneForLoginFragment();
                Bundle args = new Bundle();
                // Same getPage marker as the profile form, but no card number is passed to the
                // phone screen.
                args.putString("getPage","userProfile");
                fragment.setArguments(args);
                pushFragment(fragment,AppState.Screen.USER_PROFILE_PHONE.getLabel());
            }
        });
    }

    /**
     * Maps the switch state to the card layouts. On with a saved number shows that number; on
     * without one shows the entry form; off, or on with no profile loaded, hides both.
     */
    private void updateIstanbulCardVisibility(boolean isChecked){
        if(isChecked){
            if (userProfile != null){
                if (userProfile.getIstanbulCardNo() != null && !userProfile.getIstanbulCardNo().equals("")){
                    addIstanbulCardLayout.setVisibility(View.GONE);
                    istanbulCardLayout.setVisibility(View.VISIBLE);
                    istanbulCardNoView.setText(userProfile.getIstanbulCardNo());
                }else {
                    addIstanbulCardLayout.setVisibility(View.VISIBLE);
                    istanbulCardLayout.setVisibility(View.GONE);
                }


            }else {
                // Example: the user turns the switch on while the profile is still loading. It is
                // forced back off, which fires this listener again with false and hides both
                // layouts, so nothing can be entered before userProfile exists.
                istanbulCardSwitch.setChecked(false);
                addIstanbulCardLayout.setVisibility(View.GONE);
                istanbulCardLayout.setVisibility(View.GONE);
            }
        }else {
            // Calling setChecked(false) when the switch is already off changes nothing and fires
            // no further callback.
            istanbulCardSwitch.setChecked(false);
            addIstanbulCardLayout.setVisibility(View.GONE);
            istanbulCardLayout.setVisibility(View.GONE);
        }

    }

    /**
     * userProfile is cleared before the request. Until the response arrives, or for good when
     * offline, the rest of the fragment sees no profile, so no card is saved over empty fields.
     */
    private void loadProfile() {
        userProfile = null;
        if (NetworkUtils.isConnected(getContext())){
            getHelper().getApi()
                    .getProfile(AppPreferences.getLoggedInUserGuid(getContext()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {

                        @Override
                        public void onCompleted() {
                            // onCompleted runs only after a stream that did not fail. If no item
                            // arrived, userProfile is still null and the generic error is shown
                            // instead.
                            if (userProfile != null){
                                showProfile(userProfile);
                                // showIstanbulCard runs after showProfile and may flip the switch,
                                // which in turn drives the change listener.
                                showIstanbulCard(userProfile);
                            }else {
                                Toast.makeText(getContext(),getContext().getResources().getString(R.string.dialog_unknow_error),Toast.LENGTH_SHORT).show();
                            }
                        }

                        // On failure the views keep whatever they showed before and the user gets
                        // a message.
                        @Override public void onError(Throwable e) {
                            Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override public void onNext(Object response) {
                            // The raw subscriber casts each item to UserProfile. The field is
                            // assigned here, but the views are filled only at completion.
                            setUserProfile((UserProfile) response);
                        }

                        public void setUserProfile(UserProfile profile) {
                            userProfile = profile;
                        }
                    });
        }else {
            Toast.makeText(getContext(),getContext().getResources().getString(R.string.check_internet_connection),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * One switch per info preference the server holds for the user.
     */
    private void loadInfoPreferences() {
        // Sent without a connectivity check. A failure is only logged, which leaves the list
        // without an adapter and so with no rows.
        getHelper().getApi()
                .getUserInfoPreferences(AppPreferences.getLoggedInUserGuid(getContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<UserInfoPreference>>() {
                    @Override public void onCompleted() {
                    }

                    @Override public void onError(Throwable e) {
                        Log.e("getUserInfoPreferences", "" + e.getLocalizedMessage());
                    }

                    @Override public void onNext(ArrayList<UserInfoPreference> preferences) {
                        // Each onNext builds a fresh adapter over the received list. The lambda
                        // given to the adapter routes each preference it reports to
                        // updateInfoPreference.
                        preferenceAdapter = new InfoPreferenceAdapter(getContext(), preferences, preference -> updateInfoPreference(preference));
                        infoPreferenceList.setAdapter(preferenceAdapter);
                    }
                });
    }

    /**
     * The switch has already flipped, so the preference takes the other value and is sent.
     */
    private void updateInfoPreference(UserInfoPreference preference) {
        // Example: a value of 1 becomes 0, and 0, or any other value, becomes 1. The change is
        // made on the passed object and is not undone if the request fails, since errors are only
        // logged and the response is ignored.
        preference.setValue(preference.getValue() == 1 ? 0 : 1);
        getHelper().getApi()
                .updateUserInfoPreference(AppPreferences.getLoggedInUserGuid(getContext()), preference)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfoPreferenceResponse>() {
                    @Override public void onCompleted() {
                    }

                    @Override public void onError(Throwable e) {
                        Log.e("updateUserInfoPreference", "" + e.getLocalizedMessage());
                    }

                    @Override public void onNext(UserInfoPreferenceResponse response) {
                    }
                });
    }

    /**
     * A view is set only when its field is present and non-empty, so a missing field leaves the
     * view's earlier text instead of clearing it. The district only needs a non-null name, so an
     * empty name is still written.
     */
    private void showProfile(UserProfile profile){
        if (profile.getName() != null && !profile.getName().equals("")){
            firstNameView.setText(profile.getName());
        }

        if (profile.getSurname() != null && !profile.getSurname().equals("")){
            lastNameView.setText(profile.getSurname());
        }

        if (profile.getEmail() != null && !profile.getEmail().equals("")){
            emailView.setText(profile.getEmail());
        }

        if (profile.getGender() != null && !profile.getGender().equals("")){
            genderView.setText(profile.getGender());
        }

        if (profile.getBirthDate() != null && !profile.getBirthDate().equals("")){
            birthDateView.setText(profile.getBirthDate());
        }

        if (profile.getPhoneNumber() != null && !profile.getPhoneNumber().equals("")){
            phoneView.setText(profile.getPhoneNumber());
        }

        if (profile.getDistrict() != null && profile.getDistrict().getName() != null){
            districtView.setText(profile.getDistrict().getName());
        }
    }

    /**
     * With a number, setChecked(true) fires the change listener, which shows the same number
     * layout that is set here directly. Without one, the switch is turned off and the layouts
     * hidden by onInitView stay hidden.
     */
    private void showIstanbulCard(UserProfile profile){
        if (profile.getIstanbulCardNo() != null && !profile.getIstanbulCardNo().equals("")){
            istanbulCardSwitch.setChecked(true);
            addIstanbulCardLayout.setVisibility(View.GONE);
            istanbulCardLayout.setVisibility(View.VISIBLE);
            istanbulCardNoView.setText(profile.getIstanbulCardNo());
        }else {
            istanbulCardSwitch.setChecked(false);
        }

    }

    /**
     * Saves the card number by resending the whole loaded profile. An empty number sends null as
     * the card, which is how the confirm dialog deletes it.
     */
    private void updateProfile(String istanbulkartNo){
        if (NetworkUtils.isConnected(getContext())){
            // Only the district id is sent, wrapped in a new DistrictModel. A profile with no
            // district sends null.
            DistrictModel districtModel = null;
            if (userProfile.getDistrict() != null){
                districtModel = new DistrictModel(userProfile.getDistrict().getId());
            }

            // Each missing text field becomes an empty string, so the request never carries null
            // for name, surname, email, gender, phone or birth date.
            String name = "";
            if (userProfile.getName() != null){
                name = userProfile.getName();
            }

            String surname = "";
            if (userProfile.getSurname() != null){
                surname = userProfile.getSurname();
            }

            String email = "";
            if (userProfile.getEmail() != null){
                email = userProfile.getEmail();
            }

            String gender = "";
            if (userProfile.getGender() != null){
                gender = userProfile.getGender();
            }

            String phoneNumber = "";
            if (userProfile.getPhoneNumber() != null){
               phoneNumber = userProfile.getPhoneNumber();
            }

            String birthDate = "";
            if (userProfile.getBirthDate() != null){
                birthDate = userProfile.getBirthDate();
            }
            UserProfile userProfileReq = null;
            if (istanbulkartNo.equals("")){
                userProfileReq = new UserProfile(AppPreferences.getLoggedInUserGuid(getContext()),name, surname,email,gender,phoneNumber,birthDate,AppState.currentDevice, districtModel,null);
            }else {
                userProfileReq = new UserProfile(AppPreferences.getLoggedInUserGuid(getContext()),name, surname,email,gender,phoneNumber,birthDate,AppState.currentDevice, districtModel,istanbulkartNo);
            }

            getHelper().getApi()
                    .updateUserRegister(userProfileReq)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        UserProfile response = new UserProfile();
                        @Override
                        public void onCompleted() {
                            // response starts as an empty UserProfile and is replaced in onNext,
                            // so this switch reads the code of the last item received.
                            switch (response.getResultCode()){
                                case "SCC_200":
                                    showSuccessDialog();
                                    // On success the stored values follow the card. Saving one
                                    // marks the user handicapped and stores the number; deleting
                                    // clears both. loadProfile then refetches, so the switch and
                                    // layouts match the server.
                                    if (istanbulkartNo.equals("")){
                                        AppPreferences.setHandicapped(getContext(),false);
                                        AppPreferences.setUserIstanbulkartNo(getContext(),null);
                                    }else {
                                        AppPreferences.setHandicapped(getContext(),true);
                                        AppPreferences.setUserIstanbulkartNo(getContext(),istanbulkartNo);
                                    }
                                    loadProfile();
                                    break;
                                // ERR_103 gets its own dialog message. Any other code gets only a
                                // generic toast.
                                case "ERR_103":
                                    showErrorDialog(getContext().getResources().getString(R.string.response_err_103));
                                    break;
                                default:
                                    Toast.makeText(getContext(),getContext().getResources().getString(R.string.dialog_unknow_error),Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Failures are logged and told with a toast; no dialog is shown.
                            Log.e("updateUserRegister", "" + e.getLocalizedMessage());
                            Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(Object response) {
                            // Same cast as in loadProfile; only the last item reaches onCompleted.
                            setResponse((UserProfile) response);
                        }

                        public void setResponse(UserProfile response) {
                            this.response = response;
                        }
                    });
        }else {
            Toast.makeText(getContext(),getContext().getResources().getString(R.string.check_internet_connection),Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Sends the loaded profile to the logout endpoint. On SCC_200 the stored guid, login flag,
     * phone and card number are cleared, this screen is popped and the phone login screen is
     * pushed. Any other code, or a failed request, leaves the stored login in place and shows only
     * a toast.
     */
    private void logout(){
        getHelper().getApi()
                .postLogOut(userProfile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    UserProfile response = new UserProfile();
                    @Override public void onCompleted() {
                        if (response.getResultCode().equals("SCC_200")){
                            AppPreferences.setLoggedInUserGuid(getContext(),"");
                            AppPreferences.setUserLoggedIn(getContext(),false);
                            AppPreferences.setUserPhone(getContext(),"");
                            AppPreferences.setUserIstanbulkartNo(getContext(),null);
                            assert getFragmentManager() != null;
                            AppState.isDebugMode = true;
                            getFragmentManager().popBackStack();
                            PhoneForLoginFragment fragment = new PhoneForLoginFragment();
                            pushFragment(fragment,AppState.Screen.USER_PROFILE_PHONE.getLabel());
                        }else {
                            Toast.makeText(getContext(),getContext().getResources().getString(R.string.dialog_unknow_error),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override public void onError(Throwable e) {
                        Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override public void onNext(Object response) {
                        setResponse((UserProfile) response);
                    }

                    public void setResponse(UserProfile response) {
                        this.response = response;
                    }
                });

    }

    /**
     * The dialog is not cancelable, so the user must choose. Confirming deletes the card, and
     * cancelling turns the switch back on.
     */
    private void showDeleteIstanbulCardDialog() {
        new MaterialDialog.Builder(getActivity()).title(R.string.warning)
                .content(getContext().getResources().getString(R.string.delete_istanbulkart_no))
                .cancelable(false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive((dialog, action) -> onDeleteCardConfirmed(dialog, action))
                .onNegative((dialog, action) -> onDeleteCardCancelled(dialog, action))
                .show();
    }

    private void onDeleteCardConfirmed(MaterialDialog dialog, DialogAction action) {
        // The switch is already off from the click, so this fires no change. updateProfile with an
        // empty string sends the deletion.
        istanbulCardSwitch.setChecked(false);
        updateProfile("");
        dialog.dismiss();
    }

    private void onDeleteCardCancelled(MaterialDialog dialog, DialogAction action) {
        // Restoring the switch fires the change listener, which shows the saved number again
        // because userProfile still holds it.
        istanbulCardSwitch.setChecked(true);
        dialog.dismiss();
    }

    /**
     * Shared warning dialog for the empty-card, unknown-error and ERR_103 messages.
     */
    private void showErrorDialog(String message) {
        new MaterialDialog.Builder(getActivity()).title(R.string.warning)
                .content(message)
                .positiveText(R.string.ok)
                .onPositive((dialog, action) -> dismissErrorDialog(dialog, action))
                .show();
    }

    private static void dismissErrorDialog(MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
    }

    /**
     * Shown after a successful update, as the stored card values are written and the profile
     * reload starts.
     */
    private void showSuccessDialog() {
        new MaterialDialog.Builder(getActivity()).title(R.string.success)
                .content(R.string.success_update_user)
                .positiveText(R.string.ok)
                .onPositive((dialog, action) -> dismissSuccessDialog(dialog, action))
                .show();
    }

    private static void dismissSuccessDialog(MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
    }

    private void showLogoutDialog() {
        new MaterialDialog.Builder(getActivity()).title(R.string.warning)
                .content(R.string.dialog_logout)
                .positiveText(R.string.yes)
                .negativeText(R.string.cancel)
                .onPositive((dialog, action) ->onLogoutConfirmed(dialog, action))
                .onNegative((dialog, action) -> dismissLogoutDialog(dialog, action))
                .show();
    }

    /**
     * The dialog closes right after the request starts; the result arrives later in logout's
     * subscriber.
     */
    private void onLogoutConfirmed(MaterialDialog dialog, DialogAction action) {
        logout();
        dialog.dismiss();
    }

    private static void dismissLogoutDialog(MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
    }




}
