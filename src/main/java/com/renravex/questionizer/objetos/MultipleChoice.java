package com.renravex.questionizer.objetos;

//Esta clase extiende de question debido a que es un tipo de pregunta, un tipo de objeto
//Esta clase tiene 2 atributos propios del tipo MultipleChoice y ademas los atributos de la clase Question
public class MultipleChoice extends Question {

    //Atributos de la clase MultipleChoice
    private String[] answers;
    /**
     * The string methods read both arrays at indices 0 to 3. Arrays shorter than four throw
     * ArrayIndexOutOfBoundsException there.
     */
    private Boolean[] corrects;


    /*Constructores */

    //Constructor de la clase MultipleChoice
    //Este contructor llama al constructor de la superclase y le pasa el texto de la pregunta = question y el tipo de pregunta = 2
    public MultipleChoice(String question,String[] answers,Boolean[] corrects) {
        // Type code 2 is passed to Question.
        super(question,2);

        //Se obtiene el array de respuestas
        this.answers=answers;

        //Se obtiene el array de verdaderos o falsos
        this.corrects=corrects;
    }

    /**
     * Builds both four-entry arrays from "-/"-joined strings, for example "a-/b-/c-/d" and
     * "true-/false-/false-/true".
     */
    public MultipleChoice(String question,String answers,String corrects) {
        super(question,2);

        //Se obtiene el array de respuestas
        this.answers=new String[4];
        setAnswers(answers);

        //Se obtiene el array de verdaderos o falsos
        this.corrects=new Boolean[4];
        setCorrects(corrects);
    }


    /*Getters y setters*/

    //Getter de las respuestas
    public String[] getAnswers() {
        return answers;
    }

    //Setter de las respuestas
    public void setAnswers(String[] answers) {
        this.answers = answers;
    }

    //Setter de las respuestas
    public void setAnswers(String answers) {
       // The string needs at least four "-/"-separated parts. Fewer throws
       // ArrayIndexOutOfBoundsException, and parts after the fourth are ignored.
       this.answers[0]=answers.split("-/")[0];
       this.answers[1]=answers.split("-/")[1];
       this.answers[2]=answers.split("-/")[2];
       this.answers[3]=answers.split("-/")[3];
    }

    //Getter de las posibles verdadero o falso
    public Boolean[] getCorrects() {
        return corrects;
    }

    //Setter de las posibles verdadero o falso
    public void setCorrects(Boolean[] corrects) {
        this.corrects = corrects;
    }

    //Setter de las posibles verdadero o falso
    public void setCorrects(String corrects) {
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other text
        // becomes false.
        this.corrects[0]=Boolean.parseBoolean(corrects.split("-/")[0]);
        this.corrects[1]=Boolean.parseBoolean(corrects.split("-/")[1]);
        this.corrects[2]=Boolean.parseBoolean(corrects.split("-/")[2]);
        this.corrects[3]=Boolean.parseBoolean(corrects.split("-/")[3]);
    }

    //Este metodo devuelve un string con todas las respuestas posible separadas por -/
    public String getAnswersString(){
        String aux="";

        for(int i=0;i<4;i++){

            // The separator follows only the first three entries, so {a, b, c, d} becomes
            // "a-/b-/c-/d". A null entry is written as "null".
            if(i<3)
                aux+=answers[i]+"-/";
            else if(i==3)
                aux+=answers[i];
        }

        return aux;
    }


    //Este metodo devuelve un string con todos los verdaderos o falsos separados por -/
    public String getCorrectsString(){
        String aux="";
        for(int i=0;i<4;i++) {
            if(i<3)
                aux+=corrects[i]+"-/";
            else if(i==3)
                aux+=corrects[i];
        }
        return aux;
    }
}
