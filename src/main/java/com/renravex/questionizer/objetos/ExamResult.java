/*
 * Plain holder for one exam result: question count, grade and a difficulty value. Each is read and
 * written through English-named getters and setters over the fields.
 */
package com.renravex.questionizer.objetos;

public class ExamResult {

    private int preguntas;
    private int nota;
    private int dificil;

    public ExamResult(int preguntas, int nota, int dificil) {
        this.preguntas = preguntas;
        this.nota = nota;
        this.dificil = dificil;
    }

    public int getQuestions() {
        return preguntas;
    }

    public void setQuestions(int preguntas) {
        this.preguntas = preguntas;
    }

    public int getGrade() {
        return nota;
    }

    public void setGrade(int nota) {
        this.nota = nota;
    }

    public int getDifficult() {
        return dificil;
    }

    public void setDifficult(int dificil) {
        this.dificil = dificil;
    }
}
