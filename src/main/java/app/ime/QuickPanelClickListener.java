/*
 * One listener per voice-panel button, with its action fixed at construction: 0 closes the panel,
 * while 1 and 2 show modes 0 and 1.
 */
package app.ime;

import android.view.View;

public final class QuickPanelClickListener implements View.OnClickListener {
    public final int action;
    public final VoicePanelView panel;

    public QuickPanelClickListener(VoicePanelView panel, int action) {
        this.action = action;
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                CangjieInputService service = AppGlobals.getService();
                // If there is no service or no layout, the close click does nothing.
                if (service != null && service.inputViewLayout != null) {
                    service.inputViewLayout.removeView(panel);
                }
                break;
            case 1:
                panel.showMode(0);
                break;
            case 2:
                panel.showMode(1);
                break;
            // Action 3, or any other value, shows mode 2.
            default:
                panel.showMode(2);
                break;
        }
    }
}
