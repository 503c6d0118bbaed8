package app.res;

import com.dormelor.citytaxit.R;

// Resource identifiers, each named after its value.
public abstract class StyleResourceIds {
	/**
	 * The low 16 bits are zero: 0x7F0E0000 = 2131623936, which is below Integer.MAX_VALUE
	 * (2147483647).
	 */
	public static int ID_7F0E0000 = 2131623936;
	public static int image_placeholder = R.drawable.image_placeholder;
	public static int placeholder_image = R.drawable.placeholder_image;
}
