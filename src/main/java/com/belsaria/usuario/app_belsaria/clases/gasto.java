/*
 * Data holder for one expense record: a provider name, a boxed amount, and several descriptive and
 * document strings, each with a getter and setter. The names prv_vc200_razsoc and egr_do_imp match
 * the keys the push receiver reads from its egreso JSON object.
 */
package com.belsaria.usuario.app_belsaria.clases;

public class gasto {
    String prv_vc200_razsoc;
    /**
     * Boxed Double, so getEgr_do_imp returns null until set, and unboxing that null into a double
     * throws NullPointerException.
     */
    Double egr_do_imp;
    String eni_vc100_des;
    String con_vc200_des;
    String cuenta;
    String cog_vc50_des;
    String egr_vc100_tipdoc;
    String egr_vc20_nrodoc;
    /**
     * Both dates are plain strings; this class neither parses them nor fixes their format.
     */
    String egr_da_fecemi;
    String egr_da_fecven;

    public String getPrv_vc200_razsoc() {
        return prv_vc200_razsoc;
    }

    public void setPrv_vc200_razsoc(String prv_vc200_razsoc) {
        this.prv_vc200_razsoc = prv_vc200_razsoc;
    }

    public Double getEgr_do_imp() {
        return egr_do_imp;
    }

    public void setEgr_do_imp(Double egr_do_imp) {
        this.egr_do_imp = egr_do_imp;
    }

    public String getEgr_vc100_tipdoc() {
        return egr_vc100_tipdoc;
    }

    public void setEgr_vc100_tipdoc(String egr_vc100_tipdoc) {
        this.egr_vc100_tipdoc = egr_vc100_tipdoc;
    }

    public String getEgr_da_fecven() {
        return egr_da_fecven;
    }

    public void setEgr_da_fecven(String egr_da_fecven) {
        this.egr_da_fecven = egr_da_fecven;
    }

    public String getEni_vc100_des() {
        return eni_vc100_des;
    }

    public void setEni_vc100_des(String eni_vc100_des) {
        this.eni_vc100_des = eni_vc100_des;
    }

    public String getEgr_vc20_nrodoc() {
        return egr_vc20_nrodoc;
    }

    public void setEgr_vc20_nrodoc(String egr_vc20_nrodoc) {
        this.egr_vc20_nrodoc = egr_vc20_nrodoc;
    }

    public String getCon_vc200_des() {
        return con_vc200_des;
    }

    public void setCon_vc200_des(String con_vc200_des) {
        this.con_vc200_des = con_vc200_des;
    }

    public String getCuenta() {
        return cuenta;
    }

    public void setCuenta(String cuenta) {
        this.cuenta = cuenta;
    }

    public String getCog_vc50_des() {
        return cog_vc50_des;
    }

    public void setCog_vc50_des(String cog_vc50_des) {
        this.cog_vc50_des = cog_vc50_des;
    }

    public String getEgr_da_fecemi() {
        return egr_da_fecemi;
    }

    public void setEgr_da_fecemi(String egr_da_fecemi) {
        this.egr_da_fecemi = egr_da_fecemi;
    }
}
