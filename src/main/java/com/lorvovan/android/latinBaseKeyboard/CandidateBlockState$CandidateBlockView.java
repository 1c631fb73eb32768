/*
 * Lays out a candidate row flanked by paging arrows and on/off toggle buttons on each side. It
 * shows or hides them from the input service's settings, fetched through AppGlobals.getService()
 * on every call, so each visibility method can simply be called again after the settings change.
 * onFinishInflate must run first: it finds every child by id and makes this view the touch
 * listener of the four main arrows and both toggle buttons. updateToggleVisibility and showExtra
 * then use the toggle views without null checks. Touches come back through onTouch, which pages
 * candidateRow or flips the service's refreshing flag.
 */
package com.lorvovan.android.latinBaseKeyboard;

import app.ime.AppGlobals;
import app.ime.CangjieInputService;
import app.ime.KeyboardSettings;

import util.StringUtils;

import com.lorvovan.android.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CandidateBlockState$CandidateBlockView extends LinearLayout implements View.OnTouchListener {
    public ImageView leftDownAltArrow;
    public ImageView leftDownArrow;
    public View leftDownGroup;
    public ImageView leftToggleIcon;
    public View leftToggleGroup;
    public ImageView leftUpAltArrow;
    public ImageView leftUpArrow;
    public View leftUpGroup;
    public ImageView rightDownAltArrow;
    public ImageView rightDownArrow;
    public View rightDownGroup;
    public ImageView rightToggleIcon;
    public View rightToggleGroup;
    public ImageView rightUpAltArrow;
    public ImageView rightUpArrow;
    public View rightUpGroup;
    /**
     * Bit flags written here: updateVisibility sets bit value 1, and showExtra clears bit value 2
     * and sets bit value 4.
     */
    public int stateFlags = 0;
    public CandidateRowState$CandidateRowView candidateRow;
    public Button leftToggleButton;
    public Button rightToggleButton;
    /**
     * Forces all four arrow groups visible, then sets each arrow from a per-mode table keyed by
     * service.inputTypeFlags. Main arrows are fixed per mode, while alt arrows follow
     * settings.extended. Example: inputTypeFlags 2 with extended false shows only leftUpArrow and
     * leftDownArrow. Any value other than 1 to 3 hides all eight arrows, though the groups stay
     * visible.
     */
    public final void updateVisibility() {
        this.stateFlags |= 1;
        CangjieInputService service = AppGlobals.getService();
        KeyboardSettings settings = service.settings;
        // Visibility shared by every alt arrow the chosen mode shows: VISIBLE only when extended
        // mode is on.
        int state = settings.extended ? View.VISIBLE : View.GONE;
        if (leftUpGroup != null) leftUpGroup.setVisibility(View.VISIBLE);
        if (leftDownGroup != null) leftDownGroup.setVisibility(View.VISIBLE);
        if (rightUpGroup != null) rightUpGroup.setVisibility(View.VISIBLE);
        if (rightDownGroup != null) rightDownGroup.setVisibility(View.VISIBLE);
        int[] states = null;

        // Mode 1 keeps left up and right down, mode 2 only the left side, and mode 3 only the
        // right side.
        switch (service.inputTypeFlags) {
            case 1:
                states = new int[]{
                        View.VISIBLE,   // 0: leftUpArrow
                        state,          // 1: leftUpAltArrow
                        View.GONE,      // 2: leftDownArrow
                        View.GONE,      // 3: leftDownAltArrow
                        View.GONE,      // 4: rightUpAltArrow
                        View.GONE,      // 5: rightUpArrow
                        state,          // 6: rightDownAltArrow
                        View.VISIBLE    // 7: rightDownArrow
                };
                break;
            case 2:
                states = new int[]{
                        View.VISIBLE,   // 0: leftUpArrow
                        state,          // 1: leftUpAltArrow
                        View.VISIBLE,   // 2: leftDownArrow
                        state,          // 3: leftDownAltArrow
                        View.GONE,      // 4
                        View.GONE,      // 5
                        View.GONE,      // 6
                        View.GONE       // 7
                };
                break;
            case 3:
                states = new int[]{
                        View.GONE,      // 0
                        View.GONE,      // 1
                        View.GONE,      // 2
                        View.GONE,      // 3
                        state,          // 4: rightUpAltArrow
                        View.VISIBLE,   // 5: rightUpArrow
                        state,          // 6: rightDownAltArrow
                        View.VISIBLE    // 7: rightDownArrow
                };
                break;
            case 0:
            default:
                states = new int[]{
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE,
                        View.GONE
                };
                break;
        }

        // Index order must match the tables above. The right side lists the alt arrow before the
        // main one at indices 4 and 5, unlike the left side, so reordering one array alone pairs
        // arrows with the wrong states.
        View[] elements = new View[]{
                leftUpArrow,        // 0
                leftUpAltArrow,     // 1
                leftDownArrow,      // 2
                leftDownAltArrow,   // 3
                rightUpAltArrow,    // 4
                rightUpArrow,       // 5
                rightDownAltArrow,  // 6
                rightDownArrow      // 7
        };

        for (int i = 0; i < elements.length; i++) {
            View element = elements[i];
            int targetState = states[i];
            // Skips arrows whose id was absent from the inflated layout, since findViewById then
            // returned null.
            if (element != null) {
                element.setVisibility(targetState);
            }
        }
    }

    /**
     * Shows only one side's toggle: layoutMode 1 picks the left, 2 the right, and anything else
     * hides both. The chosen side's button is visible, and its icon only in extended mode. All
     * four toggle views must have been found at inflation, as none is null-checked here.
     */
    public final void updateToggleVisibility() {
        CangjieInputService service = AppGlobals.getService();
        KeyboardSettings settings = service.settings;
        boolean isExtended = settings.extended;
        int visibility = isExtended ? View.VISIBLE : View.GONE;
        int layoutMode = settings.layoutMode;
        boolean isLeftToggle = layoutMode == 1;
        boolean isRightToggle = layoutMode == 2;
        leftToggleButton.setVisibility(isLeftToggle ? View.VISIBLE : View.GONE);
        leftToggleIcon.setVisibility(isLeftToggle ? visibility : View.GONE);
        rightToggleIcon.setVisibility(isRightToggle ? visibility : View.GONE);
        rightToggleButton.setVisibility(isRightToggle ? View.VISIBLE : View.GONE);
    }
    /**
     * isForwardArrow picks the up arrows on both sides, otherwise the down arrows. When enabled
     * they use the theme's keyIconRes, and when disabled the pressed drawables. With inputTypeFlags 0
     * nothing changes.
     */
    public final void setScrollButtonEnabled(boolean isEnabled, boolean isForwardArrow) {
        CangjieInputService service = AppGlobals.getService();
        ImageView leftIcon = isForwardArrow ? leftUpArrow : leftDownArrow;
        ImageView rightIcon = isForwardArrow ? rightUpArrow : rightDownArrow;

        int forwardIconRes = StringUtils.keyIconRes;
        int pressedIconRes = isForwardArrow ? R.drawable.ic_candicator_up_pressed : R.drawable.ic_candicator_arrow_left_pressed_bg;

        if (service.inputTypeFlags != 0) {
            int iconToUse = pressedIconRes;
            if (isEnabled) {
                iconToUse = forwardIconRes;
            }
            leftIcon.setImageResource(iconToUse);
            rightIcon.setImageResource(iconToUse);
            // Clears the pressed state together with disabling, so a disabled arrow is not left
            // drawn as pressed.
            if (!isEnabled) {
                leftIcon.setPressed(false);
                rightIcon.setPressed(false);
            }
            leftIcon.setEnabled(isEnabled);
            rightIcon.setEnabled(isEnabled);
        }
    }
    /**
     * Unlike updateToggleVisibility, this shows or hides both sides' toggles together whenever
     * layoutMode is non-zero. With layoutMode 0, only stateFlags changes and the toggle views keep
     * their current state. When isVisible is true, the buttons show and the icons follow
     * settings.extended.
     */
    public final void showExtra(boolean isVisible) {
        CangjieInputService service = AppGlobals.getService();
        KeyboardSettings settings = service.settings;
        // Clears bit 2 and sets bit 4 without touching the other bits; for example, 3 becomes (3 &
        // ~2) | 4 = 5.
        this.stateFlags = (this.stateFlags & ~2) | 4;
        if (settings.layoutMode != 0) {
            this.leftToggleGroup.setVisibility(View.VISIBLE);
            this.rightToggleGroup.setVisibility(View.VISIBLE);
            if (isVisible) {
                boolean extended = settings.extended;
                int iconVisibility = extended ? View.VISIBLE : View.GONE;
                this.leftToggleButton.setVisibility(View.VISIBLE);
                this.leftToggleIcon.setVisibility(iconVisibility);
                this.rightToggleIcon.setVisibility(iconVisibility);
                this.rightToggleButton.setVisibility(View.VISIBLE);
            } else {
                this.leftToggleButton.setVisibility(View.GONE);
                this.leftToggleIcon.setVisibility(View.GONE);
                this.rightToggleIcon.setVisibility(View.GONE);
                this.rightToggleButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Labels both toggle buttons from settings.toggled (labelOn when true, labelOff when false)
     * and applies the shared text color. Each button is null-checked, so a layout lacking one
     * still works.
     */
    public final void refreshIcons() {
        String toggleText;
        boolean toggled = AppGlobals.getService().settings.toggled;
        if (toggled) {
            toggleText = StringUtils.labelOn;
        } else {
            toggleText = StringUtils.labelOff;
        }
        if (this.leftToggleButton != null) {
            leftToggleButton.setText(toggleText);
            this.leftToggleButton.setTextColor(StringUtils.textColor);
        }
        if (this.rightToggleButton != null) {
            rightToggleButton.setText(toggleText);
            this.rightToggleButton.setTextColor(StringUtils.textColor);
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent ev) {
        boolean isInBounds;
        CangjieInputService service = AppGlobals.getService();
        KeyboardSettings settings = service.settings;
        int action = ev.getAction();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // x and y are relative to the touched child, so they are checked against its own size.
        if (y < 0 || y >= v.getHeight() || x < 0 || x >= v.getWidth()) {
            isInBounds = false;
        } else {
            isInBounds = true;
        }
        // Down arrows page candidateRow forward and up arrows page it back, in both cases first
        // setting pendingTouchHighlight and clearing pressedWord. With candidateText null, the tap
        // does nothing.
        if (action == 1 && isInBounds) {
            if (v == this.rightDownArrow || v == this.leftDownArrow) {
                if (this.candidateRow.candidateText != null) {
                    this.candidateRow.pendingTouchHighlight = true;
                    this.candidateRow.pressedWord = null;
                    this.candidateRow.scrollForwardPage();
                }
            } else if (v == this.leftUpArrow || v == this.rightUpArrow) {
                if (this.candidateRow.candidateText != null) {
                    this.candidateRow.pendingTouchHighlight = true;
                    this.candidateRow.pressedWord = null;
                    this.candidateRow.scrollBackPage();
                }
            } else if (v == this.leftToggleButton || v == this.rightToggleButton) {
                // Flips the service's refreshing flag, asks for a candidate update, then relabels
                // only the pressed button.
                service.refreshing = !service.refreshing;
                service.requestCandidateUpdate(false, true);
                // The label compares the new refreshing value with settings.toggled. With toggled
                // true and refreshing now false they differ, so the button reads labelOn; when
                // they match it reads labelOff.
                boolean label123 = service.refreshing == settings.toggled;
                ((Button) v).setText(label123 ? StringUtils.labelOff : StringUtils.labelOn);
            }
        } else if (action == 0) {
            // Feedback is given for the whole block view rather than the touched child.
            service.performKeyFeedback((View) this);
        }
        // Returning false leaves the event to the touched child's own handling, so its pressed
        // state and click behavior still apply.
        return false;
    }

    public CandidateBlockState$CandidateBlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onFinishInflate() {
        // Only the four main arrows and the two toggle buttons get this view as touch listener.
        // Alt arrows, toggle icons and groups get none, so touches on them never reach onTouch.
        super.onFinishInflate();
        this.leftUpGroup = this.findViewById(R.id.left_up_col);
        this.leftUpArrow = this.findViewById(R.id.left_up);
        if (this.leftUpArrow != null)
            this.leftUpArrow.setOnTouchListener(this);
        this.leftDownGroup = this.findViewById(R.id.left_down_col);
        this.leftDownArrow = this.findViewById(R.id.left_down);
        if (this.leftDownArrow != null)
            this.leftDownArrow.setOnTouchListener(this);
        this.rightUpGroup = this.findViewById(R.id.right_up_col);
        this.rightUpArrow = this.findViewById(R.id.right_up);
        if (this.rightUpArrow != null)
            this.rightUpArrow.setOnTouchListener(this);
        this.rightDownGroup = this.findViewById(R.id.right_down_col);
        this.rightDownArrow = this.findViewById(R.id.right_down);
        if (this.rightDownArrow != null)
            this.rightDownArrow.setOnTouchListener(this);
        // onTouch dereferences candidateRow on every arrow release, so the layout must contain
        // candidate_row.
        this.candidateRow = this.findViewById(R.id.candidate_row);
        this.leftUpAltArrow = this.findViewById(R.id.left_up_alt);
        this.leftDownAltArrow = this.findViewById(R.id.left_down_alt);
        this.leftToggleIcon = this.findViewById(R.id.left_toggle);
        this.rightUpAltArrow = this.findViewById(R.id.right_up_alt);
        this.rightDownAltArrow = this.findViewById(R.id.right_down_alt);
        this.rightToggleIcon = this.findViewById(R.id.right_toggle);
        this.leftToggleGroup = this.findViewById(R.id.left_toggle_col);
        this.leftToggleButton = this.findViewById(R.id.left_toggle_button);
        if (this.leftToggleButton != null)
            this.leftToggleButton.setOnTouchListener(this);
        this.rightToggleGroup = this.findViewById(R.id.right_toggle_col);
        this.rightToggleButton = this.findViewById(R.id.right_toggle_button);
        if (this.rightToggleButton != null)
            this.rightToggleButton.setOnTouchListener(this);
    }
}
