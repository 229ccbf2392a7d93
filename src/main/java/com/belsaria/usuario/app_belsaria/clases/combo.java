package com.belsaria.usuario.app_belsaria.clases;

/**
 * A code and the text shown for it in a suggestion or spinner list.
 */
public class combo {
    int value;
    String description;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
