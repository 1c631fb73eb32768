/*
 * Applies one of three themes to the owning service through a LayoutInflater, chosen by kind.
 * Kinds 0 and 1 delegate to the service's light and dark theme methods. Any other kind sets shared
 * static styling values directly and builds the popup window.
 */
package app.ime;

import android.view.LayoutInflater;

import util.StringUtils;

public final class ThemeApplier {
    public final CangjieInputService owner;
    public final int kind;

    public ThemeApplier(CangjieInputService owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public final void inflate(LayoutInflater inflater) {
        switch (kind) {
            case 0:
                CangjieInputService.applyLightTheme(owner, inflater);
                return;
            case 1:
                CangjieInputService.applyDarkTheme(owner, inflater);
                return;
            default:
                CangjieInputService service = owner;
                service.getClass();
                // These static fields are process-wide, so the assignments here replace whatever
                // an earlier theme stored.
                PopupPositionState.textColorRes = 2131099683;
                StringUtils.keyIconRes = 2131231117;
                StringUtils.keyBackgroundRes = 2131231126;
                service.resources.getDrawable(2131231128, null);
                service.resources.getDrawable(2131231131, null);
                CandidateDrawable.useCompact = true;
                PopupPositionState.textSize = 18;
                PopupPositionState.fillColor = service.getResources().getColor(2131099905, null);
                PopupPositionState.strokeColor = service.getResources().getColor(2131099908, null);
                service.popupWindow = CangjieInputService.createPopupWindow(service, service.createPopupContent(inflater));
                CandidateDrawable.isAdjusted = true;
                // Flags 12 are always set and 512 is added when Chinese is enabled, so the mode is
                // either 524 or 12.
                PopupPositionState.popupMode = (service.chineseEnabled ? 512 : 0) | 12;
                return;
        }
    }
}
