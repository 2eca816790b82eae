package com.renravex.questionizer.objetos;

/**
 * Base of the eight question kinds. The type code is fixed by each subclass: 0 UniqueSelection,
 * 1 TrueFalse, 2 MultipleChoice, 3 Asocie, 4 Order, 5 SingleChoiceImage, 6 Audio and
 * 7 SingleChoiceSimple.
 */
public class Question {
    private String question;
    private int type;
    // Firebase key of the question; null for an exam that only lives on this device.
    private String id;
    // Result of review(), false until a review class grades it.
    private boolean correcto = false;

    public Question(String question, int type) {
        this.question = question;
        this.type = type;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isCorrecto() {
        return correcto;
    }

    public void setCorrecto(boolean correcto) {
        this.correcto = correcto;
    }
}
