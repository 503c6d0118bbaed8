package app.res;

import com.dormelor.citytaxit.R;

// Raw sound resources (alerts), each named as the code uses it.
public abstract class AlertIds {
	public static int alertSound = R.raw.alert_sound;
	public static int new_service_sound = R.raw.new_service_sound;
	public static int notification2 = R.raw.notification2;
}
