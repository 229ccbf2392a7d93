/*
 * Data holder pairing two int codes, concepto and especifica, with a text description; both ints
 * read 0 until set, and no setter checks its value.
 */
package com.belsaria.usuario.app_belsaria.clases;

public class servicios
{
    int concepto;
    int especifica;
    String descripcion;

    public int getConcepto() {
        return concepto;
    }

    public void setConcepto(int concepto) {
        this.concepto = concepto;
    }

    public int getEspecifica() {
        return especifica;
    }

    public void setEspecifica(int especifica) {
        this.especifica = especifica;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
