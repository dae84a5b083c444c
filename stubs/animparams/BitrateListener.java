// Stand-in for the vendor animation-scene library's scene parser (the name is the one its caller uses): reads
// the app's res/xml/<scene>.xml, <scene id="0"><widget name><action name><param name value/></action></widget></scene>,
// into values by key. Returns null when the app has no such scene file.
package animparams;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.hihonor.hnanimscene.ParameterInvalidException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;

public final class BitrateListener {
    private BitrateListener() {
    }

    public static HashMap parse(Context context, String sceneName) throws ParameterInvalidException {
        int resId = context.getResources().getIdentifier(sceneName, "xml", context.getPackageName());
        if (resId == 0) {
            return null;
        }
        HashMap<MergeFunction, String> values = new HashMap<>();
        String sceneId = "0";
        String widget = null;
        String action = null;
        try (XmlResourceParser parser = context.getResources().getXml(resId)) {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getAttributeValue(null, "name");
                switch (parser.getName()) {
                    case "scene":
                        String id = parser.getAttributeValue(null, "id");
                        sceneId = id != null ? id : "0";
                        break;
                    case "widget":
                        widget = name;
                        break;
                    case "action":
                        action = name;
                        break;
                    case "param":
                        values.put(new MergeFunction(sceneId, sceneName, widget, action, name),
                                parser.getAttributeValue(null, "value"));
                        break;
                    default:
                        break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new ParameterInvalidException(e.getMessage());
        }
        return values.isEmpty() ? null : values;
    }
}
