/*
 * Draws a row of circles in place of an edit text's characters, one per allowed position up to
 * mPinCount, and animates them as the text changes. onTextChanged compares the new length with
 * mLastTextLength, and updateCircles gives each affected PinCircle a new drawType. onDraw then
 * calls drawState for each circle. On the first draw in an animated type, drawState starts an
 * animator; later draws render its frames, and the animator's end listener settles the circle into
 * a resting type. The error animation moves leftward through the previous links between circles,
 * and the leftmost circle's finish clears the text. Touch, selection and editor-action hooks keep
 * the cursor at the end, bring up the keyboard and hold back an incomplete PIN.
 */
package com.hihonor.uikit.hwedittext.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.hihonor.uikit.hwcommon.anim.CubicBezierInterpolator;
import com.hihonor.uikit.hwedittext.R;
import torrinia.logging.HnLogger;
import theme.ThemeWrapper;

import java.util.ArrayList;

/**
 * Registers itself with super as the editor action listener (see setOnEditorActionListener), so it
 * sees each action before the caller's listener does.
 */
public class HnPinEditText extends HwEditText implements TextView.OnEditorActionListener {
    private InputMethodManager mInputMethodManager;
    /**
     * Holds one PinCircle per position. initCircles rebuilds the list whenever mPinCount changes,
     * and its size bounds every index used by the drawing and reset code.
     */
    private ArrayList mCircles;
    /**
     * Installed by setInputEnabled(false) in place of mLengthFilters, so typing or pasting inserts
     * nothing.
     */
    private InputFilter[] mBlockingFilters = new InputFilter[]{new EmptyInputFilter()};
    /**
     * Caps the text at mPinCount characters; setPinType recreates it when the count changes.
     */
    private InputFilter[] mLengthFilters;
    /**
     * The caller's listener, which onEditorAction reaches only when the PIN is complete or the
     * text is null.
     */
    private OnEditorActionListener mEditorActionListener;
    /**
     * The caller's touch listener. The view's own listener is the PinTouchListener installed in
     * the constructor; handleTouch forwards events to this field.
     */
    private OnTouchListener mTouchListener;
    private int mCircleColor;
    private float mCirclePadding;
    private float mCircleRadius;
    private float mCircleLeftOffset;
    private float mCircleRightOffset;
    /**
     * Distance from one circle centre to the next, computed as padding plus diameter; with the
     * defaults, 24 + 2*6 = 36.
     */
    private float mCircleStep;
    private float mCircleStroke;
    /**
     * Text length at the last processed change, which onTextChanged uses to find the circles that
     * changed. The reset paths zero it before setText(null), so the clear is not seen as a
     * removal.
     */
    private int mLastTextLength;
    /**
     * Text size for shown digits, which also raises the measured height when digits are shown.
     */
    private float mPascalSize;
    private float mPinViewHeight;
    /**
     * Margin before the first circle, which is also added on both sides of the measured width.
     */
    private float mBoundOffset;
    private int mPinCount = 6;
    private boolean mIsShowPassword;
    private PinType mPinType = PinType.PIN_TYPE_SIX;
    /**
     * setError only marks a circle for the error animation when this flag changes.
     */
    private boolean mHasError;
    private int mMeasuredWidth;

    /**
     * Per-circle drawing state. The three animated types start their animator on the first draw in
     * that state and move to a resting type when it ends: appear settles to solid, while remove
     * and error settle to stroke.
     */
    private enum DrawType {
        DRAW_TYPE_STROKE_CIRCLE,
        DRAW_TYPE_SOLID_CIRCLE,
        DRAW_TYPE_APPEAR_CIRCLE,
        DRAW_TYPE_REMOVE_DISAPPEAR_CIRCLE,
        DRAW_TYPE_ERROR_DISAPPEAR_CIRCLE,
        DRAW_TYPE_NUMBER
    }

    /**
     * setPinType maps these to 4, 6 and 8 circles.
     */
    public enum PinType {
        PIN_TYPE_FOUR,
        PIN_TYPE_SIX,
        PIN_TYPE_EIGHT
    }

