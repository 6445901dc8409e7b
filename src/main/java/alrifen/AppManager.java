/*
 * Game subclass of GameApplet that loads fonts, images and sounds, fills the shared Strings table
 * with interface text and puts a title screen with clickable links on the stage. Play moves
 * between the board and the HUD: showScreen adds the board, removing the overlay in the standalone
 * edition, and resumeGame reverses that and saves state. showDimmer and hideDimmer wrap dialogs
 * and pause the board only while it is on stage. onAction routes dialog result codes to these
 * methods, and the standalone flag, which main sets before initGame, picks between saving state
 * locally and reporting level and hints over HTTP on exit.
 */
package alrifen;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

import unnamed.BoardScreen;
import unnamed.PaintColor;
import unnamed.Dialog;
import unnamed.FlipCard;
import unnamed.Font;
import unnamed.GameApplet;
import unnamed.Indicator;
import java.awt.Insets;
import unnamed.Intro;
import unnamed.LoginScreen;
import unnamed.MainMenu;
import unnamed.MainMenu2;
import unnamed.MessageBox;
import unnamed.ResourceList;
import unnamed.SettingsScreen;
import unnamed.SplashScreen;
import unnamed.Strings;
import unnamed.TitleScreen;

public class AppManager extends GameApplet {
    public AppManager() {
        // resources is a field initializer, so it is already built when the constructor body runs
        // and logic gets a non-null list.
        logic = resources;
        productName = "AlriFen";
        productVersion = "1.0.2";
        frameTitle = productName + " " + productVersion;
        prefsNodeName = "/GameStudio/AlriFen";
        // These 640x480 sizes also size the title screen and the dimmer, and the dialog bounds
        // below are centred on them.
        width = 640;
        height = 480;
        
        titleScreen = null;
        hud = null;
        levelScreen = null;
        overlay = null;
        dimmer = null;
        // The throttle ticks start at 0, so the first sound 5, 6 or 7 passes only once ticks is
        // above 0.
        lastSixTick = 0;
        lastSevenTick = 0;
        lastFiveTick = 0;
        showHint = false;
    }

