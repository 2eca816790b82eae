/*
 * Stores a matching question as two parallel four-entry arrays, options and answers. Each array
 * can be built from, or flattened to, a single string whose entries are joined by "-/".
 */
package com.renravex.questionizer.objetos;

public class Asocie extends Question {

    private String[] respuestas;
    private String[] opciones;

    public Asocie(String pregunta, String[] opciones, String[] respuestas) {
        // Both constructors pass the fixed code 3 to Question.
        super(pregunta, 3);
        this.opciones = opciones;
        this.respuestas = respuestas;
    }

    public Asocie(String pregunta, String op, String res) {
        super(pregunta, 3);

        respuestas = new String[4];
        setAnswers(res);//Convert String to Array

        opciones = new String[4];
        setOptions(op);//Convert String to Array
    }

    public void setAnswers(String res)
    {
        // Splits the string once per slot. The input must give at least four segments or an
        // ArrayIndexOutOfBoundsException is thrown. Segments past the fourth are ignored.
        respuestas[0] = res.split("-/")[0];
        respuestas[1] = res.split("-/")[1];
        respuestas[2] = res.split("-/")[2];
        respuestas[3] = res.split("-/")[3];
    }

    public void setOptions(String op) {
        opciones[0] = op.split("-/")[0];
        opciones[1] = op.split("-/")[1];
        opciones[2] = op.split("-/")[2];
        opciones[3] = op.split("-/")[3];
    }

    public String getAnswersString() {
        String r = "";

        for (int x = 0;x<4;x++)
        {
            // Puts "-/" between entries but not after the last, so {"a","b","c","d"} becomes
            // "a-/b-/c-/d". setAnswers(String) reads that back only while no entry itself contains
            // "-/".
            if (x<3)r = r + respuestas[x] + "-/";
            else if (x==3)r = r + respuestas[x];
        }
        return r;
    }

    public String getOptionsString() {
        String r = "";

        for (int x = 0;x<4;x++)
        {
            if (x<3)r = r + opciones[x] + "-/";
            else if (x==3)r = r + opciones[x];
        }
        return r;
    }

    public String[] getOptions() {
        return opciones;
    }

    public void setOptions(String[] opciones) {
        this.opciones = opciones;
    }

    public String[] getAnswers() {
        return respuestas;
    }

    public void setAnswers(String[] respuestas) {
        this.respuestas = respuestas;
    }

}
