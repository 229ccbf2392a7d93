package com.belsaria.usuario.app_belsaria.clases;

/**
 * A day of the attendance spinner: its date as "d-M-yyyy" and the text shown.
 */
public class dias {
    String fecha;
    String descripcion;

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
