/*
 * Shows a horizontally scrolling row of input candidates for the keyboard service and turns taps,
 * arrow keys and page keys into selections. setSuggestions stores an encoded candidate string and
 * its key and count lists, then resets all layout state. onDraw calls drawCandidates, which
 * measures entries into cumulative right-edge arrays and paints a band three view-widths wide into
 * an offscreen bitmap. Its returned flags go to applyPendingScroll, which scrolls in steps and
 * refreshes the arrow buttons. Touch, selection and paging methods change touchX, selectedIndex or
 * scrollPosition and request a redraw; the next pass hit-tests and records pressedWord, which
 * onTouchEvent commits on release. drawLock guards layout and drawing state, and because it is
 * reentrant, onDraw can call the other locking methods while holding it.
 */
package com.lorvovan.android.latinBaseKeyboard;

import app.buffer.CandidateBuffers;

import app.keyboard.task.TaskRunnable;

import R.SwipeGestureListener;

import app.ime.AppGlobals;
import app.ime.CangjieInputService;
import app.ime.KeyboardCaches;
import app.ime.KeyboardSettings;
import app.ime.PopupPositionState;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import util.StringUtils;

public class CandidateRowState$CandidateRowView
extends View {
    /**
     * Filled with the highlight drawable's padding in onMeasure; its top and bottom are added to
     * the measured height.
     */
    public final Rect textBounds;
    /**
     * Slot-indexed end character positions of the entries that got a hard-key label in the last
     * pass, paired with candidateWords. previousIndices and previousWords keep the set from before
     * the last scroll or text change.
     */
    public final int[] candidateIndices;
    /**
     * hitStart and hitEnd are the first and last item indices drawn in the last pass. -1 marks no
     * valid pass, which makes getVisibleRange return its empty marker and rules out bitmap reuse
     * in onDraw.
     */
    public int hitStart;
    public int hitEnd;
    /**
     * For each item, the offset in candidateText where its entry starts, counting any length
     * prefix. The slot just after maxIndex holds the last entry's final character position.
     */
    public final int[] itemStarts;
    /**
     * For each item, its cumulative right edge in content pixels, so item i spans from
     * itemRights[i-1] (0 for i = 0) to itemRights[i]. The slot after maxIndex is -1 and slots not
     * yet measured are 0; readers stop at values of 0 or below.
     */
    public final int[] itemRights;
    public final int[] previousIndices;
    public final Paint textPaint;
    public boolean scrollTargetReached;
    public final Drawable highlightDrawable;
    /**
     * Largest distance scrolled per step toward scrollPosition, equal to the screen width.
     */
    public final int scrollStep;
    public String highlightedWord;
    /**
     * Parallel to mapCounts: count m covers the next mapCounts[m] character positions of
     * candidateText, and a hit word whose end position falls in that run reports mapKeys[m] as
     * selectedWord.
     */
    public ArrayList mapKeys;
    public final GestureDetector gestureDetector;
    public ArrayList mapCounts;
    public final String[] candidateWords;
    public final String[] previousWords;
    public boolean scrollReset;
    /**
     * True while touches drive the highlight, so hit tests use touchX. False in keyboard mode,
     * where the item at selectedIndex is highlighted instead.
     */
    public boolean pendingTouchHighlight;
    public StringBuilder candidateText;
    public String lastText;
    public int lastPosition;
    /**
     * Right edge of the furthest item laid out for the current text, raised to at least the view
     * width once any item extends it. setSuggestions resets it to 0. It is the scroll range and
     * the limit for forward paging.
     */
    public int maxScrollX;
    public boolean isDragging;
    public String pressedWord;
    public int textSize;
    /**
     * lastIndex and firstIndex are character-position thresholds from setSuggestions;
     * drawCandidates colours an entry by comparing its end position with them.
     */
    public int lastIndex;
    public int maxIndex;
    public int firstVisibleIndex;
    /**
     * End character position of the last entry the layout loop finished. A value of textLength - 1
     * means the final entry has been laid out.
     */
    public int lastDrawnIndex;
    /**
     * Content x at which the buffer's left edge was rendered (scrollPosition minus the left
     * margin); the cached path in onDraw places the old bitmap there.
     */
    public int bitmapOffset;
    public int firstIndex;
    /**
     * Touch x in view coordinates, or -1 when no touch should be hit-tested.
     */
    public int touchX;
    public int paddingWidth;
    public boolean firstIsSpecial;
    public boolean altTheme;
    public int textLength;
    public float textHeight;
    public Canvas bufferCanvas;
    /**
     * Last arrow-button bit pattern sent to the candidate block; -1 forces the next update to be
     * sent.
     */
    public int lastButtonState;
    public int minWordWidth;
    /**
     * Target horizontal scroll in content pixels. The view's real scrollX moves toward it in steps
     * of scrollStep.
     */
    public int scrollPosition;
    public int shadowSize;
    public final AtomicBoolean bitmapPending;
    public int lastScrollX;
    public int hardKeyTextSize;
    public final Rect padding;
    public int selectedStart;
    public String selectedWord;
    public float textAscent;
    public boolean touchActive;
    /**
     * Reentrant so that onDraw, which holds it, can call getVisibleRange and applyPendingScroll,
     * which lock it again.
     */
    public final ReentrantLock drawLock;
    /**
     * True only when scrollPosition was the same in the previous pass, so item positions match
     * what is on screen; hit testing runs only then.
     */
    public boolean layoutValid;
    public boolean isDrawing;
    public int viewWidth;
    /**
     * Offscreen render target three view-widths wide: one width of margin on each side of the
     * visible width, so small scrolls can reuse it.
     */
    public Bitmap buffer;
    public final ExecutorService executor;
    public ScheduledExecutorService scheduler;
    public int pendingScrollX;
    /**
     * Written by the service (false, null) and read by nothing.
     */
    public boolean expanded;
    public Object touchTarget;
    /**
     * Index of the keyboard-selected item, or -1 when none; it is clamped to 0..maxIndex when
     * moved.
     */
    public int selectedIndex;
    public int spareOffset;

    public CandidateRowState$CandidateRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.drawLock = new ReentrantLock();
        this.isDrawing = false;
        this.layoutValid = false;
        this.hitStart = -1;
        this.hitEnd = -1;
        this.bitmapOffset = 0;
        this.selectedIndex = -1;
        this.firstIsSpecial = false;
        this.maxIndex = -1;
        this.firstVisibleIndex = -1;
        this.viewWidth = 0;
        this.textSize = 0;
        this.paddingWidth = 0;
        this.spareOffset = 0;
        this.lastButtonState = -1;
        this.buffer = null;
        this.bufferCanvas = null;
        this.bitmapPending = new AtomicBoolean(false);
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.pendingScrollX = 0;
        this.lastScrollX = 0;
        this.executor = AppGlobals.getService().ioExecutor;
        this.scrollTargetReached = false;
        this.setLayerType(2, null);
        KeyboardCaches.drawableSetCache.clear();
        // 2300 item slots, while layout stops after index 2180, so the end sentinel at maxIndex +
        // 1 always fits.
        this.itemStarts = new int[2300];
        this.itemRights = new int[2300];
        // Slot arrays for hard-key shortcut labels, indexed by slot number.
        this.candidateIndices = new int[29];
        this.previousIndices = new int[29];
        this.candidateWords = new String[29];
        this.previousWords = new String[29];
        this.touchX = -1;
        this.textBounds = new Rect();
        Resources resources = this.getResources();
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setFilterBitmap(false);
        this.textPaint.setStrokeWidth(0.0f);
        this.highlightDrawable = resources.getDrawable(StringUtils.highlightDrawableRes, null);
        if (this.highlightDrawable != null) {
            this.highlightDrawable.setState(new int[]{16842910, 16842908, 16842909, 16842919});
        }
        this.viewWidth = this.getWidth();
        this.spareOffset = 0;
        this.gestureDetector = new GestureDetector(context, new SwipeGestureListener(this, 1));
        this.setHorizontalFadingEdgeEnabled(true);
        this.setWillNotDraw(false);
        this.padding = new Rect(0, 0, 0, 0);
        Drawable bg = this.getBackground();
        if (bg != null) {
            bg.getPadding(this.padding);
        }
        // A whole screen width per step, so most scroll moves finish in one or two frames.
        this.scrollStep = AppGlobals.screenWidth;
        // Must run before the first measure: onMeasure reads the paint's text size and
        // PopupPositionState.keyboardHeight, which this sets.
        this.loadPreferences(resources);
        this.requestLayout();
        this.postInvalidate();
    }

    // Flag 4 scrolls toward the target, flag 2 scrolls back to the start, flag 1 refreshes the arrow buttons.
    public final void applyPendingScroll(int flags) {
        // When both scroll flags are set, flag 4 (scroll to target) wins over flag 2 (reset to
        // start).
        this.drawLock.lock();
        try {
            if ((flags & 4) == 4) {
                this.scrollToPosition(1);
            } else if ((flags & 2) == 2) {
                this.scrollToPosition(0);
            }
            if ((flags & 1) == 1) {
                this.updateCandidateButtons();
            }
        }
        finally {
            this.drawLock.unlock();
        }
    }

    /**
     * Lays out and paints the items from leftMargin pixels before scrollPosition to rightMargin
     * pixels past the view width. Canvas x 0 stands for content x scrollPosition - leftMargin.
     * Returns 0 when there is no text, 3 while a reset to the start is pending, or 1 with 4 added
     * when scrollX still differs from scrollPosition.
     */
    public final int drawCandidates(Canvas canvas, int leftMargin, int rightMargin) {
        // The buffer is reused across passes, so it is cleared to transparent first.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.getVisibleRange();
        CangjieInputService service = AppGlobals.getService();
        if (service == null) {
            return 0;
        }
        KeyboardSettings settings = service.settings;
        int startX = this.scrollPosition - leftMargin;
        int charLength = this.textLength;
        StringBuilder text = this.candidateText;
        int flags;
        if (text != null) {
            int scrollX = this.getScrollX();
            int scrollFlags;
            // After setSuggestions sets scrollReset, layout waits until the view has scrolled back
            // to 0; until then the else branch asks for a reset scroll.
            if (!this.scrollReset || scrollX == 0) {
                this.scrollReset = false;
                int height = this.getHeight();
                int width = this.getWidth();
                float heightF = height;
                // Centres the text vertically. With height 100, textHeight 40, ascent -37 and
                // offset 2: 30 + 37 - 2 = 65.
                int baselineY = (int)((heightF - this.textHeight) * 0.5f - this.textAscent - StringUtils.textBaselineOffset);
                int touch = this.touchX;
                int scroll = this.scrollPosition;
                boolean dragging = this.isDragging;
                Paint paint = this.textPaint;
                String textString = text.toString();
                int prevPosition = this.lastPosition;
                int[] wordEnds = this.candidateIndices;
                String[] wordBuffer = this.candidateWords;
                // On a scroll or text change, the old shortcut slot contents move to the previous*
                // arrays before this pass refills them.
                if (scroll != prevPosition || !textString.equals(this.lastText)) {
                    int bufferLen = wordBuffer.length;
                    System.arraycopy(wordBuffer, 0, this.previousWords, 0, bufferLen);
                    Arrays.fill(wordBuffer, null);
                    System.arraycopy(wordEnds, 0, this.previousIndices, 0, bufferLen);
                }
                this.layoutValid = scroll == this.lastPosition;
                // A touch pass starts with no pressed word, so one that hits nothing commits nothing.
                if (this.layoutValid && this.pendingTouchHighlight) {
                    this.pressedWord = null;
                }
                this.lastPosition = scroll;
                this.lastText = textString;
                boolean showDividers = settings.showDividers;
                // Layout restarts near the last first-visible item rather than at 0; the backward
                // scan finds the lowest index whose right edge reaches the left margin. It relies
                // on widths stored by earlier passes.
                int index = this.firstVisibleIndex <= -1 ? 0 : this.firstVisibleIndex;
                int[] offsets = this.itemRights;
                if (index > 0) {
                    int found = index;
                    for (int i = index; i >= 0; --i) {
                        if (offsets[i] >= scroll - leftMargin) {
                            found = i;
                        }
                    }
                    index = found;
                }
                int[] starts = this.itemStarts;
                int charPos = starts[index];
                int left = index > 0 ? offsets[index - 1] : 0;
                int firstDrawn = -1;
                int firstOnScreen = -1;
                int lastDrawn = -1;
                int lastChar = 0;
                int shortcutCount = 0;
                boolean pastEnd = false;
                // Each entry is either a single char or a one- or two-digit length followed by that many chars.
                while (charPos < charLength && index <= 2180) {
                    // maxIndex only grows for the current text, so the sentinel below lands after
                    // the furthest item ever measured.
                    if (this.maxIndex < index) {
                        this.maxIndex = index;
                    }
                    char first;
                    // A digit in the final position is a plain one-character entry, because no
                    // length can follow it.
                    boolean isNumbered = charPos < charLength - 1 && (first = text.charAt(charPos)) >= '0' && first <= '9';
                    starts[index] = charPos;
                    String key;
                    int wordEnd;
                    if (!isNumbered) {
                        key = text.substring(charPos, charPos + 1);
                        wordEnd = charPos;
                    } else {
                        char second = text.charAt(charPos + 1);
                        int keyLen = second >= '0' && second <= '9' ? 2 : 1;
                        int wordStart = charPos + keyLen;
                        int wordLen = Integer.parseInt(text.substring(charPos, wordStart));
                        int end = wordStart + wordLen;
                        // An entry whose declared length runs past the text ends layout; later
                        // characters are not shown.
                        if (end > charLength) break;
                        key = text.substring(wordStart, end);
                        // wordEnd is the entry's last character. For "12" followed by 12
                        // characters at charPos 5: keyLen 2, wordLen 12, wordEnd = 12 + 2 - 1 + 5
                        // = 18, and the next entry starts at 19.
                        wordEnd = wordLen + keyLen - 1 + charPos;
                    }
                    offsets[index] = left;
                    int keyLength = key.length();
                    int right;
                    if (keyLength > 0) {
                        int codePoints = Character.codePointCount(key, 0, keyLength);
                        // Narrows longer words so they fit: 1 code point at full width, 2 at 0.6,
                        // 3 at 0.45, 4 or more at 0.37.
                        paint.setTextScaleX(codePoints == 0 ? 0.0f : (codePoints == 1 ? 1.0f : (codePoints == 2 ? 0.6f : (codePoints == 3 ? 0.45f : 0.37f))));
                        int textWidth = (int)paint.measureText(key);
                        // Each item is at least minWordWidth wide, so single narrow characters
                        // still get a full-size tap target.
                        int keyWidth = Math.max(this.paddingWidth + textWidth, this.minWordWidth);
                        right = left + keyWidth;
                        offsets[index] = right;
                        // Only items inside the band are painted. Items before it are still
                        // measured so their right edges stay cumulative.
                        if (left >= scroll - keyWidth - leftMargin && left <= scroll + width + rightMargin) {
                            if (firstDrawn < 0) {
                                firstDrawn = index;
                            }
                            if (firstOnScreen < 0 && left >= scroll) {
                                firstOnScreen = index;
                            }
                            if (this.layoutValid) {
                                boolean hit;
                                // In touch mode, touchX plus scrollX gives the content x; a hit
                                // needs an active touch, no drag, and left <= x < right.
                                if (this.pendingTouchHighlight) {
                                    int touchPos = touch + scrollX;
                                    hit = touch != -1 && touchPos >= left && touchPos < right && !dragging;
                                } else {
                                    hit = index == this.selectedIndex;
                                }
                                // Overwritten for each painted item, so after the loop it holds
                                // whether the last painted item was hit.
                                this.isDrawing = hit;
                                if (hit) {
                                    this.pressedWord = key;
                                    // The entry's start including its length prefix, passed to
                                    // commitCandidate with pressedWord.
                                    this.selectedStart = charPos;
                                    int keyLeft = left - startX;
                                    // Bounds are inset by a pixel or two so that neighbouring
                                    // highlights do not touch.
                                    this.highlightDrawable.setBounds(keyLeft + 2, this.padding.top + 1, keyLeft + keyWidth - 1, height - 1);
                                    this.highlightDrawable.draw(canvas);
                                    ArrayList cachedKeys = this.mapKeys;
                                    ArrayList cachedCounts = this.mapCounts;
                                    String mapped = null;
                                    // Running sum of counts. With counts [5, 10] and keys [A, B],
                                    // wordEnd 7 fails 7 < 5 and passes 7 < 15, so B is chosen.
                                    // When counts is shorter than keys, nothing is mapped.
                                    if (cachedKeys != null) {
                                        int size = cachedKeys.size();
                                        if (cachedCounts.size() >= size) {
                                            int total = 0;
                                            for (int m = 0; m < size; ++m) {
                                                total = (Integer)cachedCounts.get(m) + total;
                                                if (wordEnd < total) {
                                                    mapped = (String)cachedKeys.get(m);
                                                    break;
                                                }
                                            }
                                        } else {
                                            Log.i("ERROR", "map size error");
                                        }
                                    }
                                    this.selectedWord = mapped;
                                }
                            }
                            int color;
                            float shadow;
                            // Colour by position: an index 0 marked special uses the theme colour;
                            // entries ending before firstIndex use the accent fill; entries ending
                            // at or after lastIndex use the normal colour with the shadow from
                            // preferences; the rest use the theme colour.
                            if (this.firstIsSpecial && index == 0) {
                                color = this.altTheme ? StringUtils.altTextColor : StringUtils.normalTextColor;
                                shadow = 0.0f;
                            } else if (wordEnd < this.firstIndex) {
                                color = StringUtils.accentFill;
                                shadow = 0.0f;
                            } else if (wordEnd >= this.lastIndex) {
                                color = StringUtils.normalTextColor;
                                shadow = this.shadowSize;
                            } else {
                                color = this.altTheme ? StringUtils.altTextColor : StringUtils.normalTextColor;
                                shadow = 0.0f;
                            }
                            paint.setColor(color);
                            paint.setShadowLayer(shadow, 0.0f, 0.0f, StringUtils.shadowColor);
                            float offsetX = startX;
                            // textWidth was measured with the scale already applied, so the word
                            // is centred within its item.
                            canvas.drawText(key, (keyWidth - textWidth) * 0.5f + left - offsetX, baselineY, paint);
                            boolean drawHardKey = StringUtils.hardKeyString != null;
                            // Words equal to the match string from setSuggestions get a double
                            // underline, moved right when shortcut labels take the left corner.
                            if (key.equals(this.highlightedWord)) {
                                float keyLeft = left - startX;
                                float lineY = heightF - 6.0f;
                                float lineStart = keyLeft + (drawHardKey ? 13.0f : 3.0f);
                                float lineEnd = keyLeft + keyWidth - 1.0f;
                                canvas.drawLine(lineStart, lineY, lineEnd, lineY, paint);
                                float lowerLineY = heightF - 4.0f;
                                canvas.drawLine(lineStart, lowerLineY, lineEnd, lowerLineY, paint);
                            }
                            // Only items whose left edge is on screen get labels, numbered in
                            // order from the leftmost.
                            if (drawHardKey && left >= scroll) {
                                ++shortcutCount;
                                if (shortcutCount < StringUtils.hardKeyMaxCount) {
                                    // The tenth label uses slot 0, so a labelled word is found by
                                    // its label character's position in hardKeyString.
                                    int slot = shortcutCount != 10 ? shortcutCount : 0;
                                    paint.setTextScaleX(1.0f);
                                    paint.setTextSize(this.hardKeyTextSize);
                                    canvas.drawText(StringUtils.hardKeyString.substring(slot, slot + 1), left + 2 - startX, height - 4, paint);
                                    wordBuffer[slot] = key;
                                    wordEnds[slot] = wordEnd;
                                    // Restores the main size because the label changed it and the
                                    // paint is shared by later items.
                                    paint.setTextSize(this.textSize);
                                }
                            }
                            // Divider drawn half a pixel right of the item edge, inset from top
                            // and bottom.
                            if (showDividers) {
                                paint.setColor(StringUtils.dividerColor);
                                float dividerX = right + 0.5f - offsetX;
                                canvas.drawLine(dividerX, this.padding.top + 13, dividerX, height - 12, paint);
                            }
                            lastDrawn = index;
                        } else if (left > scroll + width && left > width * 2 + scroll) {
                            pastEnd = true;
                        }
                        if (pastEnd) {
                            left = right;
                            break;
                        }
                    } else {
                        // A zero-length entry takes no width and is not drawn, but still advances
                        // index and charPos.
                        right = left;
                    }
                    this.lastDrawnIndex = wordEnd;
                    ++index;
                    charPos = wordEnd + 1;
                    left = right;
                    lastChar = wordEnd;
                }
                // Marks the end of the measured items so forward scans in getVisibleRange and the
                // paging methods stop there.
                int endSlot = this.maxIndex + 1;
                offsets[endSlot] = -1;
                starts[endSlot] = lastChar;
                this.firstVisibleIndex = firstOnScreen;
                // Takes max(left, width), so the scroll range never drops below the view width.
                if (left > this.maxScrollX) {
                    this.maxScrollX = left <= width ? width : left;
                }
                // Flag 4 asks applyPendingScroll to keep stepping while the real scroll lags the
                // target.
                scrollFlags = scroll != scrollX ? 4 : 0;
                this.hitStart = firstDrawn;
                this.hitEnd = lastDrawn;
            } else {
                // Pending reset: no hit range is recorded and flag 2 scrolls back to the start.
                this.hitStart = -1;
                this.hitEnd = -1;
                scrollFlags = 2;
            }
            flags = scrollFlags | 1;
        } else {
            flags = 0;
        }
        // Recorded even when nothing was laid out, so onDraw's cached path places the bitmap where
        // it was rendered.
        this.bitmapOffset = startX;
        return flags;
    }

    /**
     * Clears the shared label string and count, so drawCandidates paints no shortcut labels and
     * fills no slots, and sets the baseline lift to 2 px.
     */
    public static void setHardKeyShortCut(int hk) {
        StringUtils.hardKeyString = null;
        StringUtils.textBaselineOffset = 2;
        StringUtils.hardKeyMaxCount = 0;
    }

    /**
     * Reads spacing, shadow and row-size preferences into paint and size fields, and recomputes
     * the text metrics that drawing and measuring use.
     */
    public final void loadPreferences(Resources resources) {
        CangjieInputService service = AppGlobals.getService();
        KeyboardSettings settings = service.settings;
        SharedPreferences preferences = service.preferences;
        int spacingOption = StringUtils.optionIndex(preferences.getString(resources.getString(2131689787), resources.getString(2131689563)),
                resources.getString(2131689539), resources.getString(2131689538), resources.getString(2131689540));
        int wordPadding;
        // Spacing option 0 adds 22 px per word, 1 adds 14, 2 adds 6, and anything else adds none.
        if (spacingOption == 2) {
            wordPadding = 6;
        } else if (spacingOption == 0) {
            wordPadding = 22;
        } else if (spacingOption == 1) {
            wordPadding = 14;
        } else {
            wordPadding = 0;
        }
        if (this.paddingWidth != wordPadding) {
            this.paddingWidth = wordPadding;
        }
        if (preferences.getBoolean(resources.getString(2131689855), true)) {
            preferences.getBoolean(resources.getString(2131689856), true);
        }
        // Sets a 17 px shadow for end entries only when the stored option equals the reference
        // string, ignoring case.
        this.shadowSize = resources.getString(2131689526)
                .equalsIgnoreCase(preferences.getString(resources.getString(2131689783),
                resources.getString(2131689559))) ? 17 : 0;
        String sizeKey;
        int defaultSizeRes;
        // Landscape and portrait store row size under different keys with different defaults.
        if (service.getResourceConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sizeKey = resources.getString(2131689786);
            defaultSizeRes = 2131689562;
        } else {
            sizeKey = resources.getString(2131689785);
            defaultSizeRes = 2131689561;
        }
        String sizeOption = preferences.getString(sizeKey, resources.getString(defaultSizeRes));
        int hardKeySizeRes = 2131165268;
        int extraHeight;
        int candidateTextSize;
        // Tall rows keep the normal text size and add height. The large-text option uses bigger
        // text and a bigger label size.
        if (sizeOption.equalsIgnoreCase(StringUtils.tallRowOption)) {
            extraHeight = StringUtils.tallRowHeight;
            candidateTextSize = resources.getDimensionPixelSize(2131165266);
        } else if (sizeOption.equalsIgnoreCase(StringUtils.largeTextOption)) {
            extraHeight = StringUtils.largeTextRowHeight;
            candidateTextSize = resources.getDimensionPixelSize(2131165267);
            hardKeySizeRes = 2131165269;
        } else {
            extraHeight = StringUtils.defaultRowHeight;
            candidateTextSize = resources.getDimensionPixelSize(2131165266);
        }
        int hardKeySize = resources.getDimensionPixelSize(hardKeySizeRes);
        if (this.textSize != candidateTextSize) {
            this.textSize = candidateTextSize;
        }
        this.hardKeyTextSize = hardKeySize;
        // Stored in shared static state, which onMeasure adds to the row height.
        if (PopupPositionState.keyboardHeight != extraHeight) {
            PopupPositionState.keyboardHeight = extraHeight;
        }
        Paint paint = this.textPaint;
        paint.setTextScaleX(1.0f);
        paint.setTextSize(this.textSize);
        // Taken at scale 1 and the new size, so the baseline in drawCandidates matches this size.
        this.textHeight = paint.getTextSize();
        this.textAscent = paint.ascent();
        this.altTheme = settings.altTheme;
        // Width of one reference character plus padding sets the minimum item width.
        this.minWordWidth = (int)paint.measureText("\u6881") + this.paddingWidth;
    }

    /**
     * Returns {first fully or partly visible item, last visible item, hitStart, hitEnd, 1 if at
     * the very start, 1 if at the very end}. Returns {-1, -1, -1, -1, 0, 0} until a pass has
     * recorded a hit range.
     */
    public final int[] getVisibleRange() {
        this.drawLock.lock();
        try {
            if (this.hitStart < 0 || this.hitEnd < 0) {
                return new int[]{-1, -1, -1, -1, 0, 0};
            }
            int scrollX = this.scrollPosition;
            int visibleRight = scrollX + this.getWidth();
            int first = this.firstVisibleIndex <= -1 ? 0 : this.firstVisibleIndex;
            int[] itemRights = this.itemRights;
            // Same backward scan as in drawCandidates, but with no margin, so it finds the lowest
            // item whose right edge reaches scrollPosition.
            if (first > 0) {
                int found = first;
                for (int i = first; i >= 0; --i) {
                    if (itemRights[i] >= scrollX) {
                        found = i;
                    }
                }
                first = found;
            }
            int last = first;
            // Walks right while edges are positive and left of the view edge; the sentinel or
            // unmeasured zeros stop it.
            for (int i = first; i < 2300; ++i) {
                int right = itemRights[i];
                if (right <= 0 || right >= visibleRight) break;
                last = i;
            }
            int end = last;
            // Includes one more item when it straddles the right edge: its right is past
            // visibleRight while the previous one ends inside.
            if (last < 2299) {
                int rightEdge = itemRights[last];
                if (rightEdge > 0) {
                    int nextRight = itemRights[last + 1];
                    if (nextRight > 0 && rightEdge < visibleRight && nextRight >= visibleRight) {
                        end = last + 1;
                    }
                }
            }
            boolean leftAtStart = first == 0 && this.hitStart == 0;
            // True when the last drawn item is visible and is followed by the sentinel or an
            // unmeasured slot.
            boolean rightAtEnd = this.hitEnd == end && itemRights[end + 1] < itemRights[end];
            return new int[]{first, end, this.hitStart, this.hitEnd, leftAtStart ? 1 : 0, rightAtEnd ? 1 : 0};
        }
        finally {
            this.drawLock.unlock();
        }
    }

    /**
     * Enables the left arrow whenever scrolled off the start, and the right arrow unless the view
     * reaches maxScrollX and the final entry is laid out. It calls the candidate block only when
     * that pair changes.
     */
    public final void updateCandidateButtons() {
        CandidateBlockState$CandidateBlockView cbv = AppGlobals.getService().candidateBlock;
        if (cbv == null) {
            return;
        }
        boolean leftEnabled = this.scrollPosition != 0;
        boolean rightEnabled = !(this.getWidth() + this.scrollPosition >= this.maxScrollX && this.textLength >= 0 && this.lastDrawnIndex == this.textLength - 1);
        // Encodes the pair as bits (2 left, 8 right) so it can be compared with the previous call.
        int newState = (leftEnabled ? 2 : 0) + (rightEnabled ? 8 : 0);
        if (newState == this.lastButtonState) {
            return;
        }
        this.lastButtonState = newState;
        cbv.setScrollButtonEnabled(leftEnabled, true);
        cbv.setScrollButtonEnabled(rightEnabled, false);
    }

    /**
     * Moves the keyboard selection one item left or right and scrolls only when the new item is
     * not fully inside the viewport. Returns false when hidden, empty, or when no item is
     * selected.
     */
    public final boolean moveSelection(boolean isLeft) {
        if (!this.isShown()) {
            return false;
        }
        if (this.candidateText == null) {
            return false;
        }
        int[] ir = this.itemRights;
        boolean snap;
        // The first key press after touch use switches to keyboard mode. It selects the first
        // visible item and aligns its left edge with the view without moving the selection.
        if (this.pendingTouchHighlight) {
            snap = true;
            this.pendingTouchHighlight = false;
            int first = this.firstVisibleIndex <= -1 ? 0 : this.firstVisibleIndex;
            this.selectedIndex = first;
            this.scrollPosition = first > 0 ? ir[first - 1] : 0;
        } else {
            if (this.selectedIndex == -1) {
                return false;
            }
            int s = this.getScrollX();
            int ws = this.getWidth();
            if (isLeft) {
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                }
                int ri = ir[this.selectedIndex];
                int li = this.selectedIndex > 0 ? ir[this.selectedIndex - 1] : 0;
                // Snap when any part of the item is outside [scrollX, scrollX + width]. Moving
                // left aligns its right edge to the view's right; moving right aligns its left
                // edge to the view's left. With width 1000 and scrollX 0, an item spanning
                // 950..1050 snaps the position to 950.
                snap = ri > s + ws || li < s;
                if (snap) {
                    this.scrollPosition = this.selectedIndex > 0 ? Math.max(0, ri - ws) : 0;
                }
            } else {
                if (this.selectedIndex < this.maxIndex) {
                    ++this.selectedIndex;
                }
                int ri = ir[this.selectedIndex];
                int li = this.selectedIndex > 0 ? ir[this.selectedIndex - 1] : 0;
                snap = ri > s + ws || li < s;
                if (snap) {
                    this.scrollPosition = this.selectedIndex > 0 ? ir[this.selectedIndex - 1] : 0;
                }
            }
        }
        // Without a snap, -1 only requests a redraw, so the highlight moves without scrolling.
        this.scrollToPosition(snap ? 1 : -1);
        this.updateCandidateButtons();
        return true;
    }

    /**
     * Pages the row: isDown goes back a page and the other direction goes forward. Touch mode
     * first switches to keyboard mode, as in moveSelection.
     */
    public final boolean movePage(boolean isDown) {
        if (!this.isShown()) {
            return false;
        }
        if (this.candidateText == null) {
            return false;
        }
        if (this.pendingTouchHighlight) {
            this.pendingTouchHighlight = false;
            int first = this.firstVisibleIndex <= -1 ? 0 : this.firstVisibleIndex;
            this.selectedIndex = first;
            this.scrollPosition = first > 0 ? this.itemRights[first - 1] : 0;
            this.scrollToPosition(1);
            this.updateCandidateButtons();
            return true;
        }
        if (this.selectedIndex == -1) {
            return false;
        }
        if (isDown) {
            this.scrollBackPage();
        } else {
            this.scrollForwardPage();
        }
        return true;
    }

    /**
     * Scrolls so the first item not fully visible becomes the leftmost and selects it. With width
     * 1000 and right edges 300, 700, 1100, item 2 is chosen and the position becomes 700.
     */
    public final void scrollForwardPage() {
        if (this.firstVisibleIndex < 0) {
            return;
        }
        // A cleared hit range makes getVisibleRange report nothing, so onDraw renders afresh
        // instead of reusing the bitmap.
        this.hitStart = -1;
        this.hitEnd = -1;
        int span = 0;
        this.layoutValid = false;
        int s = this.getScrollX();
        int ws = this.getWidth();
        int length = this.textLength;
        int j = this.firstVisibleIndex;
        int[] starts = this.itemStarts;
        int[] ir = this.itemRights;
        int charPos = starts[j];
        int previous = -1;
        // Stops at the first item past the right edge (keeping the one before it) or at maxIndex;
        // span records the character position reached.
        while (true) {
            if (charPos >= length || ir[j] > s + ws) {
                j = previous;
                break;
            }
            int next = j + 1;
            charPos = starts[next];
            if (j == this.maxIndex) {
                span = charPos;
                break;
            }
            previous = j;
            j = next;
            span = charPos;
        }
        // At the end of the list, the chosen item is kept at maxIndex.
        if (j + 1 > this.maxIndex) {
            j = this.maxIndex - 1;
        }
        // A span of 0 means nothing advanced, for example when even the first visible item
        // overflows, so paging does nothing.
        if (span == 0) {
            return;
        }
        this.selectedIndex = j + 1;
        int rightOffset = ir[j];
        // Once the final entry is laid out, the position is clamped so the view stops at
        // maxScrollX.
        if (this.textLength >= 0 && this.lastDrawnIndex == this.textLength - 1 && rightOffset + ws > this.maxScrollX) {
            rightOffset = this.maxScrollX - ws;
        }
        this.scrollPosition = rightOffset;
        this.scrollToPosition(rightOffset != s ? 1 : -1);
    }

    /**
     * Scrolls so the item just left of view becomes the rightmost visible one and selects it. When
     * already at the first item, it only moves the selection to item 0.
     */
    public final void scrollBackPage() {
        if (this.firstVisibleIndex < 0) {
            return;
        }
        this.hitStart = -1;
        this.hitEnd = -1;
        this.layoutValid = false;
        int s = this.getScrollX();
        int ws = this.getWidth();
        int f = this.firstVisibleIndex;
        if (f - 1 < 0) {
            if (this.selectedIndex > 0) {
                this.selectedIndex = 0;
                this.postInvalidate();
            }
            return;
        }
        this.selectedIndex = f - 1;
        int[] ir = this.itemRights;
        // Right-aligns the new item: with width 1000 and its right edge at 1400, the new position
        // is 400; results below 0 become 0.
        int ns = Math.max(0, ir[this.selectedIndex] - ws);
        // When the page lands at the start, the selection moves to the last item wholly on the
        // first page, searching at most up to index f + 8.
        if (ns == 0) {
            int i = this.selectedIndex;
            do {
                if (i >= f + 8) break;
                if (i > this.maxIndex) break;
                if (ir[i + 1] > ws) {
                    this.selectedIndex = i;
                    break;
                }
                ++i;
            } while (true);
        }
        this.scrollPosition = ns;
        this.scrollToPosition(ns != s ? 1 : -1);
    }

    /**
     * 1 steps toward scrollPosition; 0 jumps to x 0; a negative value leaves the scroll alone.
     * Until the target is reached a redraw is posted, whose pass takes the next step.
     */
    public final void scrollToPosition(int playAnim) {
        this.scrollTargetReached = false;
        int x = playAnim == 1 ? this.getScrollTargetX() : 0;
        boolean reached = this.scrollTargetReached;
        if (playAnim >= 0) {
            this.scrollTo(x, this.getScrollY());
        }
        if (!reached) {
            this.postInvalidate();
        }
    }

    /**
     * Moves scrollStep pixels toward scrollPosition and snaps once it passes. With scrollX 0,
     * target 1500 and step 1080: first 1080, then 2160 passes, so it returns 1500, requests layout
     * and marks the target reached. Equal values finish at once.
     */
    private int getScrollTargetX() {
        int sx = this.getScrollX();
        int sp = this.scrollPosition;
        int x = 0;
        boolean reached = false;
        if (sp > sx) {
            x = sx + this.scrollStep;
            if (x >= sp) {
                reached = true;
            }
        } else {
            x = sx - this.scrollStep;
            if (x <= sp) {
                reached = true;
            }
        }
        x = reached ? sp : x;
        if (reached) {
            this.requestLayout();
            this.scrollTargetReached = true;
        }
        return x;
    }

    /**
     * Installs a new candidate string and its key and count lists, resets selection, layout arrays
     * and scrolling, and schedules a redraw. The string uses the entry format that drawCandidates
     * parses. lIndex and fIndex are the colour thresholds and matchStr is the underlined word.
     */
    public final void setSuggestions(StringBuffer tmpSuggestionsBuffer, CandidateBuffers buffers, int lIndex, int fIndex, String matchStr) {
        this.hitStart = -1;
        this.hitEnd = -1;
        this.layoutValid = false;
        if (this.itemRights != null) {
            Arrays.fill(this.itemRights, 0);
        }
        if (this.itemStarts != null) {
            Arrays.fill(this.itemStarts, 0);
        }
        if (this.candidateIndices != null) {
            Arrays.fill(this.candidateIndices, 0);
        }
        if (this.previousIndices != null) {
            Arrays.fill(this.previousIndices, 0);
        }
        if (this.candidateWords != null) {
            Arrays.fill(this.candidateWords, "");
        }
        if (this.previousWords != null) {
            Arrays.fill(this.previousWords, "");
        }
        this.selectedIndex = -1;
        this.firstIsSpecial = false;
        this.firstIndex = 0;
        this.lastIndex = 0;
        this.maxIndex = -1;
        this.firstVisibleIndex = -1;
        CandidateBlockState$CandidateBlockView candidateBlock = AppGlobals.getService().candidateBlock;
        if (candidateBlock == null) {
            Log.i("setSuggestions", "mCandidateBlockView_ is null");
            return;
        }
        if (this.mapKeys != null) {
            new ArrayList<>(this.mapKeys);
        }
        if (this.mapCounts != null) {
            new ArrayList<>(this.mapCounts);
        }
        this.candidateText = null;
        this.mapKeys = null;
        this.mapCounts = null;
        this.touchX = -1;
        this.pressedWord = null;
        this.scrollPosition = 0;
        this.firstVisibleIndex = -1;
        this.lastIndex = 0;
        this.firstIndex = 0;
        this.textLength = -1;
        this.selectedIndex = -1;
        this.firstIsSpecial = false;
        // New suggestions start in touch mode with nothing selected, so the first arrow key
        // selects the first visible item.
        this.pendingTouchHighlight = true;
        this.maxScrollX = 0;
        this.maxIndex = -1;
        this.highlightedWord = null;
        if (tmpSuggestionsBuffer != null) {
            int tmpLength = tmpSuggestionsBuffer.length();
            // Debug builds log an entry count and the raw length for strings over 1000 characters.
            if (AppGlobals.isDebuggable && tmpLength > 1000) {
                StringBuilder builder = new StringBuilder();
                String debugStr = "" + tmpSuggestionsBuffer;
                int i = 0;
                int count = 0;
                while (i < debugStr.length()) {
                    int code = debugStr.charAt(i);
                    if (code <= 57 && code >= 49) {
                        code -= 48;
                        int next = i + 1 < debugStr.length() ? debugStr.charAt(i + 1) : 0;
                        int keyLen;
                        if (next <= 57 && next >= 48) {
                            next -= 48;
                            code = code * 10 + next;
                            keyLen = 2;
                        } else {
                            keyLen = 1;
                        }
                        if (code > 1) {
                            if (i + code + keyLen > debugStr.length()) break;
                            i += code + keyLen - 1;
                        }
                    }
                    ++i;
                    ++count;
                }
                Log.i("WMK", builder.append(count).append("|").append(tmpLength).toString());
            }
            StringBuilder builder = new StringBuilder();
            builder.ensureCapacity(tmpLength);
            this.candidateText = builder.append(tmpSuggestionsBuffer);
            ArrayList keys;
            ArrayList keysCopy;
            // The lists are copied into new list objects, so later changes to the buffers' lists
            // do not alter this view's lists.
            if (buffers != null && (keys = (ArrayList)buffers.primary) != null) {
                keysCopy = new ArrayList<>(keys);
            } else {
                keysCopy = null;
            }
            ArrayList counts;
            ArrayList countsCopy;
            if (buffers != null && (counts = (ArrayList)buffers.secondary) != null) {
                countsCopy = new ArrayList<>(counts);
            } else {
                countsCopy = null;
            }
            this.mapKeys = keysCopy != null ? new ArrayList<>(keysCopy) : null;
            this.mapCounts = countsCopy != null ? new ArrayList<>(countsCopy) : null;
            this.lastIndex = lIndex;
            this.firstIndex = fIndex;
            this.textLength = tmpSuggestionsBuffer.length();
            this.highlightedWord = matchStr;
        } else {
            // With no suggestions, both arrow buttons are disabled and the extra area is hidden;
            // lastButtonState is reset so the next update is sent.
            CandidateBlockState$CandidateBlockView currentBlock = AppGlobals.getService().candidateBlock;
            if (currentBlock != null) {
                this.lastButtonState = -1;
                currentBlock.setScrollButtonEnabled(false, true);
                currentBlock.setScrollButtonEnabled(false, false);
            }
            candidateBlock.showExtra(false);
        }
        // scrollReset makes drawCandidates wait for the scroll at 0 before laying out the new
        // text.
        this.scrollReset = true;
        this.isDragging = false;
        this.touchActive = false;
        this.scrollTo(0, 0);
        this.postInvalidate();
    }

    /**
     * Renders the buffer through drawCandidates and copies the visible part to the screen. When
     * only the scroll changed for the same text, it shows the old bitmap instead and schedules a
     * task on the buffer canvas 80 ms later.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        this.drawLock.lock();
        try {
            int width = this.getWidth();
            // Matches the left margin of one width used in drawCandidates, so the bitmap sits at
            // the content x it was rendered for.
            int startX = this.scrollPosition - width;
            int[] range = this.getVisibleRange();
            int xPos = this.scrollPosition;
            Bitmap buf = this.buffer;
            boolean drawing = this.isDrawing;
            boolean valid = this.layoutValid;
            StringBuilder text = this.candidateText;
            String lastText = this.lastText;
            Canvas bufCanvas = this.bufferCanvas;
            // Reuse requires a buffer, no hit in the last pass, an invalidated layout, unchanged
            // text, and a visible range inside the last drawn range.
            boolean canUseCache = buf != null && bufCanvas != null && !drawing && !valid && text != null && lastText != null && range[2] >= 0 && range[3] >= 0 && range[0] >= range[2] && range[1] <= range[3] && ("" + text).equals(lastText);
            // Reuse the previously rendered bitmap while only the scroll position changed.
            if (canUseCache && xPos != this.lastPosition && !text.toString().isEmpty()) {
                int visibleStart = this.getScrollX();
                String[] wordBuf = this.candidateWords;
                int bufLen = wordBuf.length;
                System.arraycopy(wordBuf, 0, this.previousWords, 0, bufLen);
                Arrays.fill(wordBuf, null);
                System.arraycopy(this.candidateIndices, 0, this.previousIndices, 0, bufLen);
                // Recording the position here keeps the next pass from treating this position as a
                // scroll change again.
                this.lastPosition = xPos;
                int flags = 1;
                if (!this.scrollReset || visibleStart == 0) {
                    flags |= (xPos != visibleStart ? 4 : 0);
                } else {
                    flags |= 2;
                }
                this.applyPendingScroll(flags);
                canvas.clipRect(xPos, 0, this.getWidth() + xPos, this.getHeight());
                canvas.drawBitmap(buf, this.bitmapOffset, 0.0f, null);
                this.bitmapPending.set(true);
                // bitmapPending marks that a task for the buffer canvas has been queued.
                this.scheduler.schedule(new TaskRunnable(this, bufCanvas, 2), 80L, TimeUnit.MILLISECONDS);
                return;
            }
            if (buf != null && bufCanvas != null) {
                // The canvas is already translated by scrollX, so clipping to [scrollPosition,
                // scrollPosition + width] shows only the viewport part of the three-width bitmap.
                int flags = this.drawCandidates(bufCanvas, width, this.getWidth());
                this.applyPendingScroll(flags);
                canvas.clipRect(xPos, 0, this.getWidth() + xPos, this.getHeight());
                canvas.drawBitmap(buf, startX, 0.0f, null);
            }
        }
        finally {
            this.drawLock.unlock();
        }
    }

    /**
     * Detaching shuts the scheduler down, so reattaching needs a fresh one before onDraw schedules
     * work again.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.scheduler.isShutdown()) {
            this.scheduler = Executors.newSingleThreadScheduledExecutor();
        }
    }

    /**
     * The scheduler's thread ends with the view. onAttachedToWindow starts a new one.
     */
    @Override
    public final void onDetachedFromWindow() {
        this.scheduler.shutdown();
        super.onDetachedFromWindow();
    }

    /**
     * Scroll range for scroll bars and fading edges is the furthest laid-out right edge.
     */
    @Override
    public final int computeHorizontalScrollRange() {
        return this.maxScrollX;
    }

    /**
     * Height is text size plus the extra row height plus the highlight's vertical padding; for
     * example 40 + 20 + 4 + 4 = 68. Width defaults to the parent's offer, with 50 used when
     * unconstrained.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.highlightDrawable.getPadding(this.textBounds);
        int textHeight = (int)this.textPaint.getTextSize();
        int desiredHeight = textHeight + PopupPositionState.keyboardHeight + (this.textBounds.top + this.textBounds.bottom);
        this.setMeasuredDimension(View.resolveSize(50, widthMeasureSpec), View.resolveSize(desiredHeight, heightMeasureSpec));
    }

    /**
     * Recreates the three-width buffer for the new size and renders it at once under drawLock.
     * Nothing is done while the service is absent.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        CangjieInputService service = AppGlobals.getService();
        if (service == null) {
            return;
        }
        super.onSizeChanged(w, h, oldw, oldh);
        // Any zero or negative dimension is raised to 1, so bitmap creation gets valid sizes: w 0
        // and h 120 give a 1 by 120 source size.
        int safeW = w > 0 && h > 0 ? w : Math.max(1, w);
        int safeH = w > 0 && h > 0 ? h : Math.max(1, h);
        this.drawLock.lock();
        try {
            KeyboardCaches.drawableSetCache.clear();
            service.updateDisplayMetrics();
            this.viewWidth = this.getWidth();
            this.buffer = Bitmap.createBitmap(safeW * 3, safeH, Bitmap.Config.ARGB_8888);
            this.bufferCanvas = new Canvas(this.buffer);
            this.hitStart = -1;
            this.hitEnd = -1;
            this.layoutValid = false;
            this.drawCandidates(this.bufferCanvas, this.getWidth(), this.getWidth());
        }
        finally {
            this.drawLock.unlock();
        }
    }

    /**
     * Runs under the service's input lock after waiting on the shared executor. Down and move
     * events set touchX and request a redraw, whose pass hit-tests the word under the finger; up
     * or cancel commits the word that pass recorded.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        AppGlobals.awaitExecutor(this.executor);
        ReentrantLock lock = AppGlobals.getService().inputLock;
        lock.lock();
        try {
            CangjieInputService service = AppGlobals.getService();
            KeyboardSettings settings = service.settings;
            // Touches count only when the low two bits of visibleComponent equal 1.
            if ((service.visibleComponent & 3) != 1) {
                return false;
            }
            // Swipes the gesture detector consumes never reach tap handling.
            if (settings.swipeEnabled && this.gestureDetector.onTouchEvent(event)) {
                return true;
            }
            int action = event.getAction();
            int y = (int)event.getY();
            this.touchX = (int)event.getX();
            // ACTION_DOWN (0) clears dragging and returns to touch mode.
            if (action == 0) {
                this.isDragging = false;
                this.pendingTouchHighlight = true;
                this.touchActive = false;
            } else if (action == 2) {
                // ACTION_MOVE (2) outside the row's height keeps the previous highlight.
                if (y < 0 || y >= this.getHeight()) return true;
                this.pendingTouchHighlight = true;
            } else if (action == 1 || action == 3) {
                // With no suggestions, a release inside the row hides the candidate area.
                if (this.candidateText == null) {
                    if (y < 0) return true;
                    if (y >= this.getHeight()) return true;
                    service.setCandidatesVisible(false);
                    this.isDragging = false;
                } else {
                    // touchX is cleared before any early return so the next pass draws no touch
                    // highlight.
                    this.touchX = -1;
                    this.postInvalidate();
                    if (this.isDragging) return true;
                    if (y < 0) return true;
                    if (y >= this.getHeight()) return true;
                    // pressedWord comes from the last pass that hit-tested this touch; it stays
                    // null when the touch hit no item.
                    if (this.pressedWord == null) return true;
                    service.setActiveCandidateView(this);
                    service.commitCandidate(this.pressedWord, this.selectedWord, this.selectedStart);
                    this.isDragging = false;
                }
                this.touchActive = false;
                return true;
            } else {
                // Other actions are consumed without a redraw.
                return true;
            }
            // Down and in-bounds move events reach here; the redraw performs the hit test.
            this.postInvalidate();
        }
        finally {
            lock.unlock();
        }
        return true;
    }

}
