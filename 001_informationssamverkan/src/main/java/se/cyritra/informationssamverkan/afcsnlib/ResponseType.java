/*
 * Defines the immutable results of the eligibility checks: an error wrapper holding a list of
 * messages, and an abstract base with the person number, the period bounds, the required days and
 * the counted unemployed days. One subclass adds the driver licence flags and another adds the
 * education grant flags. Fields are set only in constructors and read through getters.
 * ApplicantValidator builds both subclasses and fills the date strings with its yyyyMMdd
 * FORMATTER.
 */
package se.cyritra.informationssamverkan.afcsnlib;

import java.util.List;
import java.util.OptionalLong;

/**
 * The private constructor keeps this class as a namespace for the nested result types.
 */
public class ResponseType {
	private ResponseType() {
	}

	public static class ErrorMessage {
		List<String> errorMessage;

		public ErrorMessage(List<String> errorMessage) {
			this.errorMessage = errorMessage;
		}

		public List<String> getErrorMessage() {
			return errorMessage;
		}

	}

	public static abstract class ValidResponse {
		String personnummer;
		String from;
		String to;
		int requiredNrOfUnemployedDays;
		/**
		 * Empty when no days were counted, as on the under-25 driver licence path, which also
		 * reports 0 required days.
		 */
		OptionalLong nrOfDaysUnemployed;

		protected ValidResponse(String personnummer, String from, String to, int requiredNrOfUnemployedDays,
				OptionalLong nrOfDaysUnemployed) {
			this.personnummer = personnummer;
			this.from = from;
			this.to = to;
			this.requiredNrOfUnemployedDays = requiredNrOfUnemployedDays;
			this.nrOfDaysUnemployed = nrOfDaysUnemployed;
		}

		public String getPersonnummer() {
			return personnummer;
		}

		public String getFrom() {
			return from;
		}

		public String getTo() {
			return to;
		}

		public int getRequiredNrOfUnemployedDays() {
			return requiredNrOfUnemployedDays;
		}

		public OptionalLong getNrOfDaysUnemployed() {
			return nrOfDaysUnemployed;
		}

	}

	/**
	 * The eligible flag is decided by the caller and passed in; it is not derived here from the
	 * other flags.
	 */
	public static class DlValidResponse extends ValidResponse {
		boolean inValidProgram;
		boolean inYouthSupport;
		boolean eligbleForDriverLicenseSupport;

		public DlValidResponse(String personnummer, String from, String to, boolean validProgram, boolean youthSupport,
				int requiredNrOfUnemployedDays, OptionalLong nrOfDaysUnemployed, boolean eligble) {
			super(personnummer, from, to, requiredNrOfUnemployedDays, nrOfDaysUnemployed);

			this.inValidProgram = validProgram;
			this.inYouthSupport = youthSupport;
			this.eligbleForDriverLicenseSupport = eligble;
		}

		public boolean getInValidProgram() {
			return inValidProgram;
		}

		public boolean getInYoutSupport() {
			return inYouthSupport;
		}

		public boolean getEligble() {
			return eligbleForDriverLicenseSupport;
		}
	}

	/**
	 * Eligibility is passed in by the caller alongside the introduction status that fed into it.
	 */
	public static class EgValidResponse extends ValidResponse {
		boolean inEmploymentIntroduction;
		boolean eligibleForEducationGrant;

		public EgValidResponse(String personnummer, String from, String to, int requiredNrOfUnemployedDays,
				OptionalLong nrOfDaysUnemployed, boolean inIntroduction, boolean eligible) {
			super(personnummer, from, to, requiredNrOfUnemployedDays, nrOfDaysUnemployed);
			this.inEmploymentIntroduction = inIntroduction;
			this.eligibleForEducationGrant = eligible;
		}

		public boolean getInEmploymentIntroduction() {
			return inEmploymentIntroduction;
		}

		public boolean getEligibleForEducationGrant() {
			return eligibleForEducationGrant;
		}

		/**
		 * The person number is left out of this string; the period, day counts and flags are
		 * included.
		 */
		@Override
		public String toString() {
			return "EgValidResponse [inEmploymentIntroduction=" + inEmploymentIntroduction
					+ ", eligibleForEducationGrant=" + eligibleForEducationGrant + ", from=" + from + ", to=" + to
					+ ", requiredNrOfUnemployedDays=" + requiredNrOfUnemployedDays + ", nrOfDaysUnemployed="
					+ nrOfDaysUnemployed + "]";
		}
	}
}
