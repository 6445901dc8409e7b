package unnamed;

/**
 * The texts and layout tables of the interface, written by AppManager.initGame.
 */
public final class Strings {
	public static String buyUrl, clickToStart, loading, buyLabel, trialText, thanksText;
	public static String[] menuLabels = new String[4];
	public static String levelLabel, scoreLabel;
	public static String optionsTitle, doneLabel;
	public static String[] infoLabels = new String[3];
	public static String musicVolume, effectsVolume, fullScreen, customCursors;
	public static String startNewGameTitle, startNewGameMsg, newGameTitle, endGameMsg;
	public static String restartTitle, restartMsg, exitTitle, exitMsg;
	public static String chooseBoardTitle, levelWord, helpTitle, closeLabel;
	public static String aboutTitle, aboutCloseLabel, aboutText, highScoresTitle, highScoresCloseLabel;
	public static String registerTitle, registerIntro, nameLabel, codeLabel, getCodeLink;
	public static String failedTitle, failedMsg, trialOverTitle, trialOverMsg;
	public static String defaultFieldText = "", namePrompt = "";

	// x, y on the screen of the left panel's buttons and of the game menu's buttons, and x, y, w, h of the
	// option rows inside the settings dialog: filled by Intro
	public static int[][] menuButtonPositions, buttonPositions, optionBounds;
}
