package com.quanetia.android.module.workbench.policy;

/**
 * Running number and score of one match, reported for the debug view.
 */
public class AuthenticateScore {
    private final int index;
    private final int score;

    public AuthenticateScore(int index, int score) {
        this.index = index;
        this.score = score;
    }

    public int getIndex() {
        return index;
    }

    public int getScore() {
        return score;
    }
}
