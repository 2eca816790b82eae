/*
 * Keeps the app's color theme and user settings, and stores the settings in tema.txt in the app's
 * external files folder. The constructor first reads that file, then applies the saved theme
 * number, which sets the base colors and writes the file back. The plain color getters switch to
 * fixed dark colors in dark mode, while the "Tools" getters always return the theme's own colors.
 * Every setter stores its value and then saves all settings on a background thread.
 */
package com.renravex.questionizer.objetos;

import android.graphics.Color;

import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.ui.ConsentimientoEEE;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class Tema {
    /**
     * principal, secundario and texto are replaced by setTipoTema during construction; fondo,
     * correcto, incorrecto and the notification color keep these values.
     */
    private int principal = Color.parseColor("#397C1E");
    private int secundario = Color.parseColor("#6AB84C");
    private int texto = Color.parseColor("#000000");
    private int correcto = Color.parseColor("#84B716");
    private int fondo = Color.parseColor("#FBF6F6");
    private int notificacionColor = 0xffdb4437;
    private int incorrecto = 0xffFF0000;

    /**
     * Defaults that stay in place when no file exists or a value is missing from it.
     */
    private boolean dark_mode = false;
    private boolean sonido = true;
    private boolean notification = true;
    private boolean grade = false;
    private int tema = 0;
    private int country = 0;
    private boolean ads = true;


    public Tema(){
        loadTema();
        // Runs after loadTema so the saved theme number picks the colors; this also writes the
        // file back on every start.
        setTipoTema(tema);
    }

    /**
     * Sets the three base colors for themes 0 to 12. Any other number gets theme 0's colors, but
     * the number itself is kept in tema and saved.
     */
    public void setTipoTema(int i){
        tema = i;
        switch (tema){
            case 0:
                principal = Color.parseColor("#397C1E");
                secundario = Color.parseColor("#6AB84C");
                texto = Color.parseColor("#000000");
                break;
            case 1:
                principal = Color.parseColor("#708E23");
                secundario = Color.parseColor("#A62E5E");
                texto = Color.parseColor("#000000");
                break;
            case 2:
                principal = Color.parseColor("#AD728E");
                secundario = Color.parseColor("#54A3A8");
                texto = Color.parseColor("#000000");
                break;
            case 3:
                principal = Color.parseColor("#408FCB");
                secundario = Color.parseColor("#FF9600");
                texto = Color.parseColor("#100C01");
                break;
            case 4:
                principal = Color.parseColor("#33D2A2");
                secundario = Color.parseColor("#992AA1");
                texto = Color.parseColor("#5D6D69");
                break;
            case 5:
                principal = Color.parseColor("#2F4C7B");
                secundario = Color.parseColor("#6AB84C");
                texto = Color.parseColor("#000000");
                break;
            case 6:
                principal = Color.parseColor("#5A82C2");
                secundario = Color.parseColor("#D84E5C");
                texto = Color.parseColor("#000000");
                break;
            case 7:
                principal = Color.parseColor("#d3e0ea");
                secundario = Color.parseColor("#1687a7");
                texto = Color.parseColor("#276678");
                break;
            case 8:
                principal = Color.parseColor("#1687a7");
                secundario = Color.parseColor("#d3e0ea");
                texto = Color.parseColor("#276678");
                break;
            case 9:
                principal = Color.parseColor("#91684a");
                secundario = Color.parseColor("#eaac7f");
                texto = Color.parseColor("#493323");
                break;
            case 10:
                principal = Color.parseColor("#fde8cd");
                secundario = Color.parseColor("#00917c");
                texto = Color.parseColor("#433520");
                break;
            case 11:
                principal = Color.parseColor("#96bb7c");
                secundario = Color.parseColor("#fad586");
                texto = Color.parseColor("#184d47");
                break;
            case 12:
                principal = Color.parseColor("#6F4E87");
                secundario = Color.parseColor("#eb596e");
                texto = Color.parseColor("#121013");
                break;
            default:
                principal = Color.parseColor("#397C1E");
                secundario = Color.parseColor("#6AB84C");
                texto = Color.parseColor("#000000");
                break;
        }
        saveTema();
    }

    public void setADs(boolean ads) {
        this.ads = ads;
        try {
            // Passes the choice on to ConsentimientoEEE. Any failure there is swallowed, so the
            // flag is still stored and saved.
            new ConsentimientoEEE().setAds(ads);
        } catch (Exception ignored) {
        }
        saveTema();
    }

    public boolean isAds() {
        return ads;
    }

    public boolean isGrade() {
        return grade;
    }

    public void setGrade(boolean grade) {
        this.grade = grade;
        saveTema();
    }

    public int getTipoTema(){
        return tema;
    }

    /**
     * In dark mode the main color is black for every theme.
     */
    public int getPrincipal(){
        if (!dark_mode){
            return principal;
        }else {
            return Color.parseColor("#000000");

        }
    }

    public int getPrincipalTools(){
        return principal;
    }

    public int getSecundario(){
        if (!dark_mode){
            return secundario;
        }else {
            return Color.parseColor("#242323");
        }
    }

    /**
     * The dark-mode background comes from getPrincipal, which is black then.
     */
    public int getFondo(){
        if (!dark_mode){
            return fondo;
        }else {
            return getPrincipal();
        }
    }

    /**
     * Popups are white in light mode and take the dark grey from getSecundario in dark mode.
     */
    public int getBackgroundPopup(){
        if (!dark_mode){
            return Color.WHITE;
        }else {
            return getSecundario();
        }
    }

    public int getBackgroundBotonesPopup(){
        if (!dark_mode){
            return getBotones();
        }else {
            return getPrincipal();
        }
    }

    /**
     * Button text uses the text color in light mode and the dark-mode button blue in dark mode.
     */
    public int getTextBotones(){
        if (!dark_mode){
            return getTexto();
        }else {
            return getBotones();
        }
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
        saveTema();
    }

    public int getSecundarioTools(){return secundario;}

    public int getTexto(){
        if (!dark_mode){
            return texto;
        }else {
            return Color.parseColor("#FFFFFF");
        }
    }

    public int getCountry() {
        return country;
    }

    public void setCountry(int country) {
        this.country = country;
        saveTema();
    }

    public int getIncorrecto(){return incorrecto;}

    public int getCorrecto(){return correcto;}

    public int getTextoTools(){return texto;}

    public boolean isDark_mode() {
        return dark_mode;
    }

    public void setDark_mode(boolean dark_mode) {
        this.dark_mode = dark_mode;
        saveTema();
    }

    /**
     * Buttons use the secondary color in light mode and a fixed blue in dark mode.
     */
    public int getBotones(){
        if (!dark_mode){
            return secundario;
        }else {
            return Color.parseColor("#0D9EF9");
        }
    }

    public boolean isSonido() {
        return sonido;
    }

    public void setSonido(boolean sonido) {
        this.sonido = sonido;
        saveTema();
    }

    public int getBotonesTools(){
        return secundario;
    }

    public int getNotificacionColor(){return notificacionColor;}

    /**
     * Writes one line of seven comma-separated values in this order: dark mode, sound,
     * notification, theme, country, grade, ads, for example "false,true,true,3,0,false,true".
     * loadTema reads the values back in the same order.
     */
    private void saveTema(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The class lock keeps two save threads from writing the file at the same time.
                // Fields are read when the thread runs, so each write holds the values as they are
                // then. Any error is swallowed, which leaves the earlier file in place.
                synchronized (Tema.class) {
                try {
                    File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "tema.txt");
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                    outputStreamWriter.write(isDark_mode() + "," + isSonido() + "," + isNotification() + "," + getTipoTema() + "," + getCountry() + "," + isGrade() + "," + isAds());
                    outputStreamWriter.flush();
                    outputStreamWriter.close();
                } catch (Exception ignored) {

                }
                }
            }
        }).start();
    }

    /**
     * Runs on the calling thread; a missing file leaves the defaults as they are.
     */
    private void loadTema(){
        File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "tema.txt");
        if (file.exists()){
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                try {
                String linea = bufferedReader.readLine();
                if (linea != null){
                    // The first five values are required. A short line or a bad number throws and
                    // lands in the outer catch, which rewrites the file from the fields set so
                    // far.
                    String[] text = linea.split(",");
                    dark_mode = Boolean.parseBoolean(text[0]);
                    sonido = Boolean.parseBoolean(text[1]);
                    notification = Boolean.parseBoolean(text[2]);
                    tema = Integer.parseInt(text[3]);
                    country = Integer.parseInt(text[4]);
                    // parseBoolean never throws; these guards catch the index error from lines
                    // with only five or six values, so older files still load and grade and ads
                    // keep their defaults.
                    try {
                        grade = Boolean.parseBoolean(text[5]);
                    }catch (Exception ignored){
                    }
                    try {
                        ads = Boolean.parseBoolean(text[6]);
                    }catch (Exception ignored){
                    }
                }
                } finally {
                    // Runs even when parsing throws; closing the reader also closes the streams
                    // under it.
                    bufferedReader.close();
                    inputStreamReader.close();
                }
            } catch (Exception e) {
                saveTema();
            }
        }
    }
}
