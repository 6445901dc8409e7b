package unnamed;

import java.awt.Insets;
import java.util.StringTokenizer;

/**
 * A dialog box in a slot of GameApplet: a caption, a body text wrapped inside padding and its
 * buttons, on a nine-slice background. Its buttons report 2000 + dialogId (OK, Yes, or the one
 * labelled button) and 3000 + dialogId (Cancel, No): kind 1 gives Yes/No, 2 OK/Cancel, 3 one
 * button with the given label.
 */
public class Dialog extends Widget implements ActionHandler {
	public static String okLabel = "OK", cancelLabel = "CANCEL", yesLabel = "YES", noLabel = "NO";

	public int dialogId;
	public int selectedIndex;
	public Insets padding;
	// from the top padding to the first line of the body
	public int spacing;

	private Bitmap background;
	private boolean takesFocus;
	private String title, text;
	private Font textFont, captionFont;
	private Button[] buttons;

	public Dialog(Bitmap background, Bitmap buttonImage, int id, boolean takesFocus, String title,
			String text, String buttonLabel, int kind) {
		this.background = background;
		this.takesFocus = takesFocus;
		this.title = title;
		this.text = text;
		dialogId = id;
		selectedIndex = -1;
		padding = new Insets(0, 0, 0, 0);
		spacing = 27;
		setColors(new int[5][3]);
		if (kind == 3) {
			buttons = new Button[] {new Button(buttonImage, 2000 + id, this)};
			buttons[0].text = buttonLabel;
		} else {
			buttons = new Button[] {new Button(buttonImage, 2000 + id, this), new Button(buttonImage, 3000 + id, this)};
			buttons[0].text = kind == 1 ? yesLabel : okLabel;
			buttons[1].text = kind == 1 ? noLabel : cancelLabel;
		}
	}

	public void setTextStyle(Font font) {
		textFont = font;
	}

	public void setCaptionStyle(Font font) {
		captionFont = font;
	}

	public void setButtonStyle(Font font) {
		for (int i = 0; i < buttons.length; i++)
			buttons[i].setFont(font);
	}

	/**
	 * Entries: 0 caption, 1 body, 3 button text, 4 button text under the pointer.
	 */
	public void setColor(int index, PaintColor color) {
		super.setColor(index, color);
		if (index >= 3)
			for (int i = 0; i < buttons.length; i++)
				buttons[i].setColor(index - 3, color);
	}

	/**
	 * The buttons share the bottom row inside the padding, 9 pixels apart.
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		int w = (width - padding.left - padding.right - 9 * (buttons.length - 1)) / buttons.length;
		for (int i = 0; i < buttons.length; i++)
			buttons[i].setBounds(x + padding.left + i * (w + 9), y + height - padding.bottom - 30, w, 30);
	}

	public void draw(Painter painter) {
		painter.drawNineSlice(new Rect2(0, 0, width, height), background);
		int inner = width - padding.left - padding.right;
		painter.font = captionFont;
		painter.setColor(palette[0]);
		painter.drawStyledText(title, padding.left, padding.top + captionFont.ascent, inner, 0, true, 0, -1);
		painter.font = textFont;
		painter.setColor(palette[1]);
		int lineY = padding.top + spacing + textFont.ascent;
		StringTokenizer paragraphs = new StringTokenizer(text, "\n", true);
		while (paragraphs.hasMoreTokens()) {
			String paragraph = paragraphs.nextToken();
			if (paragraph.equals("\n")) {
				lineY += textFont.height;
				continue;
			}
			String line = "";
			StringTokenizer words = new StringTokenizer(paragraph, " ");
			while (words.hasMoreTokens()) {
				String word = words.nextToken();
				String longer = line.length() == 0 ? word : line + " " + word;
				if (line.length() > 0 && textFont.measure(longer) > inner) {
					painter.drawStyledText(line, padding.left, lineY, inner, 0, true, 0, -1);
					lineY += textFont.height;
					line = word;
				} else {
					line = longer;
				}
			}
			painter.drawStyledText(line, padding.left, lineY, inner, 0, true, 0, -1);
		}
	}

	public void setListener(WidgetManager widgetManager) {
		super.setListener(widgetManager);
		for (int i = 0; i < buttons.length; i++)
			widgetManager.addWidget(buttons[i]);
	}

	public void clearListener(WidgetManager widgetManager) {
		super.clearListener(widgetManager);
		for (int i = 0; i < buttons.length; i++)
			widgetManager.removeWidget(buttons[i]);
	}

	public final void onAction(int index) {
		onButton(index);
	}

	public void onButton(int n) {
		GameApplet.instance.onAction(n);
	}

	/**
	 * Whether the dialog takes the focus: the widgets below it can't be reached.
	 */
	public boolean takesFocus() {
		return takesFocus;
	}
}
