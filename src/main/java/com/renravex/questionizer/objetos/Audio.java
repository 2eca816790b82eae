/*
 * Stores an audio question: four answer texts, an audio string and the index of the answer.
 * Answers use the same "-/" joined string form as the matching question.
 */
package com.renravex.questionizer.objetos;

public class Audio extends Question {

    private String[] respuestas;
    private String audio;
    private int answer;

    public Audio(String pregunta, String[] respuestas, String audio, int answer) {
        // Both constructors pass the fixed code 6 to Question.
        super(pregunta, 6);
        this.respuestas = respuestas;
        this.audio = audio;
        this.answer = answer;
    }

    public Audio(String pregunta, String res, String audio, int answer) {
        super(pregunta, 6);
        respuestas = new String[4];
        setAnswers(res);//Convert String to Array

        this.audio = audio;
        this.answer = answer;

    }

    public String[] getAnswers() {
        return respuestas;
    }

    public void setAnswers(String[] respuestas) {
        this.respuestas = respuestas;
    }

    public String getAudio() {
        // Line breaks become ";" on the way out, and setAudio turns ";" back into line breaks.
        // Both constructors store the audio string unchanged.
        return audio.replace("\n", ";");
    }

    public void setAudio(String audio) {
        this.audio = audio.replace(";", "\n");
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public void setAnswers(String res)
    {
        // Needs at least four "-/" segments or an ArrayIndexOutOfBoundsException is thrown, and
        // extra segments are dropped.
        respuestas[0] = res.split("-/")[0];
        respuestas[1] = res.split("-/")[1];
        respuestas[2] = res.split("-/")[2];
        respuestas[3] = res.split("-/")[3];
    }

    public String getAnswersString()
    {
        String r = "";
        for (int x = 0;x<4;x++)
        {
            if (x<3)r = r + respuestas[x] + "-/";
            else if (x==3)r = r + respuestas[x];
        }
        return r;
    }
}
