package com.zalverel.object;

import java.util.Date;

public class Comment {

    private Post post;
    private String content;
    private User author;
    private Date date_time;

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public void setDate_time(Date date_time) {
        this.date_time = date_time;
    }
}
