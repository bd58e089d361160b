/*
 * Scans QR codes with the camera and, for a code that is a stop link, looks up the stop and opens
 * its detail screen. onInitView starts the preview at once when camera permission is held and
 * otherwise requests it. The result comes back to onRequestPermissionsResult, which either starts
 * the preview or leaves the screen. Each read goes through the listener set in startCameraPreview,
 * where scanInProgress lets only one accepted read start a search. onPause and onResume stop and
 * restart the camera once the reader view exists.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.android.material.snackbar.Snackbar;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.Search;
import com.ralvanex.mobiett.ui.customviews.PointsOverlayView;

import java.util.ArrayList;

import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

public class QrReaderFragment extends BaseToolbarFragment {

    private static final String TAG = "FragmentQrReader";
    /**
     * Tags the camera permission request so onRequestPermissionsResult can tell its own result
     * from others, which go to super.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 5982;
    ViewGroup mainLayout;

    /**
     * Set true by the first accepted read. In this class it is reset only in onInitView and when a
     * read is rejected, so once a search has started, later reads are ignored.
     */
    Boolean scanInProgress = false;
    QRCodeReaderView qrReaderView;

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        EventBus.getDefault().post(new PageIndexEvent(1));

        setTitle(getString(R.string.barcode_title));

        scanInProgress = false;

        mainLayout = (ViewGroup) findRootViewById(R.id.main_layout);

        int cameraPermissionStatus = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);

        if (cameraPermissionStatus == PackageManager.PERMISSION_GRANTED) {
            startCameraPreview();
        } else {
            requestCameraPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        if (requestCode != CAMERA_PERMISSION_REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty grantResults array, as on a cancelled request, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCameraPreview();
            Toast.makeText(getContext(), getString(R.string.camera_permission_was_granted), Toast.LENGTH_SHORT).show();
        } else {
            Snackbar.make(
                    mainLayout,
                    getString(R.string.camera_permission_request_was_denied),
                    Snackbar.LENGTH_SHORT
            ).show();

            // Without the camera the screen has nothing to show, so it is left right after the
            // snackbar.
            getActivity().onBackPressed();
        }
    }

    private void requestCameraPermission() {

        // When the system says a rationale should be shown, the request waits until the user
        // presses OK on an indefinite snackbar. Otherwise it is made right away after a short
        // notice.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
                }
            };

            Snackbar.make(
                    mainLayout,
                    getString(R.string.camera_access_is_required_to_display_the_camera_preview),
                    Snackbar.LENGTH_INDEFINITE
            ).setAction(getString(R.string.ok), listener).show();

        } else {
            Snackbar.make(
                    mainLayout,
                    getString(R.string.permission_is_not_available_requesting_camera_permission),
                    Snackbar.LENGTH_SHORT
            ).show();

            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    private void startCameraPreview() {

        // Final so the listener below can draw the detected corner points on it.
        final PointsOverlayView overlayView = (PointsOverlayView) findRootViewById(R.id.points_overlay_view);
        qrReaderView = (QRCodeReaderView) findRootViewById(R.id.qrdecoderviewmain);

        qrReaderView.setOnQRCodeReadListener(new QRCodeReaderView.OnQRCodeReadListener() {
            @Override
            public void onQRCodeRead(String text, PointF[] points) {
                // Points are drawn for every read, including reads that are ignored while a search
                // is in progress.
                overlayView.setPoints(points);

                if (!scanInProgress) {
                    scanInProgress = true;

                    // Only text starting with url_iett_stop is accepted. The stop code is what
                    // remains after every occurrence of url_iett_stop2 is removed; if nothing
                    // remains, searchStop shows a toast instead of searching.
                    if (text.startsWith(getString(R.string.url_iett_stop))) {
                        String stopCode = text.replace(getString(R.string.url_iett_stop2), "");
                        searchStop(stopCode);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.only_read_the_iETT_stop_barcode), Toast.LENGTH_LONG).show();
                        scanInProgress = false;
                        // A rejected code clears the flag and pops this screen off the back stack.
                        getFragmentManager().popBackStack();
                    }

                }
            }
        });

        qrReaderView.setQRDecodingEnabled(true);
        // Autofocus is retriggered every 2000 ms.
        qrReaderView.setAutofocusInterval(2000L);
        qrReaderView.setTorchEnabled(true);
        qrReaderView.setFrontCamera();
        qrReaderView.setBackCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // qrReaderView is null until startCameraPreview has run, as when camera permission was
        // never granted.
        if (qrReaderView != null) {
            qrReaderView.stopCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (qrReaderView != null)
            qrReaderView.startCamera();
    }

    /**
     * Searches the selected city for the scanned code and opens the first hit's stop detail.
     * scanInProgress stays true whatever the outcome, including on error.
     */
    public void searchStop(String query) {
        if (query.length() > 0) {
            getHelper().getApi().getSearch(AppPreferences.getSelectedCityId(getContext()), query)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ArrayList<Search>>() {
                        // Holds the latest onNext value for onCompleted.
                        ArrayList<Search> results;

                        @Override
                        public void onNext(ArrayList<Search> value) {
                            results = value;
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCompleted() {

                            if (results.isEmpty()) {
                                Toast.makeText(getContext(), getString(R.string.no_stop_found), Toast.LENGTH_SHORT).show();
                            } else {
                                StopDetailFragment fragment = new StopDetailFragment();
                                Bundle extras = new Bundle();
                                // Only the first result is used; its node goes to
                                // StopDetailFragment under the "Node" key.
                                extras.putParcelable("Node", results.get(0).getNode());
                                fragment.setArguments(extras);

                                pushFragment(fragment, AppState.Screen.QR_READER.getLabel());
                            }
                        }

                    });

        } else {
            Toast.makeText(getActivity(), getString(R.string.qr_code_info_not_accepted), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_qr_reader;
    }
}
