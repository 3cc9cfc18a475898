// Stand-in for LeanCloud feedback's FeedbackThread: holds the user's contact.
package com.avos.avoscloud.feedback;

public class FeedbackThread {
    private String contact;

    public void setContact(String contact) {
        this.contact = contact;
    }
}
