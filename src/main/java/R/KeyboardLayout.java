/*
 * Builds a keyboard model from an XML layout resource and leaves the shift state to subclasses.
 * The constructor requires the instance to be a ThemedKeyboard and loads its key drawable set
 * once. While that set's width is still 0, it picks a key width from preferences and loads the
 * shift icons. It then walks the XML: a Keyboard tag sets sizes through loadAttributes, a Row tag
 * starts a KeyRow, and each Key tag creates a CandidateDrawable at a running x and y, filed into
 * keys, its row, and the sticky, modifier and letter tables. End tags advance x and y, which give
 * maxRowWidth and totalHeight.
 */
package R;

import app.keyboard.task.AttrIds;
import app.ime.AppGlobals;
import app.ime.CandidateDrawable;
import app.ime.CangjieInputService;
import app.ime.KeyDrawableSet;
import app.ime.KeyboardSettings;
import app.ime.TextPainter;
import app.ime.ThemedKeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public abstract class KeyboardLayout {

    public abstract boolean setShiftActive(boolean shiftActive);

    public abstract boolean isShiftActive();

    /**
     * One painter with a sans-serif typeface, a paint and a canvas, created once and shared by
     * every layout.
     */
    public static final TextPainter renderCache;
    public int horizontalGap;
    public int keyWidth;
    public int keyHeight;
    public int verticalGap;
    /**
     * Every kept key in document order; keys in skipped rows are never added.
     */
    public final ArrayList keys;
    public int[][] keyCodeGrid;
    /**
     * Two slots for keys whose first code is -1, filled in the order those keys appear; a third
     * such key gets no slot.
     */
    public final Key[] stickyKeys;
    /**
     * The position in keys of the matching stickyKeys entry, or -1 while that slot is empty.
     */
    public final int[] stickyKeyRows;
    /**
     * Rows whose rowId is neither 0 nor this value are skipped during parsing.
     */
    public final int modeId;
    /**
     * The largest running x reached after any key, including that key's horizontal gap.
     */
    public int maxRowWidth;
    /**
     * Every parsed Row, including rows skipped for another mode, which get no keys here.
     */
    public final ArrayList rows;
    /**
     * The sum of the heights and vertical gaps of kept rows, less the keyboard's verticalGap.
     */
    public final int totalHeight;
    public final Context context;
    // keys whose first code is -1 or -6
    public final ArrayList modifierKeys;
    public int lastKeyIndex;
    public final int layoutId;
    public int pageIndex;
    public int cursorX = 0;
    public int cursorY = 0;
    /**
     * The square of 1.8 times keyHeight, set by loadAttributes.
     */
    public int touchSlopSquare;
    public int displayWidth;
    public int displayHeight;
    public boolean compact;

    /**
     * Reads a size that may be a dimension or a fraction of base. A missing value or any other
     * type gives defaultValue, and a fraction is rounded, so 10%p with base 1080 gives 108.
     */
    public static int readDimension(TypedArray typeArray, int index, int base,
            int defaultValue) {
        TypedValue typedValue = typeArray.peekValue(index);
        if (typedValue == null)
            return defaultValue;
        
        int type = typedValue.type;
        boolean isDimension = type == TypedValue.TYPE_DIMENSION;
        int result = 0;
        if (isDimension) {
            result = typeArray.getDimensionPixelOffset(index, defaultValue);
        } else {
            boolean isFraction = type == TypedValue.TYPE_FRACTION;
            if (isFraction)
                result = Math.round(typeArray.getFraction(index, base, base, defaultValue));
            else 
                result = defaultValue;
        }
        return result;
    }
    
    public KeyboardLayout(Context context, int layoutId, int rowModeValue) {
        this.stickyKeys = new Key[]{null, null};
        this.stickyKeyRows = new int[]{-1, -1};
        this.rows = new ArrayList();
        this.cursorX = 0;
        this.cursorY = 0;
        this.context = context;
        int screenWidth = AppGlobals.screenWidth;
        int screenHeight = AppGlobals.screenHeight;
        this.displayWidth = screenWidth;
        this.displayHeight = screenHeight;
        this.horizontalGap = 0;
        // Defaults that hold until a Keyboard tag is read: both sizes are a tenth of the screen
        // width, e.g. 108 for 1080 pixels.
        this.keyHeight = screenWidth / 10;
        this.keyWidth = screenWidth / 10;
        this.verticalGap = 0;
        this.keys = new ArrayList();
        this.modifierKeys = new ArrayList();
        this.modeId = rowModeValue;
        this.layoutId = layoutId;
        Resources resources = context.getResources();
        
        // Throws ClassCastException unless the subclass is a ThemedKeyboard; the drawable set is
        // loaded only while it is null.
        ThemedKeyboard themedKeyboard = (ThemedKeyboard)this;
        if (themedKeyboard.keyDrawables == null) {
          themedKeyboard.keyDrawables = themedKeyboard.loadDrawableSet();
        }
        CangjieInputService ims = AppGlobals.getService();
        KeyboardSettings settings = ims.settings;
        KeyDrawableSet drawables = themedKeyboard.keyDrawables;
        if (drawables != null) {
          // A width of 0 marks the set as not yet sized, so the sizing and icon loading below run
          // once. If the chosen integer resource is 0, the block runs again on the next
          // construction.
          if (drawables.width == 0) {
            int orientation = ims.getResourceConfiguration().orientation;
            // Orientation 2 is landscape; this static flag is true for any other orientation and
            // is shared by all keys.
            CandidateDrawable.isLegacy = orientation != 2;
            KeyDrawableSet sizedDrawables = themedKeyboard.keyDrawables;
            boolean landscape = orientation == 2;
            Resources localized = settings.resources;
            String layoutPrefKey = localized.getString(2131689814);
            String layoutDefault = localized.getString(2131689569);
            SharedPreferences preferences = settings.prefs;
            // The chosen layout preference selects which size preference key to read and which
            // five integer resources back its choices; every comparison ignores case.
            String layoutValue = preferences.getString(layoutPrefKey, layoutDefault);
            // integer resources for the size choices, chosen by the layout preference
            int fourthSizeId = 2131361820;
            int firstSizeId = 2131361812;
            int secondSizeId = 2131361813;
            int thirdSizeId = 2131361814;
            int fifthSizeId = 2131361821;
            int sizePrefKey;
            // Landscape ignores the layout preference and keeps the default resource ids under its
            // own preference key.
            if (landscape) {
              sizePrefKey = 2131689798;
            } else if (localized.getString(2131689641).equalsIgnoreCase(layoutValue)
                    || localized.getString(2131689645).equalsIgnoreCase(layoutValue)) {
              sizePrefKey = 2131689807;
              fourthSizeId = 2131361830;
              firstSizeId = 2131361822;
              secondSizeId = 2131361823;
              thirdSizeId = 2131361824;
              fifthSizeId = 2131361831;
            } else if (localized.getString(2131689642).equalsIgnoreCase(layoutValue)
                    || localized.getString(2131689646).equalsIgnoreCase(layoutValue)) {
              sizePrefKey = 2131689808;
              fourthSizeId = 2131361828;
              firstSizeId = 2131361825;
              secondSizeId = 2131361826;
              thirdSizeId = 2131361827;
              fifthSizeId = 2131361829;
            } else if (localized.getString(2131689633).equalsIgnoreCase(layoutValue)) {
              sizePrefKey = 2131689799;
              fourthSizeId = 2131361810;
              firstSizeId = 2131361802;
              secondSizeId = 2131361803;
              thirdSizeId = 2131361804;
              fifthSizeId = 2131361811;
            } else if (localized.getString(2131689634).equalsIgnoreCase(layoutValue)) {
              sizePrefKey = 2131689800;
              fourthSizeId = 2131361808;
              firstSizeId = 2131361805;
              secondSizeId = 2131361806;
              thirdSizeId = 2131361807;
              fifthSizeId = 2131361809;
            } else if (localized.getString(2131689635).equalsIgnoreCase(layoutValue)) {
              sizePrefKey = 2131689801;
              fourthSizeId = 2131361808;
              firstSizeId = 2131361805;
              secondSizeId = 2131361806;
              thirdSizeId = 2131361807;
              fifthSizeId = 2131361809;
            } else if (localized.getString(2131689636).equalsIgnoreCase(layoutValue)) {
              sizePrefKey = 2131689802;
              fourthSizeId = 2131361808;
              firstSizeId = 2131361805;
              secondSizeId = 2131361806;
              thirdSizeId = 2131361807;
              fifthSizeId = 2131361809;
            } else if (localized.getString(2131689639).equalsIgnoreCase(layoutValue)) {
              sizePrefKey = 2131689805;
              fourthSizeId = 2131361818;
              firstSizeId = 2131361815;
              secondSizeId = 2131361816;
              thirdSizeId = 2131361817;
              fifthSizeId = 2131361819;
            } else if (localized.getString(2131689640).equalsIgnoreCase(layoutValue)) {
              sizePrefKey = 2131689806;
              fourthSizeId = 2131361818;
              firstSizeId = 2131361815;
              secondSizeId = 2131361816;
              thirdSizeId = 2131361817;
              fifthSizeId = 2131361819;
            } else if (localized.getString(2131689643).equalsIgnoreCase(layoutValue)
                    || localized.getString(2131689647).equalsIgnoreCase(layoutValue)) {
              sizePrefKey = 2131689809;
              fourthSizeId = 2131361828;
              firstSizeId = 2131361825;
              secondSizeId = 2131361826;
              thirdSizeId = 2131361827;
              fifthSizeId = 2131361829;
            } else if (localized.getString(2131689644).equalsIgnoreCase(layoutValue)
                    || localized.getString(2131689648).equalsIgnoreCase(layoutValue)) {
              sizePrefKey = 2131689810;
              fourthSizeId = 2131361828;
              firstSizeId = 2131361825;
              secondSizeId = 2131361826;
              thirdSizeId = 2131361827;
              fifthSizeId = 2131361829;
            } else {
              sizePrefKey = 2131689803;
            }
            String sizeValue = preferences.getString(localized.getString(sizePrefKey), localized.getString(2131689568));
            int sizeId;
            // Four size strings map to specific resources; any other value uses the second.
            if (localized.getString(2131689627).equalsIgnoreCase(sizeValue)) {
              sizeId = fourthSizeId;
            } else if (localized.getString(2131689624).equalsIgnoreCase(sizeValue)) {
              sizeId = firstSizeId;
            } else if (localized.getString(2131689628).equalsIgnoreCase(sizeValue)) {
              sizeId = fifthSizeId;
            } else if (localized.getString(2131689626).equalsIgnoreCase(sizeValue)) {
              sizeId = thirdSizeId;
            } else {
              sizeId = secondSizeId;
            }
            // Scales the resource integer by screen density and truncates the result, e.g. 40 at
            // density 2.75 gives 110 pixels.
            sizedDrawables.width = (int)(AppGlobals.density * localized.getInteger(sizeId));
          
            drawables = themedKeyboard.keyDrawables;
            // Both icons load without a theme; only the alt icon gets bounds, at its intrinsic
            // size.
            Drawable loaded = resources.getDrawable(2131231201, (Resources.Theme)null);
            drawables.shiftIcon = loaded;
            drawables = themedKeyboard.keyDrawables;
            loaded = resources.getDrawable(2131231196, (Resources.Theme)null);
            drawables.shiftAltIcon = loaded;
            Drawable altIcon = themedKeyboard.keyDrawables.shiftAltIcon;
            if (altIcon != null) {
              altIcon.setBounds(0, 0, altIcon.getIntrinsicWidth(), themedKeyboard.keyDrawables.shiftAltIcon.getIntrinsicHeight());
            }
          }
        }
     
        // Parse state: currentX is the next key's x in the row and verticalPos is the top of the
        // next row. keyIsInRow marks that the next end tag closes a key, and rowConfirmed marks
        // that the next non-key end tag closes a kept row.
        XmlResourceParser parser = context.getResources().getXml(layoutId);
        KeyRow currentRow = null;
        int verticalPos = 0;
        boolean keyIsInRow = false;
        int currentX = 0;
        Key lastKey = null;
        boolean rowConfirmed = false;
        try {
            while (true) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    if ("Row".equals(tagName)) {
                        currentRow = new KeyRow(resources, (KeyboardLayout)this, parser);
                        rows.add(currentRow);
                        int rmode = currentRow.rowId;
                        int spMode = this.modeId;
                        // Skipping consumes events up to and including the row's end tag, so that
                        // end tag adds no height and the row's keys are never built.
                        if (rmode != 0 && rmode != spMode) {
                          // skip a row that belongs to another mode
                          while (true) {
                            int ev = parser.next();
                            if (ev == XmlPullParser.END_DOCUMENT || (ev == XmlPullParser.END_TAG && parser.getName().equals("Row"))) {
                                break;
                            }
                          }
                          rowConfirmed = false;
                        } else {
                          rowConfirmed = true;
                        }
                        currentX = 0;
                    } else if ("Key".equals(tagName)) {
                        // A Key outside any Row is ignored.
                        if (currentRow != null) {
                          CandidateDrawable key = new CandidateDrawable(resources, currentRow, currentX, verticalPos, parser, themedKeyboard.keyDrawables.width);
                          int[] codes = key.codes;
                          int firstCode = codes[0];
                          // Letters a to z (codes 97 to 122) fill the drawable set's candidates by
                          // offset, so c, code 99, goes to slot 2. Code 10, newline, becomes
                          // pendingKey. A later key with the same code overwrites the earlier one.
                          if (firstCode >= 97 && firstCode <= 122) {
                            themedKeyboard.keyDrawables.candidates[firstCode - 97] = key;
                          } else if (firstCode == 10) {
                            themedKeyboard.keyDrawables.pendingKey = key;
                          }
                          keys.add(key);
                          int code = codes[0];
                          if (code == -1) {
                            // code -1 keys take the first free sticky slot
                            for (int slot = 0; slot < this.stickyKeys.length; ++slot) {
                               if (stickyKeys[slot] == null) {
                                  stickyKeys[slot] = key;
                                  stickyKeyRows[slot] = keys.size() - 1;
                                  break;
                               }
                            }
                            modifierKeys.add(key);
                          } else if (code == -6) {
                            modifierKeys.add(key);
                          }
                          currentRow.keys.add(key);
                          lastKey = key;
                          keyIsInRow = true;
                        }
                    } else if ("Keyboard".equals(tagName)) {
                       this.loadAttributes(resources, parser);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                     // The end tag right after a key closes it, so x moves past the key's width
                     // and gap: keys 108 wide with no gap end at 108, 216 and 324.
                     if (keyIsInRow) {
                        currentX = currentX + lastKey.horizontalGap + lastKey.width;
                        if (currentX > this.maxRowWidth) {
                           this.maxRowWidth = currentX;
                        }
                        keyIsInRow = false;
                        continue;
                     }
                     // The next end tag after a kept row's keys closes the row and moves y down by
                     // its height and gap. rowConfirmed then clears, so later end tags such as the
                     // keyboard's add nothing.
                     if (rowConfirmed && currentRow != null) {
                        verticalPos += currentRow.defaultVerticalGap;
                        verticalPos += currentRow.defaultHeight;
                        rowConfirmed = false;
                     }
                }
            } 
        } catch (Exception e) {
            // Any parse failure is logged and ends the walk; keys and rows already read are kept,
            // and totalHeight counts only rows fully closed.
            Log.e("Keyboard", "Parse error:" + e);
            e.printStackTrace();
        }
        parser.close();
        // Two kept rows 108 high with a gap of 10 give 236, and a keyboard verticalGap of 10
        // leaves 226.
        this.totalHeight = verticalPos - this.verticalGap;
    }


    /**
     * Reads the Keyboard tag sizes into the layout: keyHeight and horizontalGap scale against
     * displayWidth, and keyWidth and verticalGap against displayHeight.
     */
    public final void loadAttributes(Resources resources, XmlResourceParser parser) {
       TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser), AttrIds.keyboardAttrs);
       int width = this.displayWidth;
       this.keyHeight = readDimension(array, 2, width, width / 10);
       int height = this.displayHeight;
       this.keyWidth = readDimension(array, 1, height, 50);
       this.horizontalGap = readDimension(array, 0, width, 0);
       this.verticalGap = readDimension(array, 3, height, 0);
       // A keyHeight of 108 gives 194 after truncating 194.4, and 37636 once squared.
       int threshold = (int)(this.keyHeight * 1.8F);
       this.touchSlopSquare = threshold * threshold;
       // The typed array is recycled after the last read, as Android requires.
       array.recycle();
    }
    
    static {
       // Built once when the class loads; style 0 is the normal typeface.
       TextPainter painter = new TextPainter();
       Typeface typeface = Typeface.create("sans-serif", 0);
       painter.typeface = typeface;
       Paint paint = new Paint(1223);
       painter.paint = paint;
       Canvas canvas = new Canvas();
       painter.canvas = canvas;
       renderCache = painter;
   }
}
