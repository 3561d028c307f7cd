/*
 * Uploads locally stored records. send() opens the DbAdapter singleton and reads every row of the
 * "log" and "login" tables into LogDto and AccessResultDto lists held in a LocalRecords object. It
 * then closes the database and passes both lists to WifiWebServiceClient.reportLoginLog.
 * RecordsResult parses the textual reply, where "true" marks success. An FFCSException becomes the
 * reply message instead of propagating.
 */
package com.welravia.wifiapp.communiction;

import android.content.Context;
import android.database.Cursor;

import com.welravia.wifiapp.db.DbAdapter;
import com.welravia.wifiapp.db.Table;
import com.welravia.wifiapp.information.AccessResultDto;
import com.welravia.wifiapp.information.LogDto;
import com.welravia.wifiapp.util.FFCSException;
import com.welravia.wifiapp.util.WifiWebServiceClient;

import java.util.ArrayList;
import java.util.List;

public final class LocalRecordLoader extends PortalLoginClient {
    private Context context;
    private DbAdapter database;

    public LocalRecordLoader(Context context) {
        this.context = context;
        this.database = DbAdapter.getInstance(this.context);
    }

    public final RecordsResult send() {
        RecordsResult result = new RecordsResult();

        try {
            LocalRecords records = new LocalRecords(this);

            this.database.open();

            // The column positions read below (0 to 8 for log, 0 to 10 for login) follow the order
            // of Table.logColumns and Table.loginColumns. Reordering those arrays changes which
            // DTO field receives which value.
            Cursor logCursor = this.database.query("log", Table.logColumns);
            Cursor loginCursor = this.database.query("login", Table.loginColumns);

            // A null or empty cursor leaves the matching list in records null, so reportLoginLog
            // can receive null for either list.
            if (logCursor != null && logCursor.getCount() > 0) {
                List logs = new ArrayList();

                // A fresh cursor sits before the first row, so moveToNext visits each row exactly
                // once.
                while (logCursor.moveToNext()) {
                    LogDto log = new LogDto();
                    log.setLogId(Integer.valueOf(logCursor.getInt(0)));
                    log.setMac(logCursor.getString(1));
                    log.setIp(logCursor.getString(2));
                    log.setModel(logCursor.getString(3));
                    log.setApp(logCursor.getString(4));
                    log.setTag(logCursor.getString(5));
                    log.setTime(logCursor.getString(6));
                    log.setMsg(logCursor.getString(7));
                    log.setLevel(Integer.valueOf(logCursor.getInt(8)));
                    logs.add(log);
                }

                records.logs = logs;
            }

            if (loginCursor != null && loginCursor.getCount() > 0) {
                List logins = new ArrayList();

                while (loginCursor.moveToNext()) {
                    AccessResultDto login = new AccessResultDto();
                    login.setId(Integer.valueOf(loginCursor.getInt(0)));
                    login.setMac(loginCursor.getString(1));
                    login.setIp(loginCursor.getString(2));
                    login.setModel(loginCursor.getString(3));
                    login.setApp(loginCursor.getString(4));
                    login.setTotal(Integer.valueOf(loginCursor.getInt(5)));
                    login.setSuccess(Integer.valueOf(loginCursor.getInt(6)));
                    login.setFault(Integer.valueOf(loginCursor.getInt(7)));
                    login.setType(Integer.valueOf(loginCursor.getInt(8)));
                    login.setTime(loginCursor.getString(9));
                    login.setAccountId(Integer.valueOf(loginCursor.getInt(10)));
                    logins.add(login);
                }

                records.logins = logins;
            }

            this.database.close();

            // Whatever reportLoginLog returns is turned into text, and RecordsResult treats only
            // "true", in any letter case, as success.
            String response = String.valueOf(WifiWebServiceClient.reportLoginLog(records.logs, records.logins));

            result.parse(response);
        } catch (FFCSException e) {
            e.printStackTrace();

            result.setReplyMsg(e.getMessage());
        }

        return result;
    }
}
