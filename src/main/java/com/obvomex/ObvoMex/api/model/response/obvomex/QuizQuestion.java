package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * One question of a quiz card: its text, the answers to choose from and the index of the right one.
 */
public class QuizQuestion implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String question;
    @Expose
    private List<String> answers;
    @Expose
    private int correct_answer;

    public String getQuestion() {
        return question;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public int getCorrect_answer() {
        return correct_answer;
    }
}
