/*
 * Decides eligibility for driver licence support and for an education grant. It does this by
 * combining program and introduction lookups with unemployed days counted from scraped data. For
 * driver licence support, the age at the to date picks a path. Under 25, it checks a three-month
 * window where a valid program or youth support is enough. From 25, it checks a six-month window
 * that needs at least 180 days or a valid program. The education grant uses a one-year window.
 * Every scrape gets a parameter map built under the configured names, and its response code
 * decides whether days are counted or an IOException is thrown.
 */
package se.cyritra.informationssamverkan.afcsnlib.validation;

import static se.cyritra.informationssamverkan.afcsnlib.validation.ParameterValidator.FORMATTER;
import static se.cyritra.informationssamverkan.afcsnlib.validation.ParameterValidator.calcAgeFromIdNumber;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;

import se.cyritra.informationssamverkan.afcsnlib.ResponseType.DlValidResponse;
import se.cyritra.informationssamverkan.afcsnlib.ResponseType.EgValidResponse;
import se.cyritra.informationssamverkan.afwebscraper.AfWebscraper;
import se.cyritra.informationssamverkan.afwebscraper.ScrapedData;

public class ApplicantValidator {
	/**
	 * Message of the IOException thrown when the scrape returns code 1 or 3, or when category 9999
	 * is present.
	 */
	public static final String MAYBE = "Maybe - data no longer present in subservices";
	private ProgramValidator pValidator;
	private EmploymentIntroductionValidator eValidator;
	/**
	 * These three names become the keys of the map that produceParams hands to the scraper.
	 */
	private final String idParam;
	private final String fromParam;
	private final String toParam;
	private static final int DL_REQUIRED_NR_OF_DAYS_UNEMPLOYED = 180;
	/**
	 * Reported for under-25 applicants, whose unemployed days are never counted.
	 */
	private static final int DL_REQUIRED_NR_OF_DAYS_UNEMPLOYED_SUB_25_AGE = 0;
	private static final int EG_REQUIRED_NR_OF_DAYS_UNEMPLOYED = 180;
	protected final AfWebscraper scraper;

	public ApplicantValidator(ProgramValidator pValidator, EmploymentIntroductionValidator eValidator,
			AfWebscraper scraper, String idParam, String fromParam, String toParam) {
		this.pValidator = pValidator;
		this.eValidator = eValidator;
		this.scraper = scraper;
		this.idParam = idParam;
		this.fromParam = fromParam;
		this.toParam = toParam;
	}

	/**
	 * Age comes in whole years, and an invalid number makes calcAgeFromIdNumber throw
	 * IllegalArgumentException. For example, born 20000115 gives 24 on 20250114 (under-25 path)
	 * and 25 on 20250115 (over-25 path). Each path derives its own window from the to date.
	 */
	public DlValidResponse eligibleForDriversLicenseSupport(String identificationNumber, LocalDate from, LocalDate to,
			List<String> unemployedValues) throws IOException {
		if (calcAgeFromIdNumber(identificationNumber, to) < 25L) {
			return eligibleForDriversLicenseSupportSub25(identificationNumber, to);
		} else {
			return eligibleForDriversLicenseSupportOver25(identificationNumber, to, unemployedValues);
		}

	}

	private DlValidResponse eligibleForDriversLicenseSupportSub25(String identificationNumber, LocalDate to)
			throws IOException {
		// minusMonths clamps to a valid day, so 2024-05-31 gives 2024-02-29.
		LocalDate from = to.minusMonths(3L);

		boolean validProgram = pValidator.attendingValidProgramDuringPeriod(identificationNumber, from, to);
		boolean youthProgram = pValidator.enrolledInYouthSupport(identificationNumber, to);
		// Either a valid program or youth support qualifies; no day count is needed.
		boolean eligble = validProgram || youthProgram;

		return new DlValidResponse(identificationNumber, from.format(FORMATTER), to.format(FORMATTER), validProgram,
				youthProgram, DL_REQUIRED_NR_OF_DAYS_UNEMPLOYED_SUB_25_AGE, OptionalLong.empty(), eligble);
	}

	private DlValidResponse eligibleForDriversLicenseSupportOver25(String identificationNumber, LocalDate to,
			List<String> unemployedValues) throws IOException {
		LocalDate from = to.minusMonths(6L);

		boolean validProgram = pValidator.attendingValidProgramDuringPeriod(identificationNumber, from, to);
		boolean youthProgram = pValidator.enrolledInYouthSupport(identificationNumber, to);
		OptionalLong nrOfDaysUnemployed = getNrOfDaysUnemployedFromWebscraper(identificationNumber, from, to,
				unemployedValues);

		// && binds before ||, so this reads (days present and at least 180) or valid program. For
		// example, 150 days with a valid program is eligible.
		boolean eligible = nrOfDaysUnemployed.isPresent()
				&& nrOfDaysUnemployed.getAsLong() >= DL_REQUIRED_NR_OF_DAYS_UNEMPLOYED || validProgram;

		return new DlValidResponse(identificationNumber, from.format(FORMATTER), to.format(FORMATTER), validProgram,
				youthProgram, DL_REQUIRED_NR_OF_DAYS_UNEMPLOYED, nrOfDaysUnemployed, eligible);
	}

