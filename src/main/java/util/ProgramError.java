package util;

import org.jetbrains.annotations.NotNull;

/**
 * An error in the program itself: a state that should never be reached. Unchecked, so it needs no
 * throws clause.
 */
public class ProgramError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ProgramError(@NotNull String message) {
        super(message);
    }

    public ProgramError(@NotNull Throwable cause) {
        super(cause);
    }
}
