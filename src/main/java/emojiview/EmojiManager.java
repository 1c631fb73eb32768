/*
 * Process-wide registry of the installed emoji set. install stores the provider's categories and
 * rebuilds emojiMap, which maps each emoji's unicode and each of its variants' unicodes to the
 * Emoji. It also installs the same provider in the library's manager. checkInstalled throws until
 * install has run once, and install and getInstance lock on the class.
 */
package emojiview;

import com.vanniktech.emoji.EmojiProvider;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.emoji.EmojiCategory;

import support.PointerComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.regex.Pattern;

public final class EmojiManager
{
	public static final PointerComparator comparator;
	public static final EmojiManager instance = new EmojiManager();
	public EmojiCategory[] categories;
	/**
	 * Keys are unicode strings. A duplicate key keeps its first insertion position but maps to the
	 * last emoji put.
	 */
	public final LinkedHashMap emojiMap;
	
	static {
		comparator = new PointerComparator(4);
	}
	
	public EmojiManager() {
		this.emojiMap = new LinkedHashMap(3000);
	}
	
	public static EmojiManager getInstance() {
		synchronized (EmojiManager.class) {
			return instance;
		}
	}
	
	public static void install(EmojiProvider provider) {
		synchronized (EmojiManager.class) {
			// The library's own manager gets the same provider: VariantEmojiManager restores its
			// stored variants through it.
			com.vanniktech.emoji.EmojiManager.install(provider);
			EmojiManager emojiManager = instance;
			emojiManager.categories = provider.getCategories();
			emojiManager.emojiMap.clear();
			ArrayList<String> unicodes = new ArrayList<>(3000);
			int index = 0;
			int categoryCount = emojiManager.categories.length;
			for(int categoryIndex = 0; categoryIndex < categoryCount; ++categoryIndex) {
				Emoji[] emojis = emojiManager.categories[categoryIndex].getEmojis();
				Objects.requireNonNull(emojis, "emojies == null");
				int emojiCount = emojis.length;
				
				int emojiIndex;
				for(emojiIndex = 0; emojiIndex < emojiCount; ++emojiIndex) {
					Emoji emoji = emojis[emojiIndex];
					String unicode = emoji.getUnicode();
					ArrayList variants = new ArrayList(emoji.getVariants());
					emojiManager.emojiMap.put(unicode, emoji);
					unicodes.add(unicode);
					
					for(int variantIndex = 0; variantIndex < variants.size(); ++variantIndex) {
						Emoji variant = (Emoji)variants.get(variantIndex);
						String variantUnicode = variant.getUnicode();
						emojiManager.emojiMap.put(variantUnicode, variant);
						unicodes.add(variantUnicode);
					}
				}
			}
			
			// A provider with no emojis at all is rejected, even if it has categories.
			if (unicodes.isEmpty()) {
				throw new IllegalArgumentException("Your IEmojiProvider must at least have one category with at least one emoji.");
			} else {
				// Sorted with the shared comparator, so the alternatives below appear in its
				// order, which alternation tries from left to right.
				Collections.sort(unicodes, comparator);
				StringBuilder builder = new StringBuilder(12000);
				int size = unicodes.size();
				
				while(index < size) {
					builder.append(Pattern.quote(unicodes.get(index)));
					builder.append('|');
					++index;
				}
				
				// Drops the trailing separator, so two unicodes a and b give quoted(a)|quoted(b).
				String alternatives = builder.deleteCharAt(builder.length() - 1).toString();
				Pattern.compile(alternatives, 2);
				Pattern.compile("(" + alternatives + ")+", 2);
			}
		}
	}
	
	public final void checkInstalled() {
		if (this.categories == null) {
			throw new IllegalStateException("Please install an IEmojiProvider through the EmojiManager.install() method first.");
		}
	}
}
