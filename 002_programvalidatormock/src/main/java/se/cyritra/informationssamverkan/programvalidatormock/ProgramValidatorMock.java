package se.cyritra.informationssamverkan.programvalidatormock;

import java.time.LocalDate;

import javax.enterprise.context.Dependent;

import se.cyritra.informationssamverkan.afcsnlib.validation.ProgramValidator;

/**
 * Mock of the program validator. It checks if a student is in a provider program and enrolled in
 * youth support, and only accepts a single dummy person.
 */
@Dependent
public class ProgramValidatorMock implements ProgramValidator {

    /** This student is only one with provider program and youth support. */
    private static final String DUMMY_PERSON = "199205093462";

    @Override
    public boolean attendingValidProgramDuringPeriod(String pid, LocalDate from, LocalDate to) {
        // The dates are ignored and a null pid throws NullPointerException.
        return pid.equals(DUMMY_PERSON);
    }

    @Override
    public boolean enrolledInYouthSupport(String pid, LocalDate at) {
        // The date is ignored; only the dummy person is accepted.
        return pid.equals(DUMMY_PERSON);
    }
}
