package app.res;

import com.dormelor.citytaxit.R;

// Alert sounds (raw resources), each named after its R entry.
public abstract class AlertIds {
	// issue 5 (location service)
	public static int notification2 = R.raw.notification2;
}
