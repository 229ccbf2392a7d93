/*
 * Holds one egreso record as six fields with matching getters and setters and no other logic. The
 * strings start as null and the numbers as zero until they are set.
 */
package com.belsaria.usuario.app_belsaria.EstadoEgreso;

public class egreso {
    String cuenta;
    String prv_vc200_razsoc;
    String eni_vc100_des;
    String egr_te_com;
    /**
     * Stored as a double, so amounts carry binary rounding: 0.1 + 0.2 gives 0.30000000000000004.
     */
    double egr_do_imp;
    int egr_in1_est;

    /**
     * The estado accessors read and write egr_in1_est, and they are the only pair whose name
     * differs from its field.
     */
    public int getEstado() {
        return egr_in1_est;
    }

    public void setEstado(int estado) {
        this.egr_in1_est = estado;
    }

    public String getEni_vc100_des() {
        return eni_vc100_des;
    }

    public void setEni_vc100_des(String eni_vc100_des) {
        this.eni_vc100_des = eni_vc100_des;
    }

    public String getPrv_vc200_razsoc() {
        return prv_vc200_razsoc;
    }

    public void setPrv_vc200_razsoc(String prv_vc200_razsoc) {
        this.prv_vc200_razsoc = prv_vc200_razsoc;
    }

    public double getEgr_do_imp() {
        return egr_do_imp;
    }

    public void setEgr_do_imp(double egr_do_imp) {
        this.egr_do_imp = egr_do_imp;
    }

    public String getCuenta() {
        return cuenta;
    }

    public void setCuenta(String cuenta) {
        this.cuenta = cuenta;
    }

    public String getEgr_te_com() {
        return egr_te_com;
    }

    public void setEgr_te_com(String egr_te_com) {
        this.egr_te_com = egr_te_com;
    }
}
