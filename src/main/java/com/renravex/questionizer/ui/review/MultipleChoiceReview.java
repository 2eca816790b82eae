/*
 * Grades a multiple-choice question from a student's attempt. setOption loads the four option
 * texts in the order they were shown, and setRespuestas loads the student's four checked flags in
 * that same order. review compares each flag with the correct flag that getValue finds for the
 * same option text among the parent's answers. Both setters must run before review.
 */
package com.renravex.questionizer.ui.review;

import com.renravex.questionizer.objetos.MultipleChoice;

public class MultipleChoiceReview extends MultipleChoice {

    // Respuestas a las opciones dadas
    private String[] options;
    private Boolean[] respuestas;

    /**
     * Constructor para guardar las opciones dadas por el estudiante
     * y las opciones correctas
     * @param question enunciado de la pregunta
     * @param answers opciones de la pregunta
     * @param corrects opciones correctas
     */
    public MultipleChoiceReview(String question, String answers, String corrects) {
        super(question, answers, corrects);
        options = new String[4];
        respuestas = new Boolean[4];
    }

    /**
     * Setear opciones
     * @param option opciones
     */
    public void setOption(String option) {
        // Expects at least four "-/"-separated parts; fewer throw ArrayIndexOutOfBoundsException,
        // and any beyond the fourth are dropped.
        options[0] = option.split("-/")[0];
        options[1] = option.split("-/")[1];
        options[2] = option.split("-/")[2];
        options[3] = option.split("-/")[3];
    }

    public String[] getOptions() {
        return options;
    }

    /**
     * Setear respuestas dadas por el usuario
     * @param respuestas respuestas dadas por el usuario
     */
    public void setRespuestas(String respuestas) {
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text, such
        // as "1" or "yes", becomes false.
        this.respuestas[0] = Boolean.parseBoolean(respuestas.split("-/")[0]);
        this.respuestas[1] = Boolean.parseBoolean(respuestas.split("-/")[1]);
        this.respuestas[2] = Boolean.parseBoolean(respuestas.split("-/")[2]);
        this.respuestas[3] = Boolean.parseBoolean(respuestas.split("-/")[3]);
    }

    public Boolean[] getRespuestas() {
        return respuestas;
    }

    public void review() {
        boolean correcto = true;

        // All four shown options must agree; a single differing flag makes the whole question
        // wrong.
        if (respuestas[0] != getValue(0)) correcto = false;
        if (respuestas[1] != getValue(1)) correcto = false;
        if (respuestas[2] != getValue(2)) correcto = false;
        if (respuestas[3] != getValue(3)) correcto = false;

        super.setCorrecto(correcto);
    }

    /**
     * Maps a shown position to its correct flag by matching text, not position. For example, if
     * options[1] is "B" and the parent's answers are A, B, C, D, it returns getCorrects()[1]. An
     * option text not found among the parent's answers yields false, and so does an index outside
     * 0 to 3.
     */
    public Boolean getValue(int index) {
        switch (index) {
            case 0:
                for (int i = 0; i < 4; i++) {
                    if (options[0].equals(super.getAnswers()[i])) {
                        return super.getCorrects()[i];
                    }
                }
                break;
            case 1:
                for (int i = 0; i < 4; i++) {
                    if (options[1].equals(super.getAnswers()[i])) {
                        return super.getCorrects()[i];
                    }
                }
                break;
            case 2:
                for (int i = 0; i < 4; i++) {
                    if (options[2].equals(super.getAnswers()[i])) {
                        return super.getCorrects()[i];
                    }
                }
                break;
            case 3:
                for (int i = 0; i < 4; i++) {
                    if (options[3].equals(super.getAnswers()[i])) {
                        return super.getCorrects()[i];
                    }
                }
                break;
        }

        return false;
    }


}
