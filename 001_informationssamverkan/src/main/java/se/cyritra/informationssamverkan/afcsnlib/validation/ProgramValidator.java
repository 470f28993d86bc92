/*
 * Contract for the program lookups used by the driver licence check: valid program attendance over
 * a period and youth support on a date.
 */
package se.cyritra.informationssamverkan.afcsnlib.validation;

import java.io.IOException;
import java.time.LocalDate;

public interface ProgramValidator {
	public boolean attendingValidProgramDuringPeriod(String identificationNumber, LocalDate from, LocalDate to)
			throws IOException;

	public boolean enrolledInYouthSupport(String identificationNumber, LocalDate date) throws IOException;

}
