package com.renravex.questionizer.ui.review;

import com.renravex.questionizer.objetos.SingleChoiceImage;

/**
 * Holds the four options in the order the student saw them and the position picked.
 */
public class SingleChoiceImageReview extends SingleChoiceImage {

    // Opciones en el orden mostrado y la elegida
    private String[] respuestas;
    private int respuesta;

    public SingleChoiceImageReview(String question, String answers, String image, int answer) {
        super(question, answers, image, answer);
        respuestas = new String[4];
    }

    /**
     * Options as "a-/b-/c-/d".
     */
    public void setRespuestas(String respuestas) {
        this.respuestas[0] = respuestas.split("-/")[0];
        this.respuestas[1] = respuestas.split("-/")[1];
        this.respuestas[2] = respuestas.split("-/")[2];
        this.respuestas[3] = respuestas.split("-/")[3];
    }

    public String[] getRespuestas() {
        return respuestas;
    }

    public void setRespuesta(int respuesta) {
        this.respuesta = respuesta;
    }

    public int getRespuesta() {
        return respuesta;
    }

    /**
     * Compares by text, as the options may have been shuffled. The exam stores them trimmed.
     */
    public void review() {
        String correcta = super.getAnswers()[super.getAnswer()].trim();
        super.setCorrecto(correcta.equals(respuestas[respuesta]));
    }
}
