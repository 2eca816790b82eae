package com.renravex.questionizer.objetos;

/**
 * Type 0. The correct answer is not kept as text: it is answer number answer of the exam's
 * category number category, so both are indices into Examen.getListaCategorias().
 */
public class UniqueSelection extends Question {
    private int category;
    private int answer;

    public UniqueSelection(String question, int category, int answer) {
        super(question, 0);
        this.category = category;
        this.answer = answer;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }
}
