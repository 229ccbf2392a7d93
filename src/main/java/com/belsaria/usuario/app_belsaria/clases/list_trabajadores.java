/*
 * Holds a list of trabajadores records; no constructor initializes it, so the list is null until
 * setTrabajadores is called.
 */
package com.belsaria.usuario.app_belsaria.clases;

import java.util.List;

public class list_trabajadores {
    List<trabajadores> trabajadores;

    public List<trabajadores> getTrabajadores() {
        return trabajadores;
    }

    public void setTrabajadores(List<trabajadores> trabajadores) {
        this.trabajadores = trabajadores;
    }
}
