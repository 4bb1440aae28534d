/*
 * Three init test types whose toString gives each constant's text, so NONE prints "0" rather than
 * its name.
 */
package ru.dorvotix.alba;

public enum InitTestType {

    NONE("0"),
    
    OK("ok"),
    
    OPERATOR_CANCEL("operator_cancel");

    private final String text;

    InitTestType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
