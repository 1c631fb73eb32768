package app.text;

import app.range.IndexRange;
import app.range.ScanRange;

public abstract class CharSequenceSearch extends ComposingBuffer {
   /**
    * Returns the index of the first '.' at or after startIndex, or -1; a negative startIndex is
    * treated as 0.
    */
   public static final int indexOfDot(CharSequence sequence, int startIndex, boolean ignoreCase) {
      // String.indexOf already treats a negative start as 0 and returns -1 past the end.
      if (!ignoreCase && sequence instanceof String) {
         return ((String) sequence).indexOf(".", startIndex);
      } else {
         int length = sequence.length();
         int index = startIndex < 0 ? 0 : startIndex;
         int limit = sequence.length();
         if (length <= limit) {
            limit = length;
         }

         ScanRange range = new IndexRange(index, limit, 1);
         int last = range.last;
         if (sequence instanceof String) {
            if (index <= last) {
               while (true) {
                  String text = (String) sequence;
                  if (!ignoreCase ? ".".regionMatches(0, text, index, 1) : ".".regionMatches(true, 0, text, index, 1)) {
                     return index;
                  }

                  // Stops after checking last, so index never passes it.
                  if (index == last) {
                     break;
                  }

                  ++index;
               }
            }
         } else if (index <= last) {
            while (true) {
               // compare "." with the sequence at the current index
               int patternLength = ".".length();
               boolean matches = false;
               // Keeps charAt within the sequence for the one-char pattern.
               if (index >= 0 && ".".length() - patternLength >= 0 && index <= sequence.length() - patternLength) {
                  matches = true;
                  for (int offset = 0; offset < patternLength; offset++) {
                     char expected = ".".charAt(offset);
                     char actual = sequence.charAt(index + offset);
                     if (expected != actual) {
                        if (!ignoreCase) {
                           matches = false;
                           break;
                        }

                        // Upper-casing both chars and then lower-casing them matches
                        // String.regionMatches with ignoreCase.
                        char expectedUpper = Character.toUpperCase(expected);
                        char actualUpper = Character.toUpperCase(actual);
                        if (expectedUpper != actualUpper
                              && Character.toLowerCase(expectedUpper) != Character.toLowerCase(actualUpper)) {
                           matches = false;
                           break;
                        }
                     }
                  }
               }

               if (matches) {
                  return index;
               }

               if (index == last) {
                  break;
               }

               ++index;
            }
         }

         return -1;
      }
   }
}
