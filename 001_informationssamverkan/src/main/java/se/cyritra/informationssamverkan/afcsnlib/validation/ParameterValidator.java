package se.cyritra.informationssamverkan.afcsnlib.validation;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.IntStream;

public class ParameterValidator {

	public static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");
	/**
	 * String.matches must match the whole string, so this accepts exactly twelve digits.
	 */
	final static String IDENTIFICATION_NUMBER_PATTERN = "^\\d{12}";

	public enum VALID_STATUS {
		INCORRECT_IDENTIFICATION_NUMBER, INCORRECT_DATE, APPLICANT_AGE_UNDER_20, DATE_IS_IN_FUTURE,
		FROM_DATE_IS_AFTER_TO_DATE
	}

	// Disable constructor
	private ParameterValidator() {
	}

	/**
	 * Collects every failed check. It returns early on a bad date because the later checks need
	 * parsed dates.
	 */
	public static List<VALID_STATUS> checkAll(String identificationNumber, String from, String to) {
		List<VALID_STATUS> errorMessages = new ArrayList<>();

		boolean correctIdentificationNumber = isCorrectPersonalIdentificationNumber(identificationNumber);
		if (!correctIdentificationNumber) {
			errorMessages.add(VALID_STATUS.INCORRECT_IDENTIFICATION_NUMBER);
		}

		if (!isCorrectDateFormat(from) || !isCorrectDateFormat(to)) {
			errorMessages.add(VALID_STATUS.INCORRECT_DATE);
			return errorMessages;
		}

		LocalDate fromDate = LocalDate.parse(from, FORMATTER);
		LocalDate toDate = LocalDate.parse(to, FORMATTER);

		if (isDateInFuture(fromDate) || isDateInFuture(toDate)) {
			errorMessages.add(VALID_STATUS.DATE_IS_IN_FUTURE);
		}

		// Flags ages under 20 at the to date; the age is only read from a correct number.
		if (correctIdentificationNumber && calcAgeFromIdNumber(identificationNumber, toDate) < 20) {
			errorMessages.add(VALID_STATUS.APPLICANT_AGE_UNDER_20);
		}

		if (fromDate.isAfter(toDate)) {
			errorMessages.add(VALID_STATUS.FROM_DATE_IS_AFTER_TO_DATE);
		}

		return errorMessages;
	}

	/**
	 * Returns true if a personal identificationNumber has twelve digits and is
	 * correct luhn validated.
	 */
	public static boolean isCorrectPersonalIdentificationNumber(String identificationNumber) {
		// Worked example: a 7 at an even index doubles to 14 and counts as 5.
		if (!identificationNumber.matches(IDENTIFICATION_NUMBER_PATTERN)) {
			return false;
		}

		// Algorithm: First remove the century, then for every other for every index
		// start with 2x until it's not less than 10 in that case remove 9.
		// Sum up of all the elements and if its mod 10 = 0 it's validated.
		return IntStream.range(2, identificationNumber.length()).mapToObj(index -> index)
				.map(index -> Integer.parseInt(String.valueOf(identificationNumber.charAt(index)))
						* (index % 2 == 0 ? 2 : 1))
				.map(value -> (value >= 10) ? value - 9 : value).reduce(Integer::sum).map(sum -> sum % 10 == 0)
				.orElse(Boolean.FALSE);
	}

	/**
	 * Only reports whether the string parses as yyyyMMdd.
	 */
	public static boolean isCorrectDateFormat(String date) {
		try {
			ParameterValidator.FORMATTER.parse(date);
			return true;
		} catch (DateTimeParseException e) {
			return false;
		}
	}

	/*
	 * Return the age in whole years at the given date
	 */
	public static long calcAgeFromIdNumber(String identificationNumber, LocalDate date) {

		if (!isCorrectPersonalIdentificationNumber(identificationNumber)) {
			throw new IllegalArgumentException("Not a valid Swedish Identification Number");
		}

		// The first eight digits are read as a yyyyMMdd birth date. YEARS counts whole years, so
		// birth 20000615 at 20250614 gives 24.
		LocalDate applicantDate = LocalDate.parse(identificationNumber.subSequence(0, 8), FORMATTER);
		return ChronoUnit.YEARS.between(applicantDate, date);
	}

	static boolean isDateInFuture(LocalDate date) {
		return date.isAfter(LocalDate.now());
	}

	public static boolean dateOlderThan(LocalDate date, int years) {
		// True when at least the given whole years lie between date and today.
		return (ChronoUnit.YEARS.between(date, LocalDate.now()) >= years);
	}

	/*
	 * Returns [0] = user, [1] = password
	 */
	public static String[] decodeBasicAuthHeader(String headerValue) throws IllegalArgumentException {
		if (headerValue != null && headerValue.toLowerCase().startsWith("basic")) {
			// Authorization: Basic base64credentials
			String base64Credentials = headerValue.substring("Basic".length()).trim();
			// Text that is not valid Base64 makes the decoder throw IllegalArgumentException.
			byte[] credDecoded = Base64.getDecoder().decode(base64Credentials);
			String credentials = new String(credDecoded, StandardCharsets.UTF_8);
			// The limit of 2 keeps colons inside the password. With no colon at all, the array has
			// one element.
			return credentials.split(":", 2);
		} else {
			// Exception when not basic auth
			throw new IllegalArgumentException("Not valid basic auth header");
		}
	}

}
