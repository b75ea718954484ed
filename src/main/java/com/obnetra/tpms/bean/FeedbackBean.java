/*
 * Immutable holder for the two feedback fields. The constructor fills them once, without checking
 * either value.
 */
package com.obnetra.tpms.bean;

/**
 * The body of a feedback request, sent as {"content":...,"email":...}.
 */
public class FeedbackBean {
    private String content;
    private String email;

    public FeedbackBean(String content, String email) {
        this.content = content;
        this.email = email;
    }

    public String getContent() {
        return content;
    }

    public String getEmail() {
        return email;
    }
}
