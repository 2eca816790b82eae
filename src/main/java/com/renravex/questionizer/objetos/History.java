/*
 * Describes one saved history entry by parsing a file name of the form code_name_timestamp.txt
 * into its parts. It also keeps a question counter that callers set or increment on their own.
 */
package com.renravex.questionizer.objetos;

import java.text.SimpleDateFormat;
import java.util.Date;

public class History {

    //Variables
    private String cod;
    private String name;
    private String realname;
    private Date date;
    private int questions;

    public History(String realname) {
        this.realname = realname;
        // A name with fewer than two "_"-separated parts throws here, because only the date
        // parsing below is inside the try block.
        this.cod = realname.split("_")[0];
        this.name = realname.split("_")[1];
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS");
        try {
            // Any failure, such as a missing third part or a timestamp that does not match the
            // pattern, is ignored and leaves date null.
            date = format.parse(realname.split("_")[2].replace(".txt",""));
        } catch (Exception ignored) {}
    }

    public int getQuestions() {
        return questions;
    }
    public void setQuestions(int questions) {
        this.questions = questions;
    }
    public void addPreguntaInt(){
        questions++;
    }

    public String getCod() {
        return cod;
    }
    public String getName() {
        return name;
    }
    public Date getDate() {
        return date;
    }
    public String getRealname() {
        return realname;
    }
    public String getRealNameShow() {
        return cod + "_" + name;
    }

}
