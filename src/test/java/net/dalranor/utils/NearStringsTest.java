/*
 * Checks that misspelt or unaccented input is matched to the nearest candidate wording, or to the
 * number paired with it.
 */
package net.dalranor.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.dalranor.utils.NearStrings.StringNumberPair;

class NearStringsTest {

	@Test
	void misspeltTextGivesTheNearestWording() {
		assertEquals("EXISTENTE", NearStrings.nearString("EXISTNTE", List.of("NOVO", "EXISTENTE", "GRANDE INTERVENÇÃO")));
		// Unaccented text still finds the accented wording.
		assertEquals("GRANDE INTERVENÇÃO", NearStrings.nearString("GRANDE INTERVENCAO", List.of("NOVO", "EXISTENTE", "GRANDE INTERVENÇÃO")));
	}

	@Test
	void pairsGiveTheNumberOfTheNearestWording() {
		List<StringNumberPair> pairs = List.of(new StringNumberPair("FACHADA COM PISO TÉRREO", 0),
				new StringNumberPair("FACHADA COM VARANDA", 3), new StringNumberPair("FACHADA COM VARANDAS", 3));
		// Both near candidates carry 3, so either match gives the same answer.
		assertEquals(3, NearStrings.nearStringWithPairs("FACHADA C/ VARANDA", pairs));
	}
}
