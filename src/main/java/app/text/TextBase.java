package app.text;

import app.util.StringUtils;

/**
 * Declares no members; everything comes from StringUtils.
 */
public abstract class TextBase extends StringUtils {
}
