/*
 * Uses the same four-answer layout as SingleChoiceImage but without an image, and passes type code
 * 7 to Question. Answers come as an array or as one "-/"-joined string, and the int field holds
 * the index of the right one.
 */
package com.renravex.questionizer.objetos;

public class SingleChoiceSimple extends Question {
    private String[] answers;
    private int answer;


    public SingleChoiceSimple(String question, String[] answers, int answer) {
        super(question, 7);
        this.answers = answers;
        this.answer = answer;
    }

    /**
     * The joined string needs four or more "-/"-separated parts; fewer throw, and any beyond the
     * fourth are ignored.
     */
    public SingleChoiceSimple(String question, String string, int answer) {
        super(question, 7);
        this.answers = new String[4];
        this.setAnswers(string);
        this.answer = answer;
    }

    public String[] getAnswers() {
        return answers;
    }

    public void setAnswers(String[] answers) {
        this.answers = answers;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public void setAnswers(String string){
        this.answers[0] = string.split("-/")[0];
        this.answers[1] = string.split("-/")[1];
        this.answers[2] = string.split("-/")[2];
        this.answers[3] = string.split("-/")[3];
    }

    /**
     * Rebuilds the joined form from the first four answers, for example "yes", "no", "maybe",
     * "never" gives "yes-/no-/maybe-/never".
     */
    public String getAnswersString(){
        String string = "";
        for (int i = 0; i < 4; i++) {
            if (i < 3){
                string = string + this.answers[i] + "-/";
            }else {
                if (i == 3){
                    string = string + this.answers[i];
                }
            }
        }
        return string;
    }

}
