/*
 * Shows a user-information form that either registers a new user or edits the logged-in user's
 * profile, chosen from the fragment arguments. Setup wires the gender spinner and birth-date
 * picker, then fetches districts. Only after the districts arrive does update mode fetch the
 * profile and fill the fields, so the district id can be mapped to a spinner position. Submitting
 * validates the fields in a fixed order, then posts or puts the profile, and on success returns to
 * the profile screen.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.newmodels.profile.DistrictModel;
import com.ralvanex.mobiett.models.newmodels.profile.UserProfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;

public class ProfileFormFragment extends BaseToolbarFragment {
    /**
     * Form values kept as strings, where an empty string means not yet set; submitForm rejects any
     * of them that is still empty.
     */
    String userGuid = "", firstName = "", lastName = "", email = "", gender = "", phone = "", districtId = "", istanbulkartNo = "";
    /**
     * The chained assignment starts both at 0; genderIndex follows the spinner position, 0 for the
     * first gender item and 1 for the second.
     */
    Integer genderIndex, genderSelection = genderIndex = 0;
    /**
     * Chooses between the update and register API calls and whether an existing profile is loaded.
     */
    boolean isUpdateMode;
    UserProfile userProfile;
    /**
     * Parallel lists filled in the order of the district spinner, so a spinner position indexes
     * both.
     */
    ArrayList<String> districtNames, districtIds;
    Button completeButton;
    TextView birthDateView;
    Date birthDate;
    SimpleDateFormat dateFormat;

    EditText firstNameField;

    EditText lastNameField;

    EditText emailField;

    Spinner genderSpinner;

    Spinner districtSpinner;

    private static final String DATE_PICKER_TAG = "TAG_DATETIME_FRAGMENT";
    private SwitchDateTimeDialogFragment dateTimeFragment;
    /**
     * Birth date as shown and submitted; setupBirthDatePicker gives it a default before the user
     * picks.
     */
    private String birthDateText = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_register_or_update;
    }


    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        EventBus.getDefault().post(new PageIndexEvent(5));
        firstNameField = findRootViewById(R.id.edt_first_name);
        lastNameField = findRootViewById(R.id.edt_last_name);
        emailField = findRootViewById(R.id.edt_email);
        birthDateView = findRootViewById(R.id.txt_btn_date_of_birth);


        // When arguments exist, "getPage" must be set, since equals is called on its value.
        if (getArguments() != null) {
            if (getArguments().getString("getPage").equals("smsCodeForLogin")) {
                // Register mode takes the guid and phone from the arguments; with no arguments
                // both stay empty and submitForm stops at the unknown-error check.
                isUpdateMode = false;
                userGuid = getArguments().getString("userGuid");
                phone = getArguments().getString("phone");
                setTitle(getString(R.string.user_info));

            } else if (getArguments().getString("getPage").equals("userProfile")) {
                // Update mode gets the guid and phone later, from fillProfile.
                isUpdateMode = true;

                // A missing card number leaves the field as an empty string.
                if (getArguments().getString("istanbulkartNo") != null)
                    istanbulkartNo = getArguments().getString("istanbulkartNo");

                setTitle(getString(R.string.edit_user_info));
            }
        } else
            setTitle(getString(R.string.user_info));


        genderSpinner = findRootViewById(R.id.spinner_gender);
        // Item order fixes the meaning of genderIndex: 0 for man and 1 for woman, matching
        // submitForm and fillProfile.
        String[] items = new String[]{getContext().getResources().getString(R.string.man), getContext().getResources().getString(R.string.woman)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_dropdown_item_profile, items);
        genderSpinner.setAdapter(adapter);
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                genderIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                genderIndex = 0;
            }
        });
        districtSpinner = findRootViewById(R.id.spinner_district);

        setupBirthDatePicker();

        completeButton = findRootViewById(R.id.btn_complete);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });


        // Without a connection no districts load, so districtId stays empty and submission stops
        // at the district check.
        if (NetworkUtils.isConnected(getContext()))
            loadDistricts();
        else
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();

    }

    private void setupBirthDatePicker() {

        // The Date is created first because parseBirthDate formats the birthDate field.
        birthDate = new Date();
        dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        // Round-trips today through dd.MM.yyyy, which drops the time of day; on a parse failure
        // the current time is kept instead.
        birthDate = parseBirthDate();
        // The default birth date is today's day and month, fifteen years back: a current year Y
        // gives Y − 15.
        birthDate.setYear(birthDate.getYear() - 15);
        birthDateText = dateFormat.format(birthDate);

        birthDateView.setText(birthDateText);
        Calendar calendar = Calendar.getInstance();
        // Single-element arrays let the listener below update the picker's start date from inside
        // the anonymous class.
        final int[] year = {calendar.get(Calendar.YEAR) - 15};
        final int[] month = {calendar.get(Calendar.MONTH)};
        final int[] day = {calendar.get(Calendar.DAY_OF_MONTH)};
        // Latest selectable birth year
        final int maxYear = year[0];

        birthDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int birthYear,
                                                  int monthOfYear, int dayOfMonth) {


                                // The picker's month is zero-based, so 1 is added for the text.
                                int selectedMonth = monthOfYear + 1;

                                // Only the year is checked, so any day within the year maxYear is
                                // accepted.
                                if (maxYear >= birthYear) {
                                    // Built without zero padding: day 5 of month 3 gives "5.3."
                                    // plus the year, unlike the "05.03." form of the default.
                                    birthDateText = dayOfMonth + "." + selectedMonth + "." + birthYear;
                                    birthDateView.setText(birthDateText);
                                    // Stored so the next dialog, which is built on each click,
                                    // opens at the last accepted date; a rejected date leaves them
                                    // unchanged.
                                    day[0] = dayOfMonth;
                                    month[0] = monthOfYear;
                                    year[0] = birthYear;
                                } else {
                                    showErrorDialog(getContext().getResources().getString(R.string.err_msg_date_of_birth));
                                }
                            }
                        }, year[0], month[0], day[0]);

                // The dialog is its own click listener, so these buttons keep its normal set and
                // cancel behaviour while using the app's labels.
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getResources().getText(R.string.ok), datePickerDialog);
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getResources().getText(R.string.cancel), datePickerDialog);
                datePickerDialog.show();
            }
        });
    }


    private void loadDistricts() {
        getHelper().getApi().getDistrict(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    // Starts as an empty list, so the null check in onCompleted only catches a
                    // null emission.
                    ArrayList<DistrictModel> districts = new ArrayList<>();

                    @Override
                    public void onNext(Object object) {
                        setDistricts((ArrayList<DistrictModel>) object);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error only a toast is shown, the district spinner stays empty, and in
                        // update mode the profile is not loaded.
                        Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCompleted() {
                        if (districts != null)
                            populateDistricts(districts);
                        else
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.dialog_unknow_error), Toast.LENGTH_SHORT).show();
                    }


                    public void setDistricts(ArrayList<DistrictModel> districts) {
                        this.districts = districts;
                    }

                });
    }

    private void populateDistricts(ArrayList<DistrictModel> districts) {
        districtNames = new ArrayList<>();
        districtIds = new ArrayList<>();

        for (DistrictModel districtModel : districts) {
            districtNames.add(districtModel.getName());
            districtIds.add(districtModel.getId());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_dropdown_item_profile, districtNames);
        districtSpinner.setAdapter(adapter);
        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps districtId in step with the chosen spinner position.
                districtId = districtIds.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Reads index 0, so this assumes at least one district was returned.
                districtId = districtIds.get(0);
            }
        });

        // The profile is loaded only here, after districtIds exists, because fillProfile looks the
        // user's district up in it.
        if (isUpdateMode)
            if (NetworkUtils.isConnected(getContext()))
                loadUserProfile();
            else
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
    }

    private Date parseBirthDate() {
        // Needs dateFormat and birthDate to be set already.
        String birthDateString = dateFormat.format(birthDate);
        Date parsedDate = new Date();
        try {
            parsedDate = createDateFormat().parse(birthDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedDate;
    }

    private SimpleDateFormat createDateFormat() {
        // Parses with the same pattern that produced the string, so the result is the same day at
        // midnight.
        return new SimpleDateFormat("dd.MM.yyyy");
    }

    private void loadUserProfile() {
        userProfile = new UserProfile();
        // The profile is fetched by the guid stored in preferences, not by any guid from the
        // arguments.
        getHelper().getApi().getProfile(AppPreferences.getLoggedInUserGuid(getContext())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Object object) {
                        setProfile((UserProfile) object);
                    }

                    @Override
                    public void onCompleted() {
                        if (userProfile != null)
                            fillProfile(userProfile);
                        else
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.dialog_unknow_error), Toast.LENGTH_SHORT).show();
                    }

                    public void setProfile(UserProfile profile) {
                        userProfile = profile;
                    }
                });
    }

    private void fillProfile(UserProfile profile) {
        // In update mode the guid comes from preferences and the phone from the profile; both are
        // needed by submitForm.
        userGuid = AppPreferences.getLoggedInUserGuid(getContext());

        // Each field is overwritten only when the profile has a non-empty value for it.
        if (profile.getName() != null && !profile.getName().equals(""))
            firstNameField.setText(profile.getName());

        if (profile.getSurname() != null && !profile.getSurname().equals(""))
            lastNameField.setText(profile.getSurname());

        if (profile.getEmail() != null && !profile.getEmail().equals(""))
            emailField.setText(profile.getEmail());

        if (profile.getPhoneNumber() != null && !profile.getPhoneNumber().equals(""))
            phone = profile.getPhoneNumber();

        // The gender is compared case-insensitively with the localised "man" string; any other
        // non-empty value selects the second item, and a missing one selects the first.
        if (profile.getGender() != null && !profile.getGender().equals(""))
            if (profile.getGender().toUpperCase().equals(getContext().getResources().getString(R.string.man).toUpperCase()))
                genderSpinner.setSelection(0);
            else
                genderSpinner.setSelection(1);
        else
            genderSpinner.setSelection(0);

        if (profile.getBirthDate() != null && !profile.getBirthDate().equals("")) {
            // The server's birth-date text is shown and submitted as it is, without reformatting.
            birthDateText = profile.getBirthDate();
            birthDateView.setText(birthDateText);
        }

        if (profile.getDistrict() != null && !profile.getDistrict().equals("")) {
            int counter = 0;
            // Selects the position whose id matches; with no match the selection is unchanged, and
            // with duplicates the last match wins.
            for (String districtId : districtIds) {
                if (districtId.equals(profile.getDistrict().getId()))
                    districtSpinner.setSelection(counter);

                counter++;
            }
        }
    }

    private void submitForm() {
        // Names are upper-cased in the default locale; the email is kept as typed.
        firstName = firstNameField.getText().toString().toUpperCase();
        lastName = lastNameField.getText().toString().toUpperCase();
        email = emailField.getText().toString();

        // Turns the spinner index back into the localised gender string that is sent.
        if (genderIndex == 0)
            gender = getContext().getResources().getString(R.string.man);
        else if (genderIndex == 1)
            gender = getContext().getResources().getString(R.string.woman);


        // Checks run in this order, and only the first failing one shows its dialog.
        if (firstName.equals(""))
            showErrorDialog(getContext().getResources().getString(R.string.dialog_empty_first_name));
        else if (lastName.equals(""))
            showErrorDialog(getContext().getResources().getString(R.string.dialog_empty_last_name));
        else if (email.equals(""))
            showErrorDialog(getContext().getResources().getString(R.string.dialog_empty_email));
        else if (!AppUtils.isValidEmail(email))
            showErrorDialog(getContext().getResources().getString(R.string.dialog_err_email));
        else if (gender.equals(""))
            showErrorDialog(getContext().getResources().getString(R.string.dialog_empty_gender));
        else if (birthDateText.equals(""))
            showErrorDialog(getContext().getResources().getString(R.string.dialog_empty_date_of_birth));
        else if (districtId.equals(""))
            showErrorDialog(getContext().getResources().getString(R.string.dialog_empty_district));
        else if (userGuid.equals("") || phone.equals(""))
            showErrorDialog(getContext().getResources().getString(R.string.dialog_unknow_error));
        else {
            if (NetworkUtils.isConnected(getContext())) {
                updateProfile();
            } else
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void updateProfile() {
        DistrictModel districtModel = new DistrictModel(districtId);

        // An empty card number is sent as null.
        if (istanbulkartNo != null && istanbulkartNo.equals("")) istanbulkartNo = null;

        UserProfile profile = new UserProfile(userGuid, firstName, lastName, email, gender, phone, birthDateText, AppState.currentDevice, districtModel, istanbulkartNo);

        // Register mode posts the new profile; update mode puts the changed one.
        (isUpdateMode ? getHelper().getApi().updateUserRegister(profile) : getHelper().getApi().postUserRegister(profile)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    // Replaced by the value from onNext; success needs its result code to be
                    // SCC_200.
                    UserProfile result = new UserProfile();

                    @Override
                    public void onNext(Object object) {
                        setResult((UserProfile) object);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("postUserRegister", "" + e.getLocalizedMessage());
                        Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCompleted() {
                        if (result.getResultCode().equals("SCC_200"))
                            showSuccessDialog(getContext().getResources().getString(R.string.success_update_user));
                        else
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.dialog_unknow_error), Toast.LENGTH_SHORT).show();
                    }


                    public void setResult(UserProfile result) {
                        this.result = result;
                    }

                });
    }

    private void showErrorDialog(String error) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.warning)
                .content(error)
                .positiveText(R.string.ok)
                .onPositive((dialog, which) -> dismissDialog(dialog, which)).show();
    }

    /**
     * Closes the dialog without any other action.
     */
    private static void dismissDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    private void showSuccessDialog(String msg) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.success)
                .content(msg)
                .positiveText(R.string.ok)
                .onPositive((dialog, which) -> onSuccessConfirmed(dialog, which)).show();
    }

    private void onSuccessConfirmed(MaterialDialog dialog, DialogAction which) {
        // The form is popped before the profile screen is pushed, so the form is not left beneath
        // it.
        getFragmentManager().popBackStack();
        pushFragment(new ProfileFragment(), AppState.Screen.USER_PROFILE.getLabel());
        dialog.dismiss();
    }
}
