/*
 * Tests ParameterValidator's static helpers: checkAll, which returns each failed check on an ID
 * and a pair of yyyyMMdd dates in a fixed order, the decoding of a Basic authorization header, and
 * the whole-years test in dateOlderThan.
 */
package se.cyritra.informationssamverkan.afcsnlib.validation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static se.cyritra.informationssamverkan.afcsnlib.validation.ParameterValidator.checkAll;
import static se.cyritra.informationssamverkan.afcsnlib.validation.ParameterValidator.VALID_STATUS.APPLICANT_AGE_UNDER_20;
import static se.cyritra.informationssamverkan.afcsnlib.validation.ParameterValidator.VALID_STATUS.DATE_IS_IN_FUTURE;
import static se.cyritra.informationssamverkan.afcsnlib.validation.ParameterValidator.VALID_STATUS.FROM_DATE_IS_AFTER_TO_DATE;
import static se.cyritra.informationssamverkan.afcsnlib.validation.ParameterValidator.VALID_STATUS.INCORRECT_DATE;
import static se.cyritra.informationssamverkan.afcsnlib.validation.ParameterValidator.VALID_STATUS.INCORRECT_IDENTIFICATION_NUMBER;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

class ParameterValidatorTest {

	@Test
	void checkAllCollectsEveryFailedCheck() {
		// 200501011233 is 20 at the to date, 200601012347 is 19.
		assertEquals(List.of(), checkAll("200501011233", "20250101", "20250601"));
		assertEquals(List.of(APPLICANT_AGE_UNDER_20), checkAll("200601012347", "20250101", "20250601"));
		// Fails the Luhn check, and an eleven-digit number.
		assertEquals(List.of(INCORRECT_IDENTIFICATION_NUMBER), checkAll("198005155678", "20250101", "20250601"));
		// An eleven-digit ID and reversed dates fail independently, and the ID check is listed
		// first.
		assertEquals(List.of(INCORRECT_IDENTIFICATION_NUMBER, FROM_DATE_IS_AFTER_TO_DATE),
				checkAll("19800515567", "20250601", "20250101"));
		// The to date is built from the current date, so the future-date check holds whenever the
		// test runs.
		String tomorrow = LocalDate.now().plusDays(1).format(ParameterValidator.FORMATTER);
		assertEquals(List.of(DATE_IS_IN_FUTURE), checkAll("198005155679", "20250101", tomorrow));
	}

	@Test
	void checkAllStopsAtABadDate() {
		// A date not in yyyyMMdd form yields INCORRECT_DATE and the list ends there, with no
		// further date checks.
		assertEquals(List.of(INCORRECT_IDENTIFICATION_NUMBER, INCORRECT_DATE),
				checkAll("123", "20250101", "2025-06-01"));
	}

	@Test
	void decodesABasicAuthorizationHeader() {
		String credentials = Base64.getEncoder().encodeToString("user:pass:word".getBytes(StandardCharsets.UTF_8));
		// Only the first colon splits user from password, so a colon inside the password survives.
		assertArrayEquals(new String[] { "user", "pass:word" },
				ParameterValidator.decodeBasicAuthHeader("Basic " + credentials));
		// Any scheme other than Basic is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> ParameterValidator.decodeBasicAuthHeader("Bearer abc"));
	}

	@Test
	void dateOlderThanCountsWholeYearsBack() {
		assertTrue(ParameterValidator.dateOlderThan(LocalDate.of(2000, 1, 1), 5));
		assertFalse(ParameterValidator.dateOlderThan(LocalDate.now().minusDays(1), 5));
		// A date one day ahead is not older than one year, so future dates count as not older.
		assertFalse(ParameterValidator.dateOlderThan(LocalDate.now().plusDays(1), 1));
	}
}
