package com.belsaria.usuario.app_belsaria.clases;

/**
 * A month of the spinners: its number and its name.
 */
public class meses {
    int codigo;
    String mes;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }
}
