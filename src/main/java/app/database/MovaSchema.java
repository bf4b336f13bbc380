/*
 * Creates and drops the two tables the app keeps, each as a static call on a database the caller
 * holds open. Every method returns true only when all its statements ran; otherwise it logs the
 * exception and returns false instead of throwing.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.util.log.ExceptionFormatter;

public class MovaSchema {

    private static final String tag = MovaSchema.class.getName();

    public static boolean createMessageTable(SQLiteDatabase db) {

        boolean res = false;

        try {

            // Msg_Id as primary key is what lets the Insert Or Ignore statements skip duplicates.
            // The descending Recv_Time index matches the newest-first paging of messages, and the
            // User_Idx index matches the per-user filter.
            String query =  " Create Table If not Exists Mova_Message ( " +
                            "\tMsg_Id int not null, \tUser_Idx int not null, " +
                            "\tRecv_Time Datetime not null, \tSubject Text, " +
                            "\tMessage Text not null,  " +
                            "\tImage_Name Text, \tImage_Link Text, " +
                            "\tMsg_Type Int not null, \tCallback_No Text, " +
                            "\tSend_Callback Int not null, " +
                            "\tConstraint pk_Mova_Message Primary key (Msg_Id)  " +
                            ");  ";
            // execSQL runs a single statement, so each index gets its own call.
            String index01 = "Create Index If Not Exists Ix_Mova_Message_01 On Mova_Message(Recv_Time Desc);  ";
            String index02 = "Create Index If Not Exists Ix_Mova_Message_02 On Mova_Message(User_Idx); ";

            // If the table statement fails, the indexes are not tried; if an index fails after the
            // table was made, the method still returns false.
            db.execSQL(query);
            db.execSQL(index01);
            db.execSQL(index02);
            res = true;

        }
        catch(Exception e) {
            Log.e(tag, ExceptionFormatter.format(e));
        }

        return res;
    }

    public static boolean dropMessageTable(SQLiteDatabase db) {

        boolean res = false;

        try {

            String query =  " Drop Table If Exists Mova_Message ";
            db.execSQL(query);
            res = true;

        }
        catch(Exception e) {
            Log.e(tag, ExceptionFormatter.format(e));
        }

        return res;
    }


    public static boolean createUserTable(SQLiteDatabase db) {

        boolean res = false;

        try {

            // No key is declared, so nothing stops duplicate user rows; keeping a single row rests
            // on the delete-then-insert order in saveUser.
            String query = " Create Table If Not Exists Mova_User ( " +
                            " User_Idx Int not null, " +
                            "\tUser_Id Text not null, " +
                            "\tUser_Pwd Text not null,   " +
                            "Join_Div Text not null, " +
                            "\tSave_IdPwd Int not null, " +
                            "\tRing_Tone int not null,  " +
                            "\tNotice_Time Datetime) ";

            db.execSQL(query);
            res = true;

        }
        catch(Exception e) {
            Log.e(tag, ExceptionFormatter.format(e));
        }

        return res;
    }

    public static boolean dropUserTable(SQLiteDatabase db) {

        boolean res = false;

        try {

            String query =  " Drop Table If Exists Mova_User ";
            db.execSQL(query);
            res = true;

        }
        catch(Exception e) {
            Log.e(tag, ExceptionFormatter.format(e));
        }

        return res;
    }

}
