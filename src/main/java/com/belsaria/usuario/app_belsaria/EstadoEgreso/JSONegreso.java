/*
 * Wraps one list of egreso records in a field named egreso, with only a getter and a setter around
 * it.
 */
package com.belsaria.usuario.app_belsaria.EstadoEgreso;

import java.util.List;

public class JSONegreso {
    List<egreso> egreso;

    public List<com.belsaria.usuario.app_belsaria.EstadoEgreso.egreso> getEgreso() {
        return egreso;
    }

    public void setEgreso(List<com.belsaria.usuario.app_belsaria.EstadoEgreso.egreso> egreso) {
        this.egreso = egreso;
    }
}
