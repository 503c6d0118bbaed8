/*
 * Holds one service request as plain fields and turns it into the JSON object sent for that
 * request. The constructor takes almost every field by position and then resets the promo and
 * corresponsal state, so those parts start out blank whatever the caller passes. setPromo and
 * setTransaction are the only members that change several fields in one call. toJson reads every
 * value through the getters, adds push and destination keys from a ServiceOptions when one is
 * given, and fills those keys with blanks when it is not. Calls need no fixed order, but a promo
 * or transaction only appears in toJson or toString if it was set before that call.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable model of one service request. Only toJson and toString format the data; every other
 * member stores or returns a field as given, with no checks.
 */
public class TaxiService {

    /**
     * Every one of these is kept as text, including values that look numeric such as price, tip,
     * distance, latitude and longitude. toJson passes them through unparsed, so their format is
     * whatever the caller stored.
     */
    private String id, shortAddress, address, latitude, longitude, phone, city, track, user, payment, time,
            hours, price, currency, changeCode, tip, distance, model, paymentMethod, signVoucher;
    /**
     * stars is text too. toJson reads it through getStarsString, and getStars returns the same
     * field.
     */
    private String stars;
    /**
     * Each flag is set from a constructor argument. After construction, each one changes only
     * through its own setter.
     */
    private boolean trunk, air, glasses, pet, bike, creditCard;
    private String destinationAddress, userRating, type, bookingDate;
    /**
     * Unlike the other flags here, hasPromo is not a constructor argument. It starts false and
     * becomes true only through setPromo or setHasPromo.
     */
    private boolean hasPromo, voucher, travel, mechanic, bilingual, wheel, tourist, byHours, delivery, designated;
    /**
     * The constructor sets all three to "", so they are null only if a setter is later given null.
     */
    private  String promoCode, promoDescription, promoValue;
    private String gender;
    /**
     * The constructor sets these same defaults again, so a new instance always starts with
     * corresponsal false and empty transaction strings. Only setTransaction changes them
     * afterwards.
     */
    private boolean corresponsal = false;
    private String transaction = "";
    private String transactionValue = "";
    private String recharges = "";
    private boolean enabled = false;

    /**
     * Arguments follow neither the field order nor the toJson key order. For example, tip,
     * distance, model, stars and hours come right after time, and the service flags are split into
     * two groups by destinationAddress, userRating, type and bookingDate. Many neighbours share a
     * type, so swapping two of them still compiles and silently stores each value in the other's
     * field. Promo and transaction values cannot be passed here.
     */
    public TaxiService(String id, String shortAddress, String address, String latitude, String longitude,
                    String phone, String city, String track, String user, String payment, String time,
                    String tip, String distance, String model, String stars, String hours, boolean trunk,
                    boolean air, boolean glasses, boolean pet, boolean bike, boolean creditCard,
                    String destinationAddress, String userRating, String type, String bookingDate,
                    boolean voucher, boolean travel, boolean mechanic, boolean bilingual, boolean wheel,
                    boolean tourist, boolean byHours, boolean delivery, boolean designated,
                    String gender, String price, String currency, String changeCode, String paymentMethod,
                    String signVoucher, String recharges, boolean enabled) {

        this.id = id;
        this.shortAddress = shortAddress;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.phone = phone;
        this.city = city;
        this.track = track;
        this.user = user;
        this.payment = payment;
        this.time = time;
        this.tip = tip;
        this.distance = distance;
        this.model = model;
        // setStars and the other setters called here only assign, so mixing them with direct
        // assignment stores the same values. Because the setters are public and not final, a
        // subclass override of one of them would run during construction.
        this.setStars(stars);
        this.hours = hours;
        this.setTrunk(trunk);
        this.setAir(air);
        this.setGlasses(glasses);
        this.setPet(pet);
        this.setBike(bike);
        this.setCreditCard(creditCard);
        this.setDestinationAddress(destinationAddress);
        this.setUserRating(userRating);
        this.setType(type);
        this.setBookingDate(bookingDate);
        // A new service never carries a promo. setPromo is the only method that turns the flag on,
        // and it fills the three promo strings at the same time.
        this.setHasPromo(false);
        this.setPromoCode("");
        this.setPromoDescription("");
        this.setPromoValue("");
        this.setVoucher(voucher);
        this.setTravel(travel);
        this.setMechanic(mechanic);
        this.setBilingual(bilingual);
        this.setWheel(wheel);
        this.setTourist(tourist);
        this.setByHours(byHours);
        this.setDelivery(delivery);
        this.setDesignated(designated);
        this.setGender(gender);
        // Price and currency are stored separately. toJson sends them under separate keys and
        // never joins them.
        this.price = price;
        this.currency = currency;
        this.changeCode = changeCode;
        this.paymentMethod = paymentMethod;
        this.signVoucher = signVoucher;
        this.corresponsal = false;
        this.transaction = "";
        this.transactionValue = "";
        // recharges replaces the "" default with the argument. If that argument is null, toJson
        // then leaves the "recharges" key out.
        this.recharges = recharges;
        this.enabled = enabled;
    }

