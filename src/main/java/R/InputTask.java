/*
 * Queued work that acts on the input method from a task object: it commits text from the keyboard
 * view, moves the cursor, or fills one row of a candidate list. A text commit checks a generation
 * counter on the keyboard view, so a task queued before the counter changed does nothing. A cursor
 * move checks that the stored input connection is still the service's current one. Row binding
 * waits on three values held by the candidate item, so it can block the thread that runs it.
 */
package R;

import app.ime.BatchEditTracker;
import app.ime.CangjieInputService;
import app.ime.KeyboardSettings;
import util.StringUtils;

import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import picker.CandidateAdapter;
import picker.CandidateItem;
import picker.CandidateViewHolder;

/**
 * What run does depends on kind. 0 commits text, 1 moves the cursor, 2 binds a candidate row, and
 * any other value does nothing.
 */
public final class InputTask implements Runnable {

    /**
     * Selects the branch in run; the two typed constructors fix it, and the four-argument one
     * takes it as given.
     */
    public final int kind;
    /**
     * A BaseKeyboardView for 0, a CangjieInputService for 1 and a CandidateAdapter for 2; run
     * casts it without checking.
     */
    public final Object target;
    /**
     * The generation to match for 0, the cursor offset for 1 and the adapter position for 2.
     */
    public final int index;
    /**
     * The text to commit for 0, the InputConnection captured when the task was made for 1, and the
     * row holder for 2.
     */
    public final Object payload;

    public InputTask(Object target, Object payload, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.index = index;
    }

    /**
     * Builds a text-commit task; extra is not stored.
     */
    public InputTask(BaseKeyboardView target, int index, CharSequence payload, int extra) {
        kind = 0;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    public InputTask(CandidateAdapter target, int index, CandidateViewHolder payload) {
        kind = 2;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                BaseKeyboardView baseKeyboardView = (BaseKeyboardView)target;
                int generation = baseKeyboardView.generation.get();
                // A different generation means the view moved on after this task was queued, so
                // the text is dropped.
                if (index != generation) {
                    return;
                }
                CangjieInputService cangjieInputService = (CangjieInputService)baseKeyboardView.actionListener;
                StringUtils.traceInputService("IMS","onText");

                boolean connectionValid = cangjieInputService.connectionValid;
                if (connectionValid) {
                    InputConnection connection = cangjieInputService.inputConnection;
                    if (connection != null) {
                        BatchEditTracker compositionGuard = CangjieInputService.compositionGuard;
                        boolean wasBatching = compositionGuard.batching;
                        // Opens a batch edit only when none is open, and closes it after the
                        // commit only in that case, so a batch started elsewhere is left for its
                        // owner to end.
                        if (!wasBatching) {
                            compositionGuard.begin();
                        }
                        if (!cangjieInputService.composingBuffer.isEmpty()) {
                            cangjieInputService.finishComposing();
                        }   
                        // A new cursor position of 1 places the cursor just after the committed
                        // text.
                        connection.commitText((CharSequence) payload, 1);
                        if (!wasBatching) {
                            compositionGuard.end();
                        }
                        cangjieInputService.refreshCandidates();
                    }
                }
                baseKeyboardView.actionListener.getClass();
                return;
            }
            case 1: {
                CangjieInputService cangjieInputService = (CangjieInputService)target;
                View candidateBlock = cangjieInputService.candidateBlock;
                if (candidateBlock != null) {
                    KeyboardSettings settings = cangjieInputService.settings;
                    // android.os.Build.VERSION_CODES.S = 31
                    if (Build.VERSION.SDK_INT < 31) {
                        settings.getClass();
                    } else if (settings.hapticEnabled) {
                        candidateBlock.performHapticFeedback(HapticFeedbackConstants.TEXT_HANDLE_MOVE);
                    }
                }
                InputConnection connection1 = cangjieInputService.inputConnection;
                InputConnection connection2 = (InputConnection)this.payload;
                // A task built for an earlier connection must not move the cursor in a field that
                // has since replaced it. Equal start and end collapse the selection to a caret at
                // index.
                if (connection2 == connection1) { 
                    int pos = index;
                    connection2.setSelection(pos, pos);
                }
                return;
            }
            case 2: {
                CandidateItem item = (CandidateItem)((CandidateAdapter) target).getItem(index);
                if (item == null) {
                    return;
                }

                CharSequence labelText;
                CandidateViewHolder holder = (CandidateViewHolder)payload;
                try {
                    // Each get may block until the item's value is ready; a failure or interrupt
                    // is rethrown as an unchecked exception and leaves the row partly bound.
                    labelText = (CharSequence)item.labelFuture.get();
                } catch (ExecutionException|InterruptedException e) {
                    throw new RuntimeException(e);
                }
                holder.labelView.setText(labelText);

                TextView nameView = holder.nameView;
                InputMethodInfo imInfo = item.inputMethod;
                String serviceName = imInfo.getServiceName();
                // Wraps every dot in zero-width spaces so a long service name can wrap at its
                // dots: a.b becomes a, zero-width space, dot, zero-width space, b.
                String escaped = serviceName.replaceAll("(\\.)", "\u200b$1\u200b");

                // The background is set on both paths, so a recycled holder loses an earlier
                // highlight.
                int bg = Color.rgb(255, 255, 255);
                if (item.highlighted) {
                    bg = Color.rgb(222, 241, 250);
                }
                holder.rootView.setBackgroundColor(bg);

                ArrayList words;
                try {
                    words = (ArrayList)item.wordsFuture.get();
                } catch (ExecutionException|InterruptedException e) {
                    throw new RuntimeException(e);
                }

                // An empty word list leaves wordsQuote empty, so a recycled holder keeps no
                // earlier words.
                String wordsQuote = "";
                if (!words.isEmpty()) {
                    // Joins the words with commas behind a dash: words x and y give " - x, y".
                    StringBuilder builder = new StringBuilder(" - ");
                    StringBuilder listBuilder = new StringBuilder();
                    Iterator iterator = words.iterator();
                    if (iterator.hasNext()) {
                        while (true) {
                            listBuilder.append((CharSequence)iterator.next());
                            if (iterator.hasNext()) {
                                listBuilder.append((CharSequence)", ");
                            } else {
                                break;
                            }
                        }
                    }
                    String joined = listBuilder.toString();
                    wordsQuote = builder.append(joined).toString();
                }

                ServiceInfo serviceInfo = imInfo.getServiceInfo();
                int uid = serviceInfo.applicationInfo.uid;
                // The UID is written in uppercase hex, so 10123 gives " (0x278B) " after the
                // escaped name.
                String hexUid = Integer.toString(uid, 16).toUpperCase(Locale.US);
                String uidSuffix = " (0x" + hexUid + ") ";
                nameView.setText(escaped + uidSuffix);

                holder.wordsView.setText(wordsQuote);

                Drawable icon;
                try {
                    icon = (Drawable)item.iconFuture.get();
                } catch (ExecutionException|InterruptedException e) {
                    throw new RuntimeException(e);
                }

                ImageView imageView = holder.iconView;
                try {
                    imageView.setImageDrawable(icon);
                    return;
                } catch (Throwable e) {
                    return;
                }
            }
        }
    }

}
