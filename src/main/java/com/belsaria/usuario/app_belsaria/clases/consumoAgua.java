/*
 * Plain data holder with one int code and five string fields covering average, consumption,
 * current value, reading and unit, each with a getter and setter. The numeric-looking values are
 * kept as strings, so any parsing or formatting happens in the code that uses them; strings are
 * null until set and nothing is validated.
 */
package com.belsaria.usuario.app_belsaria.clases;

public class consumoAgua {
    /**
     * An int, so it reads 0 until set rather than null.
     */
    int uni_in11_cod;
    String promedio;
    String consumo;
    String actual;
    String lectura;
    String unidad;

    public int getUni_in11_cod() {
        return uni_in11_cod;
    }

    public void setUni_in11_cod(int uni_in11_cod) {
        this.uni_in11_cod = uni_in11_cod;
    }

    public String getPromedio() {
        return promedio;
    }

    public void setPromedio(String promedio) {
        this.promedio = promedio;
    }

    public String getConsumo() {
        return consumo;
    }

    public void setConsumo(String consumo) {
        this.consumo = consumo;
    }

    public String getActual() {
        return actual;
    }

    public void setActual(String actual) {
        this.actual = actual;
    }

    public String getLectura() {
        return lectura;
    }

    public void setLectura(String lectura) {
        this.lectura = lectura;
    }

    public String getUnidad() {
        return unidad;
    }

    public void setUnidad(String unidad) {
        this.unidad = unidad;
    }
}
