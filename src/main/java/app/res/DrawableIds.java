package app.res;

import com.dormelor.citytaxit.R;

// Drawable resources, each named after its R entry.
public abstract class DrawableIds {
	public static int q = R.drawable.q;
	public static int m = R.drawable.m;
	// issue 5 (location service)
	public static int status = R.drawable.status;
	// issue 4
	public static int default_photo = R.drawable.default_photo;
	public static int image_placeholder = R.drawable.image_placeholder;
	public static int placeholderImageId = R.drawable.image_placeholder;
	// issue 7
	public static int g = R.drawable.g;
	// issue 9
	public static int p = R.drawable.p;
	// issue 11
	public static int default_image = R.drawable.default_image;
	// issue 6
	public static int bubbleReceived = R.drawable.bubble_received;
	public static int bubbleSent = R.drawable.bubble_sent;
	public static int photoPlaceholder = R.drawable.photo_placeholder;
	// issue 10
	public static int marker_user = R.drawable.marker_user;
	public static int marker_cash_in = R.drawable.marker_cash_in;
}
