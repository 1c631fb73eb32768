/*
 * Sends one key press to the keyboard view's listener service, but only while the view's
 * generation still equals the token captured when the task was queued. With withPrefix set it
 * first sends key code -5 with the same code and the view's shared repeatKeyCodes array. It then
 * sends the stored keyCode and codes, so the prefix always comes before the main key.
 */
package R;

import app.ime.CangjieInputService;

public final class KeyEventTask implements Runnable {

    public final BaseKeyboardView keyboardView;
    public final int token;
    public final boolean withPrefix;
    public final int code;
    public final int keyCode;
    public final int[] codes;

    public KeyEventTask(BaseKeyboardView keyboardView, int token, boolean withPrefix, int code, int keyCode, int[] codes) {
        this.keyboardView = keyboardView;
        this.token = token;
        this.withPrefix = withPrefix;
        this.code = code;
        this.keyCode = keyCode;
        this.codes = codes;
    }

    @Override
    public final void run() {
        BaseKeyboardView baseKeyboardView = keyboardView;
        int generation = baseKeyboardView.generation.get();
        // Any change of generation since queuing turns the task into a no-op.
        if (token != generation)
            return;

        boolean flag = withPrefix;
        int code = this.code;
        if (flag) {
            InputTarget inputTarget = baseKeyboardView.actionListener;
            int[] repeatKeyCodes = BaseKeyboardView.repeatKeyCodes;
            ((CangjieInputService)inputTarget).onKeyInput(-5, code, repeatKeyCodes);
        }
        InputTarget input = baseKeyboardView.actionListener;
        int keyCode = this.keyCode;
        int[] array     = this.codes;
        ((CangjieInputService)input).onKeyInput(keyCode, code, array);
        baseKeyboardView.actionListener.getClass();

    }

}
