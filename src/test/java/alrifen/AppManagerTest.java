/*
 * Checks that AppManager.isValidKey rejects an empty name, an empty code, and a code that does not
 * fit its name.
 */
package alrifen;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class AppManagerTest {
	@Test
	public void isValidKeyRefusesAnEmptyNameAnEmptyCodeAndAWrongCode() {
		assertFalse(AppManager.isValidKey("", "0123456789"));
		assertFalse(AppManager.isValidKey("Alice", ""));
		assertFalse(AppManager.isValidKey("Alice", "0123456789"));
	}
}
