/*
 * Turns a compiled font-family XML resource into a FontResult. parse finds the first start tag and
 * requires it to be font-family. If the family declares a provider authority, package and query,
 * its children are skipped and a ProviderFontResult is built around a FontRequest whose
 * certificate lists come from loadFontArrays. Otherwise each nested font element becomes a
 * FontFile, and these are gathered into a FontFamilyFiles, or null when there are none.
 * skipSubtree moves the parser past any element that is not read.
 */
package app.font;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.provider.FontRequest;

import androidx.core.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses font family XML resources.
 */
public final class FontResourceParser {

    /**
     * Resource FontResult
     */
    public interface FontResult {
    }

    /**
     * Font Family Files
     *
     */
    public static final class FontFamilyFiles implements FontResult {
        /**
         * Holds the array exactly as the constructor receives it, and getFonts returns that same
         * reference.
         */
        private final FontFile[] fonts;

        public FontFamilyFiles(@NonNull FontFile[] fonts) {
            this.fonts = fonts;
        }

        /**
         * get Font File
         *
         * @return fonts
         */
        public @NonNull FontFile[] getFonts() {
            return fonts;
        }
    }

    /**
     * Class FontFile
     *
     */
    public static final class FontFile {

        /**
         * Comes from fontWeight or android:fontWeight, and is 400 when neither is set.
         */
        private int weight;
        private boolean italic;
        /**
         * Comes from ttcIndex or android:ttcIndex, and is 0 when neither is set.
         */
        private int ttcIndex;
        private String variationSettings;

        /**
         * Is 0 when the font attribute is missing or is not a resource reference.
         */
        private int resourceId;

        // The file name is accepted but not kept.
        public FontFile(String fileName, @Nullable String variationSettings, int weight, int ttcIndex, int resourceId,
            boolean italic) {
            this.weight = weight;
            this.italic = italic;
            this.variationSettings = variationSettings;
            this.ttcIndex = ttcIndex;
            this.resourceId = resourceId;
        }

        public final int getResourceId() {
            return resourceId;
        }

        public final int getTtcIndex() {
            return ttcIndex;
        }

        public final String getVariationSettings() {
            return variationSettings;
        }

        public final int getWeight() {
            return weight;
        }

        public final boolean isItalic() {
            return italic;
        }
    }

    /**
     * Class ProviderFontResult
     *
     */
    public static final class ProviderFontResult implements FontResult {
        private final FontRequest request;
        private final int style;
        private final int weight;

        public ProviderFontResult(@NonNull FontRequest request,
            int style, int weight) {
            this.request = request;
            this.style = style;
            this.weight = weight;
        }

        public final int getStyle() {
            return style;
        }

        public final FontRequest getRequest() {
            return request;
        }

        public final int getWeight() {
            return weight;
        }
    }

    /**
     * Parses a font family resource.
     *
     * @param parser Parser
     * @param resources Resources
     * @return the FontResult, or null if there is none.
     * @throws XmlPullParserException parse exception
     * @throws IOException io exception
     */
    @Nullable
    public static FontResult parse(XmlResourceParser parser, Resources resources) throws XmlPullParserException,
            IOException {
        int type;
        // Moves past events that come before the first element, such as the document start.
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop.
        }

        // The loop above only stops on a start tag or the end of the document, so reaching the end
        // with no element means the resource is malformed.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        FontResult result = null;

