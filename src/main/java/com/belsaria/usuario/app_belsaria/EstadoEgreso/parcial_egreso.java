/*
 * Holds one parcial_egreso record as four fields, three strings and a double, each with a getter
 * and a setter and no other logic.
 */
package com.belsaria.usuario.app_belsaria.EstadoEgreso;

public class parcial_egreso {
    /**
     * Kept as a String, so this class neither parses nor checks its format.
     */
    String epa_da_fecpag;
    String epa_vc30_nroope;
    String epa_vc60_ban;
    double epa_do_imp;

    public String getEpa_da_fecpag() {
        return epa_da_fecpag;
    }

    public void setEpa_da_fecpag(String epa_da_fecpag) {
        this.epa_da_fecpag = epa_da_fecpag;
    }

    public String getEpa_vc30_nroope() {
        return epa_vc30_nroope;
    }

    public void setEpa_vc30_nroope(String epa_vc30_nroope) {
        this.epa_vc30_nroope = epa_vc30_nroope;
    }

    public String getEpa_vc60_ban() {
        return epa_vc60_ban;
    }

    public void setEpa_vc60_ban(String epa_vc60_ban) {
        this.epa_vc60_ban = epa_vc60_ban;
    }

    public double getEpa_do_imp() {
        return epa_do_imp;
    }

    public void setEpa_do_imp(double epa_do_imp) {
        this.epa_do_imp = epa_do_imp;
    }
}
