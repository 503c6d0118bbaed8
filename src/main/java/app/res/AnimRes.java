package app.res;

import com.dormelor.citytaxit.R;

// Animation resources, each named after its R entry.
public abstract class AnimRes {
	public static int wait_row_animation = R.anim.wait_row_animation;
	public static int c = R.anim.c;
}
