/*
 * Models one chat or command message and tells a multi-item list adapter which row layout to use.
 * getItemType combines conversationType, message.type and role into one of the five VIEW_TYPE
 * constants. The nested MessageBean carries the payload type and content, and TargetBean describes
 * a sender, target or affected user.
 */
package com.dallalor.zenratia.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ChatMsgBean implements MultiItemEntity {
    public static final int VIEW_TYPE_TIPS = 0;
    public static final int VIEW_TYPE_LEFT_TEXT = 1;
    public static final int VIEW_TYPE_RIGHT_TEXT = 2;
    public static final int VIEW_TYPE_LEFT_IMG = 3;
    public static final int VIEW_TYPE_RIGHT_IMG = 4;

    public static final String TYPE_COMMAND = "COMMAND";
    public static final String TYPE_CHATROOM = "CHATROOM";
    public static final String TYPE_SYSTEM = "SYSTEM";


    /**
     * conversationType : COMMAND
     * message : {"type":"series","content":"领题d1761039a849mjydl000000"}
     * sender : {"id":"","name":""}
     * sendTime : 1585537591041
     */

    public String conversationType;
    public MessageBean message;
    public TargetBean sender;
    public TargetBean target;
    public TargetBean blockUser;
    public TargetBean blackUser;
    public String sendTime;
    public int role;

    @Override
    public int getItemType() {
        // A COMMAND conversation returns VIEW_TYPE_TIPS without reading message, so only in that
        // case may message be null.
        if (TYPE_COMMAND.equalsIgnoreCase(conversationType)) return VIEW_TYPE_TIPS;
        else{
            // Any other conversation must have a non-null message; role 1 selects the right-hand
            // layout, e.g. CHATROOM with type im:txtmsg and role 1 gives VIEW_TYPE_RIGHT_TEXT (2).
            if (MessageBean.TYPE_TXT.equalsIgnoreCase(message.type)) return (role == 1) ? VIEW_TYPE_RIGHT_TEXT : VIEW_TYPE_LEFT_TEXT;
            if (MessageBean.TYPE_IMG.equalsIgnoreCase(message.type)) return (role == 1) ? VIEW_TYPE_RIGHT_IMG : VIEW_TYPE_LEFT_IMG;
            // Any other or null message.type, including block and black, falls back to tips.
            return VIEW_TYPE_TIPS;
        }
    }

    public static class MessageBean {
        public static final String TYPE_TXT = "IM:TxtMsg";
        public static final String TYPE_IMG = "IM:ImgMsg";
        public static final String TYPE_BLOCK = "block";
        public static final String TYPE_BLACK = "black";


        /**
         * type : series
         * content : 领题d1761039a849mjydl000000
         */

        public String type;
        public String content;
        public Object extra;
    }

    public static class TargetBean {
        /**
         * id :
         * name :
         */

        public String id;
        public String name;
        public String portrait;
    }
}
