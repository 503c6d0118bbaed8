/*
 * Holds app-wide static settings: a base URL and REST paths, a payment client id, builders for
 * REST paths and external URLs, support phone numbers and three country-code groups.
 * getEnvironmentUrl picks staging or production from the stored "env" preference and also rewrites
 * mercadoPagoClientId. buildMercadoPagoAuthUrl then reads that field, so the auth URL follows
 * whichever environment was chosen last.
 */
package app.model;

import android.content.Context;
import android.content.res.Resources;

import app.res.StringIds;

import java.util.Arrays;
import java.util.List;

public abstract class AppConfig {
    public static String baseUrl = "https://app.example";
    /**
     * Each group is a fixed-size list checked with contains. "43" is in all three groups, "60" is
     * in primary and secondary, "40" is only in primary and "65" is only in tertiary.
     */
    static List<String> primaryCountryCodes = Arrays.asList(new String[]{"60", "40", "43"});
    static List<String> secondaryCountryCodes = Arrays.asList(new String[]{"60", "43"});
    static List<String> tertiaryCountryCodes = Arrays.asList(new String[]{"43", "65"});

    public static String positionPath = "/position";

    public static String termsPath = "/terminos";

    /**
     * Each getEnvironmentUrl call rewrites this field; it keeps this initial value until the first
     * call.
     */
    public static String mercadoPagoClientId = "YOUR_MERCADOPAGO_CLIENT_ID";

    /**
     * Only the exact preference value "staging" selects staging. Any other value picks production
     * and restores the production client id.
     */
    public static String getEnvironmentUrl(Context context) {
        if (new AppHelper().getPreference(context, "env").equals("staging")) {
            new AppHelper().persistValue(context, "env", "staging");
            mercadoPagoClientId = "YOUR_MERCADOPAGO_STAGING_CLIENT_ID";
            return "https://s3.amazonaws.com/app-environments-example/driver_staging.json";
        }
        mercadoPagoClientId = "YOUR_MERCADOPAGO_CLIENT_ID";
        return "https://s3.amazonaws.com/app-environments-example/driver_production.json";
    }

    /**
     * Joins the current client id, the "cedula" preference as state and the payment URL plus its
     * authorization path, with no URL encoding. Call getEnvironmentUrl first if the client id must
     * match the environment.
     */
    public static String buildMercadoPagoAuthUrl(Context context) {
        return "https://auth.mercadopago.com.co/authorization?client_id=" + mercadoPagoClientId + "&response_type=code&platform_id=mp&state=" + new AppHelper().getPreference(context, "cedula") + "&redirect_uri=" + new AppHelper().getPaymentUrl(context) + "/mercadopago/authorization";
    }

    /**
     * Maps a code to a label in two steps, first code to index 0..4 and then index to resource id.
     * "6" gives index 3 and labelCode6; an unlisted code such as "5" keeps index -1 and gets
     * labelDefault. A null code throws NullPointerException from the string switch.
     */
    public static String getStringForCode(String code, Context context) {
        int index = -1;
        switch (code) {
            case "2":
                index = 0;
                break;
            case "3":
                index = 1;
                break;
            case "4":
                index = 2;
                break;
            case "6":
                index = 3;
                break;
            case "7":
                index = 4;
                break;
            default:
                break;
        }
        Resources resources = context.getResources();
        int resId;
        switch (index) {
            case 0:
                resId = StringIds.labelCode2;
                break;
            case 1:
                resId = StringIds.labelCode3;
                break;
            case 2:
                resId = StringIds.labelCode4;
                break;
            case 3:
                resId = StringIds.labelCode6;
                break;
            case 4:
                resId = StringIds.labelCode7;
                break;
            default:
                resId = StringIds.labelDefault;
                break;
        }
        return resources.getString(resId);
    }

    /**
     * Latitude comes first as a parameter but second in the query: ("4.6", "-74.1") gives
     * "/superpagos/places?longitude=-74.1&latitude=4.6". Values are not encoded.
     */
    public static String buildSuperpagosPlacesPath(String latitude, String longitude) {
        return "/superpagos/places?longitude=" + longitude + "&latitude=" + latitude;
    }

    public static String buildOfficeCategoryPath(String category) {
        return "/offices/category/" + category;
    }

    public static String buildProductsPartnerPath(String partner) {
        return "/products/partner/" + partner;
    }

    public static String buildPositionPath(String id) {
        return "/position/" + id;
    }

    /**
     * Centers the static map on longitude,latitude at zoom 16, 600x800 at double density.
     */
    public static String buildMapboxStaticUrl(String originLatitude, String latitude, String longitude, String originLongitude, boolean sameOrigin) {
        return "https://api.mapbox.com/styles/v1/mapbox/outdoors-v11/static/" + longitude + "," + latitude + ",16/600x800@2x?access_token=YOUR_MAPBOX_ACCESS_TOKEN";
    }

    public static String buildMercadoPagoVerifyUrl(Context context, String orderId) {
        return new AppHelper().getPaymentUrl(context) + "/mercadopago/order/verify/" + orderId;
    }

    /**
     * Any code not listed returns the default number; a null code throws NullPointerException.
     */
    public static String getSupportPhone(String countryCode) {
        switch (countryCode) {
            case "10":
                return "+10000000010";
            case "40":
                return "+10000000040";
            case "43":
                return "+10000000043";
            case "55":
                return "+10000000055";
            case "60":
                return "+10000000060";
            case "65":
                return "+10000000065";
            default:
                return "+10000000000";
        }
    }

    public static boolean isTertiaryCountryCode(String countryCode) {
        return tertiaryCountryCodes.contains(countryCode);
    }

    public static boolean isSecondaryCountryCode(String countryCode) {
        return secondaryCountryCodes.contains(countryCode);
    }

    public static boolean isPrimaryCountryCode(String countryCode) {
        return primaryCountryCodes.contains(countryCode);
    }
}
