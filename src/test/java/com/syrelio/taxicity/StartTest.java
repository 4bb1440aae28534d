/*
 * On a first start the order screen is shown and both the map address picker and the offer open.
 * Accepting the offer saves first_aferta as "true", so a second MainActivity built on the same
 * saved data opens the picker but not the offer.
 */
package com.syrelio.taxicity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.syrelio.taxicity.autocomplete.AutoCompleteString_yandex;
import com.syrelio.taxicity.tools.Aferta;
import com.syrelio.taxicity.tools.tool;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void firstStartShowsOrderScreenMapPickerAndOffer() {
		launch();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.frgmCont) instanceof order_activity);
		open(AutoCompleteString_yandex.class);
		Aferta offer = open(Aferta.class);
		click(offer, R.id.buttonAferta);
		assertTrue(offer.isFinishing());
		assertEquals("true", tool.loadText(main, "first_aferta"));

		// The next start opens the map picker but not the offer.
		main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
		open(AutoCompleteString_yandex.class);
		assertThrows(AssertionError.class, () -> open(Aferta.class));
	}
}
