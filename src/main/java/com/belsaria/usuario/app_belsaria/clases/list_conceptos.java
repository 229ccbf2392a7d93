package com.belsaria.usuario.app_belsaria.clases;

import java.util.List;

/**
 * The "conceptos" list that Gson fills from the server's reply.
 */
public class list_conceptos {
    List<conceptos> conceptos;

    public List<conceptos> getConceptos() {
        return conceptos;
    }
}
