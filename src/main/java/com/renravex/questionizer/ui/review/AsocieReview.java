/*
 * Grades a matching question from a student's attempt. The options as they were shown and the
 * answers the student paired with them are loaded as two four-item arrays. review then checks each
 * correct option–answer pair from the parent against them and stores one correct flag in the
 * parent. setOpciones and setRespuestas must both run before review.
 */
package com.renravex.questionizer.ui.review;

import com.renravex.questionizer.objetos.Asocie;
import com.renravex.questionizer.objetos.ValorAsocie;

import java.util.ArrayList;

public class AsocieReview extends Asocie {

    private String[] opciones;
    private String[] respuestas;

    public AsocieReview(String pregunta, String op, String res) {
        super(pregunta, op, res);
        opciones = new String[4];
        respuestas = new String[4];
    }

    /**
     * value must hold at least four parts separated by "-/"; for example "a-/b-/c-/d" gives a, b,
     * c, d. Fewer parts throw ArrayIndexOutOfBoundsException, and parts after the fourth are
     * ignored.
     */
    public void setOpciones(String value) {
        opciones[0] = value.split("-/")[0];
        opciones[1] = value.split("-/")[1];
        opciones[2] = value.split("-/")[2];
        opciones[3] = value.split("-/")[3];
    }

    /**
     * Same format as setOpciones; respuestas[i] is the answer the student placed next to
     * opciones[i].
     */
    public void setRespuestas(String value) {
        respuestas[0] = value.split("-/")[0];
        respuestas[1] = value.split("-/")[1];
        respuestas[2] = value.split("-/")[2];
        respuestas[3] = value.split("-/")[3];
    }

    public String[] getOpciones() {
        return opciones;
    }

    public String[] getRespuestas() {
        return respuestas;
    }

    public ArrayList<ValorAsocie> getListValueRespuestas() {
        ArrayList<ValorAsocie> lista = new ArrayList<>();
        for (String respuesta: respuestas) {
            lista.add(new ValorAsocie(respuesta));
        }
        return lista;
    }

    public ArrayList<ValorAsocie> getListValueOpciones() {
        ArrayList<ValorAsocie> lista = new ArrayList<>();
        for (String opcion: opciones) {
            lista.add(new ValorAsocie(opcion));
        }
        return lista;
    }

    public void review() {

        String[] correctas = super.getOptions();
        String[] respuestasCorrectas = super.getAnswers();

        boolean correcto = false;

        // For each correct option k, this finds where that option appeared on the student's screen
        // and checks the answer at that same position. For example, if correctas[0] was shown as
        // opciones[2], then respuestasCorrectas[0] must equal respuestas[2].
        int indice = -1;
        for (int i = 0; i < 4; i++) {
            if (correctas[0].equals(opciones[i])) {
                indice = i;
                break;
            }
        }
        correcto = respuestasCorrectas[0].equals(respuestas[indice]);

        for (int i = 0; i < 4; i++) {
            if (correctas[1].equals(opciones[i])) {
                indice = i;
                break;
            }
        }
        // Each result is and-ed with the earlier ones, so one wrong pair marks the whole question
        // wrong.
        correcto = respuestasCorrectas[1].equals(respuestas[indice]) && correcto;

        for (int i = 0; i < 4; i++) {
            if (correctas[2].equals(opciones[i])) {
                indice = i;
                break;
            }
        }
        correcto = respuestasCorrectas[2].equals(respuestas[indice]) && correcto;

        for (int i = 0; i < 4; i++) {
            if (correctas[3].equals(opciones[i])) {
                indice = i;
                break;
            }
        }
        correcto =   respuestasCorrectas[3].equals(respuestas[indice]) && correcto;
        super.setCorrecto(correcto);
    }
}
