/*
 * Holds a name, comment text, a hint and an int head value for one comment.
 */
package com.my.banana.bl.bizinterface.model;

public class CommentBean {
    public String name;
    public String comment;
    public String hint;
    public int head;
}
