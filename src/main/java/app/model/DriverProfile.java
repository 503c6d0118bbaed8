/*
 * Holds a driver's personal, vehicle and document-image data read from several server JSON objects
 * plus device details, and writes it back out as one JSON object. The constructor copies values
 * out of the person, profile, car, four image objects and the response object, and throws
 * JSONException if any required key is absent. Three getters compare stored labels against string
 * resources through the kept Context and turn them into fixed codes. toJson then gathers every
 * field through its getter, so those translations happen at serialization time, not during
 * construction.
 */
package app.model;

import android.content.Context;

import app.res.StringIds;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverProfile {
    /**
     * Each of these is filled once in the constructor. Only arl has a setter, so the rest stay
     * fixed after construction.
     */
    private String deviceId, so, make, reference, province, country, city, document, documentType, gender, name,
            lastName, phone, birthday, rh, education, address, email, eps, arl, pension,
            lateral, plaque;
    /**
     * These are the url_a/url_b pairs of the Rut, Top, Billboard and Photocertificate objects,
     * numbered 1 to 4 in that order. toJson does not write any of them.
     */
    private String image1UrlA, image1UrlB, image2UrlA, image2UrlB, image3UrlA, image3UrlB, image4UrlA, image4UrlB;
    /**
     * pet, air, glasses and bikeRack come from the car object, while creditCard and voucher are
     * forced to true by the constructor.
     */
    private boolean pet, creditCard, voucher, air, glasses, bikeRack;
    /**
     * url is read from the response but never serialized. promoCode controls whether
     * "refered_code" is emitted.
     */
    private  String url, promoCode;

    /**
     * Used only for resource lookups in getDocumentType, getEducation and getGender.
     */
    private Context context;
    /**
     * Supplies the device details and the device id read in the constructor.
     */
    private AppHelper settings;

    public DriverProfile(JSONObject person, JSONObject profile, JSONObject car, JSONObject Rut,
                         JSONObject Top, JSONObject Billboard, JSONObject Photocertificate,
                         JSONObject response, Context context)throws JSONException{
        setSettings(new AppHelper());
        setContext(context);
        // Indexes 0, 1 and 3 of this array become make, reference and so, and index 2 is not read.
        // An array with fewer than four entries makes the constructor throw
        // ArrayIndexOutOfBoundsException.
        String[] strings = getSettings().getDeviceInfo();
        this.deviceId = getSettings().getDeviceId(context);
        this.so = strings[3];
        this.make = strings[0];
        this.reference = strings[1];
        // getString throws JSONException when a key is missing, so one absent field in any source
        // object aborts the whole construction.
        this.province = response.getString("province");
        this.country = response.getString("country");
        this.city = response.getString("city");
        this.document = person.getString("document");
        this.documentType = person.getString("document_type");
        this.gender = person.getString("gender");
        this.name = person.getString("name");
        this.lastName = person.getString("lastname");
        this.phone = person.getString("phone");
        // The "date" key of the profile object is stored as birthday, and toJson sends it under
        // "birthday".
        this.birthday = profile.getString("date");
        this.rh = profile.getString("rh");
        this.education = profile.getString("education");
        this.address = profile.getString("address");
        this.email = profile.getString("email");
        this.eps = profile.getString("eps");
        // Goes through the public setter, which has the same effect as a direct assignment here.
        setArl(profile.getString("arl"));
        this.pension = profile.getString("pension");
        // getBoolean throws JSONException when the value is missing or cannot be read as a
        // boolean.
        this.pet = car.getBoolean("pet");
        this.creditCard = true;
        this.voucher = true;
        this.air = car.getBoolean("air");
        this.glasses = car.getBoolean("glasses");
        // The car key "bike" is stored as bikeRack and serialized as "bike_rack".
        this.bikeRack = car.getBoolean("bike");
        this.lateral = car.getString("lateral");
        this.plaque = car.getString("plaque");
        this.image1UrlA = Rut.getString("url_a");
        this.image1UrlB = Rut.getString("url_b");
        this.image2UrlA = Top.getString("url_a");
        this.image2UrlB = Top.getString("url_b");
        this.image3UrlA = Billboard.getString("url_a");
        this.image3UrlB = Billboard.getString("url_b");
        this.image4UrlA = Photocertificate.getString("url_a");
        this.image4UrlB = Photocertificate.getString("url_b");
        this.promoCode = response.getString("promo_code");
        // Both keys are required in the response, even when the promo code is an empty string.
        this.url = response.getString("url");
    }

    public String getSo() {
        return so;
    }

    public String getImage4UrlB() {
        return image4UrlB;
    }

    public String getImage1UrlA() {
        return image1UrlA;
    }

    public String getImage1UrlB() {
        return image1UrlB;
    }

    public String getImage2UrlA() {
        return image2UrlA;
    }

    public String getImage2UrlB() {
        return image2UrlB;
    }

    public String getImage4UrlA() {
        return image4UrlA;
    }

    public String getUrl() {
        return url;
    }

    public String getImage3UrlA() {
        return image3UrlA;
    }

    public boolean isAir() {
        return air;
    }

    public boolean isBikeRack() {
        return bikeRack;
    }

    public boolean isCreditCard() {
        return creditCard;
    }

    public boolean isGlasses() {
        return glasses;
    }

    public boolean isPet() {
        return pet;
    }

    public boolean isVoucher() {
        return voucher;
    }

    public void setArl(String arl) {
        this.arl = arl;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSettings(AppHelper settings) {
        this.settings = settings;
    }

    public String getAddress() {
        return address;
    }

    public String getArl() {
        return arl;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDocument() {
        return document;
    }

    // Maps the localized document type label to its short code
    public String getDocumentType() {
        // Comparisons use exact, case-sensitive equals against the current locale's resource text.
        // For example, if documentType equals the text of StringIds.documentTypeCe, the result is
        // "CE". A label matching none of the four resources, such as one already stored as a code,
        // is returned unchanged.
        if (documentType.equals(context.getResources().getString(StringIds.documentTypeCc))) {
            return "CC";
        }
        if (documentType.equals(context.getResources().getString(StringIds.documentTypeCe))) {
            return "CE";
        }
        if (documentType.equals(context.getResources().getString(StringIds.documentTypeTi))) {
            return "TI";
        }
        if (documentType.equals(context.getResources().getString(StringIds.documentTypePp))) {
            return "PP";
        }
        return documentType;
    }

    public AppHelper getSettings() {
        return settings;
    }

    // Maps the localized education label to its server code
    public String getEducation() {
        // Checks the six education resources in order and returns the first matching code. Any
        // other text, including a label from a different locale, passes through as stored.
        if (education.equals(context.getResources().getString(StringIds.educationPrimary))) {
            return "PRIMARIA";
        }
        if (education.equals(context.getResources().getString(StringIds.educationSecondary))) {
            return "SECUNDARIA";
        }
        if (education.equals(context.getResources().getString(StringIds.educationTechnical))) {
            return "TECNICO";
        }
        if (education.equals(context.getResources().getString(StringIds.educationTechnologist))) {
            return "TECNOLOGO";
        }
        if (education.equals(context.getResources().getString(StringIds.educationUndergraduate))) {
            return "PREGRADO";
        }
        if (education.equals(context.getResources().getString(StringIds.educationPostgraduate))) {
            return "POSGRADO";
        }
        return education;
    }

    public String getEmail() {
        return email;
    }

    public String getEps() {
        return eps;
    }

    // Maps the localized gender label to "M" or "F"
    public String getGender() {
        // Only the two gender resources are recognized. For example, a stored "M" matches neither
        // resource and is returned unchanged as "M".
        if (gender.equals(context.getResources().getString(StringIds.genderMale))) {
            return "M";
        }
        if (gender.equals(context.getResources().getString(StringIds.genderFemale))) {
            return "F";
        }
        return gender;
    }

    public String getImage3UrlB() {
        return image3UrlB;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLateral() {
        return lateral;
    }

    public String getMake() {
        return make;
    }

    public String getName() {
        return name;
    }

    public String getPension() {
        return pension;
    }

    public String getPhone() {
        return phone;
    }

    public String getPlaque() {
        return plaque;
    }

    public String getProvince() {
        return province;
    }

    public String getReference() {
        return reference;
    }

    public String getRh() {
        return rh;
    }

    /**
     * Booleans are written as JSON booleans here, unlike in TaxiService.toJson. The translating
     * getters run during this call, so a valid Context is required.
     */
    public JSONObject toJson() throws JSONException {
        // Several output keys differ from the field names: documentType becomes "type_document",
        // lastName becomes "last_name", and bikeRack becomes "bike_rack".
        JSONObject json = new JSONObject();
        json.put("device_id", getDeviceId());
        json.put("so", getSo());
        json.put("make", getMake());
        json.put("reference", getReference());
        json.put("province", getProvince());
        json.put("country", getCountry());
        json.put("city", getCity());
        json.put("document", getDocument());
        json.put("type_document", getDocumentType());
        json.put("gender", getGender());
        json.put("name", getName());
        json.put("last_name", getLastName());
        json.put("phone", getPhone());
        json.put("birthday", getBirthday());
        json.put("rh", getRh());
        json.put("education", getEducation());
        json.put("address", getAddress());
        json.put("email", getEmail());
        json.put("eps", getEps());
        json.put("arl", getArl());
        json.put("pension", getPension());
        json.put("pet", isPet());
        json.put("credit_card", isCreditCard());
        json.put("voucher", isVoucher());
        json.put("air", isAir());
        json.put("glasses", isGlasses());
        json.put("bike_rack", isBikeRack());
        json.put("lateral", getLateral());
        json.put("plaque", getPlaque());
        // This is a constant true that is not backed by any field, so every serialized profile
        // carries it.
        json.put("payment_service", true);
        // An empty promo code leaves "refered_code" out entirely instead of sending an empty
        // value. isEmpty requires a non-null promoCode, which the constructor's getString
        // provides.
        if(!getPromoCode().isEmpty()){
            json.put("refered_code", getPromoCode());
        }

        return json;
    }

    public String getPromoCode() {
        return promoCode;
    }
}
