/*
 * Data holder with four string fields exposed through getters and setters. prv_in11_cod is a
 * string here, while usuario and consumoAgua hold their in11 codes as int, so callers comparing
 * codes must convert between them.
 */
package com.belsaria.usuario.app_belsaria.clases;

public class trabajadores {
    /**
     * All four fields are null until their setters are called.
     */
    String id,prv_vc200_razsoc,prv_in11_cod,concepto;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getPrv_vc200_razsoc() {
        return prv_vc200_razsoc;
    }

    public void setPrv_vc200_razsoc(String prv_vc200_razsoc) {
        this.prv_vc200_razsoc = prv_vc200_razsoc;
    }

    public String getPrv_in11_cod() {
        return prv_in11_cod;
    }

    public void setPrv_in11_cod(String prv_in11_cod) {
        this.prv_in11_cod = prv_in11_cod;
    }


    public String getConcepto() {
        return concepto;
    }

    public void setConcepto(String concepto) {
        this.concepto = concepto;
    }
}
