// Stand-in for the camera barcode scanner screen (a device): there is no camera here, so it closes
// at once without a scan. Whoever hosts it hands the caller the scan result the way the scanner
// would: extra "Barcode" (a vision Barcode) with result code 0.
package barcode;

import android.app.Activity;
import android.os.Bundle;

public class BarcodeCaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
