/*
 * Inflates the editing panel and connects its eleven buttons to toolbar, click and repeat-touch
 * listeners. It owns the shift state and the single-thread scheduled executor that key repeat runs
 * on. The executor is shut down on detach and recreated on attach, and repeatTask holds the most
 * recent scheduled repeat future. refreshPreview reads text around the cursor from the input
 * service, fills three text views, and pads the left and right text to the same length so the
 * middle stays centred.
 */
package app.ime;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.keyboard.task.TintHelper;
import com.lorvovan.android.R;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * 键盘编辑面板 View。
 *
 * 结构：
 *   - 11 个按钮：3 个工具栏动作、Home/End、Shift 及 5 个长按重复键
 *   - shifted 状态：点击 Shift 切换
 *   - repeatTask：scheduled executor 上一条未完成的定时任务，新触摸到来时 cancel
 */
public final class KeyboardPanelView extends FrameLayout {

    public boolean shifted = false;
    public long shiftTime = 0L;
    /**
     * Repeat ticks and cancels share this one thread, so they run in submission order. The field
     * is not final because onAttachedToWindow replaces it after shutdown.
     */
    public ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Read once at construction. KeyRepeatTask compares its current delay with this value to tell
     * the first interval from later ones.
     */
    public final  int repeatTimeout = ViewConfiguration.getKeyRepeatTimeout();
    public final  int repeatDelay = ViewConfiguration.getKeyRepeatDelay();
    public ScheduledFuture<?> repeatTask;

    public KeyboardPanelView(Context context) {
        super(context);
        // attachToRoot is true, so the inflated views become children of this panel and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.keyboard_panel, this, true);

        View btn1  = findViewById(R.id.btn1);
        View btn2  = findViewById(R.id.btn2);
        View btn3  = findViewById(R.id.btn3);
        View btn4  = findViewById(R.id.btn4);
        View btn5  = findViewById(R.id.btn5);
        View btn6  = findViewById(R.id.btn6);
        View shift = findViewById(R.id.btnShift);
        View btnUp    = findViewById(R.id.btnUp);
        View btnDown  = findViewById(R.id.btnDown);
        View btnLeft  = findViewById(R.id.btnLeft);
        View btnRight = findViewById(R.id.btnRight);

        btn1.setOnClickListener(new ToolbarActionListener(1));
        btn2.setOnClickListener(new ToolbarActionListener(2));
        btn3.setOnClickListener(new ToolbarActionListener(3));
        btn4.setOnClickListener(new KeyClickListener(this, 0));
        btn5.setOnClickListener(new KeyClickListener(this, 1));

        // One listener instance is shared by the five repeat buttons. Each KeyRepeatTask it starts
        // records the touched view's id.
        KeyRepeatTouchListener repeatTouch = new KeyRepeatTouchListener(this, 0);
        btnUp.setOnTouchListener(repeatTouch);
        btnDown.setOnTouchListener(repeatTouch);
        btnLeft.setOnTouchListener(repeatTouch);
        btnRight.setOnTouchListener(repeatTouch);
        btn6.setOnTouchListener(repeatTouch);

        // Mode 2 falls into KeyClickListener's default branch, which handles Shift.
        shift.setOnClickListener(new KeyClickListener(this, 2));
    }

    public static void applyShift(KeyboardPanelView panel, boolean shiftState) {
        panel.setShiftedValue(shiftState);
    }

    public static int getModifierState() {
        CangjieInputService ime = AppGlobals.getService();
        // The result has bit 1 set when text exists before the cursor and bit 2 when text exists
        // after it. For example, a cursor at the start of "ab" gives 2.
        String before = "" + ime.getTextBeforeCursor(2);
        String after  = "" + ime.getTextAfterCursor(2);
        int result = 0;
        if (!before.isEmpty()) result |= 1;
        if (!after.isEmpty())  result |= 2;
        return result;
    }

    // ─── shift 状态切换 ───

    private void setShiftedValue(boolean newShifted) {
        // Returning early when the state is unchanged skips the lookup and re-tint.
        if (shifted == newShifted) return;
        shifted = newShifted;
        Button shiftBtn = findViewById(R.id.btnShift);
        shiftBtn.setBackgroundTintList(ColorStateList.valueOf(
                Color.parseColor(newShifted ? "#7ee9ef" : "#F4F4F4")
        ));
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A shut-down executor rejects new tasks, so a reattached panel needs a fresh one before
        // repeat keys work again.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
    }

    /** The executor's thread ends with the panel; onAttachedToWindow starts a new one. */
    @Override protected void onDetachedFromWindow() {
        executor.shutdown();
        super.onDetachedFromWindow();
    }

