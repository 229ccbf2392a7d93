/*
 * Data holder for one user record: five string fields and one int code, each with a getter and
 * setter that store values as given. JsonUsuario carries a list of these records. Strings are null
 * and the code is 0 until set, and nothing here checks the length or format of any value.
 */
package com.belsaria.usuario.app_belsaria.clases;

public class usuario
{
    String usu_vc150_nom;
    String usu_vc50_ape;
    /**
     * Kept as a String rather than a number, so leading zeros in the value are preserved.
     */
    String usu_ch8_dni;
    String usu_vc50_ema;
    String usu_vc20_cel;
    int usu_in11_cod;

    public int getUsu_in11_cod() {
        return usu_in11_cod;
    }

    public void setUsu_in11_cod(int usu_in11_cod) {
        this.usu_in11_cod = usu_in11_cod;
    }

    public String getUsu_vc150_nom() {
        return usu_vc150_nom;
    }

    public void setUsu_vc150_nom(String usu_vc150_nom) {
        this.usu_vc150_nom = usu_vc150_nom;
    }

    public String getUsu_vc50_ape() {
        return usu_vc50_ape;
    }

    public void setUsu_vc50_ape(String usu_vc50_ape) {
        this.usu_vc50_ape = usu_vc50_ape;
    }

    public String getUsu_ch8_dni() {
        return usu_ch8_dni;
    }

    public void setUsu_ch8_dni(String usu_ch8_dni) {
        this.usu_ch8_dni = usu_ch8_dni;
    }

    public String getUsu_vc50_ema() {
        return usu_vc50_ema;
    }

    public void setUsu_vc50_ema(String usu_vc50_ema) {
        this.usu_vc50_ema = usu_vc50_ema;
    }

    public String getUsu_vc20_cel() {
        return usu_vc20_cel;
    }

    public void setUsu_vc20_cel(String usu_vc20_cel) {
        this.usu_vc20_cel = usu_vc20_cel;
    }
}
