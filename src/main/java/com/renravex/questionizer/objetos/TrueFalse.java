package com.renravex.questionizer.objetos;

/**
 * Type 1. correct is the expected answer: true means option B ("true") is right, false means
 * option A ("false") is right.
 */
public class TrueFalse extends Question {
    private boolean correct;

    public TrueFalse(String question, boolean correct) {
        super(question, 1);
        this.correct = correct;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }
}
