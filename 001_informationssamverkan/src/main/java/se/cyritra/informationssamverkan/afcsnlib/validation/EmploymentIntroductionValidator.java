/*
 * Contract for checking employment introduction enrollment on a date; lookups may fail with
 * IOException.
 */
package se.cyritra.informationssamverkan.afcsnlib.validation;

import java.io.IOException;
import java.time.LocalDate;

public interface EmploymentIntroductionValidator {
	public boolean isEnrolledInEmploymentIntroduction(String identificationNumber, LocalDate date) throws IOException;
}