	private OptionalLong getNrOfDaysUnemployedFromWebscraper(String identificationNumber, LocalDate from, LocalDate to,
			List<String> unemployedValues) throws IOException {
		ScrapedData data = scraper.scrapeData(produceParams(identificationNumber, from, to));

		return getNrOfDaysUnemployedFromWebscraper(data, from, to, unemployedValues);
	}

	private OptionalLong getNrOfDaysUnemployedFromWebscraper(ScrapedData data, LocalDate from, LocalDate to,
			List<String> unemployedValues) throws IOException {
		// Only code "0" with status "OK" leads to counting. Codes "1" and "3" throw MAYBE, and any
		// other code throws a format error.
		if (data.getResponseCode().equals("0") && data.getResponseCodeStatus().equals("OK")) {
			return data.getNrOfDaysUnemployed(from, to, unemployedValues);
		} else if (data.getResponseCode().equals("3") || data.getResponseCode().equals("1")) {
			throw new IOException(MAYBE);
		} else {
			throw new IOException("Non recognized format in webscraper");
		}
	}

	/**
	 * Dates are formatted as yyyyMMdd. If two configured names are equal, the later put overwrites
	 * the earlier entry.
	 */
	protected Map<String, String> produceParams(String personnummer, LocalDate from, LocalDate tom) {
		Map<String, String> params = new HashMap<>();
		params.put(idParam, personnummer);
		params.put(fromParam, from.format(FORMATTER));
		params.put(toParam, tom.format(FORMATTER));
		return params;
	}

	/**
	 * Uses the standard requirement of 180 days.
	 */
	public EgValidResponse eligibleForStudentStartingContribution(String identificationNumber, LocalDate date,
			List<String> unemployedValues) throws IOException {
		return eligibleForStudentStartingContribution(identificationNumber, date, EG_REQUIRED_NR_OF_DAYS_UNEMPLOYED,
				unemployedValues);

	}

	@Deprecated
	public EgValidResponse eligibleForStudentStartingContribution(String identificationNumber, LocalDate to,
			int requiredDaysOverride, List<String> unemployedValues) throws IOException {
		// The window is one year; for example, to 2024-02-29 gives from 2023-02-28.
		LocalDate from = to.minusYears(1L);
		ScrapedData data = scraper.scrapeData(produceParams(identificationNumber, from, to));

		// This throws before the introduction lookup when the response code is not "0"/"OK".
		OptionalLong nrOfDaysUnemployed = getNrOfDaysUnemployedFromWebscraper(data, from, to, unemployedValues);
		boolean inEmploymentIntroduction = eValidator.isEnrolledInEmploymentIntroduction(identificationNumber, to);

		// The category check runs after both lookups, so they still happen even when MAYBE is
		// thrown.
		if (data.searchCategoriesContainsCategory("9999")) {
			throw new IOException(MAYBE);
		}

		boolean eligible = false;
		// Both conditions are needed: 200 days while not in introduction is eligible, but 200 days
		// while enrolled is not.
		if (!inEmploymentIntroduction && nrOfDaysUnemployed.isPresent()
				&& nrOfDaysUnemployed.getAsLong() >= requiredDaysOverride) {
			eligible = true;
		}

		return new EgValidResponse(identificationNumber, from.format(FORMATTER), to.format(FORMATTER),
				requiredDaysOverride, nrOfDaysUnemployed, inEmploymentIntroduction, eligible);

	}

	@Deprecated
	public EgValidResponse oldLogic(String identificationNumber, LocalDate from, LocalDate to,
			List<String> unemployedValues) throws IOException {
		// Any deactualisation, or a first search category dated after from, returns ineligible
		// with no lookup. Otherwise eligibility requires enrollment in introduction and at least
		// one search category shared with unemployedValues.
		ScrapedData data = scraper.scrapeData(produceParams(identificationNumber, from, to));
		if (!data.getDeactualisations().isEmpty()) {
			return new EgValidResponse(identificationNumber, from.format(FORMATTER), to.format(FORMATTER), 0,
					OptionalLong.empty(), false, false);
		}

		if (data.getFirstSearchCategoryDate().isAfter(from)) {
			return new EgValidResponse(identificationNumber, from.format(FORMATTER), to.format(FORMATTER), 0,
					OptionalLong.empty(), false, false);
		}

		boolean inEmploymentIntroduction = eValidator.isEnrolledInEmploymentIntroduction(identificationNumber, to);

		boolean eligible = inEmploymentIntroduction
				&& !Collections.disjoint(data.getSearchCategoriesString(), unemployedValues);

		return new EgValidResponse(identificationNumber, from.format(FORMATTER), to.format(FORMATTER), 0,
				OptionalLong.empty(), inEmploymentIntroduction, eligible);
	}
}
