/*
 * Runs AfWebscraper against a TestService to check the form body it posts and how its regular
 * expressions turn the text answer into ScrapedData.
 */
package se.cyritra.informationssamverkan.afwebscraper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AfWebscraperTest {

	@Test
	void scrapeDataPostsTheFormAndParsesTheAnswer() throws Exception {
		try (TestService service = new TestService()) {
			service.answer = "code=0\nstatus=OK\ncategory=11 categoryfrom=20240101\n"
					+ "deactualisation=07 deactualisationfrom=20240601\n";
			ScrapedData data = service.scraper().scrapeData(Map.of("personnummer", "19800515 5679"));

			// The form is URL-encoded, so the space in the value is sent as a plus sign.
			assertEquals("personnummer=19800515+5679", service.lastRequest);
			assertEquals("0", data.getResponseCode());
			assertEquals("OK", data.getResponseCodeStatus());
			assertEquals(List.of(new ScrapedData.SearchCategory("11", LocalDate.of(2024, 1, 1))),
					data.getSeachCategories());
			assertEquals(List.of(new ScrapedData.Deactualisation("07", LocalDate.of(2024, 6, 1))),
					data.getDeactualisations());
		}
	}

	@Test
	void valuesAndDatesThatDoNotPairUpFail() throws Exception {
		try (TestService service = new TestService()) {
			AfWebscraper scraper = service.scraper();
			// Values and dates must pair up one to one: a category without a date, or a
			// deactualisation date without a value, throws IllegalStateException.
			service.answer = "code=0\nstatus=OK\ncategory=11\n";
			assertThrows(IllegalStateException.class, () -> scraper.scrapeData(Map.of()));
			service.answer = "code=0\nstatus=OK\ndeactualisationfrom=20240601\n";
			assertThrows(IllegalStateException.class, () -> scraper.scrapeData(Map.of()));
		}
	}
}
