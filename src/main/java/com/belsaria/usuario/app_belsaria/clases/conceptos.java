package com.belsaria.usuario.app_belsaria.clases;

/**
 * An attendance concept as the server lists it; tipo "concepto", or another word for a dismissal
 * reason.
 */
public class conceptos {
    String id_concepto_asis;
    String descripcion;
    String tipo;

    public String getId_concepto_asis() {
        return id_concepto_asis;
    }

    public void setId_concepto_asis(String id_concepto_asis) {
        this.id_concepto_asis = id_concepto_asis;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getTipo() {
        return tipo;
    }
}
