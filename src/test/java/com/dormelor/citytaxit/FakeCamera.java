package com.dormelor.citytaxit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device's media store and camera for the sign-up tests: an inserted image gets a file (its
 * "_data" column), and the camera "takes" a photo by writing given bytes to the EXTRA_OUTPUT file.
 */
public class FakeCamera extends ContentProvider {
    static final Map<Long, File> files = new ConcurrentHashMap<>();

    static void install() {
        files.clear();
        Robolectric.setupContentProvider(FakeCamera.class, MediaStore.AUTHORITY);
    }

    /** Answers the capture (or gallery pick) the activity started last with a photo whose bytes are text. */
    static void shoot(Activity activity, String text) throws IOException {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = null;
        if (output == null) { // the gallery: the picked image comes back in the result
            output = new FakeCamera().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            data = new Intent().setData(output);
        }
        Files.write(files.get(ContentUris.parseId(output)).toPath(), text.getBytes(StandardCharsets.UTF_8));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            File file = File.createTempFile("photo", ".jpg");
            file.deleteOnExit();
            long id = files.size() + 1;
            files.put(id, file);
            return ContentUris.withAppendedId(uri, id);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        File file = files.get(ContentUris.parseId(uri));
        if (file != null) cursor.addRow(new Object[]{file.getPath()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
