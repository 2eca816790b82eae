package com.renravex.questionizer.ui.review;

import com.renravex.questionizer.objetos.Order;
import com.renravex.questionizer.objetos.ValorAsocie;

import java.util.ArrayList;

public class OrderReview extends Order {

    private ArrayList<String> respuestas;

    /**
     * Constructor para guardar las opciones dadas por el estudiante
     * y las opciones correctas
     * @param question enunciado de la pregunta
     * @param answers respuestas en el orden correcto
     */
    public OrderReview(String question, String answers) {
        super(question, answers);
        respuestas = new ArrayList<>();
    }

    /**
     * Replaces the list on each call. For example, "b-/a-/c" gives [b, a, c], in the student's
     * order.
     */
    public void setRespuestas(String value) {
        respuestas = new ArrayList<>();
        String[] s = value.split("-/");
        for (String ss: s) {
            respuestas.add(ss);
        }
    }

    public ArrayList<String> getRespuestas() {
        return respuestas;
    }

    /**
     * Compares position by position over the stored answer length. If respuestas is shorter,
     * the missing items count as wrong. Any extra student items are not checked.
     */
    public void review() {
        boolean correcto = true;

        for (int i = 0; i < super.getAnswers().size(); i++) {
            if (i >= respuestas.size() || !super.getAnswers().get(i).equals(respuestas.get(i))) correcto = false;
        }

        super.setCorrecto(correcto);
    }

    /**
     * Wraps each answer in a ValorAsocie, keeping the student's order.
     */
    public ArrayList<ValorAsocie> getListValueRespuestas() {
        ArrayList<ValorAsocie> lista = new ArrayList<>();
        for (String respuesta: respuestas) {
            lista.add(new ValorAsocie(respuesta));
        }
        return lista;
    }
}
