package com.renravex.questionizer.ui.review;

import com.renravex.questionizer.Manager;
import com.renravex.questionizer.objetos.UniqueSelection;

/**
 * Holds the four options in the order the student saw them and the position picked. The correct
 * text is taken from the category pool, like the exam does.
 */
public class UniqueSelectionReview extends UniqueSelection {

    // Opciones mostradas al estudiante y la elegida
    private String[] opcionesUser;
    private int respuesta;

    public UniqueSelectionReview(String question, int category, int answer) {
        super(question, category, answer);
        opcionesUser = new String[4];
    }

    /**
     * Sets the options from "a-/b-/c-/d" (the name is the one ReviewView calls).
     */
    public void getOpcionesUser(String opciones) {
        opcionesUser[0] = opciones.split("-/")[0];
        opcionesUser[1] = opciones.split("-/")[1];
        opcionesUser[2] = opciones.split("-/")[2];
        opcionesUser[3] = opciones.split("-/")[3];
    }

    public String[] getOpcionesUser() {
        return opcionesUser;
    }

    public void setRespuesta(int respuesta) {
        this.respuesta = respuesta;
    }

    public int getRespuesta() {
        return respuesta;
    }

    /**
     * The categories are those ResultProfesor loaded into Manager's temp exam together with these
     * questions, so the indices match them. respuesta must be a valid index into opcionesUser.
     */
    public void review() {
        String correcta = Manager.getManager().getTemp().getListaCategorias().get(getCategory()).get(getAnswer()).trim();
        super.setCorrecto(opcionesUser[respuesta].equals(correcta));
    }
}
