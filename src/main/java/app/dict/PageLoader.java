/*
 * Reads one page of a PhraseDictionary on demand. call opens the raw resource through the
 * dictionary's Resources, moves to the first zip entry and deserializes a String from it. A
 * missing resource, an I/O or class error, or an OutOfMemoryError is printed and yields null, so
 * callers must treat null as an unloaded page.
 */
package app.dict;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

public final class PageLoader implements Callable {
  public final PhraseDictionary dictionary;
  public final int resId;

  public PageLoader(PhraseDictionary dictionary, int resId) {
    super();
    this.dictionary = dictionary;
    this.resId = resId;
  }

  // Reads the page as a serialized String from the first entry of a zipped raw resource.
  @Override
  public final Object call() {
    String page = null;
    try (InputStream stream = dictionary.resources.openRawResource(resId);
         ZipInputStream zipStream = new ZipInputStream(stream)) {
      // The returned entry is ignored. If the archive has no entry, the ObjectInputStream header
      // read hits end of stream and throws an IOException, which is caught below.
      zipStream.getNextEntry();
      try (ObjectInputStream objectStream = new ObjectInputStream(zipStream)) {
        page = (String) objectStream.readObject();
      }
    } catch (Resources.NotFoundException | IOException | ClassNotFoundException | OutOfMemoryError e) {
      e.printStackTrace();
    }
    // Requests a collection on every path, whether or not the read succeeded.
    System.gc();
    return page;
  }
}
