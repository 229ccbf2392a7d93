/*
 * Carries a dismissal reason's code and description as plain strings in package-private fields,
 * read and set through getters and setters with no checks.
 */
package com.belsaria.usuario.app_belsaria.clases;

/**
 * A dismissal reason: its code and its description.
 */
public class motivos_baja {
    String id_motivo;
    String descripcion;

    public String getId_motivo() {
        return id_motivo;
    }

    public void setId_motivo(String id_motivo) {
        this.id_motivo = id_motivo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
