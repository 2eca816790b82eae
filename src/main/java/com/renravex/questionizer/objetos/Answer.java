/*
 * Holds one answer's text plus a flag that decides, in the answer list adapter, whether its row
 * offers a delete action or a lock action.
 */
package com.renravex.questionizer.objetos;

public class Answer {

    private String respuesta;
    private boolean remove;

    public Answer(String respuesta, boolean remove) {
        this.respuesta = respuesta;
        this.remove = remove;
    }

    public String getAnswer() {
        return respuesta;
    }

    public void setAnswer(String respuesta) {
        this.respuesta = respuesta;
    }

    public boolean isRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

}