    public final void initGame() {
        super.initGame();
        final ResourceList res = this.resources;
        for (int i = 0; i < res.fonts.length; i++) {
            // Each fontFiles row is a pair: entry 1 names the glyph image and entry 0 names a file
            // whose first line is passed to Font as the second argument.
            res.fonts[i] = new Font(res.loadImage("/fonts/" + res.fontFiles[i][1]),
                    res.readFirstLine("/fonts/" + res.fontFiles[i][0]));
        }
        // Images 0-5 and sound 0 load only for registered copies. skipped grows by 6 for this
        // block.
        if (standalone) {
            res.images[0] = res.loadImage("/images/" + res.imageFiles[0]);
            res.images[1] = res.loadImage("/images/" + res.imageFiles[1]);
            res.images[2] = res.loadImage("/images/" + res.imageFiles[2]);
            res.images[3] = res.loadImage("/images/" + res.imageFiles[3]);
            res.images[4] = res.loadImage("/images/" + res.imageFiles[4]);
            res.images[5] = res.loadImage("/images/" + res.imageFiles[5]);
            soundManager.loadSound(0, "/sounds/" + res.soundFiles[0]);
            res.skipped += 6;
        }
        // Cursor slots 0 to 3 take images 2 to 5, which only the standalone branch above loads.
        setCursor(0, resources.images[2]);
        setCursor(1, resources.images[3]);
        setCursor(2, resources.images[4]);
        setCursor(3, resources.images[5]);
        res.images[6] = res.loadImage("/images/" + res.imageFiles[6]);
        res.images[7] = res.loadImage("/images/" + res.imageFiles[7]);
        res.images[8] = res.loadImage("/images/" + res.imageFiles[8]);
        // Images 6 to 8 load in every edition, so skipped grows by 3 here.
        res.skipped += 3;
        new Intro();
        
        // Several labels below depend on standalone, so it must be set before initGame runs, as
        // main does.
        Strings.buyUrl = instance.standalone ? "http://www.game-studio.example/alrifen/buynow.html" : 
            "http://www.game-studio.example/alrifen/buynow.html?ref=applet&id=";
        Strings.clickToStart = "Click here to start the game";
        Strings.loading = "Loading...";
        Strings.buyLabel = instance.standalone ? "Register now to play all the 100 levels" : 
            "Buy Full Version";
        Strings.trialText = instance.standalone ? "Free Trial. You have 10 levels to play" : 
            "Free Online Version. To get more fun";
        Strings.thanksText = "Thank you for registering";
        Strings.menuLabels[0] = "New Game";
        Strings.menuLabels[1] = instance.standalone ? "Options" : "Sound";
        Strings.menuLabels[2] = "Hint";
        Strings.menuLabels[3] = instance.standalone ? "Exit Game" : "Help";
        Strings.levelLabel = "Level:";
        Strings.scoreLabel = "Score:";
        Strings.optionsTitle = "OPTIONS";
        Strings.doneLabel = "DONE";
        Strings.infoLabels[0] = "High Scores";
        Strings.infoLabels[1] = "Help";
        Strings.infoLabels[2] = "About";
        Strings.musicVolume = "Music Volume";
        Strings.effectsVolume = "Effects Volume";
        Strings.fullScreen = "Full Screen";
        Strings.customCursors = "Custom Cursors";
        Strings.startNewGameTitle = "START NEW GAME";
        Strings.startNewGameMsg = "If you start a new game your last game will be lost. OK?";
        Strings.newGameTitle = "NEW GAME";
        Strings.endGameMsg = "Are you sure you want to end this game?";
        Strings.restartTitle = "RESTART LEVEL";
        Strings.restartMsg = "Are you sure you want to replay this level?";
        Strings.exitTitle = "EXIT GAME";
        Strings.exitMsg = "Are you sure you want to exit?";
        Strings.chooseBoardTitle = "CHOOSE BOARD";
        Strings.levelWord = "Level";
        Strings.helpTitle = "HELP";
        Strings.closeLabel = "CLOSE";
        Strings.aboutTitle = "ABOUT";
        Strings.aboutCloseLabel = "CLOSE";
        Strings.aboutText = " \n\n(c) 2008 Game Studio\nwww.game-studio.example\n\n" +
            "Technical support:\nsupport@game-studio.example";
        Strings.highScoresTitle = "HIGH SCORES";
        Strings.highScoresCloseLabel = "CLOSE";
        Strings.registerTitle = "REGISTER ALRIFEN";
        Strings.registerIntro = "After obtaining a registration code online please enter it below.";
        Strings.nameLabel = "Name:";
        Strings.codeLabel = "Registration Code:";
        Strings.getCodeLink = "Click here to get Registration Code";
        Strings.failedTitle = "REGISTRATION FAILED";
        Strings.failedMsg = "The registration data do not appear to be valid. Please " +
            "double check the name and the code, and try again.";
        Strings.trialOverTitle = "TRIAL IS OVER";
        Strings.trialOverMsg = "Register AlriFen to unlock all the 100 levels and continue " + 
            "your game. \n\nDo you want to register now?";

        titleScreen = new TitleScreen(this);
        titleScreen.setBounds(0, 0, width, height);
        // The Indicator ids 0, 1 and 2 tell the title screen which link was clicked. All three
        // share font 0 and the same colour pair, and align 1 is used for each.
        titleScreen.startLink = new Indicator(0, titleScreen);
        titleScreen.startLink.setFont(resources.fonts[0]);
        titleScreen.startLink.text = Strings.clickToStart;
        titleScreen.startLink.color = new PaintColor(0xdbf8ff);
        titleScreen.startLink.hoverColor = new PaintColor(0xffffff);
        titleScreen.startLink.align = 1;
        titleScreen.buyLink = new Indicator(1, titleScreen);
        titleScreen.buyLink.setFont(resources.fonts[0]);
        titleScreen.buyLink.text = Strings.buyLabel;
        titleScreen.buyLink.color = new PaintColor(0xdbf8ff);
        titleScreen.buyLink.hoverColor = new PaintColor(0xffffff);
        titleScreen.buyLink.align = 1;
        // Only the online edition gets the third link.
        if (!standalone) {
            titleScreen.trialLink = new Indicator(2, titleScreen);
            titleScreen.trialLink.setFont(resources.fonts[0]);
            titleScreen.trialLink.text = "Download Free Trial";
            titleScreen.trialLink.color = new PaintColor(0xdbf8ff);
            titleScreen.trialLink.hoverColor = new PaintColor(0xffffff);
            titleScreen.trialLink.align = 1;
        }
        // The title screen goes on the stage only after every label and link has its text.
        stage.addWidget(titleScreen);
        audio.play("/music/game.ogg");
    }

