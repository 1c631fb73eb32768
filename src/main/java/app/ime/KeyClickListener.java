/*
 * Click handler for the edit panel's buttons, with the action chosen by mode. Modes 0 and 1 send a
 * down/up pair of KEYCODE_MOVE_HOME or KEYCODE_MOVE_END to the host app. In selection mode 1, each
 * first checks that there is text on the matching side of the cursor. Any other mode sends a
 * single Shift event and then toggles the panel's shifted state.
 */
package app.ime;

import android.view.KeyEvent;
import android.view.View;

/**
 * 键盘按键 click 监听。
 *   模式 0/1: 发送 Home/End 键事件到宿主
 *   其他模式: Shift 键，发送 Shift 事件并切换 shift 状态 + UI 更新
 */
public final class KeyClickListener implements View.OnClickListener {

    public final int mode;
    public final KeyboardPanelView keyboard;

    public KeyClickListener(KeyboardPanelView keyboard, int mode) {
        this.mode = mode;
        this.keyboard = keyboard;
    }

    @Override public void onClick(View view) {
        switch (mode) {
            case 0: {
                CangjieInputService ime = AppGlobals.getService();
                // selectionMode 为 1 时，需 getModifierState() 对应位已置位才发送
                if (ime.selectionMode == 1
                        && (KeyboardPanelView.getModifierState() & 1) == 0) {
                    return;
                }
                long now = System.currentTimeMillis();
                // Arguments are: downTime, eventTime, action (0 down, 1 up), key code, repeat 0,
                // meta state 1 (META_SHIFT_ON) while shifted so the host extends the selection,
                // device -1, scan code 0, and flags 6.
                ime.sendKeyEventToApp(new KeyEvent(now - 2, now - 2, 0,
                        122, 0, keyboard.shifted ? 1 : 0, -1, 0, 6));
                ime.sendKeyEventToApp(new KeyEvent(now - 2, now - 1, 1,
                        122, 0, keyboard.shifted ? 1 : 0, -1, 0, 6));
                break;
            }
            case 1: {
                CangjieInputService ime = AppGlobals.getService();
                if (ime.selectionMode == 1
                        && (KeyboardPanelView.getModifierState() & 2) == 0) {
                    return;
                }
                long now = System.currentTimeMillis();
                ime.sendKeyEventToApp(new KeyEvent(now - 2, now - 2, 0,
                        123, 0, keyboard.shifted ? 1 : 0, -1, 0, 6));
                ime.sendKeyEventToApp(new KeyEvent(now - 2, now - 1, 1,
                        123, 0, keyboard.shifted ? 1 : 0, -1, 0, 6));
                break;
            }
            default: {
                CangjieInputService ime = AppGlobals.getService();
                long now = System.currentTimeMillis();
                // 未 shift 时记录按下时间，作为 KeyEvent 的 downTime
                if (!keyboard.shifted) {
                    // shiftTime is only refreshed when the key goes down, so the later up event
                    // carries the same downTime as its down event.
                    keyboard.shiftTime = now;
                }
                // The action follows the current state: when unshifted this sends Shift down (0),
                // and when shifted it sends Shift up (1). The state is flipped only after the
                // event is sent.
                ime.sendKeyEventToApp(new KeyEvent(keyboard.shiftTime, now,
                        keyboard.shifted ? 1 : 0, 59, 0, 0, -1, 0, 6));
                KeyboardPanelView.applyShift(keyboard, !keyboard.shifted);
                break;
            }
        }
    }
}
