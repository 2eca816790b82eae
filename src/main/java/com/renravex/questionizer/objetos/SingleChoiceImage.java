/*
 * Models a single-choice question with four answer texts, an image string and the index of the
 * right answer, and passes type code 5 to Question. Answers can be set as an array or from one
 * string whose four parts are joined by "-/", and getAnswersString rebuilds that joined form.
 * setImage stores semicolons as newlines and getImage turns newlines back into semicolons; the
 * constructors store the image unchanged.
 */
package com.renravex.questionizer.objetos;

public class SingleChoiceImage extends Question {
    private String[] answers;
    private String image;
    private int answer;

    public SingleChoiceImage(String question, String[] answers, String image, int answer) {
        super(question, 5);
        this.answers = answers;
        this.image = image;
        this.answer = answer;
    }

    /**
     * The joined string needs at least four "-/"-separated parts; fewer throw
     * ArrayIndexOutOfBoundsException, and any parts past the fourth are dropped.
     */
    public SingleChoiceImage(String question, String string, String image, int answer) {
        super(question, 5);
        this.answers = new String[4];
        this.setAnswers(string);
        this.image = image;
        this.answer = answer;
    }

    public String[] getAnswers() {
        return answers;
    }

    public void setAnswers(String[] answers) {
        this.answers = answers;
    }

    public String getImage() {
        return this.image.replace("\n", ";");
    }

    public void setImage(String image) {
        this.image = image.replace(";", "\n");
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public void setAnswers(String string){
        // Example: "A-/B-/C-/D" gives answers A, B, C and D. Each line splits the whole string
        // again.
        this.answers[0] = string.split("-/")[0];
        this.answers[1] = string.split("-/")[1];
        this.answers[2] = string.split("-/")[2];
        this.answers[3] = string.split("-/")[3];
    }

    /**
     * Joins the first four answers, putting "-/" after each of the first three, so A, B, C, D
     * gives "A-/B-/C-/D"; an array shorter than four throws.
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
