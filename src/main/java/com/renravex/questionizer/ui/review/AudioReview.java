package com.renravex.questionizer.ui.review;

import com.renravex.questionizer.objetos.Audio;

public class AudioReview extends Audio {

    // Respuestas a las opciones dadas
    private String[] respuestas;
    private int respuesta;

    /**
     * Constructor para guardar las opciones dadas por el estudiante
     * y las opciones correctas
     * @param pregunta enunciado de la pregunta
     * @param res respuestas de la pregunta
     * @param audio audio de la pregunta
     * @param answer respuesta correcta
     */
    public AudioReview(String pregunta, String res, String audio, int answer) {
        super(pregunta, res, audio, answer);
        respuestas = new String[4];
    }

    /**
     * Setear respuestas dadas por el usuario
     * @param respuestas respuestas dadas por el usuario
     */
    public void setRespuestas(String respuestas) {
        this.respuestas[0] = respuestas.split("-/")[0];
        this.respuestas[1] = respuestas.split("-/")[1];
        this.respuestas[2] = respuestas.split("-/")[2];
        this.respuestas[3] = respuestas.split("-/")[3];
    }

    public void setRespuesta(int respuesta) {
        this.respuesta = respuesta;
    }

    public String[] getRespuestas() {
        return respuestas;
    }

    /**
     * Replaces the array itself. A later call to setRespuestas(String) writes into this array.
     */
    public void setRespuestas(String[] respuestas) {
        this.respuestas = respuestas;
    }

    public int getRespuesta() {
        return respuesta;
    }

    /**
     * Compares by text. The correct answer string is matched against the option the student picked
     * in their own order, so the two option orders may differ. respuesta must be a valid index
     * into respuestas.
     */
    public void review() {
        String correcta = super.getAnswers()[super.getAnswer()];
        String respuesta = respuestas[this.respuesta];

        super.setCorrecto(correcta.equals(respuesta));
    }

}
