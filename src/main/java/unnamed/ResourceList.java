/*
 * Names the image, sound and font files for the inherited loader and reads three level data files
 * once loading finishes. initImages sizes the font array for the two font pairs and sets
 * extraCount to 3, which matches the three progress increments that onLoaded makes. getImageNames
 * and getSoundNames hand back the arrays themselves, so the order listed here is the order the
 * loader receives.
 */
package unnamed;

import alrifen.AppManager;

/**
 * Lists all resources used by the application.
 */
public final class ResourceList extends ResourceLoader {

    /**
     * Each entry is a file name, optionally followed by two space-separated integers; only the
     * first nine entries have no integers. getImageNames returns this array unchanged.
     */
    public String[] imageFiles = {
        "dialog.png",
        "dialogBtn.png",
        "customPointer.png",
        "customHand.png",
        "customDragging.png",
        "customText.png",
        "splashBkg.png",
        "splashText.png",
        "loadingBar.png",
        "gameBkg.png 1 1",
        "menuBkg.png 1 1",
        "menuTitle.png 1 1",
        "shutters.png 1 2",
        "help.png 1 1",
        "effectTexts.png 1 9",
        "new.png 1 1",
        "newHlt.png 1 1",
        "continue.png 1 1",
        "continueHlt.png 1 1",
        "replay.png 1 1",
        "replayHlt.png 1 1",
        "panel.png 1 1",
        "panelText.png 1 1",
        "rollingCube0.png 14 2",
        "rollingCube1.png 14 2",
        "rollingCube2.png 14 2",
        "rollingCube3.png 14 2",
        "rollingCube4.png 14 2",
        "rollingCube5.png 14 2",
        "rollingCube6.png 14 2",
        "link0.png 22 1",
        "link1.png 22 1",
        "link2.png 22 1",
        "link3.png 22 1",
        "link4.png 22 1",
        "link5.png 22 1",
        "link6.png 22 1",
        "vortex0.png 15 1",
        "vortex1.png 15 1",
        "vortex2.png 15 1",
        "vortex3.png 15 1",
        "vortex4.png 15 1",
        "vortex5.png 15 1",
        "vortex6.png 15 1",
        "replayBkg.png 1 1",
        "replayCell.png 1 1",
        "replayShadow.png 1 1",
        "replayNodes.png 7 1",
        "replayLocked.png 1 1",
        "target.png 20 1",
        "starBig.png 7 1",
        "starSmall.png 7 1",
        "digits.png 10 1",
        "panelBtnDown.png 1 1",
        "panelBtnOver.png 1 1",
        "panelBtnUp.png 1 1",
        "mark.png 2 1",
        "highlights.png 2 1",
        "shadowPiece.png 1 1",
        "cell.png 1 1",
        "vortexLine.png 1 1",
        "slider.png 1 1",
        "sliderThumb.png 1 1",
        "scrollBar.png 1 1",
        "scrollBarThumb.png 1 1",
        "scrollButtonLeft.png 1 1",
        "scrollButtonRight.png 1 1",
        "checkbox.png 1 1",
        "hintBkg.png 1 1",
        "hintCell.png 1 1",
        "hintShadow.png 1 1",
        "hintNodes.png 7 1",
        "hintLinks.png 7 1",
        "hintSticks.png 7 2"
    };
    /**
     * getSoundNames returns this array unchanged.
     */
    public String[] soundFiles = {
        "guiClick.wav",
        "cubeClick.wav",
        "cubeTap.wav",
        "cubeBump.wav",
        "cubeDrop.wav",
        "vortex.wav",
        "starBig.wav",
        "starSmall.wav",
        "shuttersMove.wav",
        "shuttersBump.wav",
        "shuttersBlur.wav"
    };
    /**
     * Each pair names a text file and an image file for one font. Its two pairs match the
     * two-element fonts array created in initImages.
     */
    public String[][] fontFiles = {
        {"GosmickSans13.txt", "GosmickSans13.png"},
        {"GosmickSans10.txt", "GosmickSans10.png"}
    };
    /**
     * Raw bytes of the three level files, filled by onLoaded and null before it runs.
     */
    byte[] levelB, levelN, levelL;

    public Font[] fonts;

    public ResourceList(final AppManager app) {
        super(app);
    }

    public void initImages() {
        super.initImages();

        fonts = new Font[2];
        // Three extra steps, one for each level file that onLoaded reads and counts.
        extraCount = 3;
    }

    public void onLoaded() {
        // Each read is followed by exactly one increment of the inherited progress counter, so the
        // three reads add three in all.
        levelB = readResourceBytes("/levels/level_b.dat");
        super.progress++;

        levelN = readResourceBytes("/levels/level_n.dat");
        super.progress++;

        levelL = readResourceBytes("/levels/level_l.dat");
        super.progress++;
    }

    public String[] getImageNames() {
        return imageFiles;
    }

    public String[] getSoundNames() {
        return soundFiles;
    }

}
