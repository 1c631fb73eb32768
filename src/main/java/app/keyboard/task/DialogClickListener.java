/*
 * Handles a button press on a SetupWizardActivity dialog. It moves the activity's
 * nextFocusCheckTime to 176 ms past the current time, dismisses the dialog, and then advances or
 * finishes the wizard according to mode. The button pressed is ignored.
 */
package app.keyboard.task;

import android.content.DialogInterface;

import com.lorvovan.android.SetupWizardActivity;

/**
 * Mode 0 advances the setup and mode 1 finishes the activity.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener
{
    public final int mode;
    /**
     * Cast to SetupWizardActivity without a check in modes 0 and 1, so any other object throws
     * ClassCastException on click.
     */
    public final Object target;

    public DialogClickListener(int mode, Object target)
    {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Any mode other than 0 or 1 leaves the dialog open.
        switch (this.mode)
        {
            case 0:
                final long delay = System.currentTimeMillis() + 176L;
                final SetupWizardActivity activity = (SetupWizardActivity) this.target;

                activity.nextFocusCheckTime = delay;

                dialog.dismiss();

                activity.advanceSetup();

                break;

            case 1:
                final long delay_0 = System.currentTimeMillis() + 176L;
                final SetupWizardActivity activity_0 = (SetupWizardActivity) this.target;

                activity_0.nextFocusCheckTime = delay_0;

                dialog.dismiss();

                activity_0.finish();
            break;

        }
    }
}
