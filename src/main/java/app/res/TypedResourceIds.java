/*
 * Holds resource ids as non-final static ints, some as literals and two menu ids copied from the
 * generated R class.
 */
package app.res;

import com.dormelor.citytaxit.R;

// Resource identifiers, each named after its value.
public abstract class TypedResourceIds {
	public static int ID_7F0D0001 = 2131558401;
	public static int ID_7F0D0002 = 2131558402;
	public static int ID_7F0D0003 = 2131558403;
	public static int ID_7F0D0005 = 2131558405;
	/**
	 * Copied from R when this class initializes.
	 */
	public static int menu_inicio = R.menu.menu_inicio;
	public static int menu_principal = R.menu.menu_principal;
}
