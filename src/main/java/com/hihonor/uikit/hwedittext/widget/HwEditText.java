/*
 * Provides an EditText that can shrink or grow its font to keep single-line text within the view
 * width, insert spaces at fixed digit positions, overwrite following characters while an insert
 * mode is toggled, tint its cursor and hide selection. The constructor reads styled attributes
 * into the sizing, shape and cursor fields, and may install a digit-format watcher. When auto
 * sizing is on, onLayout and onTextChanged then call autoSizeText. The overwrite watcher is
 * registered through setExtendedEditEnabled but acts only while the Insert key has toggled
 * extendedEditActive on. A hover enter builds a pointer icon that onResolvePointerIcon later
 * resizes to the height of the hovered line.
 */
package com.hihonor.uikit.hwedittext.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.input.MotionCallbacks;
import torrinia.logging.HnLogger;
import pointer.PointerIconHelper;
import haptic.VibrationHelper;
import app.keys.HwReflectUtil;
import theme.ThemeWrapper;

import com.hihonor.uikit.hwedittext.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * An EditText widget
 */
public class HwEditText extends EditText {
    /**
     * Constant zero, set once in the static initializer below.
     */
    public static final int NO_ERROR_CODE;

    static {
        NO_ERROR_CODE = 0;
    }

    /**
     * Largest size autoSizeText may pick, in pixels; it is taken from the text size at
     * construction, so later setTextSize calls made by auto sizing do not raise it.
     */
    private float maxTextSize;

    /**
     * Smallest auto size in pixels; it defaults to 0.5667 times maxTextSize, so 60px gives about
     * 34px, and setMinFontSize accepts only positive values.
     */
    private float minTextSize;

    /**
     * Pixel amount autoSizeText adds or removes per iteration; smaller steps fit the text more
     * tightly but measure it more often.
     */
    private float fontSizeStep;

    private boolean autoFontSizeEnabled;

    /**
     * Scratch paint, reused together with textBounds by autoSizeText to measure text without
     * allocating on every layout.
     */
    private Paint paint;

    private Rect textBounds;

    /**
     * Display density, used to convert the fitted pixel size back to dip before setTextSize.
     */
    private float density;

    private TextWatcher extendedEditWatcher;

    /**
     * Overwrite-mode flag flipped by each Insert key press in onKeyPreIme; the watcher does
     * nothing while it is false.
     */
    private boolean extendedEditActive;

    /**
     * Icon created on hover enter and returned, with its height adjusted, by onResolvePointerIcon.
     */
    private PointerIcon hoverPointerIcon;

    /**
     * When true, onTextContextMenuItem swallows every context menu action.
     */
    private boolean selectionDisabled;

    /**
     * Background shape chosen from the hwShapeMode attribute; setUnderscore acts only in LINEAR
     * mode.
     */
    private HwShapeMode shapeMode;

    private boolean underscoreEnabled;

    /**
     * Non-null once a number format has been applied, which stops setNumberFormat from installing
     * a second one.
     */
    private NumberFormatWatcher numberFormatWatcher;

    private MotionCallbacks searchHelper = null;

    /**
     * Cursor drawable loaded from resources at construction and kept for setTextCursorColor.
     */
    private final Drawable cursorDrawable;

    private boolean vibrationEnabled;

    /**
     * Value passed to VibrationHelper.vibrate when delete is pressed on empty text.
     */
    private int vibrationPattern;

    /**
     * Last color applied by setTextCursorColor; it starts at 0, so a first call with color 0
     * returns early without touching the cursor.
     */
    @ColorInt
    private int cursorColor;

    public HwEditText(@NonNull Context context) {
        this(context, null);
    }

