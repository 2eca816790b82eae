/*
 * Records one attempt by a student: question count, correct count, elapsed time, attempt number
 * and whether it finished. The grade and incorrect count are derived once in the constructor, and
 * the setters store values as given without recomputing them. The two percentage getters instead
 * compute from the current fields on each call.
 */
package com.renravex.questionizer.objetos;

public class Intento {

    private String id;
    private int cantidad;
    private int correctas;
    private String tiempo;
    private int nota;

    private String studentId;

    private int incorrectas;
    private int intento;
    private boolean terminado;

    public Intento(String studentId, String id, int cantidad, int correctas, String tiempo, int intento,boolean terminado) {
        this.id = id;
        this.cantidad = cantidad;
        this.correctas = correctas;
        this.tiempo = tiempo;
        // Integer division truncates, so 7 correct of 9 gives 700/9 = 77. With cantidad 0 the
        // grade stays at its default 0, which avoids a division by zero.
        if (cantidad>0)nota = correctas*100/cantidad;
        this.incorrectas = cantidad - correctas;
        this.intento = intento;
        this.terminado = terminado;
        this.studentId = studentId;
    }

    public String getStudentId() {
        return studentId;
    }
    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public int getIntento() {
        return intento;
    }
    public void setIntento(int intento) {
        this.intento = intento;
    }

    public boolean isTerminado() {
        return terminado;
    }
    public void setTerminado(boolean terminado) {
        this.terminado = terminado;
    }

    public int getIncorrectas() {
        return incorrectas;
    }
    public void setIncorrectas(int incorrectas) {
        this.incorrectas = incorrectas;
    }

    public int getCorrectasPorcentaje() {
        int porc = 0;

        // Same formula as the grade, but it uses the current fields, so it reflects any
        // setCantidad or setCorrectas calls made after construction. Returns 0 when cantidad is 0.
        if (cantidad>0)porc = correctas*100/cantidad;

        return  porc;
    }

    public int getIncorrectasPorcentaje() {
        int porc = 0;

        // Uses the stored incorrect count, which setCorrectas does not update. For 7 of 9 it gives
        // 200/9 = 22, so after truncation the two percentages add up to 99.
        if (cantidad>0)porc = incorrectas*100/cantidad;

        return  porc;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    public int getCorrectas() {
        return correctas;
    }

    public void setCorrectas(int correctas) {
        this.correctas = correctas;
    }

    public String getTiempo() {
        return tiempo;
    }

    public void setTiempo(String tiempo) {
        this.tiempo = tiempo;
    }

    public int getNota() {
        return nota;
    }

    public void setNota(int nota) {
        this.nota = nota;
    }

}