    /**
     * Builds a dialog from images 0 and 1 with font 0 for text, caption and buttons. Its position
     * depends on action, and every dialog with a listed action is centred on the 640x480 window.
     */
    public final Dialog createWidget(final int action, final String title, final String footer,
                              final String buttonLabel, final int choice) {
        final Dialog dlg = new Dialog(resources.images[0], resources.images[1], action, 
                true, title, footer, buttonLabel, choice);
        dlg.padding = new Insets(18, 18, 18, 15);
        dlg.setTextStyle(resources.fonts[0]);
        dlg.setCaptionStyle(resources.fonts[0]);
        dlg.setButtonStyle(resources.fonts[0]);
        dlg.setColor(0, new PaintColor(0xdbf8ff));
        dlg.setColor(1, new PaintColor(0xdbf8ff));
        dlg.setColor(3, new PaintColor(0xdbf8ff));
        dlg.setColor(4, new PaintColor(0xffffff));
        dlg.spacing = 27;
        // Worked example: action 2 gives x 193 and width 255, so the centre is 193 + 127.5 =
        // 320.5; y 149 and height 183 give 240.5. Action 12 gives 167 + 153 = 320 and 127 + 113.5
        // = 240.5. Unlisted actions fall back to a fixed 300x250 box at 100,100, which is not
        // centred.
        if (action == 2)
            dlg.setBounds(193, 149, 255, 183);
        else if (action == 3)
            dlg.setBounds(199, 149, 243, 183);
        else if (action == 4)
            dlg.setBounds(199, 149, 243, 183);
        else if (action == 5)
            dlg.setBounds(199, 149, 243, 183);
        else if (action == 11)
            dlg.setBounds(199, 130, 243, 221);
        else if (action == 12)
            dlg.setBounds(167, 127, 306, 227);
        else
            dlg.setBounds(100, 100, 300, 250);
        return dlg;
    }

    /**
     * Each dialog's result code is 2000 or 3000 plus its widget slot, so 2003 and 3003 both close
     * slot 3 and differ only in what follows.
     */
    public final void onAction(final int action) {
        // 2001 maps to page 1. The 2xxx and 3xxx codes for the same page differ only in the
        // follow-up call after removeWidgetAt.
        if (action == 2001)
            removeWidgetAt(action - 2000);
        else if (action == 2002 || action == 3002) {
            // Confirming dialogs in slots 2 to 5 hide the dimmer before closing, so the board is
            // unpaused if it is on stage. Slots 1, 11 and 2012 skip this, so the dimmer stays.
            hideDimmer();
            removeWidgetAt(2);
            if (action == 2002)
                showScreen(0, 0);
        } else if (action == 2003 || action == 3003) {
            hideDimmer();
            removeWidgetAt(3);
            // 2003 leaves the board through resumeGame. In the online edition a fresh game is
            // started straight away with showScreen(0, 0).
            if (action == 2003) {
                resumeGame();
                if (!standalone)
                    showScreen(0, 0); // new game on free version
            }
        } else if (action == 2004 || action == 3004) {
            hideDimmer();
            removeWidgetAt(4);
            // Here the 3xxx code is the one that leaves the board, unlike 2003.
            if (action == 3004)
                resumeGame();
        } else if (action == 2005 || action == 3005) {
            hideDimmer();
            removeWidgetAt(5);
            if (action == 2005)
                stopGame();
        } else if (action == 2011) {
            removeWidgetAt(11);
        } else if (action == 2012 || action == 3012) {
            removeWidgetAt(12);
            if (action == 2012)
                putWidget(10, new LoginScreen(this));
            else if (action == 3012) {
                hideDimmer();
                resumeGame();
            }
        }
        // Every action ends here, including unmatched ones. Sound 0 is not throttled, so it reaches
        // the parent whenever sfxVolume is positive.
        playSound(0);
    }

