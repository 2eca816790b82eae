/*
 * Models an exam: its name, owner, configuration flags and option flags, plus ordered lists of
 * questions and categories that callers edit by index. The questions counter is kept apart from
 * the question list. addPreguntaInt and setQuestions change the counter without touching the list,
 * while sizePregunta reads the list. The name packs a code and a display name separated by "_",
 * which getCodeCountry and getShowName split apart.
 */
package com.renravex.questionizer.objetos;

import java.util.ArrayList;

public class Examen {

    //Exam Configuration
    private boolean edit = true;
    /**
     * Edit and enable start true and the constructor leaves them as they are. The three option
     * flags below have their initial values replaced by the constructor arguments.
     */
    private boolean enable = true;
    private String contrasena;

    //Variables
    private String id;
    private String user;
    private String user_uid;
    private String nombre;
    private int questions;
    /**
     * Starts at 0 and changes only through setVersion.
     */
    private int version = 0;

    //Exam options
    private boolean show_answers = true;
    private boolean random_questions = true;
    private boolean random_answers = false;

    /**
     * Kept at most 6 by setRealizedAdd, though setRealized stores any value.
     */
    private int realized = 0;

    //Variables
    private ArrayList<Question> preguntas;
    private ArrayList<Categoria> categorias;

    public Examen(String nombre,boolean show_answers,boolean random_questions,boolean random_answers) {
        this.nombre = nombre;
        this.show_answers = show_answers;
        this.random_questions = random_questions;
        this.random_answers = random_answers;
        preguntas = new ArrayList<>();
        categorias = new ArrayList<>();
    }

    //user
    public String getUser() {
        return user;
    }

    //id
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    //enable
    public boolean isEnable() {
        return enable;
    }
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    //user
    public void setUser(String user) {
        this.user = user;
    }

    //Contrasena
    public String getContrasena() {
        return contrasena;
    }
    public void setContrasena(String contrasena) {
        this.contrasena = contrasena;
    }

    //edit
    public boolean isEdit() {
        return edit;
    }
    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    //Questions
    public void addPregunta(Question pregunta){
        preguntas.add(pregunta);
    }
    public void addPreguntaInt(){
        questions++;
    }
    public void setQuestions(int questions) {
        this.questions = questions;
    }
    public int getQuestions() {
        return questions;
    }
    public int sizePregunta(){
        return preguntas.size();
    }
    public Question getQuestion(int index){
        return preguntas.get(index);
    }
    public void removePregunta(int index){
        // Removing by index shifts every later question down by one, so an index a caller held
        // before the call can then point at a different question.
        preguntas.remove(index);
    }

    //Category
    public void addCategoria(Categoria categoria){
        categorias.add(categoria);
    }
    public int getCategoryFromName(String nombre){
        // Linear search by exact, case-sensitive name that returns the first matching index.
        // Returns -1 when nothing matches, including on an empty list.
        for (int x = 0; x<getListaCategorias().size();x++){
            if (getListaCategorias().get(x).getNombre().equals(nombre))return x;
        }
        return -1;
    }
    public int sizeCategorias(){
        return categorias.size();
    }
    public Categoria getCategory(int index){
        return categorias.get(index);
    }
    public void removeCategoria(int index){
        categorias.remove(index);
    }

    //nombre
    public String getNombre() {
        return nombre;
    }
    public String getShowName() {
        // Takes the segment after the first "_", so a name like "ES_Math_II" gives only "Math". A
        // name with no "_" throws ArrayIndexOutOfBoundsException.
        String n = nombre.split("_")[1];
        return n;
    }
    public String getCodeCountry() {
        // Segment before the first "_". A name with no "_" returns the whole name.
        String n = nombre.split("_")[0];
        return n;
    }
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    //ListaPreguntas
    public ArrayList<Question> getListaPreguntas() {
        // Returns the live list, so changes made through it alter this exam directly.
        return preguntas;
    }
    public void setListaPreguntas(ArrayList<Question> preguntas) {
        this.preguntas = preguntas;
    }

    //ListaCategorias
    public ArrayList<Categoria> getListaCategorias() {
        return categorias;
    }
    public void setListaCategorias(ArrayList<Categoria> categorias) {
        this.categorias = categorias;
    }

    //Version
    public int getVersion() {
        return version;
    }
    public void setVersion(int version) {
        this.version = version;
    }

    //Show_answers
    public boolean isShow_answers() {
        return show_answers;
    }
    public void setShow_answers(boolean show_answers) {
        this.show_answers = show_answers;
    }

    //Random_questions
    public boolean isRandom_questions() {
        return random_questions;
    }
    public void setRandom_questions(boolean random_questions) {
        this.random_questions = random_questions;
    }

    //Random_answers
    public boolean isRandom_answers() {
        return random_answers;
    }
    public void setRandom_answers(boolean random_answers) {
        this.random_answers = random_answers;
    }

    //user_uid
    public String getUser_uid() {
        return user_uid;
    }
    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
    }

    //realized
    public int getRealized() {
        return realized;
    }
    public void setRealizedAdd() {
        // Counts up to 6 and then stops, so later calls leave the value at 6.
        if (realized<6)realized++;
    }
    public void setRealized(int realized) {
        this.realized = realized;
    }

}
