/*
 * Draws a vertical alphabet index strip over a RecyclerView as an item decoration and turns
 * touches on that strip into jumps to the matching section of the list. The constructor attaches
 * the decoration and a scroll listener, loads sizes, colours and fonts, and builds the displayed
 * rows in initResources. The first onDrawOver with a measured view binds the layout manager, the
 * header-wrapping adapter and its SectionIndexer sections, then rebuilds the rows for the real
 * height. Scrolling keeps currentLetter in step with the first visible item, while
 * handleTouchEvent maps a touch y to a row, scrolls through buildSectionPositions and the indexer,
 * and notifies the listener with haptic feedback. A handler message hides the strip after a delay
 * unless cancelHide removes it first.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.uikit.hwrecyclerview.R;

import ui.list.AlphabetProvider;
import haptic.VibrationHelper;
import torrinia.logging.HnLogger;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class AlphaIndexScroller extends RecyclerView.ItemDecoration {
    private static final String TAG = "AlphaIndexScroller";
    /**
     * Entry drawn as a star drawable instead of text; fullIndexerLetters keeps it only when
     * showStar is set.
     */
    private static final String SEARCH_ICON_INDEXER_LOCAL_COMMON = "\u2606";
    /**
     * Placeholder row that stands for several letters folded together at small text levels;
     * matching and labels for it are resolved through fullIndexerLetters and the neighbouring
     * rows.
     */
    private static final String SEARCH_INDEXER_LOCAL_EXTENDED_ALPHABET_UNKNOWN = "\u2022";
    /**
     * While the state is ON a gesture on the strip is in progress, and onDrawOver switches rows to
     * active or invalid colours.
     */
    private static final int TOUCH_STATE_OFF = 0;
    private static final int TOUCH_STATE_ON = 1;

    /**
     * Last letter that triggered haptic feedback, so moving within one letter does not vibrate
     * again.
     */
    private String lastAnnouncedLetter;
    private RecyclerView recyclerView;
    private int topOffset = 0;
    private float textSize = 0;
    private Paint paint;
    /**
     * Rows drawn on the strip, built by initResources: "#" first, then the letters for the current
     * text level.
     */
    private List alphabet;
    private boolean isRtl; // 是否为从右到左布局
    private LinearLayoutManager layoutManager;
    private HeaderRecyclerView.HeaderWrapperAdapter adapter;
    private SectionIndexer sectionIndexer;
    /**
     * Section labels from the SectionIndexer, or a single " " entry when the indexer gives none;
     * rows are compared to them with the primary-strength collator.
     */
    private List sections;
    /**
     * 当前字母
     */
    private String currentLetter;
    private int listWidth;
    /**
     * 字母数量对应的最大高度
     */
    private int availableHeight;
    /**
     * 整体对应的最大高度
     */
    private int listMaxHeight;
    /**
     * For each alphabet row, the section index to scroll to; filled by buildSectionPositions on
     * the first jump.
     */
    private int[] sectionPositions;
    private Context context;
    private Typeface regularTypeface;
    private Typeface mediumTypeface;
    private AlphaIndexListener listener;
    private int touchSlop;
    private int touchState;
    private float itemSpacing;
    private boolean defaultTopGap = true;
    private int invalidTextColor;
    private int activeTextColor;
    private int inactiveTextColor;
    private int selectedTextColor;
    private int slidingBackgroundColor;
    /**
     * Pixels by which the text baseline is raised above the bottom of its row cell.
     */
    private int pixelShift;

    private int selectedIndex = 0;
    private int selectedBgSize;
    private int horizontalOffset = 0;
    private boolean vibrationEnabled;
    private boolean showStar;
    /**
     * Reference letter order from the full_alphabetic_indexer array, used to tell which letters
     * fall between two displayed rows.
     */
    private ArrayList fullIndexerLetters;
    private int minBottomGap = 0;
    private int bottomOffset;
    /**
     * Non-zero while the reveal animation runs; onDrawOver clears it once the last row has been
     * shown.
     */
    private long animationStart;
    private boolean animationEnding;
    /**
     * Number of rows revealed so far, counted from the bottom of the strip.
     */
    private int animationCount = 0;
    private int lastAction = -1;
    private MotionEvent lastEvent = null;
    private int selectedCornerRadius;
    private int centerX;
    /**
     * Zero until the first onDrawOver, which then binds the adapter and sections and recomputes
     * resources; once set, these values are only written in that branch.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private boolean topOffsetOverridden = false;
    private int overrideTopOffset = 0;
    private boolean sectionsEmpty;
    /**
     * The constructor sets PRIMARY strength, so letter comparisons ignore case and accents.
     */
    private Collator collator = Collator.getInstance();
    /**
     * Position of the current gesture's down event, reset to -1 when the gesture ends; later
     * events are accepted or rejected by where the gesture started.
     */
    private float touchDownX = -1, touchDownY = -1;

    /**
     * Message 1 is the delayed hide posted by scheduleHide; it tells the listener to hide and
     * redraws the list so the strip repaints.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 1 && listener != null) {
                listener.onHide();
                if (AlphaIndexScroller.this.recyclerView != null) {
                    AlphaIndexScroller.this.recyclerView.invalidate();
                }
            }
            super.handleMessage(msg);
        }
    };

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // For a GridLayoutManager, a scroll event with no movement along the axis getOrientation() selects
            // is ignored. The current letter is kept in that case.
            if (rv != null && rv.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) rv.getLayoutManager();
                if (gridLayoutManager.getOrientation() == 1 && dy == 0) {
                    return;
                } else if (gridLayoutManager.getOrientation() == 0 && dx == 0) {
                    return;
                }
            }
            AlphaIndexScroller.this.updateCurrentLetterFromPosition();
        }
    };

    /**
     * Maps the first visible item, minus the adapter's header rows and clamped at 0, to its
     * section and takes that section's label as currentLetter. Example: first visible 3 with 2
     * headers asks the indexer for position 1. An out-of-range section index is only logged and
     * the previous letter stays.
     */
    private void updateCurrentLetterFromPosition() {
        if (layoutManager != null && adapter != null) {
            int adjustedStart = Math.max(0, layoutManager.findFirstVisibleItemPosition() - adapter.getHeaderCount());
            if (sectionIndexer != null && sections != null) {
                int index = sectionIndexer.getSectionForPosition(adjustedStart);
                if (index >= 0 && index < sections.size()) {
                    Object sectionObj = (sections.get(index));
                    this.currentLetter = sectionObj instanceof String ? (String) sectionObj : null;
                } else {
                    HnLogger.info(TAG, "Invalid index: " + index + " get from position: " + adjustedStart);
                }
            }
        }
    }

    /**
     * 画星形
     */
    private void drawStar(Canvas canvas, int letterIndex, boolean isHighlight) {
        if (context == null) {
            return;
        }

        // Each row occupies textSize + itemSpacing pixels from topOffset, and the star is a
        // textSize square after the spacing gap. Example: topOffset 100, textSize 30, spacing 10,
        // row 2 gives a square from y 190 to 220.
        float start = topOffset + (letterIndex * (textSize + itemSpacing));
        Rect rect = new Rect((int) (centerX - textSize / 2),
                (int) (start + itemSpacing),
                (int) (centerX + textSize / 2),
                (int) (start + itemSpacing + textSize));
        Drawable drawable;
        // The drawable is fetched from resources on every draw.
        if (isHighlight) {
            drawable = context.getResources().getDrawable(R.drawable.ic_star_highlight, null);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.ic_star_normal, null);
        }
        drawable.setBounds(rect);
        drawable.draw(canvas);
    }

    private void drawLetter(Canvas canvas, Paint paint, int letterIndex) {
        if (alphabet == null) {
            return;
        }
        // The baseline is the bottom of the row's cell lifted by pixelShift; with the numbers
        // above, row 2 ends at 220. The paint's CENTER alignment centres the text on centerX.
        float end = topOffset + ((letterIndex + 1) * (textSize + itemSpacing));
        String letter = (String) alphabet.get(letterIndex);
        // A specific character is stripped from the label before it is drawn.
        letter = letter.replace("\u5283", "");
        canvas.drawText(letter, centerX, end - pixelShift, paint);
    }

    /**
     * 绘制单个字母或星形
     */
    private void drawItem(Canvas canvas, Paint paint, int index, boolean isSelected) {
        // Star entries use the drawable and ignore the paint's colour and typeface.
        if (alphabet != null && SEARCH_ICON_INDEXER_LOCAL_COMMON.equals(alphabet.get(index))) {
            drawStar(canvas, index, isSelected);
        } else {
            drawLetter(canvas, paint, index);
        }
    }

    /**
     * 构造方法
     *
     * @param context      上下文
     * @param recyclerView recyclerView
     */
    public AlphaIndexScroller(Context context, RecyclerView recyclerView) {

        // A new instance starts with a null recyclerView field, so this branch only runs when null
        // is passed; a previously attached view would lose both the decoration and the scroll
        // listener before the new one gets them.
        if (this.recyclerView == recyclerView) {
            HnLogger.info(TAG, "attachToRecyclerView: return");
        } else {
            if (this.recyclerView != null) {
                this.recyclerView.removeItemDecoration(this);
                this.recyclerView.removeOnScrollListener(mOnScrollListener);
            }

            this.recyclerView = recyclerView;

            if (this.recyclerView != null) {
                this.recyclerView.addItemDecoration(this);
                this.recyclerView.addOnScrollListener(mOnScrollListener);
            }
        }
        // Without a context the alphabet, colours, fonts and sizes stay unset, so the strip has no
        // rows to draw.
        if (context == null) {
            HnLogger.info(TAG, "init: context is null");
            return;
        }
        this.context = context;
        Locale locale = Locale.getDefault();
        // RTL is decided once, from the default locale at construction, and puts the strip at the
        // left edge.
        int layoutDirection = TextUtils.getLayoutDirectionFromLocale(locale);
        isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL;
        // Scaled touch slop decides when a move has gone far enough from the down point to jump
        // again.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        vibrationEnabled = true;

        Resources r = context.getResources();
        listWidth = r.getDimensionPixelSize(R.dimen.alphaScroller_listview_width);

        listMaxHeight = r.getDimensionPixelSize(R.dimen.alphaScroller_listview_max_height);

        pixelShift = r.getDimensionPixelSize(R.dimen.alphaScroller_pixel_shift);

        initPaint();
        if (this.context != null) {
            // Zero counts as not set, so a colour already stored is kept; at construction the
            // fields are still zero and the resource colours are used.
            activeTextColor = activeTextColor == 0 ?
                    this.context.getResources().getColor(R.color.alpha_scroller_active_text) : activeTextColor;
            inactiveTextColor = inactiveTextColor == 0 ?
                    this.context.getResources().getColor(R.color.alpha_scroller_inactive_text) : inactiveTextColor;
            selectedTextColor = selectedTextColor == 0 ?
                    this.context.getResources().getColor(R.color.alpha_scroller_selected_text) : selectedTextColor;
            slidingBackgroundColor = slidingBackgroundColor == 0 ?
                    this.context.getResources().getColor(R.color.alpha_scroller_sliding_text_background) :
                    slidingBackgroundColor;
            invalidTextColor = this.context.getResources().getColor(R.color.alpha_scroller_invalid_text);
            mediumTypeface = Typeface.create(this.context.getString(R.string.magic_text_font_family_medium),
                    Typeface.NORMAL);
            regularTypeface = Typeface.create(this.context.getString(R.string.magic_text_font_family_regular),
                    Typeface.NORMAL);
        }

        // Builds the alphabet before the view is measured; onDrawOver repeats this once the view
        // has a size, since the text level depends on the height.
        initResources(context);

        touchState = TOUCH_STATE_OFF;
        collator.setStrength(Collator.PRIMARY);
    }

    /**
     * Posts message 1 to hide the strip after 3000 ms; cancelHide removes it if the user touches
     * the strip again first.
     */
    public void scheduleHide() {
        handler.sendEmptyMessageDelayed(1, 3000);
    }


    /**
     * 设置是否显示Star
     *
     * @param show 是否展示*
     */
    public void setShowStar(boolean show) {
        // Read only when initResources runs, so it takes effect on the next rebuild of the letter
        // tables.
        this.showStar = show;
    }

    public void setListener(AlphaIndexListener listener) {
        this.listener = listener;
    }

    protected void setHorizontalOffset(int horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
    }

    /**
     * setOverrideTopOffset
     *
     * @param overrideTopOffset overrideTopOffset
     */
    protected void setOverrideTopOffset(int overrideTopOffset) {
        // Stores the given value only if setTopOffsetOverridden(true) was called first; otherwise
        // it copies the current topOffset. computeTextSizeLevel then uses it as the top offset,
        // floored at minBottomGap.
        this.overrideTopOffset = topOffsetOverridden ? overrideTopOffset : topOffset;
    }

    /**
     * set colors
     *
     * @param colors colors
     */
    public void setColors(int[] colors) {
        // Expected order is inactive, active, selected, sliding background; an array of more than
        // four entries is ignored as a whole.
        if (colors.length > 4) {
            return;
        }
        activeTextColor = colors[1];
        inactiveTextColor = colors[0];
        selectedTextColor = colors[2];
        slidingBackgroundColor = colors[3];
    }

    protected void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    // 是否需要覆盖画布顶部值
    protected void setTopOffsetOverridden(boolean topOffsetOverridden) {
        // When true, computeTextSizeLevel takes overrideTopOffset instead of centring the strip
        // vertically, and leaves bottomOffset unchanged.
        this.topOffsetOverridden = topOffsetOverridden;
    }

    /**
     * 设置MarginTop是否采用系统默认间距
     *
     * @param defaultTopGap 是否采用系统默认间距
     */
    public void setDefaultTopGap(boolean defaultTopGap) {
        // Chooses between the default and the alternative top-gap dimension; read by
        // initResources.
        this.defaultTopGap = defaultTopGap;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent) {

        // First draw with a measured parent: binds the layout manager and adapter, reads the
        // sections, seeds currentLetter with the first row and then with the first visible item,
        // and rebuilds the alphabet for the real height.
        if (viewWidth == 0 || viewHeight == 0) {
            if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            }
            if (parent.getAdapter() instanceof HeaderRecyclerView.HeaderWrapperAdapter) {
                adapter = (HeaderRecyclerView.HeaderWrapperAdapter) parent.getAdapter();
            }
            if (adapter == null) {
                HnLogger.info(TAG, "initProperties: mAdapter is null");
            } else {
                if (adapter.getInnerAdapter() instanceof SectionIndexer) {
                    sectionIndexer = (SectionIndexer) adapter.getInnerAdapter();
                }
                Object[] sectionsArr = sectionIndexer != null
                        ? (Object[]) sectionIndexer.getSections() : null;
                String emptyStrArr[] = {" "};
                sectionsArr = (sectionsArr == null ? emptyStrArr : sectionsArr);
                sections = Arrays.asList(sectionsArr);
                currentLetter = alphabet != null ? (String) alphabet.get(0) : "";
                updateCurrentLetterFromPosition();
            }

            int width = parent.getWidth();
            int height = parent.getHeight();
            viewWidth = width;
            viewHeight = height;
            initResources(context);
        }
        // A non-zero animationStart selects the reveal animation; otherwise the full strip is
        // drawn.
        boolean isAnimating = animationStart != 0L;
        if (isAnimating) {
            if (canvas == null) {
                HnLogger.info(TAG, "drawTextWithAnimation canvas is null");
                return;
            }
            if (alphabet == null || context == null) {
                return;
            }

            // Keeps redrawing every 5 ms until the frame that reveals the last row.
            if (!animationEnding && recyclerView != null) {
                recyclerView.postInvalidateDelayed(5L);
            }

            updateLayoutMetrics(false);

            if (paint == null) {
                initPaint();

                if (paint == null) {
                    return;
                }

            }

            final Paint targetPaint = paint;
            // All revealed rows use the inactive resource colour during the animation.
            targetPaint.setColor(
                    context.getResources().getColor(R.color.alpha_scroller_inactive_text));
            targetPaint.setTextSize(textSize);

            // Each frame draws the bottom animationCount rows. Example: 27 rows and animationCount
            // 5 draws rows 22 to 26.
            if (animationCount <= alphabet.size() && alphabet != null) {
                for (int i = alphabet.size() - 1; i >= alphabet.size() - animationCount; --i) {
                    drawItem(canvas, targetPaint, i, false);
                }
            }

            //画中间高亮字母
            if (animationCount >= alphabet.size()) {
                int currentIndex = findCurrentIndex();
                if (currentIndex != -1) {
                    //画字
                    targetPaint.setColor(selectedTextColor);
                    targetPaint.setTypeface(mediumTypeface);
                    drawItem(canvas, targetPaint, currentIndex, true);
                }
                // Reset after the frame that drew every row and the highlight, so the next draw
                // takes the static path.
                animationEnding = false;
                animationStart = 0L;
                animationCount = 0;
            } else {
                // Another frame is still due; animationEnding marks the frame that draws all rows,
                // which stops the 5 ms reposting.
                ++animationCount;
                animationEnding = (animationCount == alphabet.size());
            }
        } else {
            if (canvas == null) {
                HnLogger.info(TAG, "draw canvas is null");
                return;
            }

            updateLayoutMetrics(false);

            if (paint == null) {
                initPaint();

                if (paint == null) {
                    return;
                }
            }

            final Paint targetPaint = paint;
            targetPaint.setTextSize(textSize);
            targetPaint.setTypeface(regularTypeface);
            // Without a touch every row uses the inactive colour.
            targetPaint.setColor(touchState == TOUCH_STATE_ON ?
                    activeTextColor : inactiveTextColor);
            if (null != alphabet) {
                int len = alphabet.size();
                for (int i = 0; i < len; i++) {
                    // During a touch each non-star row is recoloured on its own: active when a
                    // section exists for it, invalid otherwise.
                    if (touchState == TOUCH_STATE_ON
                            && !SEARCH_ICON_INDEXER_LOCAL_COMMON.equals((String) alphabet.get(i))) {
                        targetPaint.setColor(isLetterInSections(i, (String) alphabet.get(i)) ?
                                activeTextColor : invalidTextColor);
                    }
                    drawItem(canvas, targetPaint, i, false);
                }
            }
            //画中间高亮字母
            int currentIndex = findCurrentIndex();
            if (currentIndex != -1) {
                //画字
                targetPaint.setColor(selectedTextColor);
                targetPaint.setTypeface(mediumTypeface);
                // The current row is drawn again on top in the selected colour and medium
                // typeface.
                if (alphabet != null
                        && SEARCH_ICON_INDEXER_LOCAL_COMMON.equals(
                                (String) alphabet.get(currentIndex))) {
                    drawStar(canvas, currentIndex, true);
                } else {
                    boolean isNeedSelected = false;
                    // The rounded background only appears while a down or move that started inside
                    // the strip is active, or while the listener reports an animation.
                    if ((lastAction == MotionEvent.ACTION_DOWN || lastAction == MotionEvent.ACTION_MOVE)
                            && lastEvent != null) {
                        isNeedSelected = isTouchInside(touchDownX);
                    }
                    if ((!isNeedSelected || context == null) && (listener == null || !listener.isAnimating())) {
                        drawLetter(canvas, targetPaint, currentIndex);
                    } else {
                        //画圆圈
                        targetPaint.setColor(slidingBackgroundColor);
                        // centerY is the bottom of the row's cell. The background is a
                        // selectedBgSize square centred on centerX and on the text cell: with
                        // textSize 30 and selectedBgSize 48 it reaches 9 px past the cell above
                        // and below.
                        float centerY = topOffset + (currentIndex + 1) * (textSize + itemSpacing);
                        RectF bgRect = new RectF(centerX - selectedBgSize / 2f,
                                centerY - textSize - (selectedBgSize - textSize) / 2f,
                                centerX + textSize / 2f + (selectedBgSize - textSize) / 2f,
                                centerY + (selectedBgSize - textSize) / 2f);
                        canvas.drawRoundRect(bgRect, selectedCornerRadius, selectedCornerRadius, targetPaint);

                        targetPaint.setColor(selectedTextColor);
                        targetPaint.setTypeface(mediumTypeface);
                        drawLetter(canvas, targetPaint, currentIndex);
                    }
                }
            }
        }
    }

    /**
     * Derives per-row spacing from the height left for the strip and the column centre from the
     * list width. Spacing is recomputed only when textSize or itemSpacing is still zero, or when
     * forced.
     */
    private void updateLayoutMetrics(boolean forceAdaptDigitSize) {
        if (recyclerView == null || context == null) {
            return;
        }

        int availableSpace = recyclerView.getWidth();
        // Uses the view height minus both offsets, capped by availableHeight from
        // computeTextSizeLevel.
        int maxHeight =
                Math.min(recyclerView.getHeight() - bottomOffset - topOffset, availableHeight);

        if (textSize == 0 || forceAdaptDigitSize
                || (itemSpacing == 0 && alphabet != null)) {
            // Example: 810 px for 27 rows gives 30 px per row; with textSize 30 the spacing would
            // be 0, so it becomes 30 / 8 = 3.75.
            float itemHeight = (float) maxHeight / alphabet.size();
            textSize = context.getResources().getDimensionPixelSize(R.dimen.magic_text_size_body3);
            itemSpacing = itemHeight - textSize;
            // 间距为0时使用字体大小的八分之一
            itemSpacing = (itemSpacing == 0) ? textSize / 8 : itemSpacing;
        }
        int left = availableSpace - listWidth;
        int halfWidth = listWidth / 2;

        // RTL puts the column at the left edge, moved right by horizontalOffset; otherwise it sits
        // at the right edge, moved left. Example: width 1080 and listWidth 48 give centerX 1056
        // minus the offset.
        if (isRtl) {
            centerX = halfWidth + horizontalOffset;
        } else {
            centerX = left + halfWidth - horizontalOffset;
        }
    }

    /**
     * Tells whether row entry a at rowIndex stands for letter b. For the placeholder row, b
     * matches when its position in fullIndexerLetters lies strictly between those of the
     * neighbouring rows; the previous row counts only from row 2 on, and a missing next row leaves
     * the upper end open.
     */
    private boolean letterMatches(final String a, final int rowIndex, final String b) {

        if (fullIndexerLetters != null && alphabet != null && SEARCH_INDEXER_LOCAL_EXTENDED_ALPHABET_UNKNOWN.equals(a)
                && rowIndex >= 0 && rowIndex < alphabet.size()) {
            int start = -1;
            int end = Integer.MAX_VALUE;
            if (rowIndex - 1 > 0) {
                start = fullIndexerLetters.indexOf(alphabet.get(rowIndex - 1));
            }
            if (rowIndex + 1 < alphabet.size()) {
                end = fullIndexerLetters.indexOf(alphabet.get(rowIndex + 1));
            }

            // Example: the previous row at full index 4 and the next at 9 accept letters at
            // indexes 5 to 8.
            int index = fullIndexerLetters.indexOf(b);
            if (index != -1 && index > start && index < end) {
                return true;
            }
            return false;
        }
        // Other entries need equal length and then either primary collator equality or a
        // full-width Latin capital b whose half-width form equals a.
        if (a != null && b != null) {
            if (a.length() != b.length()) {
                return false;
            }
            if (collator.equals(a, b)) {
                return true;
            }
            char a0 = a.charAt(0);
            char b0 = b.charAt(0);

            // 全角字符与对应的半角字符视为相同
            if (b0 < '\uff21' || b0 > 65538 || a0 != b0 - 0xFF21 + 'A') {
                return false;
            }
            return true;
        } else {
            HnLogger.info(TAG, "equalsChar a==null : " + (a == null) + ", b==null : " + (b == null));
        }

        return false;
    }

    /**
     * Row 0 returns the first section; any other row looks up the row above among the sections and
     * returns the section after it. Example: rows #, A, placeholder, M and sections A, B, M give B
     * for row 2. Returns null when out of range, not found, or not a String.
     */
    private String getSectionLabel(int position) {
        if (alphabet == null || sections == null) {
            return null;
        }

        if (position < 0 || position >= alphabet.size()) {
            return null;
        }
        Object section = null;
        if (position == 0) {
            section = !sections.isEmpty() ? sections.get(0) : null;
        } else if (position - 1 <= alphabet.size() - 1) {
            String key = (String) alphabet.get(position - 1);
            int sectionIndex = sections.indexOf(key);
            if (sectionIndex != -1 && sectionIndex + 1 <= sections.size() - 1) {
                section = sections.get(sectionIndex + 1);
            }
        }
        if (section instanceof String) {
            return (String) section;
        }

        return null;
    }

    /**
     * Only x is checked: in RTL it must lie within the first listWidth pixels, otherwise within
     * the last listWidth pixels of viewWidth.
     */
    final boolean isTouchInside(float x) {
        if (isRtl) {
            return (x > 0 && x < listWidth);
        } else {
            return (x > viewWidth - listWidth);
        }
    }

    private void evaluateSelection() {
        // Logs when the adapter state needed for a selection is not bound yet.
        if (layoutManager == null || adapter == null || alphabet == null) {
            HnLogger.info(TAG, "evaluate: mLayoutManager or mAdapter or mAlphabetUsed is null");
        } else {
            String s = (String) alphabet.get(selectedIndex);
            isLetterInSections(selectedIndex, s);
        }
    }

    /**
     * Returns the first row that matches currentLetter, or -1 when none does or currentLetter has
     * no section. The section check passes selectedIndex, which only matters when currentLetter is
     * the placeholder.
     */
    private int findCurrentIndex() {
        if (alphabet == null) {
            return -1;
        }

        int len = alphabet.size();
        for (int i = 0; i < len; ++i) {
            String s = (String) alphabet.get(i);

            if (letterMatches(s, i, currentLetter) && isLetterInSections(selectedIndex, currentLetter)) {
                return i;
            }
        }

        return -1; // Not found.
    }

    /**
     * Jumps the list to the section of selectedIndex, updates currentLetter and notifies the
     * listener; rows without a section return early and the list does not move.
     */
    private void scrollToSelection(MotionEvent event) {
        // 没有section事件则不处理
        if (sectionIndexer == null || alphabet == null) {
            return;
        }

        if (selectedIndex < 0 || selectedIndex >= alphabet.size()) {
            return;
        }

        // 根据滚轮的选择判断列表跳转的位置
        if (!doesSectionExist(selectedIndex, (String) this.alphabet.get(selectedIndex))) {

            return;
        }
        if (sections != null && sections.size() > 0 && sectionIndexer != null && alphabet != null
                && sections != null && recyclerView != null) {
            // Section positions are built once, on the first jump, from the sections read in
            // onDrawOver.
            if (sectionPositions == null || sectionPositions.length <= 0) {
                buildSectionPositions(sections);
            }

            // 滚动到指定索引对应section
            int pos = sectionIndexer.getPositionForSection(sectionPositions[selectedIndex]);
            // A section with no position resolves to the last inner item: -1 plus the inner item
            // count.
            if (pos == -1) {
                int firstMatch = adapter != null ? adapter.getInnerAdapter().getItemCount() : 0;
                pos += firstMatch;
            }
            // Header rows from the wrapper precede the inner items, so they are added to reach the
            // adapter position.
            pos += adapter == null ? 0 : adapter.getHeaderCount();
            // Row 0 and the row equal to the first section both scroll to the very top, headers
            // included.
            if (selectedIndex == 0) {
                pos = 0;
            }
            if ((alphabet.get(selectedIndex)).equals(sections.get(0))) {
                pos = 0;
            }
            if (layoutManager != null) {
                boolean isBlurPattern = recyclerView instanceof HwAlphaIndexerRecyclerView
                        ? ((HwAlphaIndexerRecyclerView) recyclerView).isUseForBlurPattern() : false;
                // The blur variant scrolls flush to the top; otherwise the offset is the negative
                // top padding.
                if (isBlurPattern) {
                    layoutManager.scrollToPositionWithOffset(pos, 0);
                } else {
                    layoutManager.scrollToPositionWithOffset(pos, -recyclerView.getPaddingTop());
                }
            }
            if (listener != null) {
                listener.onScrollTo();
            }
        }

        if (alphabet != null && !thereExistIndexOutOfBound(selectedIndex, alphabet.size())) {
            String s = (String) alphabet.get(selectedIndex);
            if (s != null) {
                // The placeholder cannot be shown as a letter, so the section label it resolves to
                // is used instead.
                if (SEARCH_INDEXER_LOCAL_EXTENDED_ALPHABET_UNKNOWN.equals(s)) {
                    s = getSectionLabel(selectedIndex);
                }
                currentLetter = s;
            }
        }
        if (sections != null && sections.size() <= 1) {
            if (recyclerView != null) {
                recyclerView.invalidate();
            }
        }

        if (isLetterInSections(selectedIndex, currentLetter)) {
            // atLastItem is true when the first and last items are both visible, meaning the whole
            // list fits on screen, or when the manager or adapter is missing.
            boolean atLastItem = layoutManager == null || adapter == null
                    || (layoutManager.findFirstVisibleItemPosition() == 0 && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1);
            notifyLetterChanged(event, currentLetter, true, atLastItem);
        }
    }

    /**
     * Bounds-checks the row before the section lookup.
     */
    private boolean doesSectionExist(final int index, final String letter) {
        if (thereExistIndexOutOfBound(index, alphabet.size())) {
            return false;
        } else {
            return isLetterInSections(index, letter);
        }
    }

    private boolean thereExistIndexOutOfBound(final int letterIndex, final int uniqueLetters) {
        return letterIndex < 0 || letterIndex >= uniqueLetters;
    }

    /**
     * Placeholder rows count as present when getSectionLabel finds a section after the row above;
     * other letters need a section equal under the primary collator, so "a" matches section "A".
     */
    public boolean isLetterInSections(int letterIndex, final String letter) {
        if (letter == null || sections == null) {
            return false;
        }

        if (letter.equals(SEARCH_INDEXER_LOCAL_EXTENDED_ALPHABET_UNKNOWN)) {
            String s = getSectionLabel(letterIndex);
            return !(s == null);
        }

        if (sections != null) {
            for (Object sec : sections) {
                if (sec instanceof String && collator.equals((String) sec, letter)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据分组数据计算每个索引字母对应的分组位置
     *
     * @param sectionArray 分组数据
     */
    protected void buildSectionPositions(List sectionArray) {

        // Also replaces sections with the given list and sets sectionsEmpty, which makes
        // handleTouchEvent consume touches without acting.
        sections = sectionArray;
        sectionsEmpty = false;

        if (sectionArray == null || sectionArray.size() <= 0) {
            sectionsEmpty = true;
            return;
        }
        if (this.alphabet == null) {
            return;
        }

        // A leading "@" section is skipped.
        int startingSection;
        if ("@".equals(sectionArray.get(0))) {
            startingSection = 1;
        } else {
            startingSection = 0;
        }

        sectionPositions = new int[this.alphabet.size()];
        // Walks rows and sections together: a matching row takes the current section and advances;
        // a row with no section of its own points at the next section some row names; a section no
        // row names is skipped and the same row retried. Example: rows #, A, B, C and sections A,
        // C give 0, 0, 1, 1.
        for (int i = 0; this.alphabet.size() > i; ++i) {
            // Once sections are used up, the remaining rows point at the last section.
            if (sectionArray.size() <= startingSection) {
                sectionPositions[i] = startingSection - 1;
            } else if (letterMatches((String) this.alphabet.get(i), i, sectionArray.get(startingSection).toString())) {
                sectionPositions[i] = startingSection;
                int letterCount = 1;
                if (fullIndexerLetters != null && alphabet != null
                        && SEARCH_INDEXER_LOCAL_EXTENDED_ALPHABET_UNKNOWN.equals(alphabet.get(i))
                        && startingSection <= sectionArray.size() - 1) {
                    // 圆点可对应多个分组，统计其覆盖的分组数量
                    for (int j = 1; j + startingSection < sectionArray.size(); j++) {
                        if (i < 0 || i + 1 >= alphabet.size()) {
                            break;
                        }
                        int nextIndex = fullIndexerLetters.indexOf(alphabet.get(i + 1));
                        int sectionIndex = fullIndexerLetters.indexOf(sectionArray.get(startingSection + j).toString());
                        if (nextIndex > sectionIndex) {
                            letterCount++;
                            continue;
                        }
                        break;
                    }
                }
                startingSection += letterCount;
            } else {
                String displayableLetter = sectionArray.get(startingSection).toString();
                boolean skipSection;
                if (!" ".equals(displayableLetter) && !"@".equals(displayableLetter)) {
                    boolean thereExist;
                    if (alphabet == null) {
                        thereExist = false;
                    } else {
                        // Expands each placeholder row into the space-separated letters at the
                        // same index of fullIndexerLetters before looking the section up.
                        List<String> mAlphabet = new ArrayList<>();
                        int model = alphabet.size();
                        for (int k = 0; k < model; k++) {
                            if (((String) alphabet.get(k)).equals(
                                    SEARCH_INDEXER_LOCAL_EXTENDED_ALPHABET_UNKNOWN) && fullIndexerLetters != null) {
                                String jumpLetter = (String) fullIndexerLetters.get(k);
                                mAlphabet.addAll(Arrays.asList(jumpLetter.split(" ")));
                            } else {
                                mAlphabet.add((String) alphabet.get(k));
                            }
                        }
                        thereExist = mAlphabet.contains(displayableLetter);
                    }
                    skipSection = !thereExist;
                } else {
                    skipSection = true;
                }

                if (skipSection) {
                    // 跳过该分组，并对当前字母重新匹配
                    ++startingSection;
                    --i;
                } else {
                    sectionPositions[i] = startingSection;
                }
            }
        }
    }

    /**
     * Centres a strip of at most listMaxHeight by setting equal top and bottom offsets, unless the
     * top is overridden; the blur variant shifts it down by half the top padding. It then buckets
     * how many text heights fit into availableHeight into 28, 18, 14, 10 or 6, which initResources
     * uses to pick the alphabet.
     */
    private int computeTextSizeLevel() {
        if (recyclerView == null) {
            return 0;
        }
        // Example: height 2000 and listMaxHeight 1200 give offsets of 400 when that exceeds
        // minBottomGap.
        int maxHeightGap = (recyclerView.getHeight() - listMaxHeight) / 2;

        if (!topOffsetOverridden) {
            topOffset = Math.max(maxHeightGap, minBottomGap);
            bottomOffset = topOffset;
            boolean isBlurPattern = recyclerView instanceof HwAlphaIndexerRecyclerView
                    ? ((HwAlphaIndexerRecyclerView) recyclerView).isUseForBlurPattern() : false;
            if (isBlurPattern) {
                topOffset += recyclerView.getPaddingTop() / 2;
                bottomOffset -= recyclerView.getPaddingTop() / 2;
            }
        } else {
            topOffset = Math.max(overrideTopOffset, minBottomGap);
        }

        int sliderHeight = recyclerView.getMeasuredHeight() - topOffset - bottomOffset;

        boolean isBlurPattern = recyclerView instanceof HwAlphaIndexerRecyclerView
                ? ((HwAlphaIndexerRecyclerView) recyclerView).isUseForBlurPattern() : false;
        if (!isBlurPattern) {
            int padding = recyclerView.getPaddingBottom() + recyclerView.getPaddingTop();
            sliderHeight = sliderHeight - padding;
        }
        // availableHeight also caps the height that updateLayoutMetrics divides among rows.
        availableHeight = Math.min(sliderHeight, listMaxHeight);
        int textSizeLevel;
        if (textSize != 0) {
            textSizeLevel = (int) (availableHeight / textSize);
        } else {
            textSizeLevel = 28;
        }

        // Example: 1000 px with textSize 30 fits 33 rows, giving 28; 20 rows give 18. A zero
        // textSize starts at 28, which falls into the 18 bucket.
        if (textSizeLevel > 28) {
            textSizeLevel = 28;
        } else if (textSizeLevel > 12) {
            textSizeLevel = 18;
        } else if (textSizeLevel > 10) {
            textSizeLevel = 14;
        } else if (textSizeLevel > 8) {
            textSizeLevel = 10;
        } else  {
            textSizeLevel = 6;
        }

        return textSizeLevel;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Centre alignment lets drawLetter pass centerX directly. The zero alpha is replaced by
        // each later setColor, which takes alpha from the colour.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setAlpha(0);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (null != context) {
            Typeface typeface = Typeface.create(context.getResources().getString(R.string.magic_text_font_family_regular), Typeface.NORMAL);
            paint.setTypeface(typeface);
        }

    }

    /**
     * 处理索引条的触摸事件
     *
     * @param event 触摸事件
     * @return 事件是否被索引条消费
     */
    public boolean handleTouchEvent(MotionEvent event) {
        // A gesture belongs to the strip only if its down event lands inside; every later event is
        // judged by that stored x.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            event.getY();
            if (isTouchInside(x)) {
                touchDownX = event.getX();
            }
        }
        if (!isTouchInside(touchDownX)) {
            return false;
        }
        // With no sections the touch is consumed, but nothing is selected or scrolled.
        if (sectionsEmpty) {
            touchState = TOUCH_STATE_OFF;
            return true;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            cancelHide();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scheduleHide();
        }
        lastEvent = event;
        lastAction = event.getAction();

        // 根据触摸位置计算选中的字母
        float y = event.getY();
        int index = 0;
        if (alphabet != null) {
            int size = alphabet.size();
            float offsetY = y - topOffset;
            if (offsetY >= 0) {
                // The touch y is scaled over the strip height between the offsets and clamped to
                // the last row; touches above the strip select row 0. Example: viewHeight 1000,
                // offsets 100, 27 rows and y 500 give 400 / 800 * 27 = 13.5, row 13.
                int position = (int) (offsetY / (viewHeight - topOffset - bottomOffset) * size);
                if (position >= 0) {
                    index = Math.min(position, size - 1);
                }
            }
        }
        selectedIndex = index;

        if (lastAction == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
            touchState = TOUCH_STATE_ON;
            evaluateSelection();
            scrollToSelection(event);
        } else if (lastAction == MotionEvent.ACTION_MOVE) {
            // A move closer than the touch slop to the down y updates selectedIndex but does not
            // scroll.
            if (Math.abs(event.getY() - touchDownY) >= touchSlop) {
                evaluateSelection();
                scrollToSelection(event);
            }
        } else {
            // Up or cancel ends the gesture, restores normal colours and reports the current
            // letter with isShow false.
            touchDownX = -1;
            touchDownY = -1;
            touchState = TOUCH_STATE_OFF;
            if (recyclerView != null) {
                recyclerView.invalidate();
            }
            notifyLetterChanged(event, currentLetter, false, true);
        }
        return true;
    }

    /**
     * 处理字母切换时的震动反馈
     *
     * @param event 手势触发事件
     * @param letter 目标字母
     * @param isShow 是否显示选中的弹框
     * @param isLastItem 是否滚动到最后一项了
     */
    private void notifyLetterChanged(MotionEvent event, String letter, boolean isShow,
                                     boolean isLastItem) {
        // The listener hears every non-empty letter, star included; vibration is skipped for the
        // star and for a letter already announced.
        if (listener != null && !TextUtils.isEmpty(letter)) {
            listener.onTouch();
            if (letter != null && !SEARCH_ICON_INDEXER_LOCAL_COMMON.equals(letter)) {
                if (vibrationEnabled && !letter.equals(lastAnnouncedLetter)) {
                    if (recyclerView != null) {
                        String mode = VibrationHelper.getHapticMode();
                        // Without a haptic mode, with an unsupported one or without an event, one
                        // fixed feedback constant is used; otherwise the choice depends on the
                        // sign of the event's vertical velocity.
                        boolean canHapticfeedback = TextUtils.isEmpty(mode)
                                || "unsupport".equals(mode)
                                || event == null;
                        if (canHapticfeedback) {
                            VibrationHelper.performHapticFeedback(
                                    recyclerView,
                                    7);
                        } else {
                            // The tracker is fed only this event and is recycled after reading the
                            // velocity.
                            VelocityTracker velocityTracker = VelocityTracker.obtain();
                            velocityTracker.addMovement(event);
                            velocityTracker.computeCurrentVelocity(
                                    1000,
                                    1000.0F);
                            int vy = (int) velocityTracker.getYVelocity();
                            if (vy <= 0) {
                                VibrationHelper.performHapticFeedback(
                                        recyclerView,
                                        107);
                            } else {
                                VibrationHelper.performHapticFeedback(
                                        recyclerView,
                                        207);
                            }
                            velocityTracker.recycle();
                        }
                    }

                    lastAnnouncedLetter = letter;
                }
            }
        }
    }

    protected int getOverlayTop() {
        // Recomputes the level, which also resets topOffset, and adds the header margin only at
        // the largest level.
        int textLevel = computeTextSizeLevel();
        return textLevel == 28 ?
                topOffset + context.getResources().getDimensionPixelOffset(R.dimen.alpha_overlay_header_margin_top)
                : topOffset;
    }

    /**
     * Used to get resources for theming the widget and text to display.
     */
    public void initResources(Context mcontext) {
        // Resets offsets and sizes from resources, then picks the rows for the current level: the
        // full alphabet at 28, the compact one at 18, and for smaller levels the provider's
        // reduced list in which any entry of several space-separated letters becomes the
        // placeholder.
        if (mcontext == null) {
            return;
        }
        Resources res = mcontext.getResources();
        int topBottomGap = res.getDimensionPixelSize(R.dimen.alphaScroller_listview_bottom_gap);
        minBottomGap = topBottomGap;
        bottomOffset = topBottomGap;
        topOffset = res.getDimensionPixelSize(
                defaultTopGap ? R.dimen.alphaScroller_listview_default_top_gap : R.dimen.alphaScroller_listview_top_gap_other);

        selectedBgSize = res.getDimensionPixelSize(R.dimen.alphaScroller_selected_bg_size);
        selectedCornerRadius = res.getDimensionPixelSize(R.dimen.magic_corner_radius_xsmal);
        textSize = res.getDimensionPixelSize(R.dimen.magic_text_size_body3);
        int orientation = res.getConfiguration().orientation;
        List uniqueLocaleAlphabetList = AlphabetProvider.getInstance().getAlphabet();
        String[] stringArray = (String[])uniqueLocaleAlphabetList.toArray(new String[0]);
        List dupledAlphabetList = AlphabetProvider.getInstance().getCompactAlphabet();
        String[] duplicatedStringArray = (String[]) (dupledAlphabetList).toArray(new String[0]);
        // The level depends on the current height, so a call before layout may pick a different
        // row set than later calls.
        int level = computeTextSizeLevel();
        String[] mAlphabetChars;

        switch (level) {
            case 28:
                mAlphabetChars = stringArray;
                break;
            case 18:
                mAlphabetChars = duplicatedStringArray;
                break;
            default:
                List<String> supplementedChars = AlphabetProvider.getInstance().getAlphabetForLevel(level, Arrays.asList(stringArray));
                ArrayList<String> chinese = new ArrayList<>();
                for (String word: supplementedChars) {
                    if (word.split(" ").length > 1) {
                        chinese.add(SEARCH_INDEXER_LOCAL_EXTENDED_ALPHABET_UNKNOWN);
                    } else {
                        chinese.add(word);
                    }
                }
                mAlphabetChars = (String[]) chinese.toArray(new String[0]);
        }
        // 在字母表开头加入"#"
        String[] dummyAndCharAlphabet =
                new String[mAlphabetChars.length + 1];
        dummyAndCharAlphabet[0] = "#";
        System.arraycopy(
                mAlphabetChars,
                0,
                dummyAndCharAlphabet,
                1,
                mAlphabetChars.length);
        alphabet = new ArrayList<>(Arrays.asList(dummyAndCharAlphabet));
        // fullIndexerLetters keeps resource order, minus null entries, literal "null" strings and,
        // unless showStar is set, the star.
        String[] fullArray = res.getStringArray(R.array.full_alphabetic_indexer);
        ArrayList<String> fullAlphabet = new ArrayList<>();
        if (fullArray != null) {
            for (String s: fullArray) {
                if (null != s && !"null".equals(s)) {
                    fullAlphabet.add(s);
                }
            }
            if (!showStar) {
                fullAlphabet.remove(SEARCH_ICON_INDEXER_LOCAL_COMMON);
            }
        }
        fullIndexerLetters = fullAlphabet;
    }

    /**
     * Cancels a pending hide and notifies the listener.
     */
    public void cancelHide() {
        // Removing the pending message keeps the strip shown; the listener is told and the list
        // redrawn even when no hide was pending.
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        if (listener != null) {
            listener.onCancelHide();
            if (recyclerView != null) {
                recyclerView.invalidate();
            }
        }
    }

    /**
     * Callbacks for the strip's overlay: onTouch on each letter notification, onScrollTo after a
     * jump, onCancelHide on touch down or move, onHide when the delay ends; isAnimating returning
     * true makes the highlight draw with its rounded background.
     */
    public interface AlphaIndexListener {
        void onHide();

        void onTouch();

        void onCancelHide();

        void onScrollTo();

        boolean isAnimating();
    }
}
