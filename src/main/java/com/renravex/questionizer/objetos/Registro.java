/*
 * Holds one result entry as plain strings: the user, the exam, the question and correct-answer
 * counts, the grade and the time. No field is parsed or checked, so numbers must already be
 * formatted as text when the entry is built. Its text form adds a localized label taken from the
 * app resources.
 */
package com.renravex.questionizer.objetos;

import com.renravex.questionizer.Manager;
import com.renravex.questionizer.R;

public class Registro {
    private String user;
    private String examen;
    private String preguntas;
    private String correctas;
    private String resultado;
    private String tiempo;

    public Registro(String user, String examen, String preguntas, String correctas, String resultado, String tiempo) {
        this.user = user;
        this.examen = examen;
        this.preguntas = preguntas;
        this.correctas = correctas;
        this.resultado = resultado;
        this.tiempo = tiempo;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getExamen() {
        return examen;
    }

    public void setExamen(String examen) {
        this.examen = examen;
    }

    public String getPreguntas() {
        return preguntas;
    }

    public void setPreguntas(String preguntas) {
        this.preguntas = preguntas;
    }

    public String getCorrectas() {
        return correctas;
    }

    public void setCorrectas(String correctas) {
        this.correctas = correctas;
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

    public String getTiempo() {
        return tiempo;
    }

    public void setTiempo(String tiempo) {
        this.tiempo = tiempo;
    }

    @Override
    public String toString() {
        // Builds "user, exam, <grade label><resultado>, tiempo", leaving out preguntas and
        // correctas. The label is put directly before the value with no space added. The label is
        // looked up through the Manager's main activity, so that activity must be set when this
        // runs.
        return user + ", " + examen + ", " + Manager.getManager().getMainActivity().getResources().getString(R.string.grade) + resultado + ", " + tiempo;
    }
}
