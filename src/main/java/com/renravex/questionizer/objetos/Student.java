/*
 * Sums one person's attempts into totals. Question counts and correct counts are added over every
 * Intento, wrong answers are the difference, and the grade is the whole-number percent correct.
 * The totals are computed once in the constructor; the setters change each one on its own, and
 * setLista does not recompute them. A show flag, starting false, travels with the object.
 */
package com.renravex.questionizer.objetos;

import java.util.ArrayList;

public class Student {
    private String correo;
    private int cantidad;
    private int correctas;
    private int incorrectas;
    private int nota;
    private ArrayList<Intento> lista = new ArrayList<>();
    private boolean show = false;

    public Student(String correo, ArrayList<Intento> lista) {
        this.correo = correo;
        this.lista = lista;
        for (Intento intento: lista){
            this.cantidad += intento.getCantidad();
            this.correctas += intento.getCorrectas();
        }
        this.incorrectas = cantidad - correctas;
        if (cantidad > 0){
            // Integer division rounds down: 7 correct out of 9 gives 700 / 9 = 77. With no
            // questions, the grade stays 0.
            this.nota = (correctas * 100) / cantidad;
        }
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    /**
     * The count must be above zero here, because a zero count makes the division throw
     * ArithmeticException.
     */
    public int getCorrectasPorcentaje() {
        return (correctas * 100) / cantidad;
    }

    public int getIncorrectasPorcentaje() {
        return (incorrectas * 100)/ cantidad;
    }

    /**
     * Counts attempts in the list, not questions.
     */
    public int getIntentos() {
        return lista.size();
    }

    public int getCorrectas() {
        return correctas;
    }

    public void setCorrectas(int correctas) {
        this.correctas = correctas;
    }

    public int getIncorrectas() {
        return incorrectas;
    }

    public void setIncorrectas(int incorrectas) {
        this.incorrectas = incorrectas;
    }

    public int getNota() {
        return nota;
    }

    public void setNota(int nota) {
        this.nota = nota;
    }

    public String getCorreo() {
        return correo;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    public ArrayList<Intento> getLista() {
        return lista;
    }

    public void setLista(ArrayList<Intento> lista) {
        this.lista = lista;
    }
}