    /** 重置 shift 状态。 */
    public final void resetShift() { setShiftedValue(false); }

    // ─── 编辑面板预览渲染 ───

    public final void refreshPreview() {
        CangjieInputService ime = AppGlobals.getService();
        TextView leftView   = findViewById(R.id.tvLeft);
        TextView centerView = findViewById(R.id.tvCenter);
        TextView rightView  = findViewById(R.id.tvRight);
        // If the layout lacks any of the three preview views, nothing is rendered.
        if (leftView == null || centerView == null || rightView == null) return;

        InputConnection conn = ime.getCurrentInputConnection();
        String leftStr = "", centerStr = "", rightStr = "";

        if (conn != null) {
            int selMode = ime.selectionMode;
            TintHelper composing = ime.composingBuffer;
            // Three branches are chosen. selMode not 1 with no composing text shows the selection
            // in brackets. selMode 1 with no composing text shows a caret bar. selMode 1 with
            // composing text shows it in parentheses. selMode not 1 with composing text leaves all
            // three strings empty.
            boolean isSelMode = (selMode != 1);
            boolean hasComposing = !composing.isEmpty();

            if (isSelMode && !hasComposing) {
                // ─── 普通选词模式：显示 [选中] ───
                String selectedText = "";
                CharSequence selectedCs = conn.getSelectedText(0);
                if (selectedCs != null) selectedText = "" + selectedCs;

                String before = "";
                // Up to 99 characters are read on each side. Flag 0 asks for plain text without
                // styles.
                CharSequence beforeCs = conn.getTextBeforeCursor(99, 0);
                if (beforeCs != null) before = "" + beforeCs;

                String after = "";
                CharSequence afterCs = conn.getTextAfterCursor(99, 0);
                if (afterCs != null) after = "" + afterCs;

                int balanced = Math.min(before.length(), after.length());
                // Each whitespace character, including newlines and tabs, becomes a space so each
                // view stays on one line.
                leftStr   = before.replaceAll("\\s", " ");
                centerStr = "[" + selectedText.replaceAll("\\s", " ") + "]";
                rightStr  = after.replaceAll("\\s", " ");

            } else if (selMode == 1 && !hasComposing) {
                // ─── 编辑模式：显示 | ───
                String before = "";
                CharSequence beforeCs = conn.getTextBeforeCursor(99, 0);
                if (beforeCs != null) before = "" + beforeCs;

                String after = "";
                CharSequence afterCs = conn.getTextAfterCursor(99, 0);
                if (afterCs != null) after = "" + afterCs;

                leftStr   = before.replaceAll("\\s", " ");
                centerStr = "|";
                rightStr  = after.replaceAll("\\s", " ");

            } else if (selMode == 1 && hasComposing) {
                // ─── 候选面板模式：composing → (候字) ───
                String composingStr = "";
                String composingText = composing.textBuffer.toString();
                if (composingText != null) composingStr = "" + composingText;

                String before = "";
                CharSequence beforeCs = conn.getTextBeforeCursor(99, 0);
                if (beforeCs != null) before = "" + beforeCs;

                String after = "";
                CharSequence afterCs = conn.getTextAfterCursor(99, 0);
                if (afterCs != null) after = "" + afterCs;

                // before 必须以 composing 结尾才渲染
                if (before.length() >= composingStr.length()
                        && before.endsWith(composingStr)) {
                    before = before.substring(0, before.length() - composingStr.length());
                    int balanced = Math.min(before.length(), after.length());

                    leftStr   = before.replaceAll("\\s", " ");
                    centerStr = "(" + composingStr.replaceAll("\\s", " ") + ")";
                    rightStr  = after.replaceAll("\\s", " ");
                }
            }
        }

        // ─── 左右补空格使等宽 ───
        if (leftStr.length() < rightStr.length()) {
            int needed = rightStr.length() - leftStr.length();
            StringBuilder sb = new StringBuilder(rightStr.length());
            for (int i = 0; i < needed; i++) sb.append(' ');
            leftStr = sb.append(leftStr).toString();
        }
        // The right text is padded at its end instead. After both steps, left and right always
        // have equal length.
        if (leftStr.length() > rightStr.length()) {
            int needed = leftStr.length() - rightStr.length();
            StringBuilder sb = new StringBuilder(leftStr.length());
            sb.append(rightStr);
            for (int i = 0; i < needed; i++) sb.append(' ');
            rightStr = sb.toString();
        }

        leftView.setText(leftStr);
        centerView.setText(centerStr);
        rightView.setText(rightStr);
    }
}
