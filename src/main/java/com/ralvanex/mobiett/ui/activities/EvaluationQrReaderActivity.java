/*
 * Scans QR codes with the camera and returns a valid line code to the calling activity as the
 * doorNo extra with RESULT_OK. onCreate starts the reader when camera permission is held and
 * otherwise requests it. On a grant the activity relaunches itself with
 * FLAG_ACTIVITY_FORWARD_RESULT, so the new instance still answers the original caller. The
 * scanHandled flag lets one read be processed at a time: a code failing AppUtils.isValidLineCode
 * opens a warning dialog, and confirming it re-arms scanning. Once the reader view is set up, the
 * camera is stopped in onPause and restarted in onResume.
 */
package com.ralvanex.mobiett.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.android.material.snackbar.Snackbar;
import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.ui.customviews.PointsOverlayView;

import androidx.annotation.NonNull;
import unnamed.BaseActivity;
import unnamed.AppUtils;
import androidx.core.app.ActivityCompat;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class EvaluationQrReaderActivity extends BaseActivity {

    private static final int REQUEST_CAMERA_PERMISSION = 5984;
    private static final String FRAGMENT_TAG = "FragmentQrReader";

    Toolbar toolbar;
    TextView toolbarTitle;

    ViewGroup mainLayout;

    QRCodeReaderView qrReaderView;

    /**
     * Set by the first read and kept until the activity finishes or the invalid-code dialog is
     * confirmed, because the reader keeps reporting a code while it stays in view.
     */
    Boolean scanHandled = false;

    void setToolbarTitle(String title) {
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setTextColor(getApplicationContext().getResources().getColor(R.color.toolbar_title_color));
        toolbarTitle.setText(title);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_qr_reader);

        setToolbarTitle(getString(R.string.barcode_title));
        scanHandled = false;
        mainLayout = (ViewGroup)findViewById(R.id.main_layout);
        // Camera permission decides whether scanning starts now or only after the permission
        // answer.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startQrReader();
        } else {
            requestCameraPermission();
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out sets no result, so the caller receives RESULT_CANCELED.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Request for camera permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted. Start the QR reader.
                startQrReader();
                // restart this activity
                final Intent intent = new Intent();
                intent.setClass(this, this.getClass());
                // The caller waits for this activity's result, so the new instance answers it.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
                Snackbar.make(mainLayout, getString(R.string.camera_permission_was_granted), Snackbar.LENGTH_SHORT).show();
            } else {
                // Permission request was denied.
                Snackbar.make(mainLayout, getString(R.string.camera_permission_request_was_denied), Snackbar.LENGTH_SHORT).show();
                // Leaving on denial sets no result, so the caller receives RESULT_CANCELED.
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    private void requestCameraPermission() {
        // When a rationale is due, the request waits until OK is tapped on an indefinite snackbar;
        // otherwise it is made at once after a short notice.
        if (ActivityCompat.shouldShowRequestPermissionRationale(EvaluationQrReaderActivity.this, Manifest.permission.CAMERA)) {
            Snackbar.make(mainLayout, getString(R.string.camera_access_is_required_to_display_the_camera_preview),
                    Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(EvaluationQrReaderActivity.this,
                            new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
            }).show();
        } else {
            Snackbar.make(mainLayout, getString(R.string.permission_is_not_available_requesting_camera_permission),
                    Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(EvaluationQrReaderActivity.this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        }
    }

    private void startQrReader() {
        final PointsOverlayView overlayView = (PointsOverlayView)findViewById(R.id.points_overlay_view);
        qrReaderView = (QRCodeReaderView)findViewById(R.id.qrdecoderviewmain);
        qrReaderView.setOnQRCodeReadListener(new QRCodeReaderView.OnQRCodeReadListener() {
            @Override
            public void onQRCodeRead(String text, PointF[] points) {
                // The overlay marks the detected points on every callback, even while a read is
                // already being handled.
                overlayView.setPoints(points);
                if (!scanHandled) {
                    scanHandled = true;
                    if (AppUtils.isValidLineCode(text)) {
                        // A valid code ends the activity with the code as the doorNo extra.
                        // scanHandled stays true, so no further read is processed before finish.
                        setResult(RESULT_OK, new Intent().putExtra("doorNo", text));
                        finish();
                    }
                    else {
                        showInvalidDoorDialog();
                    }
                }
            }

        });

        qrReaderView.setQRDecodingEnabled(true);
        // Autofocus runs every 2000 ms, with the torch switched on.
        qrReaderView.setAutofocusInterval(2000L);
        qrReaderView.setTorchEnabled(true);
        qrReaderView.setFrontCamera();
        qrReaderView.setBackCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // qrReaderView is null until startQrReader runs, so without permission the lifecycle
        // methods touch no camera.
        if (qrReaderView != null)
            qrReaderView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (qrReaderView != null)
            qrReaderView.startCamera();
    }

    private void showInvalidDoorDialog() {

        new MaterialDialog.Builder(this)
                .title(R.string.warning)
                .content(getApplicationContext().getResources().getString(R.string.err_msg_door_no))
                .positiveText(R.string.ok)
                .onPositive((dialog, action) -> onErrorDialogConfirmed(dialog, action)).show();
    }

    private void onErrorDialogConfirmed(MaterialDialog dialog, DialogAction action) {
        // Clearing the flag lets the next QR callback be processed again.
        scanHandled = false;
        dialog.dismiss();
    }
}
