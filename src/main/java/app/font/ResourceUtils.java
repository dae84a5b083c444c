package app.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import androidx.annotation.NonNull;

/**
 * A Class is used to query infos form resources
 *
 */
public final class ResourceUtils {

    /**
     * Search the ID of a certain attr in themes.
     *
     * @param context App context
     * @param attrId The ID of given attr
     * @param defaultAttrId If the given attr does not resolve to a resource, use this ID
     * @return attrId if it resolves to a resource, otherwise defaultAttrId
     */
    public static int resolveAttrOrDefault(@NonNull Context context,
        int attrId, int defaultAttrId) {
        // resolveRefs is true, so an attribute set to a literal value rather than a resource
        // reference leaves resourceId at 0.
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attrId, value, true);
        // Returns the attribute id itself, not the resolved resource id. An attribute that is
        // unset or not a reference gives defaultAttrId.
        return value.resourceId != 0 ? attrId : defaultAttrId;
    }

    /**
     * Get a string from the TypedArray, falling back to a second index if the first is not set.
     *
     * @param typedArray the typed array to read from
     * @param editableAttrId index read first
     * @param readonlyAttrId index read if the first one gives null
     * @return the string found, or null
     */
    public static String getStringOrFallback(@NonNull TypedArray typedArray, int editableAttrId,
        int readonlyAttrId) {
        String result = typedArray.getString(editableAttrId);
        // Only a null result falls back; a non-null value from the first index is always returned.
        return result != null ? result : typedArray.getString(readonlyAttrId);
    }
}
