package app.converter;

/**
 * The service's three dictionaries, each a PhraseDictionary once its loader has run: primary is
 * the Cangjie code dictionary (53 pages, DictInitTask mode 1), dictionary the phrase dictionary
 * (10 pages, DictInitTask mode 0) and secondary the English word list (9 pages, LabelLoadTask).
 */
public final class ConverterSlots {
    public Object primary;
    public Object dictionary;
    public Object secondary;

    public ConverterSlots(int kind) {
    }
}
