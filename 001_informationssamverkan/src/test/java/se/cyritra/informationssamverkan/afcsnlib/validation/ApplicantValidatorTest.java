/*
 * Checks ApplicantValidator's eligibility decisions for driver's licence support, the student
 * starting contribution and oldLogic against a local TestService standing in for the scraped web
 * interface. Each test sets the text the service answers with and three flags read by stubbed
 * program and introduction validators. It then calls the validator and checks the response fields,
 * the form body the scraper posted, or the IOException message for answers that cannot be decided.
 */
package se.cyritra.informationssamverkan.afcsnlib.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.time.LocalDate;
import java.util.List;
import java.util.OptionalLong;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import se.cyritra.informationssamverkan.afcsnlib.ResponseType.DlValidResponse;
import se.cyritra.informationssamverkan.afcsnlib.ResponseType.EgValidResponse;
import se.cyritra.informationssamverkan.afwebscraper.TestService;

class ApplicantValidatorTest {
	private static final String OVER_25 = "198005155679";
	private static final LocalDate FROM = LocalDate.of(2024, 12, 1);
	private static final LocalDate TO = LocalDate.of(2025, 6, 1);
	private static final List<String> UNEMPLOYED = List.of("11");
	private static final String UNEMPLOYED_SINCE_2024 = "code=0\nstatus=OK\ncategory=11 categoryfrom=20240101\n";

	/**
	 * The stubs read these flags on each call, not at construction, so a test can change them
	 * between calls on the same validator.
	 */
	private boolean validProgram;
	private boolean youthSupport;
	private boolean introduction;
	private TestService service;
	private ApplicantValidator validator;

	@BeforeEach
	void start() throws IOException {
		service = new TestService();
		ProgramValidator programs = new ProgramValidator() {
			@Override
			public boolean attendingValidProgramDuringPeriod(String id, LocalDate from, LocalDate to) {
				return validProgram;
			}

			@Override
			public boolean enrolledInYouthSupport(String id, LocalDate date) {
				return youthSupport;
			}
		};
		// The three strings are the form field names the scraper posts; the second test finds them
		// in the request body with yyyyMMdd dates.
		validator = new ApplicantValidator(programs, (id, date) -> introduction, service.scraper(), "personnummer",
				"from", "to");
	}

	@AfterEach
	void stop() {
		service.close();
	}

	@Test
	void driversLicenseUnder25QualifiesByYouthSupport() throws IOException {
		youthSupport = true;
		DlValidResponse response = validator.eligibleForDriversLicenseSupport("200501011233", FROM, TO, UNEMPLOYED);

		assertTrue(response.getEligble());
		assertEquals("20250301", response.getFrom());
		assertEquals(OptionalLong.empty(), response.getNrOfDaysUnemployed());
		// Under 25 with youth support needs no day count, so no request reaches the service. The
		// expected from value is 20250301, three months before TO, not FROM.
		assertNull(service.lastRequest);
	}

	@Test
	void driversLicenseOver25QualifiesBy180DaysOrAValidProgram() throws IOException {
		service.answer = "code=0\nstatus=OK\ncategory=11 categoryfrom=20241001\n";
		DlValidResponse response = validator.eligibleForDriversLicenseSupport(OVER_25, FROM, TO, UNEMPLOYED);
		assertTrue(response.getEligble());
		// The category starts at 2024-10-01 but is clipped to the window's start, 2024-12-01,
		// which also becomes the from value. Up to 2025-06-01 that is 182 days, and one is added
		// to give 183.
		assertEquals(OptionalLong.of(183), response.getNrOfDaysUnemployed());
		assertEquals("20241201", response.getFrom());
		assertTrue(service.lastRequest.contains("from=20241201"));
		assertTrue(service.lastRequest.contains("to=20250601"));
		assertTrue(service.lastRequest.contains("personnummer=" + OVER_25));

		service.answer = "code=0\nstatus=OK\ncategory=11 categoryfrom=20250101\n";
		youthSupport = true;
		// From 2025-01-01 only 151 + 1 = 152 days count, fewer than 180, and youth support does
		// not help someone over 25; a valid program then makes the applicant eligible.
		assertFalse(validator.eligibleForDriversLicenseSupport(OVER_25, FROM, TO, UNEMPLOYED).getEligble());
		validProgram = true;
		assertTrue(validator.eligibleForDriversLicenseSupport(OVER_25, FROM, TO, UNEMPLOYED).getEligble());
	}

