package app.res;

import com.dormelor.citytaxit.R;

// Animation resources, each named after its R entry.
public abstract class AnimRes {
	// issue 9
	public static int c = R.anim.c;
}
