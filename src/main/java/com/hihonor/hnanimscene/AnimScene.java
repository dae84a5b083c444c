/*
 * Supplies animation parameters for the scroll-list-to-top scene from one of two sources, picked
 * once in the constructor. If the androidhnext package holds the scene XML, getParameterValue
 * forwards each query to AnimSceneEx. Otherwise the constructor parses the XML through
 * BitrateListener into a map keyed by MergeFunction objects, and getParameterValue looks values up
 * there. Stored values are either literals converted to the requested TypeValue or
 * package:type/name references resolved through Resources, and failures surface as
 * ParameterInvalidException.
 */
package com.hihonor.hnanimscene;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.animation.AnimationUtils;

import com.hihonor.android.content.res.AnimSceneEx;

import java.security.InvalidParameterException;
import java.util.HashMap;

import animparams.BitrateListener;
import animparams.MergeFunction;

public final class AnimScene {
    /**
     * Filled only when resourceFound is false; on the other path it stays null and
     * getParameterValue never reads it.
     */
    private HashMap parsedParams;
    private Context context;
    private boolean resourceFound;
    /**
     * One lookup key reused across calls. Scene id and name are fixed here, and getParameterValue
     * overwrites widget, action and parameter name before each map lookup.
     */
    private MergeFunction paramKey;

    public AnimScene(Context context) throws ParameterInvalidException {
        this.context = context;
        this.paramKey = new MergeFunction();
        this.paramKey.setSceneId("0");
        this.paramKey.setSceneName("anim_scroll_list_to_top");
        try {
            // Must run before parsing, since its result decides whether the local parse happens at
            // all.
            this.checkResourceExists();
            if (this.resourceFound) {
                // With the resource present, parsedParams stays null and every later query goes to
                // AnimSceneEx.
                return;
            }

            this.parsedParams = BitrateListener.parse(this.context, "anim_scroll_list_to_top");
            if (this.parsedParams == null) {
                // An empty parse fails construction, so any instance with resourceFound false
                // holds a non-null map.
                throw new ParameterInvalidException("The parsed xml content is empty!");
            }
        } catch (Resources.NotFoundException e) {
            throw new ParameterInvalidException(e.getMessage());
        } catch (ParameterInvalidException e) {
            throw new ParameterInvalidException(e.getMessage());
        }
    }

    private void checkResourceExists() {
        try {
            // getIdentifier returns 0 when the package has no xml resource of that name.
            int resId = this.context.getResources().getIdentifier("anim_scroll_list_to_top", "xml", "androidhnext");
            if (resId == 0) {
                this.resourceFound = false;
            } else {
                this.resourceFound = true;
            }
        } catch (InvalidParameterException e) {
            // An invalid-parameter failure counts as not found, so the constructor falls back to
            // parsing.
            Log.d("AnimScene", "invalid parameters: " + e.getMessage());
            this.resourceFound = false;
        }

    }

