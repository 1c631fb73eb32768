/*
 * Builds a PhraseDictionary from the keyboard service's task pool and resources when run. Mode 0
 * stores a fuzzy dictionary in converterSlots.dictionary and then loads pages 0 to 9 into
 * PhraseDictionary.preloadedEntries. Any other mode stores a non-fuzzy one in
 * converterSlots.primary.
 */
package app.init;

import app.dict.PhraseDictionary;
import app.ime.CangjieInputService;

import com.lorvovan.android.softKeyboard.MixedChineseKeyboard;

public final class DictInitTask implements Runnable {
  public final MixedChineseKeyboard keyboard;
  public final int[] ids;
  public final int mode;

  public DictInitTask(MixedChineseKeyboard keyboard, int[] ids, int mode) {
    super();
    this.keyboard = keyboard;
    this.ids = ids;
    this.mode = mode;
  }

  @Override
  public final void run() {
    CangjieInputService service = this.keyboard;
    int[] resIds = this.ids;
    switch(mode) {
      default:
        service.converterSlots.primary = new PhraseDictionary(
          service.taskPool, service.resources, resIds, false, null
        );
        break;
      case 0:
        PhraseDictionary dictionary = new PhraseDictionary(
          service.taskPool, service.resources, resIds, true, null
        );
        service.converterSlots.dictionary = dictionary;
        // Always true here, because the dictionary was built with fuzzy set to true.
        if (dictionary.fuzzy) {
          // Fill the shared array with the first ten pages.
          for (int page = 0; page < 10; page++) {
            // Each call blocks until that page is read, so this runs the ten loads one after
            // another; a failed load stores null.
            PhraseDictionary.preloadedEntries[page] = dictionary.loadPage(page);
          }
        }
    }
  }
}
