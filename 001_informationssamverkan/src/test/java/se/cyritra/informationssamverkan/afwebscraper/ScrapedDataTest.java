/*
 * Tests how ScrapedData counts unemployed days over a date window, and the lookups on the search
 * categories it holds.
 */
package se.cyritra.informationssamverkan.afwebscraper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalLong;

import org.junit.jupiter.api.Test;

class ScrapedDataTest {

	@Test
	void readsTheScrapedData() {
		// Category 9999 is not in the unemployed list passed below, so only category 11 counts
		// towards the days.
		ScrapedData data = new ScrapedData("0", "OK",
				new ArrayList<>(List.of(new ScrapedData.SearchCategory("9999", LocalDate.of(2024, 3, 1)),
						new ScrapedData.SearchCategory("11", LocalDate.of(2024, 1, 1)))),
				List.of(new ScrapedData.Deactualisation("07", LocalDate.of(2024, 2, 1))));

		// Category 11 counts from the window's start, 2024-01-11, until the deactualisation on
		// 2024-02-01: 21 days, and one day is added to the total.
		assertEquals(OptionalLong.of(22),
				data.getNrOfDaysUnemployed(LocalDate.of(2024, 1, 11), LocalDate.of(2024, 12, 31), List.of("11")));
		assertTrue(data.searchCategoriesContainsCategory("9999"));
		assertFalse(data.searchCategoriesContainsCategory("12"));
		// Categories come back in the order given, yet the first search category date is the
		// earliest, 2024-01-01, not the date of the first one listed.
		assertEquals(List.of("9999", "11"), data.getSearchCategoriesString());
		assertEquals(LocalDate.of(2024, 1, 1), data.getFirstSearchCategoryDate());
	}

	@Test
	void noEventsGiveNoDayCount() {
		ScrapedData data = new ScrapedData("0", "OK", List.of(), List.of());
		// With no categories at all the count is empty rather than zero.
		assertEquals(OptionalLong.empty(),
				data.getNrOfDaysUnemployed(LocalDate.of(2024, 1, 1), LocalDate.of(2024, 12, 31), List.of("11")));
		assertFalse(data.searchCategoriesContainsCategory("11"));
	}
}