    public final Object getParameterValue(String elementName, AnimScene.TypeValue type) throws ParameterInvalidException {
        if (this.resourceFound) {
            // The type code passed to AnimSceneEx equals the constant's ordinal, so TYPE_FLOAT
            // passes 2.
            switch (type.ordinal()) {
                case 0:
                    return AnimSceneEx.getParameter(this.context, "anim_scroll_list_to_top", "hwrecycleview", "scroll", elementName, 0);
                case 1:
                    return AnimSceneEx.getParameter(this.context, "anim_scroll_list_to_top", "hwrecycleview", "scroll", elementName, 1);
                case 2:
                    return AnimSceneEx.getParameter(this.context, "anim_scroll_list_to_top", "hwrecycleview", "scroll", elementName, 2);
                case 3:
                    return AnimSceneEx.getParameter(this.context, "anim_scroll_list_to_top", "hwrecycleview", "scroll", elementName, 3);
                case 4:
                    return AnimSceneEx.getParameter(this.context, "anim_scroll_list_to_top", "hwrecycleview", "scroll", elementName, 4);
                default:
                    throw new ParameterInvalidException("Invalid type value");
            }
        } else {
            // The key is mutated before containsKey, so the lookup matches a parsed entry only
            // when all MergeFunction fields agree with it.
            this.paramKey.setWidgetName("hwrecycleview");
            this.paramKey.setActionName("scroll");
            this.paramKey.setParameterName(elementName);
            // A missing key throws instead of returning null.
            if (!this.parsedParams.containsKey(this.paramKey)) {
                throw new ParameterInvalidException("No such parameters.");
            } else {
                Object result;
                // A value without ':' is a literal converted here. A value with ':' is treated as
                // a resource reference. TYPE_INTERPOLATOR always takes the reference branch, since
                // a literal cannot produce an interpolator.
                if (!((String) this.parsedParams.get(this.paramKey)).contains(":") && type != TypeValue.TYPE_INTERPOLATOR) {
                    String value = (String) this.parsedParams.get(this.paramKey);
                    result = value;
                    switch (type.ordinal()) {
                        case 0:
                            break;
                        case 1:
                            try {
                                // Hex literals keep the 0x prefix, so "0x1F" is cut to "1F" and
                                // parsed in base 16 to 31. Any other text parses as decimal, so
                                // "-5" gives -5.
                                if (value.startsWith("0x")) {
                                    int intValue = Integer.parseInt(((String) this.parsedParams.get(this.paramKey)).substring(2), 16);
                                    result = new Integer(intValue);
                                } else {
                                    result = new Integer((String) this.parsedParams.get(this.paramKey));
                                }
                                break;
                            } catch (Resources.NotFoundException e) {
                                throw new ParameterInvalidException(e.getMessage());
                            } catch (NumberFormatException e) {
                                throw new ParameterInvalidException("NumberFormatException: " + e.getMessage());
                            } catch (ClassCastException e) {
                                throw new ParameterInvalidException("ClassCastException: " + e.getMessage());
                            }
                        case 2:
                            try {
                                // Parses text such as "0.5" or "1e-3". Malformed text becomes
                                // ParameterInvalidException.
                                result = new Float((String) this.parsedParams.get(this.paramKey));
                                break;
                            } catch (NumberFormatException e) {
                                throw new ParameterInvalidException("NumberFormatException: " + e.getMessage());
                            } catch (ClassCastException e) {
                                throw new ParameterInvalidException("ClassCastException: " + e.getMessage());
                            } catch (Resources.NotFoundException e) {
                                throw new ParameterInvalidException(e.getMessage());
                            }
                        case 3:
                            try {
                                // Only the exact lowercase strings pass. "TRUE" or "1" is rejected
                                // instead of being read as false by the Boolean constructor.
                                if (!((String) this.parsedParams.get(this.paramKey)).equals("true") && !((String) this.parsedParams.get(this.paramKey)).equals("false")) {
                                    throw new ParameterInvalidException("parameter is not a boolean value, please check.");
                                }

                                result = new Boolean((String) this.parsedParams.get(this.paramKey));
                                break;
                            } catch (Resources.NotFoundException e) {
                                throw new ParameterInvalidException(e.getMessage());
                            }
                        default:
                            throw new ParameterInvalidException("Invalid type value");
                    }
                } else {
                    // value is a resource reference of the form package:type/name
                    String[] values = ((String) this.parsedParams.get(this.paramKey)).split("[:/]");
                    // Splitting on ':' or '/' turns "pkg:integer/duration" into package, type and
                    // name: ["pkg","integer","duration"]. Any other piece count is rejected.
                    if (values == null || values.length != 3) {
                        throw new ParameterInvalidException("Incorrect parameter name.");
                    }

                    int resId;
                    if (this.resourceFound) {
                        resId = this.context.getResources().getIdentifier(values[2], values[1], values[0]);
                    } else {
                        // On this branch resourceFound is false, so the name is resolved in the
                        // context's own package and values[0] is not used.
                        resId = this.context.getResources().getIdentifier(values[2], values[1], this.context.getPackageName());
                    }

                    // 0 means no resource with that type and name exists in the package searched.
                    if (resId == 0) {
                        throw new ParameterInvalidException("get error resId = 0, please check parameter format");
                    }

                    switch (type.ordinal()) {
                        case 0:
                            try {
                                result = this.context.getResources().getString(resId);
                                break;
                            } catch (Resources.NotFoundException e) {
                                throw new ParameterInvalidException(e.getMessage());
                            }
                        case 1:
                            try {
                                int intValue = this.context.getResources().getInteger(resId);
                                result = new Integer(intValue);
                                break;
                            } catch (Resources.NotFoundException e) {
                                throw new ParameterInvalidException(e.getMessage());
                            }
                        case 2:
                            try {
                                // Resources.getFloat needs a float-typed resource. A type mismatch
                                // or a missing entry becomes ParameterInvalidException.
                                float floatValue = this.context.getResources().getFloat(resId);
                                result = new Float(floatValue);
                                break;
                            } catch (Resources.NotFoundException | NumberFormatException e) {
                                throw new ParameterInvalidException(e.getMessage());
                            }
                        case 3:
                            try {
                                boolean booleanValue = this.context.getResources().getBoolean(resId);
                                result = new Boolean(booleanValue);
                                break;
                            } catch (Resources.NotFoundException e) {
                                throw new ParameterInvalidException(e.getMessage());
                            }
                        case 4:
                            try {
                                // Loads the interpolator that resId names, for example from an
                                // interpolator XML resource.
                                result = AnimationUtils.loadInterpolator(this.context, resId);
                                break;
                            } catch (Resources.NotFoundException e) {
                                throw new ParameterInvalidException(e.getMessage());
                            }
                        default:
                            throw new ParameterInvalidException("Invalid type value");
                    }
                }

                // result matches the requested type: a String, a boxed Integer, Float or Boolean,
                // or an Interpolator.
                return result;
            }
        }
    }

    /**
     * The switches above key on ordinal(), not on value, so reordering constants changes which
     * type code or conversion each one selects.
     */
    public enum TypeValue {
        TYPE_STRING(0),
        TYPE_INT(1),
        TYPE_FLOAT(2),
        TYPE_BOOLEAN(3),
        TYPE_INTERPOLATOR(4),
        ;

        private int value;

        TypeValue(int value) {
            this.value = value;
        }
    }
}