    /**
     * Alias of getStars; toJson reads the "stars" key through this name.
     */
    public String getStarsString() {
        return getStars();
    }

    public void setTravel(boolean travel) {
        this.travel = travel;
    }

    public String getPhone() {
        return phone;
    }

    public void setTrunk(boolean trunk) {
        this.trunk = trunk;
    }

    public String getTime() {
        return time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setUserRating(String userRating) {
        this.userRating = userRating;
    }

    public String getTransactionValue() {
        return transactionValue;
    }

    public void setVoucher(boolean voucher) {
        this.voucher = voucher;
    }

    public String getType() {
        return type;
    }

    public void setWheel(boolean wheel) {
        this.wheel = wheel;
    }

    public String getUserRating() {
        return userRating;
    }

    public String getUser() {
        return user;
    }

    public boolean isAir() {
        return air;
    }

    public boolean isBike() {
        return bike;
    }

    public boolean isBilingual() {
        return bilingual;
    }

    public boolean isByHours() {
        return byHours;
    }

    public boolean isCorresponsal() {
        return corresponsal;
    }

    public boolean isCreditCard() {
        return creditCard;
    }

    public boolean isDelivery() {
        return delivery;
    }

    public boolean isDesignated() {
        return designated;
    }

    public boolean isGlasses() {
        return glasses;
    }

    public boolean isMechanic() {
        return mechanic;
    }

    public boolean isPet() {
        return pet;
    }

    public boolean isTourist() {
        return tourist;
    }

    public boolean isTravel() {
        return travel;
    }

    public boolean isTrunk() {
        return trunk;

    }

    public boolean isVoucher() {
        return voucher;
    }

    public boolean isWheel() {
        return wheel;
    }

    /**
     * isDest is written as the "destination" string, and so may be null. With org.json, put with a
     * null value removes the key, so a null field leaves its key out of the payload instead of
     * writing null.
     */
    public JSONObject toJson(boolean isDest, ServiceOptions so)throws JSONException {
        // Each call builds a new object, so changing the returned JSON does not touch this
        // service, and later setter calls do not change an object already returned.
        JSONObject json = new JSONObject();
        // Most keys are Spanish field names. shortAddress, distance, destinationAddress, type,
        // bookingDate, the promo code and the corresponsal, transaction and enabled values are not
        // written at all. The "distance" stored here is therefore never sent; the only distance
        // sent is dest_distance from the options.
        json.put("id",getId());
        json.put("direccion",getAddress());
        json.put("pista",getTrack());
        json.put("ciudad",getCity());
        json.put("usuario",getUser());
        json.put("latitud",getLatitude());
        json.put("longitud",getLongitude());
        json.put("tiempo",getTime());
        json.put("telefono",getPhone());
        json.put("pago",getPayment());
        json.put("propina",getTip());
        json.put("telefono",getPhone());
        json.put("price",getPrice());
        json.put("currency",getCurrency());
        json.put("change",getChangeCode());
        json.put("model",getModel());
        // stars is written through getStarsString. A subclass that overrides getStars changes this
        // key as well.
        json.put("stars",getStarsString());
        json.put("hours",getHours());
        // Flags are sent as the strings "true" or "false", not JSON booleans, so readers must
        // compare text. DriverProfile.toJson writes real booleans instead.
        json.put("trunk",isTrunk()+"");
        json.put("air",isAir()+"");
        json.put("glasses",isGlasses()+"");
        json.put("pet",isPet()+"");
        json.put("bike",isBike()+"");
        // The key is credit_card, with an underscore, while the other flags use their field names
        // as written, such as byHours.
        json.put("credit_card",isCreditCard()+"");
        json.put("voucher",isVoucher()+"");
        json.put("travel",isTravel()+"");
        json.put("mechanic",isMechanic()+"");
        json.put("bilingual",isBilingual()+"");
        json.put("wheel",isWheel()+"");
        json.put("tourist",isTourist()+"");
        json.put("byHours",isByHours()+"");
        json.put("delivery",isDelivery()+"");
        json.put("designated",isDesignated()+"");
        json.put("gender",getGender());
        json.put("payment_method",getPaymentMethod());
        json.put("sign",getSignVoucher());
        // has_promo follows the flag only. promo_description and promo_value are written whether
        // or not the flag is set. So after setHasPromo(false), the old promo strings still go out
        // next to "false".
        json.put("has_promo",hasPromo()+"");
        json.put("promo_description",getPromoDescription());
        json.put("promo_value", getPromoValue());
        json.put("recharges", getRecharges());
        // destination does not depend on so. A caller can send "true" here while so is null, and
        // every dest_* key is then "".
        json.put("destination",isDest+"");
        // user_rating is the last key read from this service's own fields. Every key written after
        // it comes from the options object or is a blank.
        json.put("user_rating",getUserRating());

        // Both branches write the same set of push and destination keys, so the payload has the
        // same shape whether or not options are given.
        if(so != null) {
            // These two values come straight from the options object. Unlike the else branch, they
            // are not replaced with "" when a getter returns null, so a null value drops the key.
            json.put("push_id", so.getPushId());
            json.put("so", so.getSo());
            // A null destination throws here. The catch then overwrites any dest_* keys already
            // written with "", so the output never mixes real and empty destination values.
            // push_id and so are written before the try and keep their values.
            try {
                json.put("dest_address", so.getDestination().getAddress());
                json.put("dest_time", so.getDestination().getTime());
                json.put("dest_distance", so.getDestination().getDistance());
                json.put("dest_lat", so.getDestination().getLatitude());
                json.put("dest_lng", so.getDestination().getLongitude());
            }catch (Exception e){
                json.put("dest_address","");
                json.put("dest_time","");
                json.put("dest_distance","");
                json.put("dest_lat","");
                json.put("dest_lng","");
            }
        } else {
            // Without options, push_id and so are written as empty strings rather than left out.
            // The payload then always carries these keys, even though the service has no push
            // data.
            json.put("push_id", "");
            json.put("so", "");

            json.put("dest_address","");
            json.put("dest_time","");
            json.put("dest_distance","");
            json.put("dest_lat","");
            json.put("dest_lng","");
        }

        // The returned object holds only strings, apart from keys removed by null values. Flags,
        // destination and the promo flag all arrive as "true" or "false".
        return json;
    }

    /**
     * Marks the service as corresponsal and builds the display text. For example, ("Calle 10",
     * "5000", "7500") gives transaction "Calle 10 - $5000" and transactionValue "7500". A null
     * address or value appears as "null" in the text. No method here sets corresponsal back to
     * false.
     */
    public void setTransaction(String address, String value, String serviceValue) {
        // corresponsal is set before the text is built. String concatenation cannot fail here,
        // even with null parts, so all three fields are always set together in one call.
        this.corresponsal = true;
        this.transaction = address +" - $"+value;
        this.transactionValue = serviceValue;
    }

    /**
     * Like every plain setter in this class, this only assigns. It neither checks the value nor
     * touches any other field.
     */
    public void setAir(boolean air) {
        this.air = air;
    }

    public String getBookingDate() {
        return bookingDate;
    }

    public void setBike(boolean bike) {
        this.bike = bike;
    }

    public String getChangeCode() {
        return changeCode;
    }

    public void setBilingual(boolean bilingual) {
        this.bilingual = bilingual;
    }

    public String getCity() {
        return city;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getCurrency() {
        return currency;
    }

    public void setByHours(boolean byHours) {
        this.byHours = byHours;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setChangeCode(String changeCode) {
        this.changeCode = changeCode;
    }

    public String getAddress() {
        return address;
    }

    public void setCreditCard(boolean creditCard) {
        this.creditCard = creditCard;
    }

    public String getShortAddress() {
        return shortAddress;
    }

    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    public String getDistance() {
        return distance;
    }

    public void setDesignated(boolean designated) {
        this.designated = designated;
    }

    public String getGender() {
        return gender;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getHours() {
        return hours;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public void setShortAddress(String shortAddress) {
        this.shortAddress = shortAddress;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setGlasses(boolean glasses) {
        this.glasses = glasses;
    }

    public String getModel() {
        return model;
    }

    /**
     * Setting false clears only the flag; the code, description and value keep their last strings.
     */
    public void setHasPromo(boolean hasPromo) {
        this.hasPromo = hasPromo;
    }

    public String getPayment() {
        return payment;
    }

    public void setMechanic(boolean mechanic) {
        this.mechanic = mechanic;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPet(boolean pet) {
        this.pet = pet;
    }

    public String getTrack() {
        return track;
    }

    /**
     * Sets the flag and the three strings together. toJson sends the description and value but not
     * the code, which is only available from getPromoCodeValue.
     */
    public void setPromo(String code, String description, String value) {
        // The flag turns true even when code, description or value is null or empty, so has_promo
        // can read "true" with no promo text. Calling this again replaces all three strings.
        this.setHasPromo(true);
        this.setPromoCode(code);
        this.setPromoDescription(description);
        this.setPromoValue(value);
    }

    public String getPrice() {
        return price;
    }

    /**
     * Calling this alone does not set the promo flag. Only setPromo sets the flag and the strings
     * together.
     */
    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    /**
     * This is the only getter for promoCode. Its name differs from the field and the setter, so a
     * search for "getPromoCode" finds nothing.
     */
    public String getPromoCodeValue() {
        return promoCode;
    }

    public void setPromoDescription(String promoDescription) {
        this.promoDescription = promoDescription;
    }

    public String getPromoDescription() {
        return promoDescription;
    }

    public void setPromoValue(String promoValue) {
        this.promoValue = promoValue;
    }

    public String getPromoValue() {
        return promoValue;
    }

    /**
     * This replaces whatever the constructor stored. The next toJson then sends the new value, or
     * leaves the key out if it is null.
     */
    public void setRecharges(String recharges) {
        this.recharges = recharges;
    }

    public String getTip() {
        return tip;
    }

    public void setSignVoucher(String signVoucher) {
        this.signVoucher = signVoucher;
    }

    public String getRecharges() {
        return recharges;
    }

    /**
     * The value is stored as given, with no parsing or range check. It reaches toJson and toString
     * unchanged.
     */
    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getSignVoucher() {
        return signVoucher;
    }

    /**
     * After construction, phone changes only here. toJson writes it to the "telefono" key.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStars() {
        return stars;
    }

    public void setTourist(boolean tourist) {
        this.tourist = tourist;
    }

    /**
     * The getter for the hasPromo field, named without the usual "is" prefix. toJson calls it to
     * fill has_promo.
     */
    public boolean hasPromo() {
        return hasPromo;
    }

    /**
     * Reads the fields directly, and its labels differ from the toJson keys, so this output cannot
     * stand in for the payload.
     */
    @Override
    public String toString() {
        // String fields are quoted and flags are not, and a null string prints as 'null'. Fields
        // are read directly rather than through getters, so an overridden getter does not change
        // this text. enabled does not appear in it.
        return "Servicio{" +
                "id='" + id + '\'' +
                ", direccion_corta='" + shortAddress + '\'' +
                ", direccion_completa='" + address + '\'' +
                ", latitud='" + latitude + '\'' +
                ", longitud='" + longitude + '\'' +
                ", telefono='" + phone + '\'' +
                ", ciudad='" + city + '\'' +
                ", pista='" + track + '\'' +
                ", usuario='" + user + '\'' +
                ", pago='" + payment + '\'' +
                ", tiempo='" + time + '\'' +
                ", propina='" + tip + '\'' +
                ", distancia='" + distance + '\'' +
                ", model='" + model + '\'' +
                ", stars='" + stars + '\'' +
                ", hours='" + hours + '\'' +
                ", trunk=" + trunk +
                ", air=" + air +
                ", glasses=" + glasses +
                ", pet=" + pet +
                ", bike=" + bike +
                ", creditCard=" + creditCard +
                ", voucher=" + voucher +
                ", destinationAddress='" + destinationAddress + '\'' +
                ", userRating='" + userRating + '\'' +
                ", type='" + type + '\'' +
                ", bookingDate='" + bookingDate + '\'' +
                ", hasPromo=" + hasPromo +
                ", promoCode='" + promoCode + '\'' +
                ", promoDescription='" + promoDescription + '\'' +
                ", promoValue='" + promoValue + '\'' +
                ", travel=" + travel +
                ", mechanic=" + mechanic +
                ", bilingual=" + bilingual +
                ", wheel=" + wheel +
                ", tourist=" + tourist +
                ", byHours=" + byHours +
                ", delivery=" + delivery +
                ", designated=" + designated +
                ", gender='" + gender + '\'' +
                ", price='" + price + '\'' +
                ", currency='" + currency + '\'' +
                ", changeCode='" + changeCode + '\'' +
                ", paymentMethod='" + paymentMethod + '\'' +
                ", signVoucher='" + signVoucher + '\'' +
                ", corresponsal=" + corresponsal +
                ", transaction='" + transaction + '\'' +
                ", transactionValue='" + transactionValue + '\'' +
                ", recharges='" + recharges + '\'' +
                '}';
    }
}