	@Test
	void responseCodesOtherThanZeroGiveNoAnswer() throws IOException {
		// Codes 1 and 3 with status UNKNOWN give the MAYBE message, while code 2 or status ERROR
		// gives the unrecognised-format message.
		for (String code : List.of("1", "3")) {
			service.answer = "code=" + code + "\nstatus=UNKNOWN\n";
			IOException e = assertThrows(IOException.class,
					() -> validator.eligibleForDriversLicenseSupport(OVER_25, FROM, TO, UNEMPLOYED));
			assertEquals(ApplicantValidator.MAYBE, e.getMessage());
		}
		for (String answer : List.of("code=2\nstatus=OK\n", "code=0\nstatus=ERROR\n")) {
			service.answer = answer;
			IOException e = assertThrows(IOException.class,
					() -> validator.eligibleForStudentStartingContribution(OVER_25, TO, UNEMPLOYED));
			assertEquals("Non recognized format in webscraper", e.getMessage());
		}
	}

	@Test
	void studentStartingContributionCounts180DaysInAYear() throws IOException {
		service.answer = UNEMPLOYED_SINCE_2024;
		EgValidResponse response = validator.eligibleForStudentStartingContribution(OVER_25, TO, UNEMPLOYED);
		assertTrue(response.getEligibleForEducationGrant());
		// The window runs one year back from TO, 2024-06-01 to 2025-06-01: 365 days plus one gives
		// 366, which passes the default requirement.
		assertEquals(OptionalLong.of(366), response.getNrOfDaysUnemployed());
		assertEquals("20240601", response.getFrom());
		assertFalse(response.toString().contains(OVER_25));

		// The overload that takes the required day count rejects the same 366 days when 400 are
		// needed.
		assertFalse(validator.eligibleForStudentStartingContribution(OVER_25, TO, 400, UNEMPLOYED)
				.getEligibleForEducationGrant());
		// Being in employment introduction is reported in the response and makes the applicant
		// ineligible despite enough days.
		introduction = true;
		response = validator.eligibleForStudentStartingContribution(OVER_25, TO, UNEMPLOYED);
		assertTrue(response.getInEmploymentIntroduction());
		assertFalse(response.getEligibleForEducationGrant());
	}

	@Test
	void searchCategory9999GivesMaybe() {
		// A 9999 category next to a valid category 11 still turns the answer into MAYBE.
		service.answer = UNEMPLOYED_SINCE_2024 + "category=9999 categoryfrom=20250101\n";
		IOException e = assertThrows(IOException.class,
				() -> validator.eligibleForStudentStartingContribution(OVER_25, TO, UNEMPLOYED));
		assertEquals(ApplicantValidator.MAYBE, e.getMessage());
	}

	@Test
	void oldLogicWantsIntroductionAndAnUnemployedCategoryFromTheStart() throws IOException {
		introduction = true;
		service.answer = UNEMPLOYED_SINCE_2024;
		assertTrue(validator.oldLogic(OVER_25, FROM, TO, UNEMPLOYED).getEligibleForEducationGrant());
		// A FROM of 2023-12-01 lies before the category starts on 2024-01-01, so the unemployed
		// category does not cover the period from its start.
		assertFalse(validator.oldLogic(OVER_25, LocalDate.of(2023, 12, 1), TO, UNEMPLOYED)
				.getEligibleForEducationGrant());
		// A deactualisation inside the window also rejects.
		service.answer = UNEMPLOYED_SINCE_2024 + "deactualisation=07 deactualisationfrom=20250101\n";
		assertFalse(validator.oldLogic(OVER_25, FROM, TO, UNEMPLOYED).getEligibleForEducationGrant());
	}
}