    public interface PinEnteredListener {
    }

    /**
     * One dot's position, paint, drawType and three animators. The previous field points to the
     * circle on its left, which forms the chain that the error animation walks toward index 0.
     */
    private final class PinCircle {
        private float radius;
        private float startX;
        private int index;
        /**
         * Shared by all of this circle's draw helpers, so each helper sets alpha and style itself.
         * drawFadeCircle keeps the colour set by the stroke or solid draw that drawState always
         * makes before it.
         */
        private final Paint paint = new Paint();
        private float appearProgress;
        private OffsetSegment[] offsetSegments;
        private PinCircle previous;
        private float strokeWidth;
        /**
         * True from the start of the fill animator until its end listener runs. It stops a
         * successor from re-marking this circle while its fill is running.
         */
        private boolean filling;

        private ValueAnimator appearAnimator;
        private ValueAnimator fillAnimator;
        private ValueAnimator removeAnimator;

        /**
         * Integer progress from 0 to 150, split by drawState into three 50-step segments.
         */
        private int fillProgress;

        /**
         * Falls from 1 to 0, so the filled dot fades out.
         */
        private float removeProgress;

        private CubicBezierInterpolator appearInterpolator;
        private CubicBezierInterpolator fillInterpolator;
        private CubicBezierInterpolator removeInterpolator;

        private DrawType drawType = DrawType.DRAW_TYPE_STROKE_CIRCLE;