    public HwEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Delegates with the library's default style attribute so themed defaults apply when the
        // view is inflated from XML.
        this(context, attrs, R.attr.hwEditTextStyle);
    }

    public HwEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped with the widget theme before super, so the style lookups below
        // resolve against it and getContext returns the wrapped context.
        super(ThemeWrapper.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HwEditText), attrs,
                defStyleAttr);
        cursorDrawable =
                getContext().getDrawable(R.drawable.hwedittext_cursor);
        extendedEditActive = false;
        autoFontSizeEnabled = false;
        selectionDisabled = false;
        underscoreEnabled = false;
        vibrationEnabled = false;
        vibrationPattern = 28;
        // Removes the characters following newly typed text unless an underlined span covers it.
        extendedEditWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null) {
                    return;
                }
                if (!extendedEditActive) {
                    return;
                }
                // A newline typed at start is left alone, so Enter inserts a line instead of
                // overwriting.
                if (start < s.length()
                        && s.charAt(start) == '\n') {
                    return;
                }
                int copyCount = count;
                int length = s.length();
                Spanned spannedText = getText();
                // end is the index just past the inserted text; typing "ab" at index 2 of "hello"
                // gives "heabllo" with start 2, count 2 and end 4.
                int end = start + copyCount;
                // Any underline span in the changed range disables overwriting for this change.
                UnderlineSpan[] what = spannedText.getSpans(start, end, UnderlineSpan.class);
                if (before == 0) {
                    if (what == null || what.length == 0) {
                        // Deletes up to count characters after the insertion, capped at the end of
                        // the text; in the example limit is 6, so "ll" is removed, giving
                        // "heablo".
                        int limit = copyCount + end;
                        if (limit <= length) {
                            length = limit;
                        }
                    } else {
                        return;
                    }
                    if (length > end) {
                        // This replace re-enters onTextChanged as a deletion with count 0, where
                        // limit equals end, so nothing more is removed and the recursion stops.
                        getText().replace(end, length, "");
                    }
                } else {
                    // Replacements follow the same rule: skip when underlined, otherwise drop
                    // count characters after the new text.
                    if (what != null && what.length != 0) {
                        return;
                    }
                    int limit = count + end;
                    if (limit <= length) {
                        length = limit;
                    }
                    if (length > end) {
                        getText().replace(end, length, "");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        final Context ctx = super.getContext();
        // Attributes come from the wrapped context with the widget style as the default; the array
        // must be recycled once it has been read.
        final TypedArray a = ctx.obtainStyledAttributes(
                attrs, R.styleable.HwEditText, defStyleAttr, R.style.Widget_Magic_HwEditText);
        // getTextSize is in pixels, so every size field derived below is in pixels too.
        maxTextSize = getTextSize();
        minTextSize =
                a.getDimension(R.styleable.HwEditText_hwAutoFontMinTextSize,
                        maxTextSize * 0.5667F);
        fontSizeStep =
                a.getDimension(R.styleable.HwEditText_hwAutoFontStepGranularity,
                        1.0f);
        autoFontSizeEnabled =
                a.getBoolean(R.styleable.HwEditText_hwAutoFontSizeEnabled, false);
        density = getResources().getDisplayMetrics().density;
        // The integer attribute is used as an ordinal of HwShapeMode, so it must lie within the
        // enum's range.
        int i = a.getInt(R.styleable.HwEditText_hwShapeMode, 0);
        shapeMode = HwShapeMode.values()[i];
        paint = new Paint();
        textBounds = new Rect();
        // The cursor tint falls back to the library highlight color when the attribute is absent.
        setTextCursorColor(
                a.getColor(R.styleable.HwEditText_hwTextCursorColor,
                        ctx.getColor(R.color.hwedittext_color_control_highlight)));

        String transformFormat = a.getString(R.styleable.HwEditText_hnNumberFormat);
        // The format string is read before recycle; applying it afterwards also sets the input
        // type and adds its watcher.
        a.recycle();
        if (!TextUtils.isEmpty(transformFormat)) {
            applyNumberFormat(transformFormat);
        }
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Auto sizing forces a single line and refits after each layout, because the width is
        // known only once the view is laid out.
        if (autoFontSizeEnabled) {
            setSingleLine();
            autoSizeText();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Refits on every edit when enabled; empty text keeps its current size, because
        // autoSizeText needs characters to measure.
        if (!TextUtils.isEmpty(getText()) && autoFontSizeEnabled) {
            setSingleLine();
            autoSizeText();
        }
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // A null event returns false without reaching super.
        if (event == null) {
            return false;
        }
        if (searchHelper != null) {
            final int what;
            int keyCode2 = event.getKeyCode();
            what = event.getAction();
            boolean ctrlKey = event.isCtrlPressed();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyEvent == null) {
            return false;
        }
        // Delete on already-empty text vibrates as feedback when enabled; the key still goes to
        // super.
        if (keyCode == KeyEvent.KEYCODE_DEL && TextUtils.isEmpty(getText()) && vibrationEnabled) {
            VibrationHelper.vibrate(this, vibrationPattern);
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Disable text selection.
     */
    public final void disableTextSelection() {
        // Turns off long press and selection, replaces every handle with an empty ShapeDrawable,
        // and installs custom action-mode callbacks for both selection and insertion.
        selectionDisabled = true;
        setLongClickable(false);
        setTextIsSelectable(false);
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        setTextSelectHandle(shapeDrawable);
        setTextSelectHandleLeft(shapeDrawable);
        setTextSelectHandleRight(shapeDrawable);
        setCustomSelectionActionModeCallback(new ConnectionManager2());
        setCustomInsertionActionModeCallback(new ExBleListener());
    }

    /**
     * If true enable supports the MAGIC extended input method edit boxes .
     *
     * @param isActive true is active
     */
    public void setExtendedEditEnabled(boolean isActive) {
        if (extendedEditWatcher == null) {
            return;
        }
        // Only registers or unregisters the overwrite watcher; overwriting also needs
        // extendedEditActive, which the Insert key toggles.
        if (isActive) {
            this.addTextChangedListener(extendedEditWatcher);
        } else {
            this.removeTextChangedListener(extendedEditWatcher);
        }
    }

    @Override
    public final boolean onTextContextMenuItem(int id) {
        // Returning true reports every menu action as handled, so cut, copy, paste and similar
        // actions do nothing once selection is disabled.
        if (selectionDisabled) {
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event == null) {
            return false;
        }
        // Only ACTION_DOWN toggles, so one press and release flips overwrite mode once; the event
        // still passes to super.
        if (keyCode == KeyEvent.KEYCODE_INSERT && event.getAction() == KeyEvent.ACTION_DOWN) {
            extendedEditActive = !extendedEditActive;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public final boolean onHoverEvent(MotionEvent motionEvent) {
        // The icon is rebuilt on each hover enter and kept for onResolvePointerIcon.
        if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            hoverPointerIcon = PointerIconHelper.createPointerIcon(this);
        }
        return super.onHoverEvent(motionEvent);
    }

    /**
     * Sets the color of the TextView cursor.
     *
     * @param color The color value.
     */
    public void setTextCursorColor(@ColorInt int color) {
        Drawable cursorDrawableLeft = cursorDrawable;
        if (color == cursorColor) {
            return;
        }
        cursorColor = color;
        // Reaches the private TextView editor by reflection; updateCursorPosition is called on it
        // before the drawable is swapped.
        try {
            Object editor = HwReflectUtil.getFieldValue(this, "mEditor", TextView.class);
            Class<?> editorClass = Class.forName("android.widget.Editor");
            HwReflectUtil.invokeMethod(editor, "updateCursorPosition", null, null, editorClass);
            try {
                // Uses the TextView cursor drawable accessors when they exist; when the method is
                // absent, the catch below edits the editor's mDrawableForCursor field instead.
                Method getTextCursorDrawableMethod =
                        TextView.class.getDeclaredMethod("getTextCursorDrawable");
                Object drawableObject = getTextCursorDrawableMethod.invoke(this);
                if (drawableObject instanceof Drawable) {
                    Drawable drawable = (Drawable) drawableObject;
                    int colorInt = cursorColor;
                    if (drawable == null) {
                        if (colorInt != 0 && cursorDrawableLeft != null) {
                            drawable = cursorDrawableLeft.mutate();
                            drawable = drawable.mutate();
                            drawable.setTint(colorInt);
                        }
                    } else {
                        // mutate gives this view its own drawable state, so the tint does not
                        // reach other users of the same drawable resource.
                        drawable = drawable.mutate();
                        drawable.setTint(colorInt);
                    }
                    Method setTextCursorDrawableMethod =
                            TextView.class.getDeclaredMethod("setTextCursorDrawable",
                                    Drawable.class);
                    setTextCursorDrawableMethod.invoke(this, drawable);
                }
            } catch (NoSuchMethodException noSuchMethodException) {
                // Path used when the accessor is absent: the same tinting is applied directly to
                // the editor field.
                Object drawableField =
                        HwReflectUtil.getFieldValue(editor, "mDrawableForCursor",
                                editorClass);
                if (drawableField instanceof Drawable) {
                    Drawable drawable = (Drawable) drawableField;
                    int colorInt = cursorColor;
                    if (drawable == null) {
                        if (colorInt != 0 && cursorDrawableLeft != null) {
                            drawable = cursorDrawableLeft.mutate();
                            drawable = drawable.mutate();
                            drawable.setTint(colorInt);
                        }
                    } else {
                        drawable = drawable.mutate();
                        drawable.setTint(colorInt);
                    }
                    HwReflectUtil.setFieldValue("mDrawableForCursor", editor, drawable,
                            editorClass);
                }
            }
        } catch (IllegalAccessException illegalAccessException) {
            // Each reflection failure is only logged; cursorColor already holds the new value at
            // this point.
            HnLogger.error("HwEditText", "illegal access", null);
        } catch (InvocationTargetException invocationTargetException) {
            HnLogger.error("HwEditText", "invocation error", null);
        } catch (ClassNotFoundException classNotFoundException) {
            HnLogger.error("HwEditText", "class not found", null);
        }
    }

    /**
     * Set underscore enabled.
     *
     * @param enabled true if need hide bottom line
     */
    public void setUnderscore(boolean enabled) {
        // Only LINEAR shape mode is affected, and a null background leaves the flag unchanged.
        if (shapeMode != HwShapeMode.LINEAR) {
            return;
        }
        if (getBackground() == null) {
            return;
        }
        if (enabled) {
            // Alpha 0 makes the background invisible, and 255 restores it fully opaque.
            getBackground().mutate().setAlpha(0);
            underscoreEnabled = true;
        } else {
            getBackground().mutate().setAlpha(255);
            underscoreEnabled = false;
        }
    }

    /**
     * If true enable supports the MAGIC number format edit boxes .
     *
     * @param transformFormat format, like "3-4-4", "4-2-4".
     */
    public void setNumberFormat(String transformFormat) {
        // Empty strings are rejected, and a format can be applied only once per view.
        if (TextUtils.isEmpty(transformFormat)) {
            HnLogger.error("HwEditText", "format is empty.", null);
            return;
        }
        if (numberFormatWatcher != null) {
            HnLogger.error("HwEditText",
                    "Number format is already set, shouldn't change format.", null);
            return;
        }
        applyNumberFormat(transformFormat);
    }

    /**
     * Sets an callback to listen events of searching.
     *
     * @param searchListener The callback that will run
     */
    public void setOnSearchEventListener(MotionCallbacks.EventCallback searchListener) {
        // The helper is created on the first call and reused afterwards.
        if (searchHelper == null) {
            searchHelper = createSearchHelper();
        }
    }

    /**
     * Get an callback to listen events of searching.
     *
     * @return The callback that will run
     */
    public MotionCallbacks.EventCallback getOnSearchEventListener() {
        return null;
    }

    /**
     * Sets the minimum text size for a EditText.
     *
     * @param minTextSize The minimum text size constrain to be set.
     */
    public void setMinFontSize(float minTextSize) {
        // Zero and negative sizes are ignored; the value is in pixels, like getTextSize.
        if (minTextSize <= 0) {
            return;
        }
        this.minTextSize = minTextSize;
    }

    /**
     * Set a EditText In order that the text adaptive horizontal back of a single line text box.
     *
     * @param enabled if need to be automatically adapted
     */
    public void setAutoFontSizeEnabled(boolean enabled) {
        // Takes effect on the next layout or text change, which is when auto sizing runs.
        this.autoFontSizeEnabled = enabled;
    }

    /**
     * Set a EditText stepwise adjustment of automatic font size, adaptive context text horizontal
     * font size diameter step size or wait for horizontal text font size adaptive control can not
     * with stepwise adjustment, the smaller the step, adjustment step more accurate, the more the
     * better the performance consumption.
     *
     * @param stepSize Font size step granularity
     */
    public void setFontSizeStep(float stepSize) {
        // Non-positive steps are ignored, which keeps the sizing loops from running without
        // progress.
        if (stepSize <= 0) {
            return;
        }
        this.fontSizeStep = stepSize;
    }

    /**
     * Enables vibration when delete is pressed on empty text.
     *
     * @param enabled whether turn on Vibration
     */
    public void setVibrationEnabled(boolean enabled) {
        this.vibrationEnabled = enabled;
    }

    /**
     * Creates the helper for search events.
     */
    protected MotionCallbacks createSearchHelper() {
        getContext();
        return new MotionCallbacks();
    }

    /**
     * Return underscore status.
     *
     * @return is underscore enabled
     */
    public final boolean isUnderscoreEnabled() {
        return underscoreEnabled;
    }

    private void applyNumberFormat(String transformFormat) {
        // Each segment is a group length; the running total plus the count of earlier spaces gives
        // the index where a space belongs. For "3-4-4" the indices are 3, 8 and 13, so 12345678901
        // shows as "123 4567 8901".
        String[] format = transformFormat.split("-");
        ArrayList<Integer> ruleIndices = new ArrayList<>();
        int mPosition = 0;
        for (int i = 0; i < format.length; i++) {
            try {
                mPosition = Integer.parseInt(format[i]) + mPosition;
                ruleIndices.add(mPosition + i);
            } catch (NumberFormatException e) {
                HnLogger.error("HwEditText", "Invalid format: " + transformFormat, null);
                return;
            }
        }
        if (ruleIndices.size() > 0) {
            // Number input is forced because the watcher expects only digits besides the spaces it
            // manages.
            setInputType(InputType.TYPE_CLASS_NUMBER);
            numberFormatWatcher = new NumberFormatWatcher(this, ruleIndices);
            addTextChangedListener(numberFormatWatcher);
        }
    }

    private void autoSizeText() {
        // Available width excludes padding; nothing happens before the view has a positive width
        // or while the text is empty.
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (TextUtils.isEmpty(getText())) {
            return;
        }
        final String text = getText().toString();
        final int length = text.length();
        if (width <= 0 || length <= 0) {
            return;
        }
        float realTextSize = getTextSize();
        paint.setTextSize(realTextSize);
        paint.getTextBounds(text, 0, length, textBounds);
        // Overflowing text shrinks one step at a time until it fits or reaches minTextSize.
        if (width < textBounds.width() && realTextSize > minTextSize) {
            do {
                realTextSize -= fontSizeStep;
                paint.setTextSize(realTextSize);
                paint.getTextBounds(text, 0, length, textBounds);
            } while (width < textBounds.width() && realTextSize > minTextSize);
        } else {
            // Otherwise the size grows while there is spare width, then steps back once if the
            // last growth overflowed, keeping the largest size that fits.
            while (width > textBounds.width() && realTextSize < maxTextSize) {
                realTextSize += fontSizeStep;
                paint.setTextSize(realTextSize);
                paint.getTextBounds(text, 0, length, textBounds);
            }
            if (realTextSize > minTextSize && width < textBounds.width()) {
                realTextSize -= fontSizeStep;
            }
        }
        // Clamps to the range because a step can overshoot either bound; with min 34 and step 4,
        // shrinking from 36 yields 32, which is raised back to 34.
        if (realTextSize <= minTextSize) {
            realTextSize = minTextSize;
        }
        if (realTextSize >= maxTextSize) {
            realTextSize = maxTextSize;
        }
        // Converts pixels to dip, so 48px at density 3 becomes 16dip and setTextSize reproduces
        // the measured pixel size.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, realTextSize / density);
    }

    @Override
    public final PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        // The custom icon applies only when no pointer icon was set explicitly and the view is
        // clickable and enabled; otherwise super resolves the icon.
        final boolean ifVerticalScrollCase =
                (getPointerIcon() == null && isClickable() && isEnabled());
        final PointerIcon verticalPointerIcon = hoverPointerIcon;
        if (ifVerticalScrollCase && verticalPointerIcon != null) {
            int height = -1;
            final float clampedY = (int) event.getY();
            final Layout layout = getLayout();
            int line;
            // A pointer below the view, or a view with no layout yet, gives no line and leaves the
            // icon height untouched.
            if (layout == null || Math.max(0.0F, clampedY) > getHeight()) {
                line = -1;
            } else {
                // Y is clamped into the view and offset by the scroll, so the line lookup uses
                // content coordinates.
                final float scrolledY =
                        Math.min(getHeight() - 1, Math.max(0.0F, clampedY)) + getScrollY();
                line = getLayout().getLineForVertical((int) scrolledY);
            }
            final Layout layout2 = getLayout();
            if (line >= 0 && layout2 != null) {
                // Height of the hovered line in pixels; a top of 40 and a bottom of 88 give 48,
                // which is passed to the icon's setHeight by reflection.
                height = layout2.getLineBottom(line) - layout2.getLineTop(line);
            }
            if (height >= 0) {
                final Class<?>[] paramTypes = new Class<?>[]{Integer.TYPE};
                final Object[] args = new Object[]{height};
                HwReflectUtil.invokeMethod(verticalPointerIcon, "setHeight", paramTypes, args,
                        PointerIcon.class);
            }
            return verticalPointerIcon;
        }
        return super.onResolvePointerIcon(event, pointerIndex);
    }

    /**
     * Keeps spaces exactly at ruleIndices in the watched text, making one edit per callback; each
     * edit runs afterTextChanged again until the text matches.
     */
    private final class NumberFormatWatcher implements TextWatcher {
        private final EditText watchedEditText;

        private ArrayList<Integer> ruleIndices;

        NumberFormatWatcher(EditText edit, ArrayList<Integer> rule) {
            watchedEditText = edit;
            ruleIndices = rule;
        }

        /**
         * Moves the cursor back across a space directly before it; "123 " with the cursor at 4
         * ends with the cursor at 3.
         */
        private void moveCursorAfterSpace(Editable editText) {
            if (watchedEditText == null) {
                int errorPos = HwEditText.NO_ERROR_CODE;
                HnLogger.error("HwEditText", "mWatchedEditText is null.", null);
                return;
            }

            int beforeCursorIndex = watchedEditText.getSelectionStart() - 1;
            String context = editText.toString();
            Character beforeCursorChar = null;

            // The bounds check covers a cursor at 0 or no selection, where the index is negative.
            if (beforeCursorIndex >= 0 && beforeCursorIndex <= context.length() - 1) {
                beforeCursorChar = context.charAt(beforeCursorIndex);
            }

            if (beforeCursorChar != null && beforeCursorChar == ' ') {
                watchedEditText.setSelection(beforeCursorIndex);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable == null || editable.toString() == null) {
                int errorPos = HwEditText.NO_ERROR_CODE;
                HnLogger.error("HwEditText", "Invalid param.", null);
                return;
            }
            if (ruleIndices == null || ruleIndices.size() <= 0) {
                int errorPos = HwEditText.NO_ERROR_CODE;
                HnLogger.error("HwEditText", "Invalid rule.", null);
                return;
            }
            String content = editable.toString();
            int length = content.length();
            if (length == 0) {
                int errorPos = HwEditText.NO_ERROR_CODE;
                HnLogger.warn("HwEditText", "length is 0.");
                return;
            }
            // A trailing space is deleted, so deleting the digit after a separator also removes
            // the separator.
            if (content.charAt(length - 1) == ' ') {
                editable.delete(length - 1, length);
                moveCursorAfterSpace(editable);
                return;
            }
            for (int i = 0; i < length; i++) {
                char c = content.charAt(i);
                // Rule positions must hold a space and other positions must not; the first
                // mismatch is fixed and the method returns, since that edit triggers another pass.
                if (ruleIndices.contains(i)) {
                    if (c != ' ') {
                        InputFilter[] filters = editable.getFilters();
                        // Filters are cleared so no InputFilter on the text can reject or alter
                        // the inserted space, then they are restored.
                        editable.setFilters(new InputFilter[0]);
                        editable.insert(i, String.valueOf(' '));
                        editable.setFilters(filters);
                        moveCursorAfterSpace(editable);
                        return;
                    }
                } else if (c == ' ') {
                    editable.delete(i, i + 1);
                    moveCursorAfterSpace(editable);
                    return;
                }
            }

            // Text that already matches the format only gets the cursor adjustment.
            moveCursorAfterSpace(editable);
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int index, int length, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
