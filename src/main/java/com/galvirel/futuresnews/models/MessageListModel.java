/*
 * Holds one page of site messages along with the base response fields. The page and the total are
 * kept as text. The message list is created empty and returned by reference so it can be filled in
 * place.
 */
package com.galvirel.futuresnews.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the user's site messages.
 */
public class MessageListModel extends CommonHttpResponseModel {
    /**
     * page and total have setters only; nothing reads them through this class.
     */
    private String page;
    private String total;
    private List<MessageInfo> messageList = new ArrayList<MessageInfo>();

    public void setPage(String page) {
        this.page = page;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<MessageInfo> getMessageList() {
        return messageList;
    }

    /**
     * One site message; all fields are the server's text as given.
     */
    public static class MessageInfo {
        /**
         * Only addTime, fromUser and title have getters; fromUid, content and isRead can be set
         * but not read back here.
         */
        private String addTime;
        private String fromUser;
        private String fromUid;
        private String title;
        private String content;
        private String isRead;

        public String getAddTime() {
            return addTime;
        }

        public void setAddTime(String addTime) {
            this.addTime = addTime;
        }

        public String getFromUser() {
            return fromUser;
        }

        public void setFromUser(String fromUser) {
            this.fromUser = fromUser;
        }

        public void setFromUid(String fromUid) {
            this.fromUid = fromUid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setIsRead(String isRead) {
            this.isRead = isRead;
        }
    }
}