        // Throws XmlPullParserException unless the parser sits on a font-family start tag.
        parser.require(XmlPullParser.START_TAG, null, "font-family");
        if (parser.getName().equals("font-family")) {
            TypedArray familyAttributes = resources.obtainAttributes(
                    Xml.asAttributeSet(parser),
                    R.styleable.FontFamily);

            // Fetch strategy defaults to 1, fetch timeout to 500.
            String authority = familyAttributes.getString(R.styleable.FontFamily_fontProviderAuthority);
            String packageName = familyAttributes.getString(R.styleable.FontFamily_fontProviderPackage);
            String query = familyAttributes.getString(R.styleable.FontFamily_fontProviderQuery);

            // Is 0 when no certificate array is declared, and loadFontArrays then returns an empty
            // list.
            int arrayResourceId = familyAttributes.getResourceId(R.styleable.FontFamily_fontProviderCerts, 0);
            int fetchStrategy = familyAttributes.getInteger(R.styleable.FontFamily_fontProviderFetchStrategy, 1);
            int fetchTimeoutMillis = familyAttributes.getInteger(R.styleable.FontFamily_fontProviderFetchTimeout, 500);

            // Must run only after every attribute has been read, because a recycled TypedArray can
            // no longer be used.
            familyAttributes.recycle();

            // Expected a provider, making sure we have these attributes
            if (authority != null && packageName != null && query != null) {
                // Make sure that the element in this provider does not contain anything else
                while (parser.next() != XmlPullParser.END_TAG) {
                    // Consumes each child element together with its descendants; the loop ends on
                    // the font-family end tag.
                    skipSubtree(parser);
                }

                List<List<byte[]>> certs = loadFontArrays(resources, arrayResourceId);

                result = new ProviderFontResult(new FontRequest(
                        authority, packageName, query, certs), fetchStrategy,
                        fetchTimeoutMillis);
            } else {
                // Holds the entries in the order they appear in the XML.
                List<FontFile> files = new ArrayList<>();

                // We have font elements
                while (parser.next() != XmlPullParser.END_TAG) {
                    // Events that are not start tags are passed over while the loop waits for the
                    // font-family end tag.
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if (parser.getName().equals("font")) {
                        // Parse "font" nodes
                        TypedArray fontAttributes = resources.obtainAttributes(
                                Xml.asAttributeSet(parser),
                                R.styleable.FontFamilyFont);

                        // Each value prefers the library attribute and falls back to the android:
                        // one when unset.
                        int weight = !fontAttributes.hasValue(R.styleable.FontFamilyFont_fontWeight)
                                ? R.styleable.FontFamilyFont_android_fontWeight : R.styleable.FontFamilyFont_fontWeight;
                        // Without either weight attribute the default is 400; for example, setting
                        // only android:fontWeight="300" gives 300.
                        final int weightValue = fontAttributes.getInt(weight, 400);

                        // Italic holds only when the chosen style value is exactly 1; a missing
                        // value defaults to 0, which means normal.
                        boolean italic = 1 == fontAttributes.getInt(
                                (!fontAttributes.hasValue(R.styleable.FontFamilyFont_fontStyle)
                                        ? R.styleable.FontFamilyFont_android_fontStyle : R.styleable.FontFamilyFont_fontStyle), 0);

                        int ttcIndexId = !fontAttributes.hasValue(R.styleable.FontFamilyFont_ttcIndex)
                                ? R.styleable.FontFamilyFont_android_ttcIndex : R.styleable.FontFamilyFont_ttcIndex;

                        int variationSettingsId = !fontAttributes.hasValue(R.styleable.FontFamilyFont_fontVariationSettings)
                                ? R.styleable.FontFamilyFont_android_fontVariationSettings
                                : R.styleable.FontFamilyFont_fontVariationSettings;

                        // Is null when neither variation-settings attribute is set.
                        String variationSettings = fontAttributes.getString(variationSettingsId);

                        int ttcIndex = fontAttributes.getInt(ttcIndexId, 0);
                        // Uses the library font attribute when it is present and the android: one
                        // otherwise, which is the same preference as the other attributes.
                        int fontId = fontAttributes.hasValue(R.styleable.FontFamilyFont_font)
                                ? R.styleable.FontFamilyFont_font : R.styleable.FontFamilyFont_android_font;
                        // Gives 0 for a value that is not a reference, while filePath below reads
                        // the string form of the same attribute.
                        int resourceId = fontAttributes.getResourceId(fontId, 0);
                        String filePath = fontAttributes.getString(fontId);

                        // Frees the attributes before the parser moves on, because nothing reads
                        // them after this point.
                        fontAttributes.recycle();

                        // Skips any children of the font element so that the outer loop resumes at
                        // the next sibling or at the family end tag.
                        while (parser.next() != XmlPullParser.END_TAG) {
                            skipSubtree(parser);
                        }

                        files.add(new FontFile(filePath, variationSettings, weightValue, ttcIndex,
                                resourceId, italic));
                    } else {
                        // Elements other than font are skipped along with everything they contain.
                        skipSubtree(parser);
                    }
                }

                // A family with no font elements leaves result null.
                if (!files.isEmpty()) {
                    FontFamilyFiles familyFiles = new FontFamilyFiles(files.toArray(new
                            FontFile[files.size()]));

                    result = familyFiles;
                }
            }
        } else {
            skipSubtree(parser);
        }

