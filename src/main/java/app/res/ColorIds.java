package app.res;

import com.dormelor.citytaxit.R;

// Colour resources, each named after its R entry.
public abstract class ColorIds {
	public static int f = R.color.f;
	public static int direct_offer_background = R.color.direct_offer_background;
}
