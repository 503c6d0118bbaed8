package app.res;

import com.dormelor.citytaxit.R;

// Drawable resources, each named after its R entry.
public abstract class DrawableIds {
	public static int q = R.drawable.q;
	public static int m = R.drawable.m;
	// issue 6
	public static int bubbleReceived = R.drawable.bubble_received;
	public static int bubbleSent = R.drawable.bubble_sent;
	public static int photoPlaceholder = R.drawable.photo_placeholder;
}
