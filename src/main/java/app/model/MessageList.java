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
        private static final long serialVersionUID = 1L;

        private int id = 0;            // Msg_Id
        private int type = 0;          // User_Idx
        private String content = "";   // Recv_Time (receive time)
        private String title = "";     // Subject
        private String phone = "";     // Message (body)
        private String date = "";      // Image_Name (server-relative image path)
        private String time = "";      // Image_Link (link opened on tap)
        private int state = 0;         // Msg_Type (MessageType code)
        private String name = "";      // Callback_No
        private int count = 0;         // Send_Callback (ReplyState code)

        public MessageItem() {
        }

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }

        public int getType() { return type; }
        public void setType(int type) { this.type = type; }

        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }

        public String getPhone() { return phone; }
        public void setPhone(String phone) { this.phone = phone; }

        public String getDate() { return date; }
        public void setDate(String date) { this.date = date; }

        public String getTime() { return time; }
        public void setTime(String time) { this.time = time; }

        public int getState() { return state; }
        public void setState(int state) { this.state = state; }

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }

        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }
    }

    private final List<MessageItem> items = new ArrayList<MessageItem>();

    public MessageList() {
    }

    public void addItem(int index, MessageItem item) {
        items.add(index, item);
    }

    public void clearItems() {
        items.clear();
    }

    public MessageItem getItem(int index) {
        return items.get(index);
    }

    public List<MessageItem> getItems() {
        return items;
    }

    public int getSize() {
        return items.size();
    }

    public void removeItem(int index) {
        items.remove(index);
    }
}
