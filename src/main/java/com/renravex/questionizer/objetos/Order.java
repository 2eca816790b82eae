package com.renravex.questionizer.objetos;

import java.util.ArrayList;

//Esta clase extiende de question debido a que es un tipo de pregunta, un tipo de objeto
//Esta clase tiene un atributo propios del tipo Order y ademas los atributos de la clase Question
public class Order extends Question {

    //Atributos de la clase
    private ArrayList<String> answers;



    /*Constructores */

    //Constructor de la clase Order
    //Este contructor llama al constructor de la superclase y le pasa el texto de la pregunta = question y el tipo de pregunta = 4
    public Order(String question,ArrayList<String> answers) {
        // Type code 4 is passed to Question. The list is kept as given, not copied.
        super(question,4);
        this.answers=answers;
    }

    public Order(String question,String answers) {
        super(question,4);
        this.answers=new ArrayList<String>();
        setAnswers(answers);
    }

    //Obtener las respuestas como lista de ValorAsocie
    public ArrayList<ValorAsocie> getListValue(){
        ArrayList<ValorAsocie> lp=new ArrayList<>();
        for(String a:answers)
            lp.add(new ValorAsocie(a));
        return lp;
    }

    //Añadir una nueva respuesta si no existe ya
    public void addAnswer(String answer){
        // Answers equal to an existing one are skipped, so this method adds each text at most
        // once.
        boolean si=true;
        for(String s:answers){
            if(s.equals(answer)){
                si=false;
                break;
            }
        }
        if(si)
            answers.add(answer);
    }

    //Eliminar una respuesta
    public void removeAnswer(int ind){
        answers.remove(ind);
    }

    //Añadir las respuestas a partir de un string separado por -/
    public void setAnswers(String answers) {
        // Appends to the current answers without clearing them. split drops trailing empty parts,
        // so "a-/b-/" gives two answers and "" gives one empty answer.
        for(String s:answers.split("-/"))
            this.answers.add(s);
    }

    //Devuelve las respuestas separadas por -/
    public String getAnswersString(){
        String aux="";
        for(int i=0;i<answers.size();i++){

            // No separator follows the last answer, so an empty list gives "".
            if(i<answers.size()-1)
                aux+=answers.get(i)+"-/";
            else if(i==answers.size()-1)
                aux+=answers.get(i);
        }

        return aux;
    }

    //Getter de las respuestas (obtener orden correcto de las respuestas)
    public ArrayList<String> getAnswers() {
        return answers;
    }

    //Setter de las respuestas
    public void setAnswers(ArrayList<String> answers) {
        // The given list itself is kept, so later addAnswer or removeAnswer calls also change the
        // caller's list.
        this.answers = answers;
    }

}
