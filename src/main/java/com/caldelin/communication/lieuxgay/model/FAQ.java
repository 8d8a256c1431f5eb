package com.caldelin.communication.lieuxgay.model;

/**
 * Une question de la FAQ, avec ses compteurs de "j'aime" / "je n'aime pas"
 * et le choix de l'utilisateur courant (1 = choisi, 0 = non).
 */
public class FAQ {
    // Identifiant de la question
    private int id;
    private String question;
    private String reponse;
    // Nombre de "j'aime" et de "je n'aime pas"
    private int like;
    private int unlike;
    // Choix de l'utilisateur courant
    private int monLike;
    private int monUnlike;

    public FAQ(int id, String question, String reponse, int like, int unlike, int monLike, int monUnlike) {
        this.id = id;
        this.question = question;
        this.reponse = reponse;
        this.like = like;
        this.unlike = unlike;
        this.monLike = monLike;
        this.monUnlike = monUnlike;
    }

    public int getQuestionID() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getReponse() {
        return reponse;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getUnlike() {
        return unlike;
    }

    public void setUnlike(int unlike) {
        this.unlike = unlike;
    }

    public int getMonLike() {
        return monLike;
    }

    public void setMonLike(int monLike) {
        this.monLike = monLike;
    }

    public int getMonUnlike() {
        return monUnlike;
    }

    public void setMonUnlike(int monUnlike) {
        this.monUnlike = monUnlike;
    }
}
