// An example caller of the library. Run after the build, with the AfService stand-in started:
// java -cp 001_informationssamverkan/target/classes:002_programvalidatormock/target/classes example/CheckApplicant.java ID FROM TO
// The scraper posts to the URL in the system property af.url, by default the stand-in on
// localhost:8089.
import java.io.IOException;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import se.cyritra.informationssamverkan.afcsnlib.ResponseType.DlValidResponse;
import se.cyritra.informationssamverkan.afcsnlib.ResponseType.ErrorMessage;
import se.cyritra.informationssamverkan.afcsnlib.validation.ApplicantValidator;
import se.cyritra.informationssamverkan.afcsnlib.validation.EmploymentIntroductionValidator;
import se.cyritra.informationssamverkan.afcsnlib.validation.ParameterValidator;
import se.cyritra.informationssamverkan.afwebscraper.AfWebscraper;
import se.cyritra.informationssamverkan.programvalidatormock.ProgramValidatorMock;

public class CheckApplicant {
	/** The search categories that count as unemployed. */
	private static final List<String> UNEMPLOYED_VALUES = List.of("11");

	public static void main(String[] args) throws IOException {
		String id = args[0];
		List<ParameterValidator.VALID_STATUS> failed = ParameterValidator.checkAll(id, args[1], args[2]);
		if (!failed.isEmpty()) {
			ErrorMessage error = new ErrorMessage(failed.stream().map(Enum::name).collect(Collectors.toList()));
			System.out.println("Failed checks: " + error.getErrorMessage());
			return;
		}
		LocalDate from = LocalDate.parse(args[1], ParameterValidator.FORMATTER);
		LocalDate to = LocalDate.parse(args[2], ParameterValidator.FORMATTER);

		// The patterns read the stand-in's text layout; each match is the value itself.
		AfWebscraper scraper = new AfWebscraper(System.getProperty("af.url", "http://localhost:8089/"),
				"(?<=code=)\\d+", "(?<=status=)\\w+", "(?<=category=)\\w+", "(?<=categoryfrom=)\\d{8}",
				"(?<=deactualisation=)\\w+", "(?<=deactualisationfrom=)\\d{8}");
		// Answers that nobody is enrolled in employment introduction.
		EmploymentIntroductionValidator introduction = (identificationNumber, date) -> false;
		ApplicantValidator validator = new ApplicantValidator(new ProgramValidatorMock(), introduction, scraper,
				"personnummer", "from", "to");

		try {
			DlValidResponse dl = validator.eligibleForDriversLicenseSupport(id, from, to, UNEMPLOYED_VALUES);
			System.out.println("Driver's licence support: personnummer=" + dl.getPersonnummer() + ", from="
					+ dl.getFrom() + ", to=" + dl.getTo() + ", inValidProgram=" + dl.getInValidProgram()
					+ ", inYouthSupport=" + dl.getInYoutSupport() + ", requiredNrOfUnemployedDays="
					+ dl.getRequiredNrOfUnemployedDays() + ", nrOfDaysUnemployed=" + dl.getNrOfDaysUnemployed()
					+ ", eligible=" + dl.getEligble());
		} catch (IOException e) {
			System.out.println("Driver's licence support: " + e.getMessage());
		}
		try {
			System.out.println("Student starting contribution: "
					+ validator.eligibleForStudentStartingContribution(id, to, UNEMPLOYED_VALUES));
		} catch (IOException e) {
			System.out.println("Student starting contribution: " + e.getMessage());
		}
	}
}
