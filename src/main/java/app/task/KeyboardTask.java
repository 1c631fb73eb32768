/*
 * Runs one of several small keyboard and settings jobs, chosen by kind, with target cast to the
 * type that kind expects. Kind 6 completes a candidate request on the service, filling its buffers
 * and showing the result. Kind 7 restores window decor fitting after a configuration change, 8
 * runs a wrapped Runnable, 9 repeats a cursor or delete key, 10 tunes the RecyclerView of a
 * preference, 11 dismisses a dialog and 22 swaps the emoji of a grid cell. Any other kind makes
 * run do nothing.
 */
package app.task;

import app.buffer.CandidateBuffers;

import service.ImeServiceWrapper;

import app.composing.ComposingBuffers;

import app.ime.AppGlobals;
import app.ime.CandidateRequest;
import app.ime.CangjieInputService;
import app.ime.KeyRepeatTask;
import app.ime.KeyboardBase;
import app.ime.KeyboardPanelView;
import app.ime.KeyboardSettings;
import app.ime.WindowFocusTask;

import app.keyboard.task.CallbackFutureTask;
import app.keyboard.task.PendingCandidate;
import app.keyboard.task.TaskRunnable;
import app.keyboard.task.TintHelper;

import app.converter.ConverterSlots;
import app.dict.PhraseDictionary;

import R.WindowDecorCompat;

import app.pending.PendingIcon;

import emojiview.EmojiView;

import com.vanniktech.emoji.emoji.Emoji;

