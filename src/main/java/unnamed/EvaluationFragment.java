/*
 * Lets a logged-in user fill in and send a journey evaluation: door number, line, stop, time,
 * comment, ratings for a server-supplied survey list, an optional photo and an optional video.
 * initViews wires the views, disables the form and loads the survey list; when that load
 * completes, the form is enabled again, doorNoRequired is taken from the response and the adapter
 * is built. Sending checks the door number, posts an EvaluationPost with the non-empty fields and
 * a Base64 photo, and uploads the video separately only if a video part is set and the post
 * succeeded. The fields photoData, videoFileData and userJSGuid carry the picked media and the
 * returned guid between these steps.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.ProgressView;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.newmodels.evulation.EvaluationPost;
import com.ralvanex.mobiett.models.newmodels.evulation.EvaluationResponse;
import com.ralvanex.mobiett.models.newmodels.evulation.JourneySurvey;
import com.ralvanex.mobiett.ui.activities.EvaluationQrReaderActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;
import androidx.annotation.NonNull;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.app.ActivityCompat;
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;
import com.bumptech.glide.Glide;

public class EvaluationFragment extends BaseToolbarFragment {
    /**
     * Root of the whole form; setViewTreeEnabled toggles it as one unit while a request is
     * running.
     */
    LinearLayout formLayout;
    private LinearLayout progressRoot;
    private ProgressView progressView;

    private RecyclerView evaluationList;

    /**
     * Request code for the storage permission request, matched again in
     * onRequestPermissionsResult.
     */
    private static final int galleryPermissionRequest = 10103;

    private static final String datetimeFragmentTag = "TAG_DATETIME_FRAGMENT";

    /**
     * Either restored from the child fragment manager by tag in initViews or created lazily in
     * setupDateTimePicker.
     */
    private SwitchDateTimeDialogFragment dateTimeFragment;
    private SimpleDateFormat dateFormat;

    private Date date;
    private String dateText = null;

    private LinearLayout timeLayout;
    private TextView timeText;
    private EditText lineEdit, doorNoEdit, stopEdit, commentEdit;
    private RelativeLayout qrCodeLayout;
    private Button sendButton;

    private JourneySurveyAdapter evaluationAdapter;
    private ImageView evaluationImage;
    private ImageView photoCancelImage;
    private Button photoChooseButton;
    /**
     * Base64 JPEG of the chosen photo; the empty string means no photo, and buildEvaluationPost
     * and the cancel button both test for it.
     */
    private String photoData = "";
    private Bitmap selectedBitmap;

    private ImageView videoImage;
    private ImageView videoCancelImage;
    private Button videoChooseButton;
    private String videoPath = "";
    private String videoExtension = "";
    private String userJSGuid = "";
    /**
     * Multipart part built from the picked video file; null means no video, which decides in
     * onCompleted of submitEvaluation whether a second upload runs.
     */
    private MultipartBody.Part videoFileData = null;

    /**
     * Starts false and is replaced by the server's flag when the survey list loads; it changes how
     * the send button treats an empty door number.
     */
    private boolean doorNoRequired;

    /**
     * Called when the separate video upload ends; both paths enable the form again and hide the
     * progress overlay that the send button turned on, then show the outcome dialog.
     */
    private EvaluationCallback evaluationCallback = new EvaluationCallback() {
        @Override
        public void onSuccess() {
            EvaluationFragment.setViewTreeEnabled(formLayout, true);
            progressRoot.setVisibility(View.GONE);
            progressView.stop();
            showSuccessDialog();
        }

        @Override
        public void onFailure() {
            EvaluationFragment.setViewTreeEnabled(formLayout, true);
            progressRoot.setVisibility(View.GONE);
            progressView.stop();
            showErrorDialog(getContext().getResources().getString(R.string.dialog_unknow_error));
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_evaluation;
    }

    /**
     * Recursive walk: it sets the flag on the view itself and then on every descendant, so one
     * call on formLayout locks or unlocks every input, button and list row beneath it.
     */
    public static void setViewTreeEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int idx = 0; idx < group.getChildCount(); idx++) {
                setViewTreeEnabled(group.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Posts PageIndexEvent(1) on the default EventBus and builds the form only for a logged-in
     * user; otherwise the login dialog is shown and initViews is not called, so the view fields
     * stay null.
     */
    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        setTitle(getContext().getResources().getString(R.string.title_evaluation2));
        EventBus.getDefault().post(new PageIndexEvent(1));

        if (LoginDialogHelper.isLoggedIn(getContext())) {
            initViews();
        } else {
            LoginDialogHelper.showLoginIfNeeded(getContext(), getFragmentManager());
        }
    }

    void initViews() {
        doorNoRequired = false;
        progressView = (ProgressView) findRootViewById(R.id.progress_view);
        progressRoot = (LinearLayout) findRootViewById(R.id.root_progress);
        // An alpha of 75 out of 255 makes the overlay background translucent, so the form stays
        // visible under the spinner while the list loads.
        progressRoot.getBackground().setAlpha(75);
        progressRoot.setVisibility(View.VISIBLE);
        progressView.start();
        formLayout = findRootViewById(R.id.root_view);
        evaluationList = findRootViewById(R.id.list_evaluation);
        evaluationList.setLayoutManager(new LinearLayoutManager(getContext()));

        timeLayout = findRootViewById(R.id.ll_time);
        timeText = findRootViewById(R.id.txt_time);
        qrCodeLayout = findRootViewById(R.id.rel_img_qr_code);
        doorNoEdit = findRootViewById(R.id.edt_door_no);
        lineEdit = findRootViewById(R.id.edt_line);
        stopEdit = findRootViewById(R.id.edt_stop);
        commentEdit = findRootViewById(R.id.edt_comment);
        sendButton = findRootViewById(R.id.btn_send_evaluation);

        doorNoEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doorNoEdit.setCursorVisible(true);
            }
        });

        // Arguments prefill the line field as "code name" and the door number; if either key is
        // missing, String.format writes the text "null" in its place.
        if (getArguments() != null) {
            lineEdit.setText(String.format("%s %s", getArguments().getString("lineCode"), getArguments().getString("lineName")));
            doorNoEdit.setText(getArguments().getString("doorNo"));
        }

        // The form stays disabled until onCompleted of the list request re-enables it. Until then
        // there is no evaluationAdapter, which buildEvaluationPost reads.
        EvaluationFragment.setViewTreeEnabled(formLayout, false);

        initDateTime();
        loadEvaluationList();

        // Picks up a picker fragment kept across recreation, so setupDateTimePicker attaches its
        // listener to it instead of making a second one.
        dateTimeFragment = (SwitchDateTimeDialogFragment) getChildFragmentManager().findFragmentByTag(datetimeFragmentTag);
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateTimeDialog();
            }
        });

        qrCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1232 is the same request code that onActivityResult checks before copying the
                // scanned door number into doorNoEdit.
                getActivity().startActivityForResult(new Intent(getActivity(), EvaluationQrReaderActivity.class), 1232);
            }
        });

        evaluationImage = findRootViewById(R.id.img_evaluation);
        photoCancelImage = findRootViewById(R.id.img_photo_cancel);
        photoChooseButton = findRootViewById(R.id.btn_photo_choose_gallery);
        photoChooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPhoto();
            }
        });
        photoCancelImage.setVisibility(View.GONE);
        photoCancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only when a photo is set, since photoData is empty until
                // handlePhotoResult encodes one.
                if (!photoData.equals(""))
                    clearPhoto();
            }
        });

        videoImage = findRootViewById(R.id.img_video_evaluation);
        videoCancelImage = findRootViewById(R.id.img_video_cancel);
        videoChooseButton = findRootViewById(R.id.btn_video_choose_gallery);
        videoChooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for read and write storage before opening the video picker; if permission
                // is already granted it goes straight to pickVideo.
                if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, galleryPermissionRequest);
                } else {
                    pickVideo();
                }
            }
        });
        videoCancelImage.setVisibility(View.GONE);
        videoCancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearVideo();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isConnected(getContext())) {
                    // Door number check in four cases. A non-blank entry that
                    // AppUtils.isValidLineCode rejects gives the invalid-input error. An empty
                    // entry when not required is sent as is. A blank entry when required gives the
                    // must-enter error. Anything else is sent. Example: doorNoRequired true and
                    // text of two spaces: the first test fails on the trim check, the second on
                    // doorNoRequired, and the third matches, so the must-enter message is shown.
                    if ((doorNoRequired || !doorNoEdit.getText().toString().replace(" ", "").equals(""))
                            && !doorNoEdit.getText().toString().trim().equals("")
                            && !AppUtils.isValidLineCode(doorNoEdit.getText().toString())) {
                        showErrorDialog(getContext().getResources().getString(R.string.err_msg_input_door_no));
                    } else if (!doorNoRequired && doorNoEdit.getText().toString().replace(" ", "").equals("")) {
                        progressRoot.setVisibility(View.VISIBLE);
                        progressView.start();
                        EvaluationFragment.setViewTreeEnabled(formLayout, false);
                        submitEvaluation();
                    } else if (doorNoEdit.getText().toString().trim().equals("")) {
                        showErrorDialog(getContext().getResources().getString(R.string.err_msg_must_door_no));
                    } else {
                        progressRoot.setVisibility(View.VISIBLE);
                        progressView.start();
                        EvaluationFragment.setViewTreeEnabled(formLayout, false);
                        submitEvaluation();
                    }
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Only the first grant result, READ_EXTERNAL_STORAGE, is checked; the write permission in the
     * same request does not affect whether the video picker opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == galleryPermissionRequest) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickVideo();
            } else {
                showErrorDialog(getContext().getResources().getString(R.string.err_permission_gallery));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 100 and 101 are the ones pickPhoto and pickVideo pass to
        // startActivityForResult; cancelled results are ignored, so the current photo or video
        // stays.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                handlePhotoResult(data);
            } else if (requestCode == 101) {
                handleVideoResult(data);
            } else if (requestCode == 1232) {
                // Moves the door number from the QR reader result into the field and hides the
                // cursor until the user taps the field again.
                if (data.getExtras() != null) {
                    String doorNo = data.getExtras().getString("doorNo");
                    doorNoEdit.setText(doorNo);
                    doorNoEdit.setCursorVisible(false);
                }
            }
        }
    }

    /**
     * Fetches the survey questions and the door-number flag; the form stays locked from initViews
     * until onCompleted here, and offline it only hides the spinner, so the form stays disabled.
     */
    private void loadEvaluationList() {
        if (NetworkUtils.isConnected(getContext())) {
            getHelper().getApi().getEvulationList()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        // Holds the last value from onNext; if the stream completes without
                        // emitting, onCompleted works with this default object instead.
                        EvaluationResponse response = new EvaluationResponse();

                        @Override
                        public void onError(Throwable throwable) {
                            // The form stays disabled: without the survey there is nothing to send.
                            progressRoot.setVisibility(View.GONE);
                            progressView.stop();
                            Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(Object evaluationResponse) {
                            // The raw Subscriber receives Object, so the value is cast to
                            // EvaluationResponse before being stored for onCompleted.
                            setResponse((EvaluationResponse) evaluationResponse);
                        }

                        @Override
                        public void onCompleted() {
                            // Unlocking here, and not in onNext, means the form opens only after
                            // the stream has finished and the adapter is about to exist.
                            EvaluationFragment.setViewTreeEnabled(formLayout, true);
                            progressRoot.setVisibility(View.GONE);
                            progressView.stop();

                            if (response != null) {
                                // Server flag that decides, in the send button checks, whether an
                                // empty door number may be sent.
                                EvaluationFragment.this.doorNoRequired = response.getIsDoorNoMust();
                                showJourneySurveys(response.getJourneySurvey());
                            } else {
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.dialog_unknow_error), Toast.LENGTH_SHORT).show();
                            }
                        }

                        public void setResponse(EvaluationResponse response) {
                            this.response = response;
                        }
                    });
        } else {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
            progressRoot.setVisibility(View.GONE);
            progressView.stop();
        }
    }

    /**
     * Builds the post before the connectivity check, so evaluationAdapter must already be set; the
     * send button itself does the check before locking the form and calling this.
     */
    private void submitEvaluation() {
        EvaluationPost post = buildEvaluationPost();
        if (NetworkUtils.isConnected(getContext())) {
            getHelper().getApi().postEvulation(post)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        // response starts as a fresh object, so the null check in onCompleted
                        // fails only when setResponse was handed null.
                        EvaluationResponse response = new EvaluationResponse();

                        @Override
                        public void onError(Throwable throwable) {
                            EvaluationFragment.setViewTreeEnabled(formLayout, true);
                            progressRoot.setVisibility(View.GONE);
                            progressView.stop();
                            showErrorDialog(getContext().getResources().getString(R.string.dialog_unknow_error));
                            Log.v("EVALUATION", "onError =" + throwable.getLocalizedMessage());
                        }

                        @Override
                        public void onNext(Object o) {
                            setResponse((EvaluationResponse) o);
                        }

                        @Override
                        public void onCompleted() {
                            // The video goes up only after the evaluation post succeeds, because
                            // its upload needs the userJSGuid from that response. The form stays
                            // disabled and the progress view keeps spinning until
                            // evaluationCallback reports success or failure.
                            if (videoFileData != null && response != null && response.isSuccess()) {
                                userJSGuid = response.getUserJSGuid();
                                new EvaluationSubmitter().submitEvaluation(userJSGuid, commentEdit.getText().toString(), videoFileData, getContext(), evaluationCallback);
                            } else {
                                EvaluationFragment.setViewTreeEnabled(formLayout, true);
                                progressRoot.setVisibility(View.GONE);
                                progressView.stop();

                                if (response != null && response.isSuccess()) {
                                    showSuccessDialog();
                                } else {
                                    showErrorDialog(getContext().getResources().getString(R.string.dialog_unknow_error));
                                }
                            }
                        }

                        public void setResponse(EvaluationResponse response) {
                            this.response = response;
                        }
                    });
        } else {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.check_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies each text field only when it is not empty, so missing values stay unset in the post
     * instead of being sent as empty strings; the video is not part of this post.
     */
    private EvaluationPost buildEvaluationPost() {
        EvaluationPost evaluationPost = new EvaluationPost();
        evaluationPost.setGuid(AppPreferences.getLoggedInUserGuid(getContext()));

        // Compares the raw text, so a door number of only spaces counts as present here; the send
        // button stops it beforehand when the number is required.
        if (!doorNoEdit.getText().toString().equals(""))
            evaluationPost.setDoorNo(doorNoEdit.getText().toString());
        if (!timeText.getText().toString().equals(""))
            evaluationPost.setTime(timeText.getText().toString());
        if (!lineEdit.getText().toString().equals(""))
            evaluationPost.setLineCode(lineEdit.getText().toString());
        if (!stopEdit.getText().toString().equals(""))
            evaluationPost.setStopCode(stopEdit.getText().toString());
        if (!commentEdit.getText().toString().equals(""))
            evaluationPost.setDescription(commentEdit.getText().toString());
        if (!photoData.equals(""))
            evaluationPost.setImage(photoData);
        // Ratings come from the survey adapter created in showJourneySurveys; this call fails if
        // the list has not loaded yet.
        evaluationPost.setUserJSRatings(evaluationAdapter.getUserRatings());

        return evaluationPost;
    }

    /**
     * Replaces any previous adapter, so ratings are always read from the most recent survey list.
     */
    private void showJourneySurveys(ArrayList<JourneySurvey> journeySurveyList) {
        evaluationAdapter = new JourneySurveyAdapter(getContext(), journeySurveyList);
        evaluationList.setAdapter(evaluationAdapter);
    }

    /**
     * Starts the time field at the moment the form opens, formatted as day.month.year followed by
     * 24-hour hours:minutes:seconds.
     */
    private void initDateTime() {
        date = new Date();
        dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
        dateText = dateFormat.format(date);
        timeText.setText(dateText);
    }

    /**
     * Strict comparison: a date equal to the current instant counts as not past, so only earlier
     * moments are accepted by the picker.
     */
    private boolean isDateInPast(Date date) {
        Date currentDate = new Date();
        return currentDate.after(date);
    }

    /**
     * Returns null for null input; with a ParsePosition, SimpleDateFormat.parse returns null
     * instead of throwing when the text does not match.
     */
    private Date parseDateTime(String dateString) {
        if (dateString == null) {
            return null;
        }

        ParsePosition position = new ParsePosition(0);
        SimpleDateFormat format = new SimpleDateFormat
                ("dd.MM.yyyy HH:mm.ss", Locale.getDefault());
        return format.parse(dateString, position);
    }

    /**
     * Sets OK and Cancel handling on each call, so a picker restored from saved state gets a fresh
     * listener before it is shown.
     */
    private void setupDateTimePicker() {
        if (dateTimeFragment == null) {
            dateTimeFragment = SwitchDateTimeDialogFragment.newInstance(getString(R.string.select_time), getString(R.string.ok), getString(R.string.cancel));
        }
        dateTimeFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Date date) {
                // Only a past time is copied to the field and closes the picker; a future time
                // leaves the picker open and opens a warning dialog.
                if (EvaluationFragment.this.isDateInPast(date)) {
                    dateText = dateFormat.format(date);
                    timeText.setText(dateText);
                    dateTimeFragment.dismiss();
                } else {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.warning).content(EvaluationFragment.this.getContext().getResources().getString(R.string.dialog_err_datetime))
                            .positiveText(R.string.ok).onPositive((dialog, which) -> onWarningConfirmed(dialog, which)).show();
                }
            }

            // Confirming the warning calls showDateTimeDialog again, so the user goes back to the
            // picker to choose an earlier time.
            private void onWarningConfirmed(MaterialDialog dialog, DialogAction which) {
                showDateTimeDialog();
                dialog.dismiss();
            }

            @Override
            public void onNegativeButtonClick(Date date) {
                dateTimeFragment.dismiss();
            }
        });
    }

    /**
     * With no fragment manager the call does nothing; otherwise the picker is shown in 24-hour
     * mode under datetimeFragmentTag.
     */
    private void showDateTimeDialog() {
        setupDateTimePicker();
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            dateTimeFragment.set24HoursMode(true);
            dateTimeFragment.show(ft, datetimeFragmentTag);
        }
    }

    /**
     * Up to KitKat a chooser over any image source is used; later versions pick straight from
     * external media images. Both branches use request code 100.
     */
    private void pickPhoto() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select File"), 100);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * selectedBitmap is a field, so when decoding throws, the earlier bitmap is still there and is
     * shown and encoded again.
     */
    private void handlePhotoResult(Intent data) {
        if (data != null) {
            try {
                selectedBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // No bitmap was ever decoded: leave the photo state unchanged.
        if (selectedBitmap == null)
            return;
        evaluationImage.setImageBitmap(selectedBitmap);
        // The encoded string is what buildEvaluationPost sends; the cancel icon and the update
        // label appear only if encoding gave a non-empty result.
        photoData = encodePhotoBase64(selectedBitmap);

        if (!photoData.equals("")) {
            photoCancelImage.setVisibility(View.VISIBLE);
            photoChooseButton.setText(getContext().getResources().getString(R.string.photo_title_update));
        }
    }

    /**
     * Resets the image back to the plus icon and empties photoData, which removes the image from
     * the next post.
     */
    private void clearPhoto() {
        evaluationImage.setImageBitmap(null);
        evaluationImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.plus));
        photoCancelImage.setVisibility(View.GONE);
        photoChooseButton.setText(getContext().getResources().getString(R.string.photo_title_add));
        photoData = "";
    }

    /**
     * JPEG at quality 100 and then Base64.DEFAULT, which breaks the output into lines; this string
     * is what goes into the post's image field.
     */
    private String encodePhotoBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Matches pickPhoto but for video; the old path adds CATEGORY_OPENABLE to the intent, and both
     * branches use request code 101.
     */
    private void pickVideo() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, 101);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 101);
        }
    }

    /**
     * Turns the picked content into a file path, builds the multipart part, and checks extension
     * and size before showing a thumbnail. An empty or null path leaves the earlier video state
     * unchanged.
     */
    private void handleVideoResult(Intent data) {
        if (data != null) {
            Uri uri = data.getData();
            // The path is stored before validation; clearVideo empties it again if the file is
            // rejected.
            videoPath = getRealPathFromUri(uri);

            if (videoPath != null && !videoPath.equals("")) {
                File videoFile = new File(videoPath);
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("video/*"), videoFile);
                // The form field is named "filedata" and the part keeps the file's own name; the
                // part is kept until upload or clearVideo.
                videoFileData = MultipartBody.Part.createFormData("filedata", videoFile.getName(), requestFile);
                videoExtension = getFileExtension(videoPath);

                // For a file body this is the file length; if reading it fails, it stays 0 and
                // only the extension test can reject the file.
                long contentLength = 0;
                try {
                    contentLength = requestFile.contentLength();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A file is rejected when its extension is empty or its length exceeds 30000000;
                // both cases show the same message formatted with 30.
                if (videoExtension.equals("") || contentLength > 30000000) {
                    if (videoExtension.equals(""))
                        showErrorDialog(getContext().getResources().getString(R.string.video_err_content_length, 30));
                    else
                        showErrorDialog(getContext().getResources().getString(R.string.video_err_content_length, 30));
                    // Clearing the part means onCompleted of submitEvaluation will not start a
                    // video upload for the rejected file.
                    clearVideo();
                } else {
                    Glide.with(getContext()).load(videoPath).into(videoImage);
                    videoCancelImage.setVisibility(View.VISIBLE);
                    videoChooseButton.setText(getContext().getResources().getString(R.string.video_title_update));
                }
            }
        }
    }

    /**
     * Nulling videoFileData is what stops the separate upload; the extension field is left as it
     * was.
     */
    private void clearVideo() {
        videoImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.plus));
        videoCancelImage.setVisibility(View.GONE);
        videoChooseButton.setText(getContext().getResources().getString(R.string.video_title_add));
        videoPath = "";
        videoFileData = null;
    }

    /**
     * Reads the DATA column for the URI, the column that MediaStore.Images.Media shares with other
     * media types, so it is used here for videos too; a null cursor gives null.
     */
    private String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContext().getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The result of moveToFirst is not checked, so the first row is assumed to exist.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return null;
    }

    /**
     * Takes the text after the last dot, e.g. "/m/clip.mp4" gives "mp4". With no dot, lastIndexOf
     * gives -1 and the whole string comes back; only a trailing dot gives an empty result.
     */
    public static String getFileExtension(String url) {
        return url.substring(url.lastIndexOf(".") + 1);
    }

    /**
     * Not cancelable, so the user must press OK, which only dismisses the dialog and leaves the
     * form as it is.
     */
    private void showErrorDialog(String message) {
        new MaterialDialog.Builder(getActivity()).title(R.string.warning).content(message).cancelable(false)
                .positiveText(R.string.ok).onPositive((dialog, which) -> dismissDialog(dialog, which)).show();
    }

    private static void dismissDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * Also not cancelable; pressing OK goes through onSuccessDismissed, which leaves this screen.
     */
    private void showSuccessDialog() {
        new MaterialDialog.Builder(getActivity()).title(R.string.success).content(R.string.success_evaluation).positiveText(R.string.ok).cancelable(false)
                .onPositive((dialog, which) -> onSuccessDismissed(dialog, which)).show();
    }

    /**
     * Pops the back stack before dismissing, which closes the evaluation screen after a successful
     * send.
     */
    private void onSuccessDismissed(MaterialDialog dialog, DialogAction which) {
        getFragmentManager().popBackStack();
        dialog.dismiss();
    }

    /**
     * This runs the same upload as onCompleted of submitEvaluation, but inside doInBackground, and
     * reports through evaluationCallback. onPostExecute adds nothing beyond the superclass.
     */
    class UploadVideoTask extends AsyncTask<Void, Void, Void> {

        private UploadVideoTask() {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onUploadFinished(aVoid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return uploadInBackground(voids);
        }

        /**
         * Starts EvaluationSubmitter from the background thread and returns null right away; the
         * result arrives through evaluationCallback, not through onPostExecute.
         */
        protected Void uploadInBackground(Void... voids) {
            new EvaluationSubmitter().submitEvaluation(userJSGuid, videoExtension, videoFileData, getContext(), evaluationCallback);
            return null;
        }

        protected void onUploadFinished(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
