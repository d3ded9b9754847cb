/*
 * One rating of a delivery item: a float score, text and the evaluator. It is Serializable because
 * TaskItem holds a list of these and is itself Serializable.
 */
package com.hd123.tms.zjlh.model.store;

import java.io.Serializable;

public class Evaluate implements Serializable {
  //评分
  private float score;
  //评价内容
  private String content;
  //评价人
  private String evaluator;

  public float getScore() {
    return score;
  }

  public void setScore(float score) {
    this.score = score;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setEvaluator(String evaluator) {
    this.evaluator = evaluator;
  }
}