    /**
     * Nothing passes while sfxVolume is 0 or less. Sounds 5, 6 and 7 each pass only after ticks has
     * moved on since that sound last passed. Every other sound passes whenever sfxVolume is positive.
     */
    public final void playSound(final int sound) {
        // sounds 5, 6 and 7 pass at most once per tick
        if (sfxVolume > 0) {
            if (sound == 6) {
                // Worked example: if sound 6 last passed at ticks 10 and ticks is still 10, the
                // difference is 0 and the call returns without playing. At ticks 11 it passes and
                // 11 is stored.
                if (ticks - lastSixTick > 0)
                    lastSixTick = ticks;
                else
                    return;
            } else if (sound == 7) {
                if (ticks - lastSevenTick > 0)
                    lastSevenTick = ticks;
                else
                    return;
            } else if (sound == 5) {
                if (ticks - lastFiveTick > 0)
                    lastFiveTick = ticks;
                else
                    return;
            }
            // Reached for sounds other than 5, 6 and 7 at once, and for those three only after
            // their throttle check stored the new tick.
            super.playSound(sound);
        }
    }

    public final void setWindowed(final boolean paused) {
        // The parent call runs first, then the left panel of the root settings screen, if there is
        // one, is flipped to the opposite of the flag and repainted.
        super.setWindowed(paused);
        
        final SettingsScreen szr = (SettingsScreen) getRootWidget();
        if (szr != null && szr.leftPanel != null) {
            final FlipCard panel = szr.leftPanel;
            panel.flipped = !paused;
            panel.invalidate();
        }
    }

    public final void restartLevel() {
        // resetSlide runs before resumeGame so that, in the standalone edition, the reset board is
        // what saveState writes.
        levelScreen.resetSlide();
        resumeGame();
    }

    /**
     * from 0 starts a new game, 1 reloads slot 0 and 2 loads the given level from slot 1. Any
     * other value shows the board as it stands. A failed load falls back to resetGame.
     */
    public final void showScreen(final int from, final int level) {
        // resumeGame puts the overlay back, so the two calls always pair in the standalone
        // edition.
        if (standalone)
            stage.removeWidget(overlay);
        // The board is built once and reused. Its bounds 170 + 470 = 640 fill the window from x
        // 170 to the right edge at full height.
        if (levelScreen == null) {
            levelScreen = new BoardScreen(this);
            levelScreen.setBounds(170, 0, 470, 480);
        }
        if (from == 0)
            levelScreen.resetGame();
        else if (from == 1) {
            // continue the pending level
            levelScreen.slideOffset = 0;
            levelScreen.animFrame = 0;
            levelScreen.hintState = 0;
            levelScreen.hintTimer = 0;
            // Before the load, the slide, animation and hint counters are cleared so that a
            // missing save does not leave stale values.
            if (!levelScreen.loadState(0))
                levelScreen.resetGame();
        } else if (from == 2) {
            // starting a new level (or restarting)
            levelScreen.level = level;
            levelScreen.slideOffset = 0;
            levelScreen.animFrame = 0;
            levelScreen.hintState = 0;
            levelScreen.hintTimer = 0;
            levelScreen.showHelp = false;
            if (!levelScreen.loadState(1))
                levelScreen.resetGame();
        }
        // This runs after the load, so the HUD shows the loaded board's hintsLeft.
        hud.setHintsLeft(levelScreen.hintsLeft);
        stage.addWidget(levelScreen);
        stage.setHoverWidget(levelScreen);
        // The dimmer is shown after the board is on the stage, so showDimmer sees it there and
        // pauses it behind the message box in slot 7.
        if (showHint) {
            showDimmer();
            putWidget(7, new MessageBox(this));
        }
    }

    /**
     * In spite of its name, this takes the board off the stage and gives hover focus back to the
     * HUD, saving the board first in the standalone edition.
     */
    public final void resumeGame() {
        if (standalone)
            levelScreen.saveState();
        stage.removeWidget(levelScreen);
        stage.setHoverWidget(hud);
        if (standalone)
            stage.addWidget(overlay);
        // The HUD hint count drops to 0 while no board is shown, and showScreen sets it again from
        // the loaded board.
        hud.setHintsLeft(0);
    }

    public final void showDimmer() {
        // The dimmer is created lazily at full window size and reused after that.
        if (dimmer == null) {
            dimmer = new SplashScreen();
            dimmer.setBounds(0, 0, width, height);
        }
        stage.addWidget(dimmer);
        
        // pause the (playing) level
        if (levelScreen != null && stage.contains(levelScreen))
            levelScreen.setPaused(true);
    }

