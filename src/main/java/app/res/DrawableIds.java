package app.res;

import com.dormelor.citytaxit.R;

// Drawable resources, each named after its R entry.
public abstract class DrawableIds {
	public static int q = R.drawable.q;
	public static int m = R.drawable.m;
	// issue 9
	public static int p = R.drawable.p;
	// issue 11
	public static int default_image = R.drawable.default_image;
}