        return result;
    }

    /**
     * Loads the Base64 encoded certificate arrays of a font provider.
     *
     * @param r Resources
     * @param resourceId resource Id
     * @return the list of decoded certificate lists.
     */
    public static List loadFontArrays(Resources r, int resourceId) {
        // Returns before any resource lookup when no certificate array was declared.
        if (resourceId == 0) {
            return Collections.emptyList();
        }

        TypedArray array = r.obtainTypedArray(resourceId);
        try {
            // An empty array gives an empty list, so a FontRequest always receives a list and
            // never null.
            if (array.length() == 0) {
                return Collections.emptyList();
            }

            List result = new ArrayList();
            // The type of the first entry decides the layout. If it is a reference, each entry
            // names a separate string array, and each array becomes its own certificate list; two
            // references give two lists. Otherwise the array itself holds the signatures and forms
            // a single list.
            if (array.getType(0) == TypedValue.TYPE_REFERENCE) {
                int size = array.length();
                for (int i = 0; i < size; i += 1) {
                    int resId = array.getResourceId(i, 0);
                    // Entries with no resource id are dropped, so the result can hold fewer lists
                    // than the array has entries.
                    if (resId != 0) {
                        List<byte[]> certs = new ArrayList<>();
                        String[] signatures = r.getStringArray(resId);
                        for (String signature : signatures) {
                            // android.util.Base64.decode throws IllegalArgumentException on
                            // malformed input, and that exception ends the whole load.
                            certs.add(Base64.decode(signature, Base64.DEFAULT));
                        }
                        result.add(certs);
                    }
                }
            } else {
                String[] signatures = r.getStringArray(resourceId);
                List<byte[]> certs = new ArrayList<>();
                for (String signature : signatures) {
                    certs.add(Base64.decode(signature, Base64.DEFAULT));
                }
                result.add(certs);
            }

            return result;
        } finally {
            // Runs on the early return and when an exception is thrown, so the TypedArray is
            // always recycled.
            array.recycle();
        }
    }

    /**
     * Skips the current element and all of its children.
     *
     * @param parser XmlResourceParser
     * @throws XmlPullParserException parse exception
     * @throws IOException io exception
     */
    private static void skipSubtree(XmlResourceParser parser) throws XmlPullParserException, IOException {
        // Assumes the parser sits on a start tag. Each start tag adds 1 to the depth and each end
        // tag subtracts 1, and the method returns once the matching end tag has been consumed. For
        // <a><b/></a>, the start of b makes the depth 2, the end of b makes it 1, and the end of a
        // makes it 0.
        int depth = 1;
        while (depth > 0) {
            int type = parser.next();
            switch (type) {
                case XmlPullParser.START_TAG:
                    depth += 1;
                    break;
                case XmlPullParser.END_TAG:
                    depth -= 1;
                    break;
                default:
                    break;
            }
        }
    }
}
