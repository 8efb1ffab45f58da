package com.telbevo.ems.service.generator.model;

/**
 * Actions of the input elements, written in the license definition by value().
 */
public enum LGAction {
    CANCEL("cancel");

    private final String value;

    private LGAction(String v) {
        value = v;
    }

    public String value() {
        return value;
    }
}
