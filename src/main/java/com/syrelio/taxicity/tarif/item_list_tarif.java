/*
 * Mutable pair of two strings, id and tarif, set by the constructor and then read or replaced
 * through plain getters and setters.
 */
package com.syrelio.taxicity.tarif;

public class item_list_tarif {
	String id;
	String tarif;

    public item_list_tarif(String id, String tarif) {
        super();
        this.id = id;
        this.tarif = tarif;
    }

	public String getID() {
		return id;
	}

	public String getTarif() {
		return tarif;
	}

	
	
	public void setID(String id) {
		this.id = id;
	}

	public void setTarif(String tarif) {
		this.tarif = tarif;
	}
	
}
