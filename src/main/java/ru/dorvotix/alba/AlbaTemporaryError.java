/*
 * Checked exception that carries only a message; callers must catch or declare it.
 */
package ru.dorvotix.alba;

public class AlbaTemporaryError extends Exception {

    private static final long serialVersionUID = 5888203561626342646L;

    public AlbaTemporaryError(String text) {
        super(text);
    }

}
