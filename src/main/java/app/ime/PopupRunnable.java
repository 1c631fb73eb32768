/*
 * Defines one Runnable type that carries a kind and a payload and performs one of three jobs. Kind
 * 0 dismisses the service's preview popup if it is showing. Kind 1 shows a preview for a
 * CandidateDrawable that is still pressed: it chooses an icon or text, sizes the popup from font
 * or icon measurements and centers it on the key. Any other kind treats the payload as a
 * BoardHolder whose target is an EmojiViewBoard, refreshes that board's grid if it is still alive
 * and resets the board's position to 0.
 */
package app.ime;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.lorvovan.android.latinBaseKeyboard.CustomCenteredView;
import com.lorvovan.android.softKeyboard.cangjieKeyboard.CangjieKeyboardView;

import app.keyboard.dispatch.BoardHolder;
import emojiview.EmojiViewBoard;
import emojiview.EmojiGridView;

import java.lang.ref.Reference;

public final class PopupRunnable implements Runnable {
    public final int kind;
    public final Object payload;

    public PopupRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0: {
                CandidateDrawable drawable = (CandidateDrawable)payload;
                drawable.getClass();
                PopupWindow popupWindow = AppGlobals.getService().popupWindow;
                if(popupWindow != null && popupWindow.isShowing()) {
                    // Clearing the background before dismissing drops the window's reference to
                    // the preview background that kind 1 sets.
                    popupWindow.setBackgroundDrawable(null);
                    popupWindow.dismiss();
                }
                return;
            }
            case 1: {
                CandidateDrawable key = (CandidateDrawable)payload;
                // The press may have ended before this runs; in that case nothing is shown.
                if(key.pressedFlag.get()) {
                    CangjieInputService service = AppGlobals.getService();
                    // When isAdjusted is set, keys wider than the fixedWidth captured at
                    // construction get no preview.
                    if(service.keyboardVisible && (!CandidateDrawable.isAdjusted || key.width <= key.fixedWidth)) {
                        PopupWindow popupWindow = service.popupWindow;
                        // The preview is also skipped while the input view is hidden, input is
                        // inactive, or the window is in the middle of showing or hiding.
                        if(service.isInputViewShown() && service.inputActive && !service.windowShowing && !service.windowHiding) {
                            Drawable icon = key.icon;
                            if(icon != null) {
                                // When the key has an icon, useCompact picks previewIcon instead;
                                // if previewIcon is null, the preview falls back to the key's
                                // label.
                                icon = CandidateDrawable.useCompact ? key.previewIcon : key.icon;
                            }
                            CharSequence label = icon == null ? key.label : null;
                            CustomCenteredView centeredView = (CustomCenteredView)popupWindow.getContentView().findViewById(2131296522);
                            int verticalOffset = 0;
                            if(icon != null) {
                                centeredView.setDrawable(icon);
                                // Icons with an intrinsic height of exactly 125 are shifted by 16,
                                // and the same offset is subtracted from the popup height further
                                // down.
                                verticalOffset = icon.getIntrinsicHeight() == 125 ? 16 : 0;
                                centeredView.setImageDrawableVOffset(verticalOffset);
                                centeredView.setText(null);
                                centeredView.textMode = false;
                                centeredView.invalidate();
                            }
                            else {
                                centeredView.setImageDrawableVOffset(0);
                                centeredView.setDrawable(null);
                                centeredView.setText("" + label);
                                centeredView.textMode = true;
                                centeredView.invalidate();
                            }
                            centeredView.setBackground(null);
                            CangjieKeyboardView keyboardView = service.keyboardView;
                            Typeface typeface = null;
                            int popupWidth;
                            int popupHeight;
                            // The label is measured with a Paint configured like the view, so the
                            // popup size matches the text as it will be drawn.
                            if(label != null && label.length() > 0) {
                                boolean notLowercase = true;
                                int firstCode = key.codes[0];
                                if(firstCode >= 0x61 && firstCode <= 0x7A) {
                                    notLowercase = false;
                                }
                                // Labels longer than one character use the bold 18 style, unless
                                // the key's first code is an ASCII letter from a to z; those keys
                                // keep the normal 25 style.
                                if(label.length() > 1 && notLowercase) {
                                    centeredView.setTextSize(18.0f);
                                    typeface = keyboardView.boldTypeface;
                                }
                                else {
                                    centeredView.setTextSize(25.0f);
                                    typeface = keyboardView.normalTypeface;
                                }
                                centeredView.setTypeface(typeface);
                                Paint paint = new Paint();
                                paint.setTypeface(centeredView.getTypeface());
                                paint.setTextSize(centeredView.getTextSize());
                                paint.setFlags(centeredView.getPaintFlags());
                                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                                int textHeight = Math.round((fontMetrics.bottom - fontMetrics.top) + fontMetrics.leading);
                                popupWidth = Math.round(paint.measureText("" + centeredView.getText())) + 38;
                                // For example, text 40 wide and 30 high gives a width of 78 and a
                                // height of 88, which the check below widens to 88.
                                popupHeight = textHeight + 58;
                                // The popup is at least as wide as it is tall
                                if(popupHeight > popupWidth) {
                                    popupWidth = popupHeight;
                                }
                            }
                            else {
                                // The icon path pads 16 on each side horizontally and 24 above and
                                // below, so a 125 by 125 icon with offset 16 gives 157 by 157.
                                int iconWidth = icon.getIntrinsicWidth() + 16 + 16;
                                popupHeight = icon.getIntrinsicHeight() - verticalOffset + 24 + 24;
                                popupWidth = iconWidth >= popupHeight ? iconWidth : popupHeight;
                            }
                            popupWindow.setWidth(popupWidth);
                            popupWindow.setHeight(popupHeight);
                            // Centers the popup by subtracting half the size difference from the
                            // key's origin; a popup of 88 over a key of 60 gives an offset of 14,
                            // and Y is then moved down by 32.
                            int offsetX = (popupWidth - key.width) / 2;
                            int offsetY = (popupHeight - key.height) / 2;
                            int popupX = key.x - offsetX;
                            int popupY = key.y - offsetY + 32;
                            // Not focusable or touchable, so the popup does not take input away
                            // from the keyboard view beneath it.
                            popupWindow.setFocusable(false);
                            popupWindow.setTouchable(false);
                            popupWindow.setBackgroundDrawable(keyboardView.keyPreviewBackground);
                            popupWindow.showAtLocation(keyboardView, Gravity.NO_GRAVITY, popupX, popupY);
                        }
                    }
                }
                return;
            }
            default: {
                EmojiViewBoard emojiViewBoard = (EmojiViewBoard) ((BoardHolder)payload).target;
                Reference gridViewRef = emojiViewBoard.gridRef;
                EmojiGridView emojiGridView;
                // The grid is held weakly; if it has been collected, only the position reset
                // happens.
                if(gridViewRef != null) {
                    emojiGridView = (EmojiGridView)gridViewRef.get();
                }
                else {
                    emojiGridView = null;
                }
                if(emojiGridView != null) {
                    emojiGridView.refresh(1);
                }
                emojiViewBoard.position = 0;
                return;
            }
        }
    }
}
