package com.renravex.questionizer.objetos;

/**
 * A row of the public exam catalogue (examenes/&lt;id&gt;). delete marks an exam of the signed-in
 * user, download one that has no local exam of the same name yet.
 */
public class ExamServer {
    private String id;
    private String name;
    private boolean delete;
    private boolean download;

    public ExamServer(String id, String name, boolean delete, boolean download) {
        this.id = id;
        this.name = name;
        this.delete = delete;
        this.download = download;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * name is "code_name" like Examen's, so "ES_Math" is shown as "Math".
     */
    public String getShowName() {
        return name.split("_")[1];
    }

    public boolean isDelete() {
        return delete;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }
}
