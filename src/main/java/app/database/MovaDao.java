/*
 * Stores messages and one saved login in a local SQLite database and moves them between that
 * database, the app's message model objects and the UserSettings singleton. Each public method
 * that takes a Context opens its own MovaDbHelper with the fixed name and version, runs one
 * statement or query, and closes the cursor and helper in a finally block through closeResources,
 * so no connection outlives a call. The two methods that take a SQLiteDatabase instead run on a
 * database the helper already holds open during creation or upgrade, and leave closing it to the
 * helper. loadMessages filters by whatever user index UserSettings holds when it is called, so
 * that value has to be set beforehand, for example by loadUser.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.model.LoginProvider;
import app.model.MessageList;
import app.model.ReplyState;
import app.model2.MessageListRequest;
import app.api.UserSettings;
import app.util.log.ExceptionFormatter;

public class MovaDao {

    private final String tag = MovaDao.class.getName();
    private final String dbName = "Tallaren_Mova";
    /**
     * Passed to every MovaDbHelper this class opens; MovaDbHelper.onUpgrade acts only when the new
     * version is 12, so with any other value an upgrade as written changes nothing.
     */
    private final int dbVersion = 12;

    public MovaDao() {
    }

    public void deleteMessage(Context context, long messageId) {

        MovaDbHelper dbHelper = null;

        try {

            // Msg_Id is the primary key, so this removes zero or one row; an id that is not stored
            // is not an error.
            String sql = " Delete    From Mova_Message   Where Msg_Id = ? ";
            String[] args = { Long.toString(messageId) };

            dbHelper = new MovaDbHelper(context, dbName, null, dbVersion);
            dbHelper.getWritableDatabase().execSQL(sql, args);

        }
        finally {
            this.closeResources(dbHelper, null);
        }

    }

    public void deleteUser(Context context) {

        MovaDbHelper dbHelper = null;

        try {

            // With no Where clause this removes every stored user, which is how saveUser ends with
            // only the one row it inserts.
            String sql = " Delete    From Mova_User ";

            dbHelper = new MovaDbHelper(context, dbName, null, dbVersion);
            dbHelper.getWritableDatabase().execSQL(sql);

        }
        finally {
            this.closeResources(dbHelper, null);
        }

    }

    public boolean hasMessage(Context context, long messageId) {

        Cursor cursor = null;
        MovaDbHelper dbHelper = null;

        boolean res = false;

        try {

            // Count(*) always yields exactly one row, so the loop reads at most once and a count
            // above zero means the id is stored; an absent id gives Total_Count 0 and the method
            // returns false.
            String sql = " Select Count(*) as Total_Count     From Mova_Message    Where Msg_Id = ? ";
            String[] args = { Long.toString(messageId) };

            dbHelper = new MovaDbHelper(context, dbName, null, dbVersion);
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, args);

            while (cursor.moveToNext()) {

                if (cursor.getInt(cursor.getColumnIndex("Total_Count")) > 0) {
                    res = true;
                    break;
                }
            }

            return res;

        }
        finally {
            this.closeResources(dbHelper, cursor);
        }
    }

    /**
     * Closes the cursor before the helper that produced it. Either argument may be null, and an
     * exception while closing is only logged, so it cannot replace an exception already leaving
     * the caller's try block.
     */
    public void closeResources(MovaDbHelper dbHelper, Cursor cursor) {

        try {
            if (cursor != null) cursor.close();
            if (dbHelper != null) dbHelper.close();
        }
        catch (Exception e) {
            Log.e(tag, ExceptionFormatter.format(e));
        }
    }

    public void insertMessage(Context context, MessageList.MessageItem message) {

        MovaDbHelper dbHelper = null;

        try {

            // Or Ignore skips a row whose Msg_Id is already stored, so inserting a known message
            // again keeps the stored copy, with its Send_Callback state, unchanged. All values are
            // bound as text, and the int columns' integer affinity stores numeric text such as
            // "42" as the number 42.
            String sql = " Insert Or Ignore Into Mova_Message          (Msg_Id, User_Idx, Recv_Time, Subject,          Message, Image_Name, Image_Link,          Msg_Type, Callback_No, Send_Callback)  Values (?, ?, ?, ?,          ?, ?, ?,          ?, ?, ?) ";
            String[] args = { Long.toString(message.getId()), Integer.toString(message.getUserIdx()), message.getRecvTime(), message.getTitle(), message.getMessage(), message.getImageName(), message.getImageLink(), Integer.toString(message.getMsgType()), message.getCallbackNo(), Integer.toString(message.getReplyState()) };

            dbHelper = new MovaDbHelper(context, dbName, null, dbVersion);
            dbHelper.getWritableDatabase().execSQL(sql, args);

        }
        finally {
            this.closeResources(dbHelper, null);
        }
    }

    public void insertPendingMessage(Context context, MessageListRequest.MessageItem message) {

        MovaDbHelper dbHelper = null;

        try {

            String sql = " Insert Or Ignore Into Mova_Message " +
                         "     (Msg_Id, User_Idx, Recv_Time, Subject, " +
                         "     Message, Image_Name, Image_Link, " +
                         "     Msg_Type, Callback_No, Send_Callback) " +
                         " Values " +
                         "     (?, ?, ?, ?, " +
                         "     ?, ?, ?, " +
                         "     ?, ?, ?) ";

            // Same row shape as insertMessage, but Recv_Time takes the item's send time and
            // Send_Callback is always the BeforSend code, whatever the item holds; a Msg_Id
            // already stored is left as it is.
            String[] args = { Long.toString(message.msgId.getValue()),
                              Integer.toString(message.userIdx.getValue()),
                              message.sendTime.getValue(),
                              message.subject.getValue(),
                              message.message.getValue(),
                              message.imageName.getValue(),
                              message.imageLink.getValue(),
                              Integer.toString(message.msgType.getValue()),
                              message.callbackNo.getValue(),
                              Integer.toString(ReplyState.BeforSend.getCode())
            };

            dbHelper = new MovaDbHelper(context, dbName, null, dbVersion);
            dbHelper.getWritableDatabase().execSQL(sql, args);

        }
        finally {
            this.closeResources(dbHelper, null);
        }
    }

    public void saveUser(Context context) {

        MovaDbHelper dbHelper = null;

        try {

            // Runs first on its own helper, so the delete is committed before the insert below; if
            // that insert fails, the user table stays empty.
            deleteUser(context);

            String sql = " Insert Into Mova_User " +
                         "         (User_Idx, User_Id, User_Pwd, " +
                         "         Join_Div, Save_IdPwd, Ring_Tone, " +
                         "         Notice_Time) " +
                         " Values  (?, ?, ?, " +
                         "         ?, ?, ?, " +
                         "         ?) ";

            // Every value is read from the singleton at call time, so the row mirrors UserSettings
            // as it stands now; the int fields become text here and are stored back as integers by
            // column affinity.
            String[] args = { Integer.toString(UserSettings.getInstance().getUserIdx()),
                              UserSettings.getInstance().getLoginId(),
                              UserSettings.getInstance().getPassword(),
                              UserSettings.getInstance().getJoinDiv(),
                              Integer.toString(UserSettings.getInstance().getSaveIdPwd()),
                              Integer.toString(UserSettings.getInstance().getRingTone()),
                              UserSettings.getInstance().getLastNoticeDate()
            };

            dbHelper = new MovaDbHelper(context, dbName, null, dbVersion);
            dbHelper.getWritableDatabase().execSQL(sql, args);

        }
        finally {
            this.closeResources(dbHelper, null);
        }
    }

    public int loadMessages(Context context, MessageList messages, int offset, int limit) {

        int res = 0;

        Cursor cursor = null;
        MovaDbHelper dbHelper = null;

        try {

            // Rows come newest first by Recv_Time and Limit/Offset page through them: offset 20
            // with limit 10 takes the 21st to 30th newest messages of the user whose index
            // UserSettings holds now.
            String sql = "Select *   From Mova_Message  Where User_Idx = ? " +
                         " Order by Recv_Time Desc  Limit ? Offset ? ";

            String[] args = { Integer.toString(UserSettings.getInstance().getUserIdx()),
                              Integer.toString(limit),
                              Integer.toString(offset)
            };

            dbHelper = new MovaDbHelper(context, dbName, null, dbVersion);
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, args);

            while (cursor.moveToNext()) {

                MessageList.MessageItem message = new MessageList.MessageItem();
                message.setId(cursor.getInt(cursor.getColumnIndex("Msg_Id")));
                message.setUserIdx(cursor.getInt(cursor.getColumnIndex("User_Idx")));
                message.setTitle(cursor.getString(cursor.getColumnIndex("Subject")));
                message.setMessage(cursor.getString(cursor.getColumnIndex("Message")));
                message.setRecvTime(cursor.getString(cursor.getColumnIndex("Recv_Time")));
                message.setMsgType(cursor.getInt(cursor.getColumnIndex("Msg_Type")));
                message.setCallbackNo(cursor.getString(cursor.getColumnIndex("Callback_No")));
                message.setReplyState(cursor.getInt(cursor.getColumnIndex("Send_Callback")));
                message.setImageName(cursor.getString(cursor.getColumnIndex("Image_Name")));
                message.setImageLink(cursor.getString(cursor.getColumnIndex("Image_Link")));

                // Inserting each row at index 0 reverses the page: for stored times 10:03, 10:02,
                // 10:01 the list begins 10:01, 10:02, 10:03, ahead of any items it already held.
                // The count returned covers only the rows added by this call.
                messages.addItem(0, message);
                res++;
            }

            return res;

        }
        finally {
            this.closeResources(dbHelper, cursor);
        }
    }

    public void updateUserSettings(SQLiteDatabase db) {

        try {

            // No Where clause, so every Mova_User row gets the same values. Each scalar subquery
            // takes the first row of Tb_System_Val; if that table is empty, Ring_Tone would become
            // NULL against its not-null rule and the statement fails, which, like any failure
            // here, is only logged.
            String query = " Update Mova_User     " +
                          "Set Ring_Tone = (Select RingTone_Num " +
                          "                       From Tb_System_Val), " +
                          "        Notice_Time = (Select Last_Notice_Date " +
                          "                       From Tb_System_Val) ";
            db.execSQL(query);

        }
        catch(Exception e) {
            Log.e(tag, ExceptionFormatter.format(e));
        }
    }

    public void updateSendCallback(Context context, int messageId, int sendCallbackState) {

        MovaDbHelper dbHelper = null;

        try {

            String sql = " Update Mova_Message     Set Send_Callback = ?  Where Msg_Id = ?";
            // Changes zero or one row, since Msg_Id is the primary key; an unknown id is silently
            // ignored, and the message's other columns stay as inserted.
            String[] args = { Integer.toString(sendCallbackState), Integer.toString(messageId) };

            dbHelper = new MovaDbHelper(context, dbName, null, dbVersion);
            dbHelper.getWritableDatabase().execSQL(sql, args);

        }
        finally {
            this.closeResources(dbHelper, null);
        }
    }

    /**
     * Copies every Tb_User row with User_Idx 0, Ring_Tone 0, no Notice_Time and Join_Div set to
     * the TALLAREN provider code. It must run after the user table exists. Failures are logged and
     * not thrown.
     */
    public void migrateUsers(SQLiteDatabase db) {

        try {

            // Runs on the database the helper passes in and leaves it open; the helper calls this
            // before updateUserSettings so that the copied rows exist to receive the system
            // values.
            String query = " Insert Into Mova_User " +
                         "      (User_Idx, User_Id, User_Pwd, " +
                         "      Join_Div, Save_IdPwd, Ring_Tone, " +
                         "      Notice_Time)  Select 0, User_Id, User_Pwd, " +
                         "        ?, Save_IdPwd, 0, " +
                         "        null    From Tb_User ";
            String[] queryArgs = { LoginProvider.TALLAREN.getCode() };

            db.execSQL(query, queryArgs);

        }
        catch(Exception e) {
            Log.e(tag, ExceptionFormatter.format(e));
        }
    }

    public void loadUser(Context context) {

        Cursor cursor = null;
        MovaDbHelper dbHelper = null;

        try {

            // Each stored row overwrites the UserSettings fields in turn, so with several rows the
            // last one the cursor returns wins, and with none UserSettings keeps its current
            // values. A NULL Notice_Time comes back as a null string.
            String sql = " Select *    From Mova_User ";

            dbHelper = new MovaDbHelper(context, dbName, null, dbVersion);
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, null);

            while (cursor.moveToNext()) {
                UserSettings.getInstance().setUserIdx(cursor.getInt(cursor.getColumnIndex("User_Idx")));
                UserSettings.getInstance().setLoginId(cursor.getString(cursor.getColumnIndex("User_Id")));
                UserSettings.getInstance().setPassword(cursor.getString(cursor.getColumnIndex("User_Pwd")));
                UserSettings.getInstance().setSaveIdPwd(cursor.getInt(cursor.getColumnIndex("Save_IdPwd")));
                UserSettings.getInstance().setJoinDiv(cursor.getString(cursor.getColumnIndex("Join_Div")));
                UserSettings.getInstance().setRingTone(cursor.getInt(cursor.getColumnIndex("Ring_Tone")));
                UserSettings.getInstance().setLastNoticeDate(cursor.getString(cursor.getColumnIndex("Notice_Time")));
            }

        }
        finally {
            this.closeResources(dbHelper, cursor);
        }

    }
}
