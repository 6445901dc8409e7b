/*
 * Run before the tables are read, since they stay null until then; rows hold x, y, or x, y, width,
 * height.
 */
package unnamed;

/**
 * Fills the layout tables of Strings.
 */
public final class Intro {
	public Intro() {
		Strings.menuButtonPositions = new int[][] {{10, 100}, {10, 140}, {10, 180}, {10, 220}};
		Strings.buttonPositions = new int[][] {{305, 195}, {305, 265}, {305, 335}};
		Strings.optionBounds = new int[][] {{18, 190, 273, 30}, {18, 225, 273, 30}, {18, 260, 273, 30}};
	}
}
