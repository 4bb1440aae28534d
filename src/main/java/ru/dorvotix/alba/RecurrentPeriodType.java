/*
 * Single-constant enum whose toString returns "byrequest" rather than the name BY_REQUEST.
 */
package ru.dorvotix.alba;

public enum RecurrentPeriodType {

    BY_REQUEST("byrequest");

    private final String text;

    RecurrentPeriodType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
