/*
 * Loads a fixed set of strings and one boolean from Resources once, in the constructor, and keeps
 * them as final fields for comparison against stored preference values. Because every lookup
 * happens at construction, a missing resource id throws Resources.NotFoundException there. The
 * values reflect the configuration at that moment.
 */
package app.ime;

import android.content.res.Resources;

public final class StringResources {
    public final Resources resources;

    public final String labelNormal;
    public final String labelAlt;
    public final String labelBase;
    public final String labelTitle;
    public final String labelSubtitle;
    public final String labelHint;
    public final String labelCompact;
    public final String horizontalPageShiftKey;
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
    public final String layoutA;
    public final String layoutB;
    public final String layoutC;
    public final String layoutD;
    public final String layoutE;
    public final String layoutF;
    public final String layoutG;
    public final String layoutH;
    public final String layoutI;
    public final String layoutJ;
    public final String layoutK;
    public final String layoutL;
    public final String layoutM;
    public final String layoutN;
    public final String layoutO;
    public final String labelFifteen;

    public final boolean hasSeparator;

    public final String labelSixteen;
    public final String labelSeventeen;
    public final String labelEighteen;
    public final String labelNineteen;
    public final String labelTwenty;
    public final String labelTwentyOne;
    public final String labelTwentyTwo;
    public final String moreCandidate;
    public final String collapseLabel;

    /**
     * Each field is assigned once from resources1. The resources field keeps that object for
     * callers such as KeyboardSettings, which takes its Resources from here.
     */
    public StringResources(Resources resources1) {
        resources = resources1;
        // The purge in ServiceTask matches labelNormal, labelAlt and labelBase in order, through
        // keyboardLayouts, to pick one week, two weeks or about one month of candidate retention;
        // any other value gives the three-month period.
        labelNormal = resources1.getString(2131689519);
        labelAlt = resources1.getString(2131689520);
        labelBase = resources1.getString(2131689518);
        resources1.getString(2131689521);
        // labelTitle, labelSubtitle and labelHint play the same role for the retention of related
        // rows.
        labelTitle = resources1.getString(2131690027);
        labelSubtitle = resources1.getString(2131690028);
        labelHint = resources1.getString(2131690026);
        resources1.getString(2131690029);
        labelCompact = resources1.getString(2131689509);
        horizontalPageShiftKey = resources1.getString(2131689511);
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
        // getSizeName in KeyboardSettings tests the same resource ids as these fields. layoutI
        // with layoutJ, layoutM with layoutN, layoutB with layoutC, and layoutF with layoutG each
        // choose a shared preference key. layoutK, layoutO, layoutD, layoutH, layoutA and layoutE
        // each choose their own key, and layoutL is not among them.
        layoutA = resources1.getString(2131689639);
        layoutB = resources1.getString(2131689643);
        layoutC = resources1.getString(2131689647);
        layoutD = resources1.getString(2131689635);
        layoutE = resources1.getString(2131689640);
        layoutF = resources1.getString(2131689644);
        layoutG = resources1.getString(2131689648);
        layoutH = resources1.getString(2131689636);
        layoutI = resources1.getString(2131689641);
        layoutJ = resources1.getString(2131689645);
        layoutK = resources1.getString(2131689633);
        layoutL = resources1.getString(2131689638);
        layoutM = resources1.getString(2131689642);
        layoutN = resources1.getString(2131689646);
        layoutO = resources1.getString(2131689634);
        labelFifteen = resources1.getString(2131689516);
        // hasSeparator is the only value read with getBoolean; every other field holds a string.
        hasSeparator = resources1.getBoolean(2131034121);
        labelSixteen = resources1.getString(2131689724);
        labelSeventeen = resources1.getString(2131689726);
        labelEighteen = resources1.getString(2131689727);
        labelNineteen = resources1.getString(2131689725);
        labelTwenty = resources1.getString(2131690053);
        labelTwentyOne = resources1.getString(2131690055);
        labelTwentyTwo = resources1.getString(2131690054);
        moreCandidate = resources1.getString(2131689515);
        collapseLabel = resources1.getString(2131689514);
    }
}
