/*
 * Starts the game and checks the loaded title screen, its link and music, then that clicking the
 * link stops the music, drops the title screen and shows the hud and overlay.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Player.*;

import java.awt.Frame;

import javax.sound.sampled.Clip;

import org.junit.Test;

public class StartTest {
	@Test
	public void loadsEverythingPlaysTheTitleMusicAndTheStartLinkOpensTheMainMenu() throws Exception {
		start();
		assertEquals("AlriFen 1.0.2", ((Frame) game.getParent()).getTitle());
		// Progress equal to total means every counted resource was loaded before start returned.
		assertEquals(game.resources.total, game.resources.progress);
		Indicator link = game.titleScreen.startLink;
		assertEquals("Click here to start the game", link.text);
		assertTrue(game.stage.contains(link) && link.visible && !link.disabled);
		Clip music = game.audio.clip;
		assertTrue(music.isActive());

		click(link);
		assertFalse(music.isActive());
		assertNull(game.titleScreen);
		assertFalse(game.stage.contains(link));
		assertTrue(game.stage.contains(game.hud));
		assertTrue(game.stage.contains(game.overlay));
	}
}
