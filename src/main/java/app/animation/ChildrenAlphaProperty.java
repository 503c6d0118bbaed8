/*
 * Exposes the alpha shared by a ViewGroup's children as an animatable Float Property. set stores
 * the value in a view tag and pushes it to each child; get reads the tag back.
 */
package app.animation;

import android.util.Property;
import android.view.ViewGroup;

public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
    public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");

    private ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public Float get(ViewGroup viewGroup) {
        return getChildrenAlpha(viewGroup);
    }

    public Float getChildrenAlpha(ViewGroup viewGroup) {
        Float alpha = (Float) viewGroup.getTag(com.google.android.material.R.id.mtrl_internal_children_alpha_tag);
        // An unset tag reads as fully opaque 1.0, so an animation that starts from get begins at
        // full opacity.
        return alpha == null ? 1.0f : alpha;
    }

    @Override
    public void set(ViewGroup viewGroup, Float alpha) {
        setChildrenAlpha(viewGroup, alpha);
    }

    public void setChildrenAlpha(ViewGroup viewGroup, Float alpha) {
        float value = alpha;
        viewGroup.setTag(com.google.android.material.R.id.mtrl_internal_children_alpha_tag, alpha);
        // Only children attached at call time receive the alpha; children added later keep their
        // own alpha until the next set.
        for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
            viewGroup.getChildAt(i).setAlpha(value);
        }
    }
}
