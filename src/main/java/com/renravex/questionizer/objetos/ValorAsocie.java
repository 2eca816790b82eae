package com.renravex.questionizer.objetos;

/**
 * One text row of the matching and ordering lists. type colours its card: 0 correct, 1 incorrect,
 * any other value (the default -1) neither.
 */
public class ValorAsocie {
    private String valor;
    private int type = -1;

    public ValorAsocie(String valor) {
        this.valor = valor;
    }

    public ValorAsocie(String valor, int type) {
        this.valor = valor;
        this.type = type;
    }

    public String getValor() {
        return valor;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