    public final void hideDimmer() {
        stage.removeWidget(dimmer);
        
        // resume the (playing) level
        if (levelScreen != null && stage.contains(levelScreen))
            levelScreen.setPaused(false);
    }

    /**
     * The online edition never counts as registered. Otherwise the stored name and key, which
     * default to empty, are checked, and an empty value gives false.
     */
    public final boolean isRegistered() {
        if (!standalone)
            return false;
        return isValidKey(loadString("UserName", ""), loadString("UserKey", ""));
    }

    public static boolean isValidKey(final String userName, final String userCode) {
        if (userName.length() == 0 || userCode.length() == 0)
            return false; // no user data!
        try {
            // The code is derived from a digest of a fixed prefix followed by the name, encoded
            // with the platform default charset.
            final MessageDigest md = MessageDigest.getInstance("MD5");
            final String passcode = new StringBuffer().append("<REGISTRATION_SALT>").append(userName).toString();
            md.update(passcode.getBytes());
            final byte[] md5bytes = md.digest();
            String hs = "";
            // Five digest bytes are taken in the order 5, 4, 3, 1, 6, each as two lowercase hex
            // digits, so a valid code is exactly 10 characters.
            final int[] i = new int[]{5, 4, 3, 1, 6};
            for (int c = 0; c < i.length; c++) {
                final String h = Integer.toHexString(0xff & md5bytes[i[c]]);
                // Worked example: byte 0x0a gives "a", which is padded to "0a", and byte -1 is
                // masked to 255, giving "ff". The comparison is exact, so an uppercase code does
                // not match.
                hs += h.length() == 1 ? new StringBuffer().append("0").append(h).toString() : h;
            }
            if (hs.equals(userCode))
                return true;
        } catch (final Exception e) {
        }
        return false;
    }

    public final void onExit() {
        if (standalone) {
            if (standalone && levelScreen != null && 
                stage.contains(levelScreen)) {
                // A board on frame 82 with outcome 2 is treated as finished, so it is reset before
                // saving and the next launch does not reopen the finished state.
                final boolean completed = levelScreen.animFrame == 82 && 
                        levelScreen.outcome == 2;
                if (completed)
                    levelScreen.resetSlide();
                levelScreen.saveState();
            }
            // The standalone edition saves locally and never makes the network call below.
            return;
        }
        try {
            int levl;
            int hints;
            if (levelScreen != null && stage.contains(levelScreen)) {
                // The reported level is one-based, so board level 4 is sent as 5. When no board is
                // on stage, 0 and 0 are sent.
                levl = levelScreen.level + 1;
                hints = levelScreen.hintsLeft;
            } else {
                levl = 0;
                hints = 0;
            }
            final URL url = new URL(new StringBuffer().append("http://www.game-studio.example/alrifen/online/stats.php?level=")
                    .append(Integer.toString(levl)).append("&hints=").append(Integer.toString(hints)).toString());
            final URLConnection conn = url.openConnection();
            conn.setDoInput(true);
            conn.setUseCaches(false);
            final InputStream inStream = conn.getInputStream();
            final BufferedReader inReader = new BufferedReader(new InputStreamReader(inStream));
            String inLine;
            // The response is only echoed to standard output, and any network or I/O failure is
            // ignored so that exiting goes on.
            while ((inLine = inReader.readLine()) != null) {
                System.out.println(inLine);
            }
            inStream.close();
        } catch (Exception e) {
        }
    }

    public static void main(final String[] args) {
        final AppManager game = new AppManager();
        // standalone is set before initGame because initGame and the screens it builds branch on
        // it.
        game.standalone = true;
        game.initGame();
        game.startGame();
    }

    // members
    public TitleScreen titleScreen;
    /**
     * hud is null after construction and is not assigned anywhere in this class, yet showScreen
     * and resumeGame call it.
     */
    public MainMenu hud;
    public BoardScreen levelScreen;
    public MainMenu2 overlay;
    private SplashScreen dimmer;
    /**
     * Each of these holds the tick at which sound 5, 6 or 7 last passed playSound.
     */
    private int lastFiveTick;
    private int lastSixTick;
    private int lastSevenTick;
    /**
     * When true, showScreen opens a message box over each board it shows.
     */
    public boolean showHint;
    public ResourceList resources = new ResourceList(this);
}
