package com.renravex.questionizer.objetos;

import android.graphics.drawable.Drawable;

/**
 * An achievement: won by an exam of cant questions or a few more (see AchievementsManager) with at
 * least grade. id is its position in the list.
 */
public class Achievement {
    private Drawable logro;
    private String name;
    private String description;
    private boolean win;
    private int id;
    private int cant;
    private int grade;

    /**
     * The fourth argument is always 5 at every caller and nothing reads it, so it is not kept.
     */
    public Achievement(Drawable logro, String name, String description, int x, boolean win, int id, int cant, int grade) {
        this.logro = logro;
        this.name = name;
        this.description = description;
        this.win = win;
        this.id = id;
        this.cant = cant;
        this.grade = grade;
    }

    public Drawable getLogro() {
        return logro;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isWin() {
        return win;
    }

    public void setWin(boolean win) {
        this.win = win;
    }

    public int getId() {
        return id;
    }

    public int getCant() {
        return cant;
    }

    public void setCant(int cant) {
        this.cant = cant;
    }

    public int getGrade() {
        return grade;
    }
}
