package com.renravex.questionizer.objetos;

import java.util.ArrayList;

/**
 * A named pool of answers. UniqueSelection questions point into it by index, so answers are only
 * appended, never merged.
 */
public class Categoria {
    private String nombre;
    private ArrayList<String> lista;

    public Categoria(String nombre) {
        this.nombre = nombre;
        lista = new ArrayList<>();
    }

    public String getNombre() {
        return nombre;
    }

    public ArrayList<String> getLista() {
        return lista;
    }

    /**
     * Appends the answer and returns its index.
     */
    public int add(String respuesta) {
        lista.add(respuesta);
        return lista.size() - 1;
    }

    public String get(int index) {
        return lista.get(index);
    }

    public void remove(int index) {
        lista.remove(index);
    }

    public int size() {
        return lista.size();
    }
}
