/*
 * Grades a true/false answer: the picked option is kept as a boolean, and review marks the
 * question correct when it equals the expected answer.
 */
package com.renravex.questionizer.ui.review;

import com.renravex.questionizer.objetos.TrueFalse;

/**
 * Holds the student's pick: option 0 is "false" and option 1 is "true".
 */
public class TrueFalseReview extends TrueFalse {

    private boolean respuesta;

    public TrueFalseReview(String question, boolean correct) {
        super(question, correct);
    }

    public void setRespuesta(int respuesta) {
        // Only option 1 counts as true; 0 or any other value counts as false.
        this.respuesta = respuesta == 1;
    }

    public boolean isRespuesta() {
        return respuesta;
    }

    public void review() {
        super.setCorrecto(respuesta == isCorrect());
    }
}
