/*
 * Bundles a name, an integer price and a box flag, all set by the constructor.
 */
package com.syrelio.taxicity;

public class Product {
     String name;
     int price;
     boolean box;

    Product(String _describe, int _price, boolean _box)
    {
        name = _describe;
        price = _price;
        box = _box;
    }
}
