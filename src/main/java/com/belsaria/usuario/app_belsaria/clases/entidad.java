/*
 * Pairs an int code with a text value named entidad, through plain getters and setters that do no
 * validation.
 */
package com.belsaria.usuario.app_belsaria.clases;

public class entidad {
    int codigo;
    String entidad;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getEntidad() {
        return entidad;
    }

    public void setEntidad(String entidad) {
        this.entidad = entidad;
    }
}
