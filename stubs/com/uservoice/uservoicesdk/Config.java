// Stand-in for the UserVoice SDK's Config, which is not served: it holds the feedback site and
// the topic and forum the app names.
package com.uservoice.uservoicesdk;

public class Config {
    private final String site;
    private int topicId;
    private int forumId;

    public Config(String site) {
        this.site = site;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public String getSite() {
        return site;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getForumId() {
        return forumId;
    }
}
