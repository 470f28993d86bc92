/*
 * Boots a Weld SE container and checks that it resolves ProgramValidator to the mock. The mock
 * answers yes to both the program and the youth support question for one ID and no for another.
 */
package se.cyritra.informationssamverkan.programvalidatormock;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.Test;

import se.cyritra.informationssamverkan.afcsnlib.validation.ProgramValidator;

class ProgramValidatorMockTest {

	@Test
	void containerFindsTheMockAndItAcceptsOnlyTheDummyPerson() throws Exception {
		LocalDate from = LocalDate.of(2024, 12, 1);
		LocalDate to = LocalDate.of(2025, 6, 1);
		// Implicit bean archives are scanned as a container does, so @Dependent alone makes it a bean.
		try (WeldContainer container = new Weld().property(Weld.JAVAX_ENTERPRISE_INJECT_SCAN_IMPLICIT, true)
				.initialize()) {
			// Resolution fails unless exactly one bean in the scanned archives implements
			// ProgramValidator.
			ProgramValidator validator = container.select(ProgramValidator.class).get();

			assertTrue(validator.attendingValidProgramDuringPeriod("199205093462", from, to));
			assertTrue(validator.enrolledInYouthSupport("199205093462", to));
			// The dates are the same for both IDs, so here only the ID decides the answer.
			assertFalse(validator.attendingValidProgramDuringPeriod("198005155679", from, to));
			assertFalse(validator.enrolledInYouthSupport("198005155679", to));
		}
	}
}