        private ValueAnimator.AnimatorUpdateListener appearUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                appearProgress = (float) animator.getAnimatedValue();
                outer().invalidate();
            }
        };

        private AnimatorListenerAdapter appearEndListener = new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // Settles to solid only if no text change has moved the circle to another type
                // mid-animation. cancel() also calls onAnimationEnd, so a cancelled appear
                // animator is settled and cleared here too.
                if (drawType == DrawType.DRAW_TYPE_APPEAR_CIRCLE) {
                    drawType = DrawType.DRAW_TYPE_SOLID_CIRCLE;
                }
                // drawState starts a new animator only when this reference is null, so it must be
                // cleared for the next appear to run.
                appearAnimator = null;
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }
        };


        private ValueAnimator.AnimatorUpdateListener fillUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                fillProgress = (int) animator.getAnimatedValue();

                // Halfway through, the previous circle starts its own error animation.
                if (fillProgress >= 50 && previous != null && !PinCircle.this.isFilling(previous)) {
                    PinCircle.this.markErrorDisappear(previous);
                }
                outer().invalidate();
            }
        };


        private AnimatorListenerAdapter fillEndListener = new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // Leaves the circle as an empty ring after the error animation.
                if (drawType == DrawType.DRAW_TYPE_ERROR_DISAPPEAR_CIRCLE) {
                    drawType = DrawType.DRAW_TYPE_STROKE_CIRCLE;
                }
                filling = false;
                fillAnimator = null;

                // Only the first circle in the list has no previous, so its fill ending closes the
                // whole leftward error animation. resetFollowing then resets the circles after it
                // and clears the text.
                if (previous == null) {
                    resetFollowing(PinCircle.this);
                }
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }
        };


        private ValueAnimator.AnimatorUpdateListener removeUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                removeProgress = (float) animator.getAnimatedValue();
                outer().invalidate();
            }
        };


        private AnimatorListenerAdapter removeEndListener = new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                if (drawType == DrawType.DRAW_TYPE_REMOVE_DISAPPEAR_CIRCLE) {
                    drawType = DrawType.DRAW_TYPE_STROKE_CIRCLE;
                }
                removeAnimator = null;
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }
        };


        /**
         * The offset segments read mCircleLeftOffset and mCircleRightOffset at construction, so
         * those must be set before initCircles runs. With the defaults, the three segments move
         * the circle 0 to -5, then -5 to 2.5, then 2.5 to 0, which is a short shake.
         */
        PinCircle(float startX, float radius, float strokeWidth, int index) {
            this.index = index;
            this.startX = startX;
            this.radius = radius;
            this.strokeWidth = strokeWidth;
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
            appearInterpolator = new CubicBezierInterpolator(0.2f, 0.5f, 0.8f, 0.5f);
            fillInterpolator = new CubicBezierInterpolator(0.2f, 0.5f, 0.8f, 0.5f);
            removeInterpolator = new CubicBezierInterpolator(0.2f, 0.5f, 0.8f, 0.5f);
            offsetSegments = new OffsetSegment[3];
            offsetSegments[0] = new OffsetSegment(0, mCircleLeftOffset);
            offsetSegments[1] = new OffsetSegment(mCircleLeftOffset, mCircleRightOffset);
            offsetSegments[2] = new OffsetSegment(mCircleRightOffset, 0);
        }

        // Horizontal offset and alpha for one 50-step part of the fill animation.
        private final class OffsetSegment {
            private float offsetStart;
            private float offsetRange;

            /**
             * computeAlpha updates this field and returns it: 255 before overall progress 50 and 0
             * from then on.
             */
            private float alpha = 255.0f;

            OffsetSegment(float offsetStart, float offsetEnd) {
                this.offsetStart = offsetStart;
                this.offsetRange = offsetEnd - offsetStart;
            }

            /**
             * Takes progress modulo 50 to get the position within the segment. Example with the
             * defaults: progress 75 falls in segment 1 (start -5, range 7.5), giving 7.5*25/50 - 5
             * = -1.25.
             */
            static float computeOffset(OffsetSegment segment, int progress) {
                progress %= 50;
                return segment.offsetRange * progress / 50.0f + segment.offsetStart;
            }

            /**
             * Uses the overall progress, not the position within the segment, so the filled dot
             * shows only during the first segment. For example, progress 75 gives alpha 0.
             */
            static float computeAlpha(OffsetSegment segment, int progress) {
                if (progress < 50) {
                    segment.alpha = 255.0f;
                } else {
                    segment.alpha = 0.0f;
                }
                return segment.alpha;
            }
        }

        private static void cancelAnimator(ValueAnimator animator) {
            if (animator != null) {
                animator.cancel();
            }
        }

        /**
         * Draws a filled dot whose radius is reduced by the stroke width, over the ring drawn just
         * before it. The float alpha (0 to 255) is truncated to an int.
         */
        private void drawFadeCircle(Canvas canvas, float alpha, float offset) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setAlpha((int) alpha);
            canvas.drawCircle(startX + offset, HnPinEditText.this.getHeight() / 2, radius - strokeWidth, paint);
        }

        private void drawSolidCircle(Canvas canvas, float offset) {
            paint.setAlpha(255);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(mCircleColor);
            canvas.drawCircle(startX + offset, HnPinEditText.this.getHeight() / 2, radius, paint);
        }

        private void drawStrokeCircle(Canvas canvas, float offset) {
            paint.setAlpha(255);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(mCircleColor);
            canvas.drawCircle(startX + offset, HnPinEditText.this.getHeight() / 2, radius, paint);
        }

        /**
         * For each type, either draws the current animation frame or, when that type's animator is
         * null, cancels the other animators, draws the resting look and starts the animator.
         */
        static void drawState(PinCircle circle, Canvas canvas) {
            switch (circle.drawType) {
                case DRAW_TYPE_STROKE_CIRCLE:
                    circle.drawStrokeCircle(canvas, 0);
                    break;
                case DRAW_TYPE_SOLID_CIRCLE:
                    circle.drawSolidCircle(canvas, 0);
                    break;
                case DRAW_TYPE_APPEAR_CIRCLE:
                    if (circle.appearAnimator != null) {
                        // Example: appearProgress 0.5 gives alpha 127.5, which is drawn as 127
                        // over the ring.
                        float alpha = circle.appearProgress * 255;
                        circle.drawStrokeCircle(canvas, 0);
                        circle.drawFadeCircle(canvas, alpha, 0);
                    } else {
                        // Cancelling the other animators runs their end listeners. Those listeners
                        // only change drawType while it still holds their own type, so APPEAR
                        // survives.
                        PinCircle.cancelAnimator(circle.fillAnimator);
                        PinCircle.cancelAnimator(circle.removeAnimator);
                        circle.drawStrokeCircle(canvas, 0);
                        circle.appearAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                        circle.appearAnimator.addUpdateListener(circle.appearUpdateListener);
                        circle.appearAnimator.addListener(circle.appearEndListener);
                        circle.appearAnimator.setDuration(50);
                        circle.appearAnimator.setInterpolator(circle.appearInterpolator);
                        circle.appearAnimator.start();
                    }
                    break;
                case DRAW_TYPE_ERROR_DISAPPEAR_CIRCLE:
                    if (circle.fillAnimator != null) {
                        // 150 steps split evenly into 3 segments of 50.
                        int progress = circle.fillProgress;
                        float offset;
                        float alpha;
                        // The final value 150 would give segment index 3, one past the array, so
                        // it is clamped to 149, which stays in segment 2.
                        progress = progress >= 150 ? 149 : progress;
                        progress /= 50;
                        if (circle.offsetSegments == null || progress < 0 || progress >= circle.offsetSegments.length) {
                            break;
                        }
                        OffsetSegment segment = circle.offsetSegments[progress];
                        // Example with the defaults: fillProgress 120 gives segment 2 (start 2.5,
                        // range -2.5), so the offset is -2.5*20/50 + 2.5 = 1.5 and the alpha is 0.
                        offset = OffsetSegment.computeOffset(segment, circle.fillProgress);

                        alpha = OffsetSegment.computeAlpha(segment, circle.fillProgress);

                        circle.drawStrokeCircle(canvas, offset);
                        circle.drawFadeCircle(canvas, alpha, offset);
                    } else {
                        PinCircle.cancelAnimator(circle.appearAnimator);
                        PinCircle.cancelAnimator(circle.removeAnimator);
                        // The first frame shows the dot filled and in place before the 150 ms
                        // shake starts.
                        circle.drawSolidCircle(canvas, 0);
                        circle.fillAnimator = ValueAnimator.ofInt(0, 150);
                        circle.fillAnimator.addUpdateListener(circle.fillUpdateListener);
                        circle.fillAnimator.addListener(circle.fillEndListener);
                        circle.fillAnimator.setDuration(150);
                        circle.fillAnimator.setInterpolator(circle.fillInterpolator);
                        circle.fillAnimator.start();
                        circle.filling = true;
                    }
                    break;
                case DRAW_TYPE_REMOVE_DISAPPEAR_CIRCLE:
                    if (circle.removeAnimator != null) {
                        // Example: removeProgress 0.2 gives alpha 51, so the fill is nearly gone.
                        float alpha = 255 * circle.removeProgress;
                        circle.drawStrokeCircle(canvas, 0);
                        circle.drawFadeCircle(canvas, alpha, 0);
                    } else {
                        PinCircle.cancelAnimator(circle.fillAnimator);
                        PinCircle.cancelAnimator(circle.appearAnimator);
                        circle.drawSolidCircle(canvas, 0);
                        circle.removeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                        circle.removeAnimator.addUpdateListener(circle.removeUpdateListener);
                        circle.removeAnimator.addListener(circle.removeEndListener);
                        circle.removeAnimator.setDuration(50);
                        circle.removeAnimator.setInterpolator(circle.removeInterpolator);
                        circle.removeAnimator.start();
                    }
                    break;
                // Draws the typed character at this circle's index, which requires the text to be
                // longer than that index. updateCircles assigns this type only below the new
                // length. The text is left-aligned one radius left of the centre, with its
                // baseline one radius below the view's middle.
                case DRAW_TYPE_NUMBER:
                    Paint paint = circle.paint;
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    HnPinEditText text = circle.outer();
                    paint.setTextSize(text.mPascalSize);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setColor(text.mCircleColor);
                    paint.setStyle(Paint.Style.FILL);
                    char c = text.getText().charAt(circle.index);
                    canvas.drawText(String.valueOf(c), circle.startX - text.mCircleRadius, text.mCircleRadius + (text.getHeight() / 2), paint);
                    break;
                default:
                    HnLogger.warn("HnPinEditText", "drawCircle do nothing");
                    break;
            }
        }

        static void setDrawType(PinCircle circle, DrawType drawType) {
            circle.drawType = drawType;
        }

        static void setPrevious(PinCircle circle, PinCircle pinCircle) {
            circle.previous = pinCircle;
        }

        static boolean isFilling(PinCircle circle) {
            return circle.filling;
        }

        static void markErrorDisappear(PinCircle circle) {
            circle.drawType = DrawType.DRAW_TYPE_ERROR_DISAPPEAR_CIRCLE;
        }

        /**
         * Starts from list index 1 and ignores the passed circle beyond reaching the outer view;
         * index 0 has just settled in its own fill end listener. It cancels all animators on the
         * other circles and returns them to rings, then clears the length, the error flag and the
         * text in the same order as resetState.
         */
        static void resetFollowing(PinCircle circle) {
            int index = 1;
            while (true) {
                HnPinEditText pinEditText = circle.outer();
                if (index >= pinEditText.mCircles.size()) {
                    pinEditText.mLastTextLength = 0;
                    pinEditText.mHasError = false;
                    pinEditText.setText(null);
                    return;
                } else {
                    circle = (PinCircle) pinEditText.mCircles.get(index);
                    cancelAnimator(circle.appearAnimator);
                    cancelAnimator(circle.fillAnimator);
                    cancelAnimator(circle.removeAnimator);
                    ++index;
                    circle.drawType = DrawType.DRAW_TYPE_STROKE_CIRCLE;
                }
            }
        }

        /**
         * Cancelling runs each animator's end listener, which nulls the reference so that a later
         * animated type starts fresh.
         */
        static void resetCircle(PinCircle circle) {
            cancelAnimator(circle.appearAnimator);
            cancelAnimator(circle.fillAnimator);
            cancelAnimator(circle.removeAnimator);
            circle.drawType = DrawType.DRAW_TYPE_STROKE_CIRCLE;
        }

        @Override
        public final String toString() {
            return "mLocalStartX:" + this.startX + ", mLocalRadius:" + this.radius + ",mLocalStrokeWidth:" + this.strokeWidth;
        }

        private HnPinEditText outer() {
            return HnPinEditText.this;
        }
    }


    /**
     * Changes only the circles between the old and new lengths. Example: a drop from 4 to 2 gives
     * circles 2 and 3 the oldType; a rise from 2 to 5 gives circles 2, 3 and 4 the newType. Equal
     * lengths change nothing.
     */
    private void updateCircles(DrawType oldType, DrawType newType, int textLength) {
        int removeIndex;
        int fillIndex;

        if (mLastTextLength > textLength) {
            removeIndex = textLength;
            while (true) {
                int previousTextLength = mLastTextLength;
                if (removeIndex >= previousTextLength) {
                    break;
                }
                PinCircle.setDrawType((PinCircle) mCircles.get(removeIndex), oldType);
                removeIndex++;
            }
        } else {
            fillIndex = mLastTextLength;
            while (true) {
                int previousTextLength = textLength;
                if (fillIndex >= previousTextLength) {
                    break;
                }
                PinCircle.setDrawType((PinCircle) mCircles.get(fillIndex), newType);
                fillIndex++;
            }
        }
    }


    /**
     * Brings up the keyboard for any non-null event. On up, cancel or outside it also moves the
     * cursor to the end, then it forwards the event to the caller's listener. Returns that
     * listener's result, or false when there is no listener or either argument is null.
     */
    static boolean handleTouch(HnPinEditText editText, View view, MotionEvent motionEvent) {
        boolean handled = false;
        if (view != null && motionEvent != null) {
            editText.showKeyboard();
            int action = motionEvent.getActionMasked();
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE || action == MotionEvent.ACTION_UP) {
                int position;

                if (editText.getText() == null) {
                    position = 0;
                } else {
                    position = editText.getText().length();
                }
                // Keep the cursor at the end of the input.
                editText.setSelection(position, position);
            }
            if (editText.mTouchListener != null) {
                handled = editText.mTouchListener.onTouch(view, motionEvent);
            }
        }
        return handled;
    }


    public HnPinEditText(Context context) {
        this(context, null);
    }

    public HnPinEditText(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.hnPinEditTextStyle);
    }

    public HnPinEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // Wraps the context with the widget theme before the superclass reads attributes, so the
        // defaults come from that theme.
        super(ThemeWrapper.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HwEditText), attributeSet, defStyleAttr);
        TypedArray array = super.getContext().obtainStyledAttributes(attributeSet, R.styleable.HnPinEditText, defStyleAttr, 0);
        // getDimension returns pixels, but these fallbacks are raw pixel values and are not scaled
        // by density.
        mBoundOffset = array.getDimension(R.styleable.HnPinEditText_hnViewBoundOffset, 5.0f);
        mCirclePadding = array.getDimension(R.styleable.HnPinEditText_hnCirclePadding, 24.0f);
        mCircleRadius = array.getDimension(R.styleable.HnPinEditText_hnCircleRadius, 6.0f);
        mCircleStroke = array.getDimension(R.styleable.HnPinEditText_hnCircleStroke, 1.5f);
        mPinViewHeight = array.getDimension(R.styleable.HnPinEditText_hnPinViewHeight, 12.0f);
        mCircleLeftOffset = array.getDimension(R.styleable.HnPinEditText_hnCircleLeftOffset, -5.0f);
        mCircleRightOffset = array.getDimension(R.styleable.HnPinEditText_hnCircleRightOffset, 2.5f);
        // Defaults to opaque black.
        mCircleColor = array.getColor(R.styleable.HnPinEditText_hnCircleColor, -16777216);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the fallback is 20sp converted to pixels.
        mPascalSize = array.getDimension(R.styleable.HnPinEditText_hnPasswordSize, TypedValue.applyDimension(2, 20.0f, this.getResources().getDisplayMetrics()));
        mIsShowPassword = array.getBoolean(R.styleable.HnPinEditText_hnIsShowPassword, false);
        array.recycle();
        setAccessibilityDelegate(new PinAccessibilityDelegate(this));
        // Runs after all the dimensions are read, because initCircles and the PinCircle
        // constructor depend on them.
        initCircles();
        mLengthFilters = new InputFilter[]{new InputFilter.LengthFilter(mPinCount)};
        setFilters(mLengthFilters);
        // Goes through super because this class's setOnTouchListener only stores the caller's
        // listener.
        super.setOnTouchListener(new PinTouchListener(this));
        disableTextSelection();
    }


    /**
     * Example with the defaults (radius 6, padding 24, offset 5, stroke 1.5): step 36, centres at
     * 11 + 36*i, and a passed radius of 6 - 0.75 = 5.25, so the centred stroke keeps the outer
     * edge at 6.
     */
    private void initCircles() {
        mCircleStep = mCirclePadding + mCircleRadius * 2;
        mCircles = new ArrayList(mPinCount);
        float circleStartX = mCircleRadius + mBoundOffset;
        float height = mCircleRadius - mCircleStroke / 2.0f;
        for (int i = 0; i < mPinCount; i++) {
            PinCircle circle = new PinCircle((i * mCircleStep) + circleStartX, height, mCircleStroke, i);
            mCircles.add(circle);
            // Links each circle to its left neighbour; only the first gets null, which the fill
            // end listener uses to detect the end of the chain.
            if (i > 0) {
                PinCircle.setPrevious(circle, (PinCircle) mCircles.get(i - 1));
            } else {
                PinCircle.setPrevious(circle, null);
            }
        }
    }


    /**
     * Clears the stored length before setText(null), so onTextChanged sees no change and leaves
     * the circles alone.
     */
    static void resetState(HnPinEditText editText) {
        editText.mLastTextLength = 0;
        editText.mHasError = false;
        editText.setText(null);
    }


    /**
     * Skips View.draw's other passes, such as the background. Because onDraw is also overridden,
     * the typed characters themselves are never drawn; only the circles are.
     */
    @Override
    public final void draw(Canvas canvas) {
        onDraw(canvas);
    }

    @Override
    public int getAutofillType() {
        // Returns View.AUTOFILL_TYPE_NONE, so this view offers no value for autofill.
        return 0;
    }


    @Override
    protected final void onDraw(Canvas canvas) {
        // Loops to mPinCount but checks the list size, so a count and list that differ cannot
        // index out of range.
        for (int i = 0; i < mPinCount; i += 1) {
            if (i >= 0 && i < mCircles.size() && mCircles.get(i) != null) {
                PinCircle.drawState((PinCircle) mCircles.get(i), canvas);
            }
        }
    }

    @Override
    public final boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
        // Handles IME_NULL, Done and Next. When fewer than mPinCount characters are entered, it
        // returns true, which consumes the action. Otherwise it forwards the action and returns
        // false whatever the caller's listener returns.
        if (action == EditorInfo.IME_NULL || action == EditorInfo.IME_ACTION_DONE || action == EditorInfo.IME_ACTION_NEXT) {
            CharSequence text = getText();
            if (text != null && text.length() < mPinCount) {
                return true;
            }

            if (mEditorActionListener != null) {
                mEditorActionListener.onEditorAction(textView, action, keyEvent);
            }
        }

        return false;
    }


    /**
     * Caps the default size but never enlarges it. Example with the defaults and 6 pins: 12 + 5*36
     * = 192 of content plus 2*5 margin gives a width of at most 202. The height is capped at the
     * larger of the diameter and mPinViewHeight, or at mPascalSize when digits are shown and it is
     * larger.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minWidth = getSuggestedMinimumWidth();
        int minHeight = getSuggestedMinimumHeight();
        mMeasuredWidth = getDefaultSize(minWidth, widthMeasureSpec);
        int measuredHeight = getDefaultSize(minHeight, heightMeasureSpec);

        float circleDiameter = mCircleRadius * 2.0f;
        float contentWidth = circleDiameter + ((mPinCount - 1) * mCircleStep);
        int minContentWidth = (int) (contentWidth + (mBoundOffset * 2.0f));

        float height = circleDiameter > mPinViewHeight ? circleDiameter : mPinViewHeight;
        if (height < mPascalSize && mIsShowPassword) {
            height = mPascalSize;
        }
        minHeight = (int) height;

        if (measuredHeight > minHeight) {
            measuredHeight = minHeight;
        }
        mMeasuredWidth = mMeasuredWidth > minContentWidth ? minContentWidth : mMeasuredWidth;
        setMeasuredDimension(mMeasuredWidth, measuredHeight);
    }


    @Override
    public final boolean onPreDraw() {
        return true;
    }

    @Override
    public final void onSelectionChanged(int selStart, int selEnd) {
        CharSequence text = getText();
        if (text != null) {
            int length = text.length();
            if (selStart != length || selEnd != length) {
                setSelection(length, length);
                return;
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (text != null && text.length() != mLastTextLength) {
            int textLength = text.length();
            if (mIsShowPassword) {
                updateCircles(DrawType.DRAW_TYPE_STROKE_CIRCLE, DrawType.DRAW_TYPE_NUMBER, textLength);
            } else {
                updateCircles(DrawType.DRAW_TYPE_REMOVE_DISAPPEAR_CIRCLE, DrawType.DRAW_TYPE_APPEAR_CIRCLE, textLength);
            }
            invalidate();
            mLastTextLength = text.length();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            showKeyboard();
        }
    }

    /**
     * Looks up the input method service once and caches it.
     */
    public final void showKeyboard() {
        requestFocus();
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (mInputMethodManager != null) {
            mInputMethodManager.showSoftInput(this, 0);
        }
    }

    /**
     * Cancels every circle's animation. For non-empty text, it leaves the entered circles solid
     * and gives the last one the error type; the error animation then shakes each circle leftward
     * through the previous links. The text is cleared at once while the circles keep animating on
     * their own. Example with 4 characters: circle 3 shakes, marks circle 2 halfway, and so on,
     * until circle 0's end resets everything.
     */
    public final void clearWithAnimation() {
        for (int i = 0; i < mCircles.size(); i++) {
            PinCircle.resetCircle((PinCircle) mCircles.get(i));
        }
        CharSequence text = getText();
        int length;
        if (text == null) {
            length = 0;
        } else {
            length = text.length();
        }
        if (length < 1) {
            return;
        }

        for (int firstIndex = 0; firstIndex < length; firstIndex++) {
            PinCircle.setDrawType((PinCircle) mCircles.get(firstIndex), DrawType.DRAW_TYPE_REMOVE_DISAPPEAR_CIRCLE);
        }
        for (int secondIndex = 0; secondIndex < length; secondIndex++) {
            PinCircle.setDrawType((PinCircle) mCircles.get(secondIndex), DrawType.DRAW_TYPE_SOLID_CIRCLE);
        }

        PinCircle.setDrawType((PinCircle) mCircles.get(length - 1), DrawType.DRAW_TYPE_ERROR_DISAPPEAR_CIRCLE);

        invalidate();
        // Zeroed before setText so the clear keeps the error type set above.
        mLastTextLength = 0;
        setText(null);
    }

    @Override
    public final void selectAll() {
        clearWithAnimation();
    }

    @Override
    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
    }

    /**
     * Redraws only when the colour actually changes.
     */
    public void setDrawColor(int color) {
        if (mCircleColor != color) {
            mCircleColor = color;
            invalidate();
        }
    }

    /**
     * Does nothing on empty text. Any change of the flag, including true to false, marks the last
     * entered circle for the error animation, which ends by clearing the text. With digits shown,
     * an error instead resets the flag and runs clearWithAnimation, which re-marks the circles
     * itself.
     */
    public void setError(boolean hasError) {
        CharSequence text = getText();
        int length;
        if (text == null) {
            length = 0;
        } else {
            length = text.length();
        }
        if (length < 1) {
            return;
        }

        if (mHasError != hasError) {
            PinCircle.setDrawType((PinCircle) mCircles.get(length - 1), DrawType.DRAW_TYPE_ERROR_DISAPPEAR_CIRCLE);
            mHasError = hasError;

            invalidate();
        }

        if (hasError && mIsShowPassword) {
            mHasError = false;
            clearWithAnimation();
        }
    }

    /**
     * Swaps the filter set. Existing text is kept; only later insertions are blocked or allowed.
     */
    public void setInputEnabled(boolean boo) {
        if (boo) {
            setFilters(mLengthFilters);
        } else {
            setFilters(mBlockingFilters);
        }
    }

    /**
     * Only triggers a new layout. Circles keep their current drawType until the next text change
     * assigns a new one.
     */
    public void setIsShowPassword(boolean isShowPassword) {
        mIsShowPassword = isShowPassword;
        requestLayout();
    }

    @Override
    public void setOnEditorActionListener(OnEditorActionListener editorActionListener) {
        super.setOnEditorActionListener(this);
        mEditorActionListener = editorActionListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener touchListener) {
        mTouchListener = touchListener;
    }

    public void setPinEnteredListener(PinEnteredListener pinEnteredListener) {
    }

    public void setPinType(PinType pinType) {

        // A null or unchanged type is ignored.
        if (mPinType != pinType && pinType != null) {
            mPinType = pinType;
            switch (pinType) {
                case PIN_TYPE_FOUR:
                    mPinCount = 4;
                    break;
                case PIN_TYPE_EIGHT:
                    mPinCount = 8;
                    break;
                case PIN_TYPE_SIX:
                    mPinCount = 6;
                    break;
                default:
                    break;
            }
            mLengthFilters = new InputFilter[]{new InputFilter.LengthFilter(mPinCount)};
            setFilters(mLengthFilters);
            // Rebuilds the circles for the new count. mLastTextLength is zeroed before
            // setText(null) so that onTextChanged does not walk the old length over the new list.
            // For example, going from 8 to 4 would otherwise index past the end.
            initCircles();
            mLastTextLength = 0;
            mHasError = false;
            setText(null);
            requestLayout();
            invalidate();
        }
    }
}
