/*
 * Holds a country name with a list of codes, and answers whether a string equals the name or any
 * one of the codes; both checks are exact and case-sensitive.
 */
package com.renravex.questionizer.objetos;

import java.util.ArrayList;

public class Pais {
    private ArrayList<String> codes;
    private String name;

    public Pais(String name, ArrayList<String> codes) {
        this.codes = codes;
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getCodes() {
        return codes;
    }

    public boolean isName(String pais) {
        return name.equals(pais);
    }

    /**
     * Scans the codes in order and stops at the first match; an empty list gives false, and a null
     * list throws when the loop starts.
     */
    public boolean isCode(String country) {
        for (String code:codes){
            if (code.equals(country)){
                return true;
            }
        }
        return false;
    }
}
