/*
 * Holds one city entry with an id, a display name taken from the constructor's _describe argument,
 * and x and y coordinates kept as strings.
 */
package com.syrelio.taxicity;

public class select_citys 
{
	  String id;
	  String name;
      String x;
      String y;
      
      
      select_citys(String _id,String _describe,String _x, String _y) {
    	  id = _id;
    	  name = _describe; 
    	  x = _x;
    	  y = _y;
      }
}
