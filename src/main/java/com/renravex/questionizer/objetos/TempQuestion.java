package com.renravex.questionizer.objetos;

/**
 * A question with its correct answer, its category and three wrong answers, all as plain text.
 */
public class TempQuestion {
    private String question;
    private String answer;
    private String category;
    private String anserFalse1;
    private String anserFalse2;
    private String anserFalse3;

    /**
     * Parameter order is question, answer, category, then the three false answers. Every parameter
     * is a String, so swapping answer and category still compiles.
     */
    public TempQuestion(String question, String answer, String category, String anserFalse1, String anserFalse2, String anserFalse3) {
        this.question = question;
        this.category = category;
        this.answer = answer;
        this.anserFalse1 = anserFalse1;
        this.anserFalse2 = anserFalse2;
        this.anserFalse3 = anserFalse3;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAnserFalse1() {
        return anserFalse1;
    }

    public void setAnserFalse1(String anserFalse1) {
        this.anserFalse1 = anserFalse1;
    }

    public String getAnserFalse2() {
        return anserFalse2;
    }

    public void setAnserFalse2(String anserFalse2) {
        this.anserFalse2 = anserFalse2;
    }

    public String getAnserFalse3() {
        return anserFalse3;
    }

    public void setAnserFalse3(String anserFalse3) {
        this.anserFalse3 = anserFalse3;
    }
}
