package app.picker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Headless fragment used to keep objects across configuration changes.
 *
 * <p>Instances are attached to the host activity's fragment manager and retained across
 * configuration changes. Values are stored in an in-memory map keyed by string.
 */
public class CacheFragment extends Fragment {
    /** The in-memory store backing this cache fragment. */
    private final Map<String,Object> store = new HashMap<>();

    /**
     * Returns the [CacheFragment] attached to the given activity, creating and attaching one if
     * it does not yet exist. The fragment is retained across configuration changes.
     *
     * @param f the host activity to obtain the fragment from
     * @return the existing or newly created [CacheFragment]
     */
    public static CacheFragment obtain(FragmentActivity f) {
        final FragmentManager fragmentManager = f.getSupportFragmentManager();
        final Fragment fragment = fragmentManager.findFragmentByTag("CacheFragment");
        // instanceof is false for null, so a missing fragment also leads to creating a new one.
        if (fragment instanceof CacheFragment) {
            return (CacheFragment) fragment;
        } else {
            final CacheFragment cacheFragment = new CacheFragment();
            // Retaining the instance keeps the store map alive across configuration changes
            // instead of rebuilding it empty.
            cacheFragment.setRetainInstance(true);
            // The fragment is added under the same tag searched above, so later calls return this
            // instance rather than a second one.
            fragmentManager.beginTransaction()
                    .add(cacheFragment, "CacheFragment")
                    .commit();
            return cacheFragment;
        }
    }

    /**
     * Returns the cached object for [key], or `null` if absent or an error occurs.
     *
     * @param key the cache key
     * @return the cached value, or `null`
     */
    public Object get(String key) {
        try {
            return store.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stores [value] under [key], overwriting any previous entry.
     *
     * @param key the cache key
     * @param value the value to store
     */
    public void put(String key, Object value) {
        store.put(key, value);
    }
}
