/*
 * Holds a list of usuario records, set once through the constructor and read back through
 * getUsuario.
 */
package com.belsaria.usuario.app_belsaria.clases;

import java.util.List;

public class JsonUsuario
{
    List<usuario> usuario;

    public JsonUsuario(List<usuario> usuario) {
        this.usuario = usuario;
    }

    public List<com.belsaria.usuario.app_belsaria.clases.usuario> getUsuario() {
        return usuario;
    }
}
