/*
 * Holds a string identifier and an int dia_vencimiento; the int reads 0 until set, and the setter
 * accepts any value with no range check.
 */
package com.belsaria.usuario.app_belsaria.clases;

public class suministro {
    String suministro;
    int dia_vencimiento;

    public String getSuministro() {
        return suministro;
    }

    public void setSuministro(String suministro) {
        this.suministro = suministro;
    }

    public int getDia_vencimiento() {
        return dia_vencimiento;
    }

    public void setDia_vencimiento(int dia_vencimiento) {
        this.dia_vencimiento = dia_vencimiento;
    }
}
