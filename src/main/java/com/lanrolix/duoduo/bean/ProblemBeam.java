/*
 * Serializable id, question and answer, all three kept as strings.
 */
package com.lanrolix.duoduo.bean;

import java.io.Serializable;

public class ProblemBeam implements Serializable {
    public String id;
    public String question;
    public String answer;
}
