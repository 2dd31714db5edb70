/*
 * Plain holder pairing a name with two string arrays; the arrays are kept by reference as given,
 * and the no-argument constructor leaves every field null.
 */
package com.elnomex.seats.eventbus;

public class NamedArrays {
    private String name;
    private String[] names;
    private String[] values;

    public NamedArrays() {
    }

    public NamedArrays(String name, String[] names, String[] values) {
        this.name = name;
        this.names = names;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public String[] getNames() {
        return names;
    }

    public String[] getValues() {
        return values;
    }
}
