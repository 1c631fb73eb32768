/*
 * Serves candidate text for typed keys from a dictionary split into pages, where each page is a
 * String of '\n'-separated entries stored in a zipped raw resource. suggest lowercases the input
 * and maps it to one page from the page count and its leading letters. It gets that page through
 * loadPage, which blocks on a PageLoader and caches non-null pages. It then parses each matching
 * entry with parseEntry and drops repeated items with dedupe. parseEntry passes its end position
 * back through the static pos and reads and sets the static KeyboardBase.flag and sharedBuilder,
 * so every instance shares that state.
 */
package app.dict;

import app.buffer.CandidateBuffers;

import app.ime.AppGlobals;
import app.ime.InputSnapshot;
import app.ime.KeyboardBase;
import app.ime.ServiceTask;
import app.ime.SuggestionTask;

import android.content.res.Resources;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class PhraseDictionary extends KeyboardBase {
  /**
   * Reset at the start of each suggest call and set when a kept candidate's text equals the input,
   * ignoring case.
   */
  public boolean exactMatch;
  public final ExecutorService executor;
  public final Resources resources;
  /**
   * Boxed resource ids in page order, so page n is read from resIds.get(n).
   */
  public final ArrayList resIds;
  public final int pageCount;
  public final boolean fuzzy;
  /**
   * One slot per page, null until loadPage stores a non-null result; a failed load leaves the slot
   * null, so the next call tries again.
   */
  public final AtomicReferenceArray loadedPages;
  public static final String[] preloadedEntries;
  public static final DecimalFormat indexFormat;
  /**
   * End of the last entry parsed by parseEntry; suggest continues its prefix scan from here and
   * sets it back to -1 afterwards.
   */
  public static int pos;
  /**
   * Incremented twice by each constructor call.
   */
  public static final AtomicInteger counter;
  /**
   * Read by LabelLoadTask before it builds a dictionary; nothing locks on it.
   */
  public static final Object lock = new Object();

  public PhraseDictionary(ThreadPoolExecutor executor, Resources resources, int[] ids,
    boolean fuzzy, ServiceTask task) {
    super();
    this.exactMatch = false;
    counter.incrementAndGet();
    this.executor = executor;
    this.resources = resources;
    int length = ids.length;
    this.resIds = new ArrayList<>(length);

    for (int id : ids) {
      this.resIds.add(Integer.valueOf(id));
    }

    this.pageCount = length;
    this.fuzzy = fuzzy;
    this.loadedPages = new AtomicReferenceArray<>(this.pageCount);
    // Starts at twice the page count, e.g. 20 for 10 pages, and is shared by every SuggestionTask
    // created below.
    AtomicInteger pending = new AtomicInteger(this.pageCount * 2);
    counter.incrementAndGet();
    ScheduledExecutorService scheduler = AppGlobals.getService().scheduler;
    int page = 0;

    while (page < this.pageCount) {
      // One task per page index, each scheduled 7 ms later on the service's scheduler; the
      // constructor returns without waiting for them.
      scheduler.schedule(
        new SuggestionTask(this, pending, page, task), 7L, TimeUnit.MILLISECONDS
      );
      page++;
    }
  }

  // Entry layout: '\n' key '\t' main '\0' alternates '\b' extra '\f' tail, ended by '\n'.
  public static InputSnapshot parseEntry(String entries, int start,
    boolean extended, boolean withAlternates, boolean keyWhenEmpty, boolean alternatesOnly, String prefix) {
    // start must point at the '\n' before the key. The value runs from the tab to the next '\n' or
    // to the end of the text. For "\nab\tX\0Y\bZ\fW\n" at 0, the key is "ab", main is "X",
    // alternates "Y", extra "Z" and tail "W", and pos becomes 11.
    StringBuilder builder = new StringBuilder();
    int tab = entries.indexOf('\t', start);
    int end = entries.indexOf('\n', tab);
    if (end < 0) {
      end = entries.length();
    }

    String key = entries.substring(start + 1, tab);
    // When keyWhenEmpty is set and the value is empty, i.e. '\n' or the end of the text directly
    // follows the tab, the key itself becomes the candidate text.
    if (keyWhenEmpty && end - tab <= 1) {
      pos = end;
      int length = key.length();
      if (length > 1) {
        // The key is written with its length, e.g. "abc" becomes "3abc".
        builder.append(length);
      }
      builder.append(key);
    } else {
      pos = end;
      StringBuilder shared = KeyboardBase.sharedBuilder;
      shared.setLength(0);
      int valueStart = tab + 1;

      // Mode 2 returns only alternates (and tail), mode 1 adds alternates to main, and mode 0 uses
      // main without alternates.
      int mode;
      if (alternatesOnly) {
        mode = 2;
      } else if (withAlternates) {
        mode = 1;
      } else {
        mode = 0;
      }

      int alternatesStart = entries.indexOf('\0', valueStart);
      int extraStart = entries.indexOf('\b', valueStart);
      int tailStart = entries.indexOf('\f', valueStart);
      // A marker that is missing, or found beyond its own field (in a later entry), is moved to
      // the start of the next field. Each absent section is then empty, so an entry with no
      // markers gives main the whole value.
      if (tailStart > end || tailStart < valueStart) {
        tailStart = end;
      }
      if (extraStart > tailStart || extraStart < valueStart) {
        extraStart = tailStart;
      }
      if (alternatesStart > extraStart || alternatesStart < valueStart) {
        alternatesStart = extraStart;
      }

      String extra = "";
      fields:
      {
        String alternates;
        String tail;
        if (mode > 0) {
          if (alternatesStart != extraStart) {
            alternates = entries.substring(alternatesStart + 1, extraStart);
            // Once any entry yields non-empty alternates or tail, flag stays true until suggest
            // clears it, and mode 0 entries then skip extracting them.
            KeyboardBase.flag |= alternates.length() != 0;
          } else {
            alternates = "";
          }

          if (extended && tailStart != end) {
            tail = entries.substring(tailStart + 1, end);
            KeyboardBase.flag |= tail.length() != 0;
          } else {
            tail = "";
          }

          // In the example, mode 2 gives "Y", or "YW" when extended; main and extra are left out.
          if (mode == 2) {
            shared.append(alternates);
            if (extended) {
              shared.append(tail);
            }
            break fields;
          }
        } else if (!KeyboardBase.flag) {
          if (alternatesStart != extraStart) {
            alternates = entries.substring(alternatesStart + 1, extraStart);
            KeyboardBase.flag |= alternates.length() != 0;
          } else {
            alternates = "";
          }

          if (extended && tailStart != end) {
            tail = entries.substring(tailStart + 1, end);
            KeyboardBase.flag |= tail.length() != 0;
          } else {
            tail = "";
          }
        } else {
          tail = "";
          alternates = "";
        }

        String main = entries.substring(valueStart, alternatesStart);
        // In the example, non-extended mode 1 gives "XY". Extended mode 1 gives "XYZW" and
        // extended mode 0 gives "XZ".
        if (!extended) {
          shared.append(main);
          if (mode == 1) {
            shared.append(alternates);
          }
        } else {
          if (extraStart != tailStart) {
            extra = entries.substring(extraStart + 1, tailStart);
          }
          shared.append(main);
          if (mode != 1) {
            shared.append(extra);
          } else {
            shared.append(alternates);
            shared.append(extra);
            shared.append(tail);
          }
        }
      }
      // Copied out because sharedBuilder is cleared and reused by the next parse.
      builder.append(shared);
    }

    // Restores the letter that suggest removed to choose a page, so the text is the full typed
    // key.
    String text = prefix != null ? prefix + key : key;
    InputSnapshot snapshot = new InputSnapshot();
    snapshot.text = text;
    snapshot.buffer = builder;
    return snapshot;
  }

  // A digit 1-9 (optionally followed by a second digit) starts a length-prefixed group; other chars stand alone.
  public static StringBuilder dedupe(StringBuilder source, HashSet seen) {
    // A group's count covers the characters after its digits: "3abc" is kept whole as one
    // 4-character item, and "12" takes the next 12 characters. A lone "1" gives no item and only
    // the digit is dropped, so the next character is handled alone.
    StringBuilder result = new StringBuilder(source.capacity());
    int length = source.length();

    for (int index = 0; index < length; index++) {
      int ch = source.charAt(index);
      String item;
      if (ch <= '9' && ch >= '1') {
        ch -= '0';
        int next = index + 1;
        int nextCh;
        if (next < length) {
          nextCh = source.charAt(next);
        } else {
          nextCh = 0;
        }

        int digits;
        if (nextCh <= '9' && nextCh >= '0') {
          nextCh -= '0';
          ch = ch * 10 + nextCh;
          digits = 2;
        } else {
          digits = 1;
        }

        item = null;
        if (ch > 1) {
          int last = ch + digits - 1 + index;
          int stop = last + 1;
          if (stop > length) {
            // A group running past the end stops the scan, and the items collected so far are
            // returned.
            return result;
          }
          if (stop > index) {
            item = source.substring(index, stop);
          }
          index = last;
        }
      } else {
        item = String.valueOf((char) ch);
      }

      // seen is shared by all entries of one suggest call, so an item already emitted by an
      // earlier entry is dropped here.
      if (item != null && !seen.contains(item)) {
        seen.add(item);
        result.append(item);
      }
    }

    return result;
  }

  /**
   * Returns the cached page, or else submits a PageLoader to the executor and blocks until it
   * finishes.
   */
  public final String loadPage(int index) {
    AtomicReferenceArray pages = this.loadedPages;
    String page = (String) pages.get(index);
    if (page == null && index < this.pageCount) {
      int resId = (Integer) this.resIds.get(index);
      PageLoader loader = new PageLoader(this, resId);
      Future future = this.executor.submit(loader);

      try {
        page = (String) future.get();
      } catch (ExecutionException | InterruptedException e) {
        // Interruption or a loader exception is rethrown unchecked to the caller.
        throw new RuntimeException(e);
      }

      // A null result is not cached, so the page is read again on the next request.
      if (page != null) {
        pages.set(index, page);
      }
    }

    return page;
  }

  /**
   * Returns the concatenated buffers of the matching entries and records each entry's text and
   * buffer length in helper. Null or empty input gives an empty result with helper, list and
   * exactMatch cleared.
   */
  public final StringBuilder suggest(String input,
    boolean extended, boolean withAlternates, boolean prefixScan, boolean keyWhenEmpty, boolean alternatesOnly, int maxCount) {
    StringBuilder result = new StringBuilder();
    this.exactMatch = false;
    CandidateBuffers buffers = this.helper;
    buffers.clear();
    ArrayList found = this.list;
    found.clear();
    if (input != null && !input.isEmpty()) {
      HashSet seen = new HashSet<>();
      StringBuilder key = new StringBuilder();
      // Cleared so that parseEntry starts this search with alternates and tail extraction enabled.
      KeyboardBase.flag = false;
      String lower = input.toLowerCase(Locale.US);
      char first = lower.charAt(0);
      int pages = this.pageCount;
      // With 53 pages the first letter selects the page and is kept as a prefix instead of being searched.
      boolean splitFirst = pages == 53 && first >= 'a' && first <= 'z';
      // Entries begin with '\n', so this matches only at the start of a key.
      key.append('\n');
      key.append(splitFirst ? lower.substring(1) : lower);
      char second = lower.length() > 1 ? lower.charAt(1) : '\0';

      int page;
      select:
      {
        // Picks the first page whose bound is not below the first char's code. For example, code
        // 24000 passes 21413 and 23460 and gives page 2, and anything above 38287 gives page 9.
        if (pages == 10 && this.fuzzy) {
          int[] bounds = new int[]{21413, 23460, 25238, 26999, 29281, 31757, 33769, 36076, 38287};
          page = 0;

          while (page < 9 && first > bounds[page]) {
            ++page;
          }
        } else if (pages == 53) {
          // Each letter has two pages: a second letter up to 'k' (or none) selects page first -
          // 'a', and a later second letter selects that plus 26. For example, "ma" gives 12 and
          // "mz" gives 38. A non-letter first char gives page 52.
          page = first - 'a';
          if (page >= 0 && page < 26) {
            if ('k' < second) {
              page = first - 71;
            }
          } else {
            page = 52;
          }
        } else {
          // Three letters per page: a-c give page 0, u-x give 7 and y-z give 8. With any other
          // page count, or a non-letter, page is -1 and no page is read.
          if (pages == 9 && first >= 'a' && first <= 'z') {
            char[] bounds = new char[]{'c', 'f', 'i', 'l', 'o', 'r', 'u', 'x', 'z'};
            for (page = 0; page < 9; page++) {
              if (first <= bounds[page]) {
                break select;
              }
            }
          }
          page = -1;
        }
      }

      String pageText;
      if (page < 0) {
        pageText = null;
      } else {
        pageText = this.loadPage(page);
      }

      if (pageText != null) {
        // Scans every entry whose key starts with the input, resuming after each parsed entry. It
        // stops after maxCount non-empty candidates or once their combined length exceeds 1500
        // chars.
        if (prefixScan) {
          String needle = key.toString();
          int index = pageText.indexOf(needle);
          int total = 0;
          int count = 0;
          int next;
          for (; index > -1; index = pageText.indexOf(needle, next)) {
            InputSnapshot snapshot = parseEntry(pageText, index, extended, withAlternates, keyWhenEmpty,
              alternatesOnly, splitFirst ? String.valueOf(first) : null);
            next = pos;
            if (snapshot.buffer.length() > 0 && (snapshot.buffer = dedupe(snapshot.buffer, seen)).length() > 0) {
              total = snapshot.buffer.length() + total;
              found.add(snapshot);
              count++;
              if (count >= maxCount || total > 1500) {
                break;
              }
            }
          }
          pos = -1;
        } else {
          // The appended tab makes only an entry whose whole key equals the input match.
          int index = pageText.indexOf(key.append('\t').toString());
          if (index >= 0) {
            InputSnapshot snapshot = parseEntry(pageText, index, extended, withAlternates, keyWhenEmpty,
              alternatesOnly, splitFirst ? String.valueOf(first) : null);
            if (snapshot.buffer.length() > 0 && (snapshot.buffer = dedupe(snapshot.buffer, seen)).length() > 0) {
              found.add(snapshot);
            }
            pos = -1;
          }
        }
      }

      for (InputSnapshot snapshot : (ArrayList<InputSnapshot>) found) {
        // text includes any restored first letter, so it is compared against the original input.
        if (snapshot.text.equalsIgnoreCase(input)) {
          this.exactMatch = true;
        }

        int length = snapshot.buffer.length();
        buffers.add(snapshot.text, length);
        result.append(snapshot.buffer);
      }
    }

    return result;
  }

  static {
    // Ten slots, filled by DictInitTask with pages 0 to 9 of the fuzzy dictionary.
    preloadedEntries = new String[10];
    indexFormat = new DecimalFormat("00");
    pos = -1;
    counter = new AtomicInteger(0);
  }
}
