/*
 * Holds the message screen's messages in memory as an ordered list addressed by position. Items
 * are inserted, read and removed by index. getItems returns the live backing list, so changes made
 * through it show up in getSize and getItem. MessageItem mirrors one stored row field for field
 * and starts with 0 and "" rather than null.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 메시지 목록: the messages shown on the message screen, as stored in Mova_Message.
 */
public class MessageList {

    /**
     * One message. Serializable, since it travels as the "OBJECT" extra of the push screens.
     * The getters follow the Mova_Message columns (see MovaDao).
     */
    public static class MessageItem implements Serializable {
        /**
         * A fixed serial version lets an item serialized by one screen deserialize in another as
         * long as the class changes only in compatible ways.
         */
        private static final long serialVersionUID = 1L;

        private int id = 0;            // Msg_Id
        private int userIdx = 0;       // User_Idx
        private String recvTime = "";  // Recv_Time (receive time)
        private String title = "";     // Subject
        private String message = "";   // Message (body)
        private String imageName = ""; // Image_Name (server-relative image path)
        private String imageLink = ""; // Image_Link (link opened on tap)
        private int msgType = 0;       // Msg_Type (MessageType code)
        private String callbackNo = ""; // Callback_No
        private int replyState = 0;    // Send_Callback (ReplyState code)

        public MessageItem() {
        }

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }

        public int getUserIdx() { return userIdx; }
        public void setUserIdx(int userIdx) { this.userIdx = userIdx; }

        public String getRecvTime() { return recvTime; }
        public void setRecvTime(String recvTime) { this.recvTime = recvTime; }

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }

        public String getMessage() { return message; }
        public void setMessage(String message) { this.message = message; }

        public String getImageName() { return imageName; }
        public void setImageName(String imageName) { this.imageName = imageName; }

        public String getImageLink() { return imageLink; }
        public void setImageLink(String imageLink) { this.imageLink = imageLink; }

        public int getMsgType() { return msgType; }
        public void setMsgType(int msgType) { this.msgType = msgType; }

        public String getCallbackNo() { return callbackNo; }
        public void setCallbackNo(String callbackNo) { this.callbackNo = callbackNo; }

        public int getReplyState() { return replyState; }
        public void setReplyState(int replyState) { this.replyState = replyState; }
    }

    private final List<MessageItem> items = new ArrayList<MessageItem>();

    public MessageList() {
    }

    public void addItem(int index, MessageItem item) {
        // List.add(index, item) shifts later items up; index must be between 0 and getSize()
        // inclusive, and anything else throws IndexOutOfBoundsException.
        items.add(index, item);
    }

    public void clearItems() {
        items.clear();
    }

    public MessageItem getItem(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getSize()-1.
        return items.get(index);
    }

    public List<MessageItem> getItems() {
        return items;
    }

    public int getSize() {
        return items.size();
    }

    public void removeItem(int index) {
        // With an int argument this resolves to List.remove(int), which removes by position and
        // shifts later items down.
        items.remove(index);
    }
}
