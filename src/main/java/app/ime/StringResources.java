package app.ime;

import android.content.res.Resources;

/**
 * Holds strings and one flag read once from the given Resources. Every field is final, so picking
 * up a configuration change needs a new instance.
 */
public final class StringResources {
    public final Resources resources;

    public final String labelNormal;
    public final String labelAlt;
    public final String labelBase;
    public final String labelTitle;
    public final String labelSubtitle;
    public final String labelHint;
    public final String labelCompact;
    public final String labelWide;
    public final String labelShort;
    public final String labelLong;
    public final String labelAccent;
    public final String labelMain;
    public final String labelSecondary;
    public final String labelTertiary;
    public final String labelFooter;
    public final String labelHeader;
    public final String labelStatus;
    public final String labelInfo;
    public final String labelDetail;
    public final String labelNote;
    public final String labelAction;
    public final String labelCancel;
    public final String labelConfirm;
    public final String labelDefault;
    public final String labelPrimary;
    /**
     * labelPrimary through labelFourteen use the same resource ids that
     * KeyboardSettings.getSizeName compares the stored size preference against. Change an id here
     * and there together, or the two disagree.
     */
    public final String labelOne;
    public final String labelTwo;
    public final String labelThree;
    public final String labelFour;
    public final String labelFive;
    public final String labelSix;
    public final String labelSeven;
    public final String labelEight;
    public final String labelNine;
    public final String labelTen;
    public final String labelEleven;
    public final String labelTwelve;
    public final String labelThirteen;
    public final String labelFourteen;
    public final String labelFifteen;

    /**
     * This is the only non-string value. It is read with getBoolean, so its resource must be a
     * boolean.
     */
    public final boolean hasSeparator;

    public final String labelSixteen;
    public final String labelSeventeen;
    public final String labelEighteen;
    public final String labelNineteen;
    public final String labelTwenty;
    public final String labelTwentyOne;
    public final String labelTwentyTwo;

    /**
     * Resources.getString and getBoolean throw Resources.NotFoundException for an id missing from
     * the package. Any missing resource therefore fails construction rather than leaving a field
     * null.
     */
    public StringResources(Resources resources1) {
        resources = resources1;
        // labelNormal, labelAlt and labelBase are the values MainTask matches to pick one week,
        // two weeks or one month of candidate retention. labelTitle, labelSubtitle and labelHint
        // do the same for related-phrase retention.
        labelNormal = resources1.getString(2131689519);
        labelAlt = resources1.getString(2131689520);
        labelBase = resources1.getString(2131689518);
        resources1.getString(2131689521);
        labelTitle = resources1.getString(2131690027);
        labelSubtitle = resources1.getString(2131690028);
        labelHint = resources1.getString(2131690026);
        resources1.getString(2131690029);
        labelCompact = resources1.getString(2131689509);
        labelWide = resources1.getString(2131689511);
        labelShort = resources1.getString(2131689513);
        labelLong = resources1.getString(2131689512);
        labelAccent = resources1.getString(2131689723);
        labelMain = resources1.getString(2131689722);
        labelSecondary = resources1.getString(2131689719);
        labelTertiary = resources1.getString(2131689721);
        labelFooter = resources1.getString(2131690033);
        labelHeader = resources1.getString(2131689558);
        labelStatus = resources1.getString(2131689557);
        labelInfo = resources1.getString(2131689555);
        labelDetail = resources1.getString(2131689554);
        labelNote = resources1.getString(2131690067);
        resources1.getString(2131690068);
        labelAction = resources1.getString(2131689612);
        labelCancel = resources1.getString(2131690025);
        labelConfirm = resources1.getString(2131689681);
        labelDefault = resources1.getString(2131689682);
        labelPrimary = resources1.getString(2131689639);
        labelOne = resources1.getString(2131689643);
        labelTwo = resources1.getString(2131689647);
        labelThree = resources1.getString(2131689635);
        labelFour = resources1.getString(2131689640);
        labelFive = resources1.getString(2131689644);
        labelSix = resources1.getString(2131689648);
        labelSeven = resources1.getString(2131689636);
        labelEight = resources1.getString(2131689641);
        labelNine = resources1.getString(2131689645);
        labelTen = resources1.getString(2131689633);
        labelEleven = resources1.getString(2131689638);
        labelTwelve = resources1.getString(2131689642);
        labelThirteen = resources1.getString(2131689646);
        labelFourteen = resources1.getString(2131689634);
        labelFifteen = resources1.getString(2131689516);
        hasSeparator = resources1.getBoolean(2131034121);
        labelSixteen = resources1.getString(2131689724);
        labelSeventeen = resources1.getString(2131689726);
        labelEighteen = resources1.getString(2131689727);
        labelNineteen = resources1.getString(2131689725);
        labelTwenty = resources1.getString(2131690053);
        labelTwentyOne = resources1.getString(2131690055);
        labelTwentyTwo = resources1.getString(2131690054);
    }
}
