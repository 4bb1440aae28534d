package com.syrelio.taxicity.autocomplete;

/**
 * Value object for an address suggestion shown by the autocomplete.
 *
 */
public class Book {

    /**
     * Label of the entry. To get the label, use {@link Book#getLabel()}.
     */
    private String label;
    
    /**
     * Suggestion type. The picker treats "GPS" and one other value as complete addresses. Any
     * other value is a street that still needs a house number.
     */
    private String tip_label;
    
    private String street_label;
    
    private String region_label;
    
    private String city_label;
    
    private String dom_label;
    
    /**
     * Coordinates are kept as strings and passed through unparsed into order_activity.to_lat and
     * to_lon.
     */
    private String lat_obj;
    private String lon_obj;
    
    /**
     * Initialization constructor.
     * 
     * @param label
     *          The Label of the entry.
     */
    public Book(String label, String tip_label, String street_label, final String dom_label, final String obj_lat_, final String obj_lon_, String city_label, String region_label) {
        this.label = label;
        this.tip_label = tip_label;
        this.street_label = street_label;
        this.region_label = region_label;
        this.city_label = city_label;
        this.dom_label = dom_label;
        this.lat_obj = obj_lat_;
        this.lon_obj = obj_lon_;
    }

    public String getTip_label() {
		return tip_label;
	}
    
    public String getCity_label() {
		return city_label;
	}
    
    public String getRegion_label() {
		return region_label;
	}
    
    /**
     * @return The label of the entry.
     */
    public String getLabel() {
        return label;
    }
    
    public String getStreet_label() {
		return street_label;
	}
    
    public String getDom_label() {
		return dom_label;
	}
    public String getObj_lat() {
		return lat_obj;
	}
    public String getObj_lon() {
		return lon_obj;
	}
    
}
