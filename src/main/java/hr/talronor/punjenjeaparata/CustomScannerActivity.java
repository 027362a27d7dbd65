/*
 * Full-screen barcode scanner. onCreate makes a DecoratedBarcodeView the whole layout, hands it to
 * a CaptureManager set up from the starting intent and saved state, and starts decoding. Every
 * later callback only passes its lifecycle, state-saving or permission event on to that manager,
 * which needs them to run the camera and to finish the activity with the result.
 */
package hr.talronor.punjenjeaparata;

import android.app.Activity;
import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Barcode scanner started with IntentIntegrator.REQUEST_CODE. The capture manager returns the
 * scanned code as the scanner library does, so callers read it with
 * IntentIntegrator.parseActivityResult.
 */
public class CustomScannerActivity extends Activity {

    CaptureManager capture;
    DecoratedBarcodeView barcodeScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeScannerView = new DecoratedBarcodeView(this);
        setContentView(barcodeScannerView);

        capture = new CaptureManager(this, barcodeScannerView);
        // Must run before decode() so that the scan options in the starting intent, and any state
        // saved across a rotation, are applied.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
