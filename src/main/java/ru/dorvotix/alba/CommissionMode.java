/*
 * Two commission modes whose toString gives each constant's lowercase text, e.g. PARTNER prints
 * "partner".
 */
package ru.dorvotix.alba;

public enum CommissionMode {
    
    PARTNER("partner"),
    
    ABONENT("abonent");

    private final String text;

    CommissionMode(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
