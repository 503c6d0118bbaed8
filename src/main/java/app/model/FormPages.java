/*
 * Keeps an eight-page form as JSON strings in app preferences, one key per page from page_one to
 * page_eight, written through AppHelper.persistValue and read back through getPreference. Each
 * save method turns null strings into empty ones and replaces its whole page. That lets
 * validatePages test every required field with getString and isEmpty, then join the messages for
 * the missing ones into a single toast. The class also decodes image files into bitmaps,
 * downsampled by powers of two, and resolves a content Uri to a file path through the media
 * store's DATA column.
 */
package app.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import app.res.StringIds;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FormPages {

    private Context context;
    /**
     * Used for every preference read and write and for the validation toast; each FormPages
     * instance creates its own.
     */
    private AppHelper appHelper;

    public FormPages(Context context) {
        this.context = context;
        appHelper = new AppHelper();
    }

    /**
     * Picks the largest power of two that keeps both halved dimensions above the request, so the
     * decoded image still covers reqWidth by reqHeight. Example: a 4000x3000 image with a 1000x750
     * request halves to 2000x1500. Both 2000/1 and 1500/1 exceed the request, so the size becomes
     * 2; then 2000/2 is not above 1000, so the result is 2. An image already within the request
     * returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds set, only fills outWidth and
     * outHeight. The flag must be cleared before the second pass, which allocates the downsampled
     * pixels.
     */
    public static Bitmap decodeSampledBitmap(String uri, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(uri, options);
    }

    /**
     * Maps null to the empty string so stored pages never hold JSON null, and validatePages can
     * call isEmpty on every field.
     */
    private String safeString(String value) {
        return value == null ? "" : value;
    }

    /**
     * Stores an empty string under every page key. Parsing an empty string throws JSONException,
     * so after this getPage and validatePages throw for each page until it is saved again.
     */
    public void resetPages() {
        appHelper.persistValue(context, "page_one", "");
        appHelper.persistValue(context, "page_two", "");
        appHelper.persistValue(context, "page_three", "");
        appHelper.persistValue(context, "page_four", "");
        appHelper.persistValue(context, "page_five", "");
        appHelper.persistValue(context, "page_six", "");
        appHelper.persistValue(context, "page_seven", "");
        appHelper.persistValue(context, "page_eight", "");
    }

    /**
     * Returns a full-size bitmap, or null when the file is absent, cannot be decoded, or decoding
     * throws.
     */
    public Bitmap loadBitmap(String uri) {
        File imgFile = new File(uri);
        if (imgFile.exists()) {
            try {
                return BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Caps the longer side near 1000 pixels. The file is opened twice because the bounds pass
     * consumes the first stream. The sample size is 2 raised to ceil(log2(longer side / 1000)). A
     * 3000-pixel side gives log2 3, about 1.58, rounded up to 2, so scale 4 and 750 pixels; a
     * 2000-pixel side gives scale 2 and 1000 pixels. An exception before the second decode
     * finishes leaves the result null.
     */
    public Bitmap loadScaledBitmap(String uri) {
        Bitmap bitmap = null;
        File file = new File(uri);
        FileInputStream fis;
        BitmapFactory.Options bounds;
        int scale;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            fis = new FileInputStream(file);
            BitmapFactory.decodeStream(fis, null, opts);
            fis.close();
            if (opts.outHeight > 1000 || opts.outWidth > 1000) {
                double scaleValue = 1000;
                scale = (int) Math.pow(2, (int) Math.ceil(Math.log(scaleValue / (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5)));
            } else {
                scale = 1;
            }
            bounds = new BitmapFactory.Options();
            bounds.inSampleSize = scale;
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis, null, bounds);
            fis.close();
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Reads the DATA column of the first row, with the cursor closed by try-with-resources. A null
     * cursor, a missing column or an empty result throws inside the try, and the method then falls
     * back to the Uri's own path.
     */
    public String getPathFromUri(Uri contentUri, Context context) {
        String[] proj = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null)) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return contentUri.getPath();
        }
    }

    /**
     * A null or empty cursor, or one without the DATA column, falls back to the Uri's own path.
     */
    public String getRealPath(Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null)
            return contentUri.getPath();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        // The cursor is closed whichever branch supplies the path.
        String path = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : contentUri.getPath();
        cursor.close();
        return path;
    }

    /**
     * Parses the stored JSON for pages 1 to 8; any other number returns null. A page never saved,
     * or cleared by resetPages, throws JSONException here.
     */
    public JSONObject getPage(int page) throws JSONException {
        switch (page) {
            case 1:
                return new JSONObject(appHelper.getPreference(context, "page_one"));
            case 2:
                return new JSONObject(appHelper.getPreference(context, "page_two"));
            case 3:
                return new JSONObject(appHelper.getPreference(context, "page_three"));
            case 4:
                return new JSONObject(appHelper.getPreference(context, "page_four"));
            case 5:
                return new JSONObject(appHelper.getPreference(context, "page_five"));
            case 6:
                return new JSONObject(appHelper.getPreference(context, "page_six"));
            case 7:
                return new JSONObject(appHelper.getPreference(context, "page_seven"));
            case 8:
                return new JSONObject(appHelper.getPreference(context, "page_eight"));
        }
        return null;
    }

    /**
     * Stores code under promo_code and url_a under url; validatePages reads city and url from
     * these keys.
     */
    public void savePageEight(String city, String province, String country, String code, String url_a) throws JSONException {
        city = safeString(city);
        province = safeString(province);
        country = safeString(country);
        code = safeString(code);
        url_a = safeString(url_a);
        JSONObject json = new JSONObject();
        json.put("city", city);
        json.put("province", province);
        json.put("country", country);
        json.put("promo_code", code);
        json.put("url", url_a);
        appHelper.persistValue(context, "page_eight", json.toString());
    }

    /**
     * Pages four to seven share one layout, url_a and url_b, each under its own key.
     */
    public void savePageFive(String url_a, String url_b) throws JSONException {
        url_a = safeString(url_a);
        url_b = safeString(url_b);
        JSONObject json = new JSONObject();
        json.put("url_a", url_a);
        json.put("url_b", url_b);
        appHelper.persistValue(context, "page_five", json.toString());
    }

    public void savePageFour(String url_a, String url_b) throws JSONException {
        url_a = safeString(url_a);
        url_b = safeString(url_b);
        JSONObject json = new JSONObject();
        json.put("url_a", url_a);
        json.put("url_b", url_b);
        appHelper.persistValue(context, "page_four", json.toString());
    }

    /**
     * The selected positions are stored as ints beside their text values, under selected_type and
     * selected_gender.
     */
    public void savePageOne(String doc_type, int selected_doc_type, String document, String gender, int selected_gender, String name, String lastname, String phone) throws JSONException {
        doc_type = safeString(doc_type);
        document = safeString(document);
        gender = safeString(gender);
        name = safeString(name);
        lastname = safeString(lastname);
        phone = safeString(phone);
        JSONObject json = new JSONObject();
        json.put("document_type", doc_type);
        json.put("selected_type", selected_doc_type);
        json.put("document", document);
        json.put("gender", gender);
        json.put("selected_gender", selected_gender);
        json.put("name", name);
        json.put("lastname", lastname);
        json.put("phone", phone);
        appHelper.persistValue(context, "page_one", json.toString());
    }

    public void savePageSeven(String url_a, String url_b) throws JSONException {
        url_a = safeString(url_a);
        url_b = safeString(url_b);
        JSONObject json = new JSONObject();
        json.put("url_a", url_a);
        json.put("url_b", url_b);
        appHelper.persistValue(context, "page_seven", json.toString());
    }

    public void savePageSix(String url_a, String url_b) throws JSONException {
        url_a = safeString(url_a);
        url_b = safeString(url_b);
        JSONObject json = new JSONObject();
        json.put("url_a", url_a);
        json.put("url_b", url_b);
        appHelper.persistValue(context, "page_six", json.toString());
    }

    /**
     * The two selected positions are stored as rh_pos and education_pos next to their text values.
     */
    public void savePageTwo(String date, String rh, int selected_rh, String education, int selected_education, String address, String email, String eps, String arl, String pension) throws JSONException {
        date = safeString(date);
        rh = safeString(rh);
        education = safeString(education);
        address = safeString(address);
        email = safeString(email);
        eps = safeString(eps);
        arl = safeString(arl);
        pension = safeString(pension);
        JSONObject json = new JSONObject();
        json.put("date", date);
        json.put("rh", rh);
        json.put("rh_pos", selected_rh);
        json.put("education", education);
        json.put("education_pos", selected_education);
        json.put("address", address);
        json.put("email", email);
        json.put("eps", eps);
        json.put("arl", arl);
        json.put("pension", pension);
        appHelper.persistValue(context, "page_two", json.toString());
    }

    /**
     * Parameter and key names differ: autolote is stored as lateral, wind as air and lenses as
     * glasses. validatePages checks only plaque and lateral from this page.
     */
    public void savePageThree(String plaque, String autolote, boolean pet, boolean bike, boolean wind, boolean lenses) throws JSONException {
        plaque = safeString(plaque);
        autolote = safeString(autolote);
        JSONObject json = new JSONObject();
        json.put("plaque", plaque);
        json.put("lateral", autolote);
        json.put("pet", pet);
        json.put("bike", bike);
        json.put("air", wind);
        json.put("glasses", lenses);
        appHelper.persistValue(context, "page_three", json.toString());
    }

    /**
     * Loads all eight pages first, so an unsaved page throws JSONException before any check runs.
     * Each failed check appends its resource string in page order, with no separator added here.
     * The result is true only when nothing was appended; otherwise a toast shows the header
     * followed by the messages. Gender, province, country, the promo code and the page three flags
     * are not checked.
     */
    public boolean validatePages() throws JSONException {
        String message = "";
        JSONObject page_one = getPage(1);
        JSONObject page_two = getPage(2);
        JSONObject page_three = getPage(3);
        JSONObject page_four = getPage(4);
        JSONObject page_five = getPage(5);
        JSONObject page_six = getPage(6);
        JSONObject page_seven = getPage(7);
        JSONObject page_eight = getPage(8);
        if (page_one.getString("document").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_document);
        }
        if (page_one.getString("name").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_name);
        }
        if (page_one.getString("lastname").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_lastname);
        }
        if (page_one.getString("phone").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_phone);
        }
        if (page_two.getString("date").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_date);
        }
        if (page_two.getString("address").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_address);
        }
        if (page_two.getString("email").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_email);
        }
        // This check also runs when the email is empty, so what an empty address adds here depends
        // on isValidEmail.
        if (!appHelper.isValidEmail(page_two.getString("email"))) {
            message += context.getResources().getString(StringIds.invalid_email);
        }
        if (page_two.getString("eps").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_eps);
        }
        if (page_two.getString("arl").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_arl);
        }
        if (page_two.getString("pension").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_pension);
        }
        if (page_three.getString("plaque").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_plaque);
        }
        if (page_three.getString("lateral").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_lateral);
        }
        if (page_four.getString("url_a").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_page_four_a);
        }
        if (page_four.getString("url_b").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_page_four_b);
        }
        if (page_five.getString("url_a").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_page_five_a);
        }
        if (page_five.getString("url_b").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_page_five_b);
        }
        if (page_six.getString("url_a").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_page_six_a);
        }
        if (page_six.getString("url_b").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_page_six_b);
        }
        if (page_seven.getString("url_a").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_page_seven_a);
        }
        if (page_seven.getString("url_b").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_page_seven_b);
        }
        if (page_eight.getString("city").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_city);
        }
        if (page_eight.getString("url").isEmpty()) {
            message += context.getResources().getString(StringIds.missing_page_eight_url);
        }
        if (message.isEmpty()) {
            return true;
        }
        appHelper.showToast(context.getResources().getString(StringIds.missing_fields_header) + message, context);
        return false;
    }

}