import com.lorvovan.android.latinBaseKeyboard.CandidateBlockState$CandidateBlockView;
import com.lorvovan.android.latinBaseKeyboard.CandidateRowState$CandidateRowView;
import com.lorvovan.android.preference.PreferenceCategoryX;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public final class KeyboardTask implements Runnable {
   /**
    * Selects the branch of run; only 6 to 11 and 22 have one.
    */
   public final int kind;

   /**
    * A CallbackFutureTask for kind 6, WindowFocusTask for 7, Runnable for 8, KeyRepeatTask for 9,
    * PreferenceCategoryX for 10, DialogInterface for 11 and PendingIcon for 22; a target of
    * another type makes the cast in run throw.
    */
   public final Object target;

   public KeyboardTask(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      Object arg0 = this.target;
      switch (this.kind) {
         case 6: {
            // The future's owner TaskRunnable holds the service wrapper in the handler form of
            // CandidateBuffers and the CandidateRequest as its second value.
            CallbackFutureTask futureTask = (CallbackFutureTask) arg0;
            TaskRunnable task = (TaskRunnable) futureTask.owner;
            ImeServiceWrapper wrapper = (ImeServiceWrapper) ((CandidateBuffers) task.first).primary;
            CandidateRequest request = (CandidateRequest) task.second;
            // A request from an older generation is only marked with resultCode 1, so none of the
            // service's buffers or views change.
            if (request.generation != CangjieInputService.activityCounter.get()) {
               request.resultCode = 1;
            } else {
               int requestKind = request.type;
               CangjieInputService service = (CangjieInputService) wrapper.service;
               // Type 1 rebuilds the candidate bar from the composing input and any extra text
               // carried by the request.
               if (requestKind == 1) {
                  boolean firstSpecial = request.exactMatch;
                  int offset = request.offset;
                  int highlight = request.highlight;
                  String input = request.input;
                  StringBuilder extraText = request.candidates;
                  TintHelper composing = service.composingBuffer;
                  ((StringBuffer) composing.primaryIds).setLength(0);
                  CandidateBuffers sentence = service.sentenceBuffer;
                  sentence.clear();
                  ConverterSlots engine = service.converterSlots;
                  PhraseDictionary dictionary = (PhraseDictionary) engine.primary;
                  KeyboardSettings settings = service.settings;
                  // scriptMode 'T' sets suggested, which turns the second suggest argument to
                  // false and blocks both retries below.
                  boolean suggested = settings.scriptMode == 'T';
                  StringBuilder suggestion = dictionary.suggest(input, !suggested, settings.strictMatch, settings.fuzzyMatch, false, false, 8);
                  boolean showMore;
                  // An empty first lookup is retried once with the second and third arguments
                  // true, only when neither strictMatch nor mode 'T' holds; otherwise suggestion
                  // becomes null and nothing is appended, and showMore is false after any empty
                  // first lookup.
                  if (suggestion.length() == 0) {
                     settings = service.settings;
                     if (!settings.strictMatch && !suggested) {
                        suggestion = ((PhraseDictionary) engine.primary).suggest(input, true, true, settings.fuzzyMatch, false, false, 8);
                     } else {
                        suggestion = null;
                     }
                     showMore = false;
                  } else {
                     showMore = KeyboardBase.flag;
                  }

                  StringBuffer primaryIds = (StringBuffer) composing.primaryIds;
                  if (suggestion != null) {
                     primaryIds.append(suggestion);
                  }

                  // The word list is read from the dictionary's helper after the lookups, and
                  // becomes the list that matches primaryIds.
                  sentence.addAll(((PhraseDictionary) engine.primary).helper);
                  String language = service.settings.language;
                  // For the main layout language the packed text is parsed into pendingCandidate
                  // with the first word as its label; for the tertiary language a second lookup is
                  // appended to the same text.
                  if (CangjieInputService.keyboardLayouts.labelMain.equalsIgnoreCase(language)) {
                     ArrayList prediction = (ArrayList) sentence.primary;
                     service.pendingCandidate.parseItem(primaryIds, prediction);
                  } else if (CangjieInputService.keyboardLayouts.labelTertiary.equalsIgnoreCase(language)) {
                     settings = service.settings;
                     if (!settings.strictMatch && !suggested) {
                        primaryIds.append(((PhraseDictionary) engine.primary).suggest(input, true, true, settings.fuzzyMatch, false, false, 8));
                     }
                  }

                  // Reversed is true when exactly one of toggled and refreshing is set, e.g.
                  // toggled true and refreshing false; it puts the request's extra words before
                  // the dictionary candidates instead of after them.
                  boolean reversed = service.settings.toggled ^ service.refreshing;
                  CandidateBuffers words = service.wordBuffer;
                  CandidateBuffers seg = service.suggestionBuffer;
                  if (reversed) {
                     boolean shown;
                     if (extraText != null && extraText.length() > 0) {
                        shown = true;
                     } else {
                        shown = false;
                     }

                     if (shown) {
                        // Words go into seg and text into composing in the same order on every
                        // path, so the nth word of seg stays paired with the nth item of the
                        // packed text.
                        seg.addAll(words);
                        composing.appendText(extraText);
                     }

                     CandidateBlockState$CandidateBlockView block = service.candidateBlock;
                     if (block != null) {
                        block.showExtra(shown);
                     }

                     seg.addAll(sentence);
                     composing.appendText(primaryIds);
                     // The "+" item and the moreCandidate word, given length 1, are appended
                     // together so the list and the text stay aligned.
                     if (!service.settings.strictMatch && showMore) {
                        composing.appendText("+");
                        seg.add(CangjieInputService.keyboardLayouts.moreCandidate, 1);
                     }
                  } else {
                     seg.addAll(sentence);
                     composing.appendText(primaryIds);
                     if (!service.settings.strictMatch && showMore) {
                        composing.appendText("+");
                        seg.add(CangjieInputService.keyboardLayouts.moreCandidate, 1);
                     }

                     // The extra block is shown only when extra text was appended, and hidden
                     // otherwise on both paths.
                     if (extraText != null && extraText.length() > 0) {
                        seg.addAll(words);
                        composing.appendText(extraText);
                        CandidateBlockState$CandidateBlockView block = service.candidateBlock;
                        if (block != null) {
                           block.showExtra(true);
                        }
                     } else {
                        CandidateBlockState$CandidateBlockView block = service.candidateBlock;
                        if (block != null) {
                           block.showExtra(false);
                        }
                     }
                  }

                  request.offset = offset;
                  // The packed text passed is composing.alternateText, not primaryIds, together
                  // with the combined list in seg.
                  service.showCandidates((StringBuffer) composing.alternateText, seg, offset, highlight);
                  CandidateRowState$CandidateRowView row = service.candidateRow;
                  if (row != null) {
                     // The flag comes from exactMatch, read before the buffers were rebuilt.
                     row.firstIsSpecial = firstSpecial;
                  }
               } else if (requestKind == 2) {
                  int offset = request.offset;
                  TintHelper composing = service.composingBuffer;
                  ((StringBuffer) composing.spaceIds).setLength(0);
                  StringBuffer secondaryIds = (StringBuffer) composing.secondaryIds;
                  secondaryIds.setLength(0);
                  StringBuffer accentIds = (StringBuffer) composing.accentIds;
                  accentIds.setLength(0);
                  CandidateBuffers sentence = service.sentenceBuffer;
                  sentence.clear();
                  ComposingBuffers state = service.candidateState;
                  // spaceIds was emptied above, so it holds text only when new predictions are
                  // pending; its length decides the outcome below.
                  int pendingLength = state.candidates.length();
                  StringBuffer spaceIds = (StringBuffer) composing.spaceIds;
                  if (pendingLength > 0) {
                     StringBuffer pendingSpace = state.candidates;
                     spaceIds.ensureCapacity(pendingSpace.length());
                     spaceIds.append(pendingSpace);
                     pendingSpace.setLength(0);
                  }

                  StringBuffer pendingSecondary = state.dictionaryResults;
                  if (pendingSecondary.length() > 0) {
                     secondaryIds.ensureCapacity(pendingSecondary.length());
                     secondaryIds.append(pendingSecondary);
                     pendingSecondary.setLength(0);
                  }

                  StringBuffer pendingAccent = state.scratch;
                  if (pendingAccent.length() > 0) {
                     accentIds.setLength(0);
                     accentIds.ensureCapacity(pendingAccent.length());
                     accentIds.append(pendingAccent);
                     state.scratch.setLength(0);
                  }

                  // Pending words and their lengths move into sentence together, keeping the two
                  // lists index-aligned.
                  CandidateBuffers pendingCandidates = state.entries;
                  boolean empty = ((ArrayList) pendingCandidates.primary).isEmpty();
                  ArrayList pendingSecondaryList = (ArrayList) pendingCandidates.secondary;
                  if (!empty || !pendingSecondaryList.isEmpty()) {
                     ArrayList pendingPrimaryList = (ArrayList) pendingCandidates.primary;
                     ((ArrayList) sentence.primary).addAll(pendingPrimaryList);
                     ((ArrayList) sentence.secondary).addAll(pendingSecondaryList);
                     pendingCandidates.clear();
                  }

                  int status;
                  // When both parses run, the secondary one writes pendingCandidate last; the
                  // label is null because no list is passed.
                  if (spaceIds.length() > 0) {
                     String language = service.settings.language;
                     int accentLength = accentIds.length();
                     PendingCandidate parser = service.pendingCandidate;
                     if (accentLength > 0 && (CangjieInputService.keyboardLayouts.labelTertiary.equalsIgnoreCase(language) || CangjieInputService.keyboardLayouts.labelAccent.equalsIgnoreCase(language))) {
                        parser.parseItem(accentIds, (ArrayList) null);
                     }

                     if (secondaryIds.length() > 0
                           && (CangjieInputService.keyboardLayouts.labelMain.equalsIgnoreCase(language) || CangjieInputService.keyboardLayouts.labelSecondary.equalsIgnoreCase(language))) {
                        parser.parseItem(secondaryIds, (ArrayList) null);
                     }

                     CandidateBlockState$CandidateBlockView block = service.candidateBlock;
                     if (block != null) {
                        block.showExtra(false);
                     }

                     // Status 8 records that predictions were shown; with no pending predictions a
                     // commit is scheduled and the status is 16.
                     service.showCandidates(spaceIds, sentence, offset, 0);
                     status = 8;
                  } else {
                     service.scheduleCommit();
                     status = 16;
                  }

                  request.resultCode = status;
               }
            }

            // Reached after every outcome, stale requests included, so a finished request keeps
            // neither its input string nor its candidate text.
            CandidateRequest finished = (CandidateRequest) ((TaskRunnable) futureTask.owner).second;
            finished.input = null;
            finished.candidates = null;
            return;
         }
         case 7: {
            WindowFocusTask focusTask = (WindowFocusTask) arg0;
            CangjieInputService service = focusTask.service;
            // Acts only when the session recorded at scheduling time is still current and a
            // configuration change is pending; the flag is cleared first, so each change is
            // handled once.
            if (service.windowShownTime == focusTask.sessionId && service.configurationChanged) {
               service.configurationChanged = false;
               Window window = service.getWindow().getWindow();
               if (window != null) {
                  WindowDecorCompat.enableDecorFitsSystemWindows(window);
               }
            }

            return;
         }
         case 8: {
            ((Runnable) arg0).run();
            return;
         }
         case 9: {
            KeyRepeatTask repeatTask = (KeyRepeatTask) arg0;
            KeyboardPanelView panel = repeatTask.keyboard;
            int keyId = repeatTask.viewId;
            CangjieInputService service;
            KeyEvent upEvent;
            // The Android key codes sent are 19 KEYCODE_DPAD_UP, 20 DOWN, 21 LEFT, 22 RIGHT and 67
            // KEYCODE_DEL; meta state 1 is META_SHIFT_ON when the panel is shifted.
            if (keyId == 2131296365) {
               // cursor up
               service = AppGlobals.getService();
               // In selection mode the up key repeats only while modifier bit 1 is set.
               if (service.selectionMode == 1 && (KeyboardPanelView.getModifierState() & 1) == 0) {
                  return;
               }

               // Outside selection mode with no modifier bits, up sends no key: shifted does
               // nothing, unshifted collapses a non-empty selection to its start.
               if (service.selectionMode != 1 && (1 & KeyboardPanelView.getModifierState()) == 0 && (2 & KeyboardPanelView.getModifierState()) == 0) {
                  if (panel.shifted) {
                     return;
                  }

                  try {
                     int min = Math.min(service.cursorStart, service.cursorEnd);
                     if (Math.max(service.cursorStart, service.cursorEnd) > min && min >= 0) {
                        service.getCurrentInputConnection().setSelection(min, min);
                     }
                     return;
                  } catch (Throwable ignored) {
                  }
                  return;
               }

               // The down event is stamped 2 ms and the up 1 ms before now, so the pair reads as
               // one short press.
               long now = System.currentTimeMillis();
               long downTime = now - 2L;
               service.sendKeyEventToApp(new KeyEvent(downTime, downTime, 0, 19, 0, panel.shifted ? 1 : 0, -1, 0, 6));
               upEvent = new KeyEvent(downTime, now - 1L, 1, 19, 0, panel.shifted ? 1 : 0, -1, 0, 6);
            } else if (keyId == 2131296366) {
               // cursor right
               service = AppGlobals.getService();
               // Outside selection mode with no modifier bits, a non-empty selection is reset to
               // run from its end back to its start before the key is sent; a failing connection
               // call is ignored and the key still goes out.
               if (service.selectionMode != 1 && (KeyboardPanelView.getModifierState() & 1) == 0 && (KeyboardPanelView.getModifierState() & 2) == 0) {
                  try {
                     int min = Math.min(service.cursorStart, service.cursorEnd);
                     int max = Math.max(service.cursorStart, service.cursorEnd);
                     if (max > min && min >= 0) {
                        service.getCurrentInputConnection().setSelection(max, min);
                     }
                  } catch (Throwable ignored) {
                  }
               }

               // In selection mode right repeats only while modifier bit 2 is set.
               if (service.selectionMode == 1 && (2 & KeyboardPanelView.getModifierState()) == 0) {
                  return;
               }

               long now = System.currentTimeMillis();
               long downTime = now - 2L;
               service.sendKeyEventToApp(new KeyEvent(downTime, downTime, 0, 22, 0, panel.shifted ? 1 : 0, -1, 0, 6));
               upEvent = new KeyEvent(downTime, now - 1L, 1, 22, 0, panel.shifted ? 1 : 0, -1, 0, 6);
            } else if (keyId != 2131296367) {
               if (keyId != 2131296368) {
                  if (keyId == 2131296374) {
                     // delete
                     CangjieInputService deleteService = AppGlobals.getService();
                     long now = System.currentTimeMillis();
                     long downTime = now - 2L;
                     // Delete sends its down and up pair directly, with no selection or modifier
                     // rules.
                     deleteService.sendKeyEventToApp(new KeyEvent(downTime, downTime, 0, 67, 0, panel.shifted ? 1 : 0, -1, 0, 6));
                     deleteService.sendKeyEventToApp(new KeyEvent(downTime, now - 1L, 1, 67, 0, panel.shifted ? 1 : 0, -1, 0, 6));
                  }
                  return;
               }

               // cursor left
               service = AppGlobals.getService();
               // Outside selection mode with no modifier bits, a non-empty selection is reset from
               // start to end before the left key is sent.
               if (service.selectionMode != 1 && (KeyboardPanelView.getModifierState() & 1) == 0 && (2 & KeyboardPanelView.getModifierState()) == 0) {
                  try {
                     int min = Math.min(service.cursorStart, service.cursorEnd);
                     int max = Math.max(service.cursorStart, service.cursorEnd);
                     if (max > min && min >= 0) {
                        service.getCurrentInputConnection().setSelection(min, max);
                     }
                  } catch (Throwable ignored) {
                  }
               }

               // In selection mode left repeats only while modifier bit 1 is set.
               if (service.selectionMode == 1 && (KeyboardPanelView.getModifierState() & 1) == 0) {
                  return;
               }

               long now = System.currentTimeMillis();
               long downTime = now - 2L;
               service.sendKeyEventToApp(new KeyEvent(downTime, downTime, 0, 21, 0, panel.shifted ? 1 : 0, -1, 0, 6));
               upEvent = new KeyEvent(downTime, now - 1L, 1, 21, 0, panel.shifted ? 1 : 0, -1, 0, 6);
            } else {
               // cursor down
               service = AppGlobals.getService();
               // In selection mode down repeats only while modifier bit 2 is set.
               if (service.selectionMode == 1 && (KeyboardPanelView.getModifierState() & 2) == 0) {
                  return;
               }

               // Outside selection mode with no modifier bits, down sends no key: shifted does
               // nothing, unshifted collapses a non-empty selection to its end.
               if (service.selectionMode != 1 && (1 & KeyboardPanelView.getModifierState()) == 0 && (2 & KeyboardPanelView.getModifierState()) == 0) {
                  if (panel.shifted) {
                     return;
                  }

                  try {
                     int min = Math.min(service.cursorStart, service.cursorEnd);
                     int max = Math.max(service.cursorStart, service.cursorEnd);
                     if (max > min && min >= 0) {
                        service.getCurrentInputConnection().setSelection(max, max);
                     }
                     return;
                  } catch (Throwable ignored) {
                  }
                  return;
               }

               long now = System.currentTimeMillis();
               long downTime = now - 2L;
               service.sendKeyEventToApp(new KeyEvent(downTime, downTime, 0, 20, 0, panel.shifted ? 1 : 0, -1, 0, 6));
               upEvent = new KeyEvent(downTime, now - 1L, 1, 20, 0, panel.shifted ? 1 : 0, -1, 0, 6);
            }

            // Every branch reaching this line has sent its down event and set upEvent, so each
            // repeat sends a full press.
            service.sendKeyEventToApp(upEvent);
            return;
         }
         case 10: {
            // The holder is reached through a reference that may be null or cleared; then no
            // RecyclerView is found and nothing changes.
            Reference reference = ((PreferenceCategoryX) arg0).bindingRef;
            PreferenceViewHolder holder;
            if (reference != null) {
               holder = (PreferenceViewHolder) reference.get();
            } else {
               holder = null;
            }

            RecyclerView recyclerView = null;
            if (holder != null) {
               View itemView = holder.itemView;
               if (itemView != null) {
                  // Walks up the parents of the item view and stops at the nearest RecyclerView.
                  for (ViewParent parent = itemView.getParent(); parent != null; parent = parent.getParent()) {
                     if (parent instanceof RecyclerView) {
                        new WeakReference<>(recyclerView = (RecyclerView) parent);
                        break;
                     }
                  }
               }
            }

            if (recyclerView != null) {
               // Fixed size and no item animator are set on the list that holds this preference.
               recyclerView.setHasFixedSize(true);
               recyclerView.setItemAnimator(null);
            }

            return;
         }
         case 11: {
            ((DialogInterface) arg0).dismiss();
            return;
         }
         case 22: {
            PendingIcon pendingIcon = (PendingIcon) arg0;
            EmojiView emojiView = (EmojiView) pendingIcon.view;
            Emoji current = emojiView.emoji;
            Emoji next = (Emoji) pendingIcon.icon;
            // The drawable is reloaded only when the new emoji differs by equals, so a cell that
            // already shows it is left as is.
            if (!next.equals(current)) {
               emojiView.emoji = next;
               emojiView.setImageDrawable(next.getDrawable(emojiView.getContext()));
            }

            return;
         }
      }
   }
}
