/*
 * Plain holder for a question and its answers as text: the question, the right answer, a category
 * and three wrong answers, all strings with no checks. The right answer is kept apart from the
 * wrong ones as text, not as an index into an answer array.
 */
package com.renravex.questionizer.objetos;

public class TempQuestion {
    private String question;
    private String answer;
    private String category;
    /**
     * Exactly three wrong answers are held, one per field.
     */
    private String answerFalse1;
    private String answerFalse2;
    private String answerFalse3;

    /**
     * The argument order is question, answer, category, then the three wrong answers. All six are
     * Strings, so the compiler cannot catch swapped arguments, and callers must match this order.
     */
    public TempQuestion(String question, String answer, String category, String answerFalse1, String answerFalse2, String answerFalse3) {
        this.question = question;
        this.category = category;
        this.answer = answer;
        this.answerFalse1 = answerFalse1;
        this.answerFalse2 = answerFalse2;
        this.answerFalse3 = answerFalse3;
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

    public String getAnswerFalse1() {
        return answerFalse1;
    }

    public void setAnswerFalse1(String answerFalse1) {
        this.answerFalse1 = answerFalse1;
    }

    public String getAnswerFalse2() {
        return answerFalse2;
    }

    public void setAnswerFalse2(String answerFalse2) {
        this.answerFalse2 = answerFalse2;
    }

    public String getAnswerFalse3() {
        return answerFalse3;
    }

    public void setAnswerFalse3(String answerFalse3) {
        this.answerFalse3 = answerFalse3;
    }
}
