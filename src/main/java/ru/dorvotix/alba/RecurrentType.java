/*
 * FIRST and NEXT recurrence kinds whose toString returns the lowercase strings "first" and "next".
 */
package ru.dorvotix.alba;

public enum RecurrentType {

    FIRST("first"),
    
    NEXT("next");

    private final String text;
    
    RecurrentType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
