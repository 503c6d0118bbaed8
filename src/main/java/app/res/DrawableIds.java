/*
 * Keeps drawable resource ids in static int fields so other packages can use them without
 * importing R. Each field takes the value of its R.drawable entry when the class loads.
 */
package app.res;

import com.dormelor.citytaxit.R;

// Drawable resources, each named after its R entry.
public abstract class DrawableIds {
	public static int q = R.drawable.q;
	public static int m = R.drawable.m;
	/**
	 * MessagingService sets this as the small icon of every notification it posts.
	 */
	public static int status = R.drawable.status;
	public static int default_photo = R.drawable.default_photo;
	public static int image_placeholder = R.drawable.image_placeholder;
	public static int g = R.drawable.g;
	public static int p = R.drawable.p;
	public static int default_image = R.drawable.default_image;
	public static int bubbleReceived = R.drawable.bubble_received;
	public static int bubbleSent = R.drawable.bubble_sent;
	public static int photoPlaceholder = R.drawable.photo_placeholder;
	public static int marker_user = R.drawable.marker_user;
	public static int marker_cash_in = R.drawable.marker_cash_in;
}
